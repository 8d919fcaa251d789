/*
 * Holds the preference keys, codes and package name shared by the notification, preference and
 * sync code. It also has a helper that fades a view in or out. The helper keeps the view visible
 * while the fade runs and sets the requested visibility only when the animation ends.
 */
package com.example.ark.access.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class Constants {
    /**
     * onNotificationPosted acts only when matchNotificationCode returns this code, which is given
     * to WhatsApp's package.
     */
    public static final int WHATSAPP_CODE = 1;
    public static final String VERSION_KEY = "version_number";
    public static final String PREF_PASSWORD = "pass";
    public static final String PREF_FIRST_TIME = "Set_p";
    public static final String PREF_MODE = "mode";
    public static final String PREF_FLOAT = "float";
    public static final String PREF_LIST = "list";
    public static final int OTHER_NOTIFICATION_CODE = 2;
    public static final String PREF_NAME_PASSWORD = "password";
    public static final String PREF_NAME_SHOWCASE = "showcase";
    /**
     * SyncService never deletes a stored contact whose number equals this marker, even though the
     * contacts provider never supplies it.
     */
    public static final String GROUP_OR_UNSAVED = "group/unsaved";
    public static final String WHATSAPP_PACK_NAME = "com.whatsapp";
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    public static final String APP_NAME = "WhatLock";


    /**
     * Showing with VISIBLE starts at alpha 0 and fades up to toAlpha. Any other visibility, such
     * as GONE, fades from the current alpha to 0 and is applied in onAnimationEnd, so toAlpha is
     * then ignored.
     */
    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        boolean show = toVisibility == View.VISIBLE;
        if (show) {
            view.setAlpha(0);
        }
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }
}
