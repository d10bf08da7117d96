/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSceneContext;

import java.util.ArrayList;

/** Puts a scene's view in the Activity and runs the scene's start, pause and resume. */
public class SceneContextView extends FrameLayout {

    /** The scene views on screen, the newest last. */
    public static class SceneViewManager extends ArrayList<SceneContextView> {
        public SceneContextView getTopNonDialogView() {
            for (int i = size() - 1; i >= 0; i--) {
                if (!get(i).isDialog) {
                    return get(i);
                }
            }
            return null;
        }
    }

    public static final SceneViewManager sceneViewManager = new SceneViewManager();

    private final Activity activity;
    private RaveSceneContext sceneContext;
    private boolean isDialog;
    private FrameLayout.LayoutParams sceneLayoutParams;

    public SceneContextView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setIsDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    public void setSceneContext(RaveSceneContext sceneContext) {
        this.sceneContext = sceneContext;
    }

    public RaveSceneContext getSceneContext() {
        return sceneContext;
    }

    public void setSceneLayoutParams(FrameLayout.LayoutParams layoutParams) {
        sceneLayoutParams = layoutParams;
    }

    public boolean isInWindow() {
        return getParent() != null;
    }

    /** A scene that is not a dialog pauses the one below it. */
    public void show() {
        MidaLor.getManager().setCurrentActivity(activity);
        addView(sceneContext.createDefaultRootView());
        SceneContextView below = isDialog ? null : sceneViewManager.getTopNonDialogView();
        if (below != null) {
            below.sceneContext.onPause();
        }
        activity.addContentView(this, sceneLayoutParams != null ? sceneLayoutParams
                : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sceneViewManager.add(this);
        sceneContext.onStart();
        sceneContext.onResume();
    }

    /** Takes the view off the screen; the scene below the top non-dialog scene resumes. */
    public void remove() {
        boolean wasTop = sceneViewManager.getTopNonDialogView() == this;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (sceneViewManager.remove(this) && wasTop) {
            SceneContextView top = sceneViewManager.getTopNonDialogView();
            if (top != null) {
                top.sceneContext.onResume();
            }
        }
    }
}
