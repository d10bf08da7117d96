/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui.widget.gplus;

import co.midalor.sdk.ui.widget.RaveLoginWidgetBuilder;

public class GplusLoginWidgetBuilder extends RaveLoginWidgetBuilder {
    public GplusLoginWidgetBuilder() {
        super("Google+");
    }
}
