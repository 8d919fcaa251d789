/*
 * Implements SharedPreferenceHelper on one private SharedPreferences file, named by the caller.
 * Each setter writes its key from Constants through a single editor kept for the life of the
 * instance. Setters commit synchronously, while remove applies asynchronously. Unset values read
 * back as defaults: a null password, false flags and mode 0.
 */
package com.example.ark.access.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil implements SharedPreferenceHelper {
    private SharedPreferences sharedPreferences;
    /**
     * Every write commits or applies at once, so no unsaved edits stay in this shared editor
     * between calls.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferenceUtil(Context context, String sharedPrefName) {
        sharedPreferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void remove(String key) {

        // apply returns before the change reaches disk, unlike the setters, which use commit.
        editor.remove(key).apply();
    }

    @Override
    public void setPassword(String password) {
        // commit blocks until the value is written to disk, so calling it on the main thread does
        // disk I/O there.
        editor.putString(Constants.PREF_PASSWORD, password).commit();
    }

    @Override
    public String getPassword() {
        // A null result means no password has been stored yet.
        return sharedPreferences.getString(Constants.PREF_PASSWORD, null);
    }

    @Override
    public void setFirstTimeFlag(boolean status) {
        editor.putBoolean(Constants.PREF_FIRST_TIME, status).commit();
    }

    @Override
    public boolean ifFirstTime() {
        return sharedPreferences.getBoolean(Constants.PREF_FIRST_TIME, false);
    }

    @Override
    public void setMode(int mode) {
        editor.putInt(Constants.PREF_MODE, mode).commit();
    }

    @Override
    public int getMode() {
        // Mode 0 is returned both when nothing is stored and when 0 was stored.
        return sharedPreferences.getInt(Constants.PREF_MODE, 0);
    }

    @Override
    public void setListFlag(boolean status) {
        editor.putBoolean(Constants.PREF_LIST, status).commit();
    }

    @Override
    public boolean getListFlag() {
        return sharedPreferences.getBoolean(Constants.PREF_LIST, false);
    }
    @Override
    public void setFloatFlag(boolean flag){
        editor.putBoolean(Constants.PREF_FLOAT,flag).commit();
    }
    @Override
    public boolean getFloatFlag(){
        return sharedPreferences.getBoolean(Constants.PREF_FLOAT,false);
    }
}
