/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Switch;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/** A switch that shows and toggles its controller's state; the scene's taps call toggle. */
public class RaveConnectFriendsWidget extends AbsPWidgetBuilder {
    private Switch stateSwitch;
    private RaveConnectFriendsController controller;
    private RaveCompletionListener listener;

    @Override
    protected FrameLayout createNewView(Context context) {
        FrameLayout frame = super.createNewView(context);
        stateSwitch = new Switch(context);
        stateSwitch.setClickable(false);
        frame.addView(stateSwitch);
        return frame;
    }

    /** The listener, if any, hears how each toggle ended. */
    public void init(RaveSceneContext scene, RaveConnectFriendsController controller, RaveCompletionListener listener) {
        this.controller = controller;
        this.listener = listener;
        stateSwitch.setText(controller.getPluginKeyName());
        stateSwitch.setChecked(controller.isEnabled());
    }

    public void toggle() {
        controller.toggle(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                stateSwitch.setChecked(controller.isEnabled());
                if (listener != null) {
                    listener.onComplete(exception);
                }
            }
        });
    }
}
