/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui.widget.facebook;

import co.midalor.sdk.ui.widget.RaveLoginWidgetBuilder;

public class FacebookLoginWidgetBuilder extends RaveLoginWidgetBuilder {
    public FacebookLoginWidgetBuilder() {
        super("Facebook");
    }
}
