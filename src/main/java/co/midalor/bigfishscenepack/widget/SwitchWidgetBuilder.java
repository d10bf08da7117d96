/*
 * Builds an Android Switch for the "switch" layout tag, creating one only on Ice Cream Sandwich or
 * newer.
 */
package co.midalor.bigfishscenepack.widget;

import android.content.Context;
import android.os.Build;
import android.widget.Switch;

import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;

public class SwitchWidgetBuilder extends AbsPConcreteViewBuilder<Switch> {
    public static final String PEGASUS_XML_TAG_NAME                 = "switch";
    
    public SwitchWidgetBuilder() { /* NULL */ }
    
    @SuppressWarnings("deprecation")
    @Override
    protected Switch createNewView(Context context) {
        // android.widget.Switch first exists at API level 14, so the class is only instantiated
        // from that level upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new Switch(context);
        }
        
        // Below API 14 no view is created and null is returned.
        return null;
    }
}
