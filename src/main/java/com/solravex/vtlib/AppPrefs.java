package com.solravex.vtlib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's preferences. Every instance uses the same private file (the one PrefStore uses),
 * so a value one instance writes is read by all.
 */
public class AppPrefs {
    private SharedPreferences preferences;

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences("SolraVex" + context.getString(R.string.AppIdentifier), Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
