/*
 * Stores string settings in a private SharedPreferences file named "SolraVex" plus the
 * AppIdentifier resource; getValue returns the default when a key is absent.
 */
package com.solravex.connector;

import android.content.Context;
import android.content.SharedPreferences;

import com.solravex.vtlib.R;

public class PrefStore {
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public PrefStore(Context context) {
        preferences = context.getSharedPreferences("SolraVex" + context.getString(R.string.AppIdentifier), Context.MODE_PRIVATE);
    }

    public void putValue(String prefName, String pref) {
        editor = preferences.edit();
        editor.putString(prefName, pref);
        // commit writes synchronously, so the value is persisted when putValue returns.
        editor.commit();
    }

    public String getValue(String prefName, String defaultValue) {
        return preferences.getString(prefName, defaultValue);
    }
}
