/*
 * Wraps one private SharedPreferences file behind a process-wide singleton and offers typed get
 * and put calls for int, String and boolean values. Every call reopens the same named file with
 * MODE_PRIVATE, so a value written by any put method is seen by every getter. Writes use commit,
 * which finishes the disk write before returning; its success result is ignored. Plain getters
 * fall back to 0, an empty string or false for a missing key, while the WithDefault variants
 * return the caller's fallback instead.
 */
package com.veltetia.stylephoto;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static PreferenceHelper instance;
    private Context context;

    private PreferenceHelper() {
    }

    /**
     * Creates the instance on first use and stores that first context; later calls return the same
     * instance and ignore their context argument.
     */
    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            // Setup the single instance
            instance = new PreferenceHelper();
            instance.context = context;
        }
        return instance;
    }

    public void putInt(String key, int value) {
        SharedPreferences pre = context.getSharedPreferences(
                "PITU7103_PREFERENCE_MANAGER", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = pre.edit();
        spe.putInt(key, value);
        spe.commit();
    }

    public int getInt(String key) {
        SharedPreferences pre = context.getSharedPreferences(
                "PITU7103_PREFERENCE_MANAGER", Context.MODE_PRIVATE);
        return pre.getInt(key, 0);
    }

    public int getIntWithDefault(String key, int dValue) {
        SharedPreferences pre = context.getSharedPreferences(
                "PITU7103_PREFERENCE_MANAGER", Context.MODE_PRIVATE);
        return pre.getInt(key, dValue);
    }

    public void putString(String key, String value) {
        SharedPreferences pre = context.getSharedPreferences(
                "PITU7103_PREFERENCE_MANAGER", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = pre.edit();
        spe.putString(key, value);
        spe.commit();
    }

    public String getString(String key) {
        SharedPreferences pre = context.getSharedPreferences(
                "PITU7103_PREFERENCE_MANAGER", Context.MODE_PRIVATE);
        return pre.getString(key, "");
    }

    public String getStringWithDefault(String key, String dValue) {
        SharedPreferences pre = context.getSharedPreferences(
                "PITU7103_PREFERENCE_MANAGER", Context.MODE_PRIVATE);
        return pre.getString(key, dValue);
    }

    /**
     * The value is unboxed when stored, so a null Boolean throws NullPointerException.
     */
    public void putBoolean(String key, Boolean value) {
        SharedPreferences pre = context.getSharedPreferences(
                "PITU7103_PREFERENCE_MANAGER", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = pre.edit();
        spe.putBoolean(key, value);
        spe.commit();
    }

    public boolean getBoolean(String key) {
        SharedPreferences pre = context.getSharedPreferences(
                "PITU7103_PREFERENCE_MANAGER", Context.MODE_PRIVATE);
        return pre.getBoolean(key, false);
    }

    public boolean getBooleanWithDefault(String key, boolean dValue) {
        SharedPreferences pre = context.getSharedPreferences(
                "PITU7103_PREFERENCE_MANAGER", Context.MODE_PRIVATE);
        return pre.getBoolean(key, dValue);
    }
}
