/*
 * Wraps one SharedPreferences store and a single Editor taken at construction, so every write
 * method reuses that editor and commits synchronously before returning. Reads go straight to the
 * store, with fixed defaults of 0, false or null unless the caller passes a default.
 */
package com.quanelio.commonlib.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * shared preference工具类.
 */
public class SharedPreferencesUtil {
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public SharedPreferencesUtil(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The editor is kept for the object's whole life; clean, save and remove each commit, so
        // no edits stay pending between calls.
        mEditor = mSharedPreferences.edit();
    }

    /**
     * path names the preferences file, and mode is passed unchanged to
     * Context.getSharedPreferences.
     */
    public SharedPreferencesUtil(Context context, String path, int mode) {
        mSharedPreferences = context.getSharedPreferences(path, mode);
        mEditor = mSharedPreferences.edit();
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        mSharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public void clean() {
        mEditor.clear();
        mEditor.commit();
    }

    /**
     * Chooses the typed put by the runtime class of data; for example, an Integer 5 goes through
     * putInt and is read back with getInt, while a null value is stored through putString.
     */
    public void save(String key, Object data) {
        if(data instanceof String) {
            mEditor.putString(key, data.toString());
        } else if(data instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) data);
        } else if(data instanceof Integer) {
            mEditor.putInt(key, (Integer) data);
        } else if(data instanceof Float) {
            mEditor.putFloat(key, (Float) data);
        } else if(data instanceof Long) {
            mEditor.putLong(key, (Long) data);
        } else if(data == null) {
            mEditor.putString(key, null);
        } else {
            // Any other type, such as a Double, is ignored: nothing is staged and no commit runs.
            return;
        }
        mEditor.commit();
    }

    public void remove(String key) {
        mEditor.remove(key);
        mEditor.commit();
    }

    public int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return mSharedPreferences.getInt(key, def);
    }

    public String getString(String key, String def) {
        return mSharedPreferences.getString(key, def);
    }

    public String getString(String key) {
        return mSharedPreferences.getString(key, null);
    }

    public float getFloat(String key) {
        return mSharedPreferences.getFloat(key, 0);
    }

    public long getLong(String key) {
        return mSharedPreferences.getLong(key, 0);
    }

    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }
}
