/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Reads the app's assets (kept once read) and its localized strings. */
public class RaveAssetsContext {
    private static final RaveAssetsContext instance = new RaveAssetsContext();
    private final Map<String, String> texts = new HashMap<String, String>();

    public static RaveAssetsContext getInstance() {
        return instance;
    }

    /** The string resource named by the key, else the key itself. */
    public String getString(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    /** The scene XML file's text, or null when the assets lack it. */
    public String getXmlScene(Context context, String fileName) {
        return getText(context, fileName);
    }

    public String getCss(Context context, String fileName) {
        return getText(context, fileName);
    }

    public Drawable getImage(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return Drawable.createFromStream(in, fileName);
        } catch (IOException e) {
            return null;
        }
    }

    private synchronized String getText(Context context, String fileName) {
        if (!texts.containsKey(fileName)) {
            try (InputStream in = context.getAssets().open(fileName)) {
                texts.put(fileName, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                return null;
            }
        }
        return texts.get(fileName);
    }
}
