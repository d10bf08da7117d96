/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A scene: views built from scene XML files in the assets, tap actions by name, and a life cycle
 * that ends in finish, which tells its listener once.
 * <p>
 * Scene XML: the tags layout (a vertical LinearLayout), label, button, field (an EditText) and
 * image, the registered custom tags and the SDK's widget tags; the attributes id, text (a string
 * key), ontap (an action name), background (a colour) and hidden="true".
 */
public abstract class RaveSceneContext {
    private static final String TAG = "RaveSceneContext";

    private Context context;
    private final Map<String, View.OnClickListener> tapListeners = new HashMap<String, View.OnClickListener>();
    private final Map<String, View> views = new HashMap<String, View>();
    private final Map<String, List<IXMLSceneConcreteViewBuilder>> builders = new HashMap<String, List<IXMLSceneConcreteViewBuilder>>();
    private RaveSceneListener listener;
    private boolean listenerTold;
    private boolean finished;
    private SceneContextView sceneContextView;

    public RaveSceneContext(Activity activity) {
        context = activity;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addOnTapListener(String action, View.OnClickListener listener) {
        tapListeners.put(action, listener);
    }

    public void setListener(RaveSceneListener listener) {
        this.listener = listener;
    }

    public SceneContextView getView() {
        return sceneContextView;
    }

    public void setSceneContextView(SceneContextView view) {
        sceneContextView = view;
    }

    /** A new, empty root; the views of an earlier root are forgotten. */
    public ViewGroup createDefaultRootView() {
        views.clear();
        builders.clear();
        return new FrameLayout(context);
    }

    public void loadSceneXML(String fileName, ViewGroup parent) {
        String xml = RaveAssetsContext.getInstance().getXmlScene(context, fileName);
        if (xml == null) {
            RaveLog.e(TAG, "No scene file " + fileName);
            return;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            buildChildren(root, parent);
        } catch (Exception e) {
            RaveLog.e(TAG, "Unable to build " + fileName, e);
        }
    }

    private void buildChildren(Element element, ViewGroup parent) throws ReflectiveOperationException {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                build((Element) node, parent);
            }
        }
    }

    private void build(Element element, ViewGroup parent) throws ReflectiveOperationException {
        String tag = element.getTagName();
        Class<? extends IXMLSceneConcreteViewBuilder> builderClass = MidaLor.getCustomViewBuilder(tag);
        IXMLSceneConcreteViewBuilder builder = null;
        View view;
        if (builderClass != null) {
            builder = builderClass.getDeclaredConstructor().newInstance();
            view = builder.build(context);
        } else if ("layout".equals(tag)) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            view = layout;
        } else if ("label".equals(tag)) {
            view = new TextView(context);
            if (XMLSceneUtils.textViewMode == XMLSceneUtils.TextViewMode.NOPADDING) {
                view.setPadding(0, 0, 0, 0);
            }
        } else if ("button".equals(tag)) {
            view = new Button(context);
        } else if ("field".equals(tag)) {
            view = new EditText(context);
        } else if ("image".equals(tag)) {
            view = new ImageView(context);
            view.setMinimumHeight(8);
            view.setMinimumWidth(8);
        } else {
            RaveLog.e(TAG, "Unknown scene tag " + tag);
            return;
        }
        if (view == null) {
            return;
        }
        String id = element.getAttribute("id");
        if (!id.isEmpty()) {
            view.setTag(id);
            views.put(id, view);
            if (builder != null) {
                if (!builders.containsKey(id)) {
                    builders.put(id, new ArrayList<IXMLSceneConcreteViewBuilder>());
                }
                builders.get(id).add(builder);
            }
        }
        if (view instanceof TextView && element.hasAttribute("text")) {
            ((TextView) view).setText(getLocalizedString(element.getAttribute("text")));
        }
        if (element.hasAttribute("background")) {
            view.setBackgroundColor(Color.parseColor(element.getAttribute("background")));
        }
        if ("true".equals(element.getAttribute("hidden"))) {
            view.setVisibility(View.INVISIBLE);
        }
        final String action = element.getAttribute("ontap");
        if (!action.isEmpty()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View.OnClickListener tap = tapListeners.get(action);
                    if (tap != null) {
                        tap.onClick(v);
                    }
                }
            });
        }
        parent.addView(view);
        if (view instanceof ViewGroup) {
            buildChildren(element, (ViewGroup) view);
        }
    }

    /** Styles nothing: this stand-in ships no CSS. */
    public void applyCSS(String fileName, ViewGroup parent) {
    }

    public View findViewByXMLId(String id) {
        return views.get(id);
    }

    public List<IXMLSceneConcreteViewBuilder> findBuildersById(String id) {
        List<IXMLSceneConcreteViewBuilder> found = builders.get(id);
        return found == null ? new ArrayList<IXMLSceneConcreteViewBuilder>() : found;
    }

    /** Makes every view under the root that carries an XML id findable by it. */
    public void hashTaggedIds(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getTag() instanceof String) {
                views.put((String) child.getTag(), child);
            }
            if (child instanceof ViewGroup) {
                hashTaggedIds((ViewGroup) child);
            }
        }
    }

    /** The pack's string resource named by the key, else the key; null stays null. */
    public CharSequence getLocalizedString(CharSequence key) {
        return key == null ? null : RaveAssetsContext.getInstance().getString(context, key.toString());
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public boolean isFinished() {
        return finished;
    }

    public void onBackPressed() {
        finish(true);
    }

    public void finish() {
        finish(true);
    }

    /** Pauses, stops and removes the scene, then tells its listener unless it was told already. */
    public void finish(boolean canceled) {
        if (finished) {
            return;
        }
        finished = true;
        onPause();
        onStop();
        if (sceneContextView != null) {
            sceneContextView.remove();
        }
        onDestroy();
        callbackSceneComplete(canceled);
    }

    /** Finishes every scene on screen, the newest first. */
    public void dismissAll() {
        List<SceneContextView> shown = new ArrayList<SceneContextView>(MidaLor.getManager().getSceneViewManager());
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).getSceneContext().finish(true);
        }
        finish(true);
    }

    /** Tells the listener that the scene completed, once. */
    protected void callbackSceneComplete(boolean canceled) {
        if (!listenerTold && listener != null) {
            listenerTold = true;
            listener.onSceneComplete(canceled, null);
        }
    }
}
