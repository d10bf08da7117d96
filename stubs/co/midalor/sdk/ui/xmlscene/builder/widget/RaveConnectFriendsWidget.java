/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/** Shows its controller's state and toggles it; the scene's taps call toggle. */
public class RaveConnectFriendsWidget extends AbsPWidgetBuilder {
    private TextView state;
    private RaveConnectFriendsController controller;
    private RaveCompletionListener listener;

    @Override
    protected FrameLayout createNewView(Context context) {
        FrameLayout frame = super.createNewView(context);
        state = new TextView(context);
        frame.addView(state);
        return frame;
    }

    /** The listener, if any, hears how each toggle ended. */
    public void init(RaveSceneContext scene, RaveConnectFriendsController controller, RaveCompletionListener listener) {
        this.controller = controller;
        this.listener = listener;
        showState();
    }

    private void showState() {
        state.setText(controller.getPluginKeyName() + (controller.isEnabled() ? ": on" : ": off"));
    }

    public void toggle() {
        controller.toggle(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                showState();
                if (listener != null) {
                    listener.onComplete(exception);
                }
            }
        });
    }
}
