/*
 * Its tag constant is the scene XML tag that initialization maps to this builder, as
 * InitializeTest checks.
 */
package co.midalor.bigfishscenepack.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

public class ModalWindowWidgetBuilder extends AbsPWidgetBuilder {
    public static final String PEGASUS_XML_TAG_NAME                 = "modal-window-widget";
}
