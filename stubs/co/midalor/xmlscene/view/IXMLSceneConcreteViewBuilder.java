/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.View;

/** Builds the view of one element of a scene XML file. */
public interface IXMLSceneConcreteViewBuilder {
    View build(Context context);

    View getView();
}
