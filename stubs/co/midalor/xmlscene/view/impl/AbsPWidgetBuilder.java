/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.FrameLayout;

/** A widget: a container that holds the element's children and whatever the widget adds. */
public class AbsPWidgetBuilder extends AbsPConcreteViewBuilder<FrameLayout> {
    @Override
    protected FrameLayout createNewView(Context context) {
        return new FrameLayout(context);
    }
}
