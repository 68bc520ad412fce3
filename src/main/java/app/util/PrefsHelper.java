package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** Key-value store over one SharedPreferences file; every value is kept as text. */
public class PrefsHelper {

    private static final String FILE_NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Stores value as text whatever the type tag ("string", "boolean", "integer"); null removes the key. */
    public static void put(Context context, String key, String value, String type) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Returns the stored text; a missing key gives "0" for "integer", "false" for "boolean", else null. */
    public static String getValue(Context context, String key, String type) {
        String value = prefs(context).getString(key, null);
        if (value == null) {
            if ("integer".equals(type)) {
                return "0";
            } else if ("boolean".equals(type)) {
                return "false";
            }
        }
        return value;
    }

    /** Stores the list as Gson JSON. */
    public static void saveList(Context context, String key, ArrayList<String> list) {
        prefs(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    /** Reads a list stored by saveList; a missing key gives an empty list. */
    public static ArrayList<String> getList(Context context, String key) {
        String json = prefs(context).getString(key, null);
        ArrayList<String> list = null;
        if (json != null) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        }
        return list != null ? list : new ArrayList<String>();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
