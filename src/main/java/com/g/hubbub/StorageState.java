package com.g.hubbub;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Small key/value state: named string maps (kept as JSON) and single string values, all in one
 * SharedPreferences file.
 */
public class StorageState {

    private static final String TAG = "StorageState";
    private static final String PREFS_NAME = "storage_state";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // The map saved under this name; empty when none was saved.
    public static HashMap<String, String> loadPreferencesHashMap(Context context, String mapName) {
        String json = prefs(context).getString(mapName, null);
        if (json == null) {
            return new HashMap<>();
        }
        return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    public static void saveValueIntoHashmap(Context context, String mapName, String key, String value) {
        HashMap<String, String> map = loadPreferencesHashMap(context, mapName);
        map.put(key, value);
        prefs(context).edit().putString(mapName, new Gson().toJson(map)).apply();
    }

    public static void updateValueInPreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getValueFromPreferences(Context context, String key) {
        return prefs(context).getString(key, null);
    }
}
