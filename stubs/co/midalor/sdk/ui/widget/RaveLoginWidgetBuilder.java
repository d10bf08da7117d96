/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/** A button that signs in with one plugin and reports the result to its completion listener. */
public abstract class RaveLoginWidgetBuilder extends AbsPWidgetBuilder {
    private final String pluginKeyName;
    private RaveCompletionListener completionListener;

    protected RaveLoginWidgetBuilder(String pluginKeyName) {
        this.pluginKeyName = pluginKeyName;
    }

    public void setCompletionListener(RaveCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    protected FrameLayout createNewView(Context context) {
        FrameLayout frame = super.createNewView(context);
        Button button = new Button(context);
        button.setText(pluginKeyName);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MidaLor.loginWith(pluginKeyName, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException exception) {
                        if (completionListener != null) {
                            completionListener.onComplete(exception);
                        }
                    }
                });
            }
        });
        frame.addView(button);
        return frame;
    }
}
