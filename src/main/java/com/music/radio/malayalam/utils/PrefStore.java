/*
 * Wraps one private SharedPreferences file, named by Constants.PREFERENCES, behind a lazily built
 * singleton with typed get and set pairs. Each setter opens an editor, writes one key and applies
 * it, and each getter returns the stored value or the given default.
 */
package com.music.radio.malayalam.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

    private SharedPreferences sharedPreferences;
    private static PrefStore instance;

    private PrefStore(Context context) {
        this.sharedPreferences = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context opens the file; later contexts are ignored and the same
     * instance is returned.
     */
    public static PrefStore with(Context context) {
        if(instance == null) {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public void setStringData(String key,String value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a get
        // that follows sees the new value.
        editor.apply();
    }

    public String getStringData(String key,String defaultValue) {
        return sharedPreferences.getString(key,defaultValue);
    }

    public void setLongData(String key,Long value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value throws NullPointerException when it is unboxed for putLong.
        editor.putLong(key, value);
        editor.apply();
    }

    public Long getLongData(String key,Long defaultValue) {
        return sharedPreferences.getLong(key,defaultValue);
    }

    public void setBooleanData(String key,boolean value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanData(String key,boolean defaultValue) {
        return sharedPreferences.getBoolean(key,defaultValue);
    }

    public void setIntegerData(String key,int value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getIntegerData(String key,int defaultValue) {
        return sharedPreferences.getInt(key,defaultValue);
    }

}
