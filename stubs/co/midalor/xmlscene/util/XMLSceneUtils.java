/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.xmlscene.util;

/** View modes for the XML scenes built after they are set. */
public class XMLSceneUtils {
    public enum TextViewMode { DEFAULT, NOPADDING }

    public enum ScaleMode { SCALED, FIXED }

    /** NOPADDING builds label elements without padding. */
    public static TextViewMode textViewMode = TextViewMode.DEFAULT;
    /** FIXED keeps sizes as given; this stand-in scales nothing either way. */
    public static ScaleMode scaleMode = ScaleMode.SCALED;
}
