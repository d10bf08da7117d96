/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Named settings with defaults; a config JSON object, read at initialization, sets their values. */
public class RaveSettings {
    public enum SettingType { STRING, INTEGER, BOOLEAN, LIST }

    public interface RaveSettingValidator {
    }

    public static class RaveSetting {
        final String defaultValue;

        public RaveSetting(SettingType type, boolean required, String defaultValue, RaveSettingValidator[] validators) {
            this.defaultValue = defaultValue;
        }
    }

    public static class General {
        /** Comma-separated key names of the plugins whose friends sync on their own. */
        public static final String AutoSyncFriends = "RaveSettings.General.AutoSyncFriends";
    }

    public static class Facebook {
        public static final String AlwaysUseLiveContacts = "RaveSettings.Facebook.AlwaysUseLiveContacts";
    }

    private static final Map<String, RaveSetting> settings = new HashMap<String, RaveSetting>();
    private static final Map<String, String> values = new HashMap<String, String>();

    static {
        addSetting(General.AutoSyncFriends, null, new RaveSetting(SettingType.LIST, false, "", new RaveSettingValidator[0]));
        addSetting(Facebook.AlwaysUseLiveContacts, null, new RaveSetting(SettingType.BOOLEAN, false, "false", new RaveSettingValidator[0]));
    }

    public static void addSetting(String key, String legacyKey, RaveSetting setting) {
        settings.put(key, setting);
    }

    public static void set(String key, Object value) {
        values.put(key, value == null ? null : String.valueOf(value));
    }

    /** The value set for the key, else its default, else null. */
    public static String get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        RaveSetting setting = settings.get(key);
        return setting == null ? null : setting.defaultValue;
    }

    public static int getAsInteger(String key) {
        return Integer.parseInt(get(key).trim());
    }

    public static List<String> getAsList(String key) {
        List<String> list = new ArrayList<String>();
        String value = get(key);
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /** Sets every key of the config; an array value becomes a list. */
    static void load(JSONObject config) throws JSONException {
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = config.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getString(i));
                }
                value = String.join(",", items);
            }
            set(key, value);
        }
    }
}
