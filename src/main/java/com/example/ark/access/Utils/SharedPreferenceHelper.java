package com.example.ark.access.Utils;

/**
 * Declares get and set pairs for the password, the first-run flag, the mode and the list and float
 * flags. SharedPreferenceUtil implements it on SharedPreferences.
 */
public interface SharedPreferenceHelper {


    void setPassword(String password);

    String getPassword();

    void setFirstTimeFlag(boolean status);

    boolean ifFirstTime();

    void setMode(int mode);

    int getMode();

    void setListFlag(boolean status);

    boolean getListFlag();

    void setFloatFlag(boolean flag);

    boolean getFloatFlag();
}
