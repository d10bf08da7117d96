/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.graphics.Color;

import co.midalor.sdk.core.RaveUser;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/** A user's picture; with no picture to fetch, a grey square described by the user's name. */
public class UserProfilePictureWidget extends AbsPWidgetBuilder {
    public void setUser(RaveUser user) {
        getView().setBackgroundColor(Color.GRAY);
        getView().setMinimumHeight(48);
        getView().setMinimumWidth(48);
        getView().setContentDescription(user.getDisplayName());
    }
}
