package com.zallalor.aquareef.Data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's one preferences file; getPreference also sets the shared static data.
 */
public class MyPreference {
    /**
     * Null until getPreference first runs; every instance method reads this static field.
     */
    public static SharedPreferences data;

    public static MyPreference getPreference(Context context) {
        data = context.getApplicationContext().getSharedPreferences("AquaReef", Context.MODE_PRIVATE);
        return new MyPreference();
    }

    public String getData(String key) {
        // Gives null for a key never set or already deleted.
        return data.getString(key, null);
    }

    public void setData(String key, String value) {
        data.edit().putString(key, value).apply();
    }

    // Objects are stored as Gson JSON.
    public void setData(String key, Object value) {
        setData(key, new Gson().toJson(value));
    }

    public void deleteValue(String key) {
        data.edit().remove(key).apply();
    }
}
