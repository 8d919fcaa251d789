/*
 * Posts the app's replacement alert, and tapping it brings WhatsApp to the front. On Android O and
 * above, the alert goes through a high-importance channel that is registered on every call. Every
 * alert uses notify id 0, so a new one replaces the last one instead of stacking. The context
 * comes from the constructor. The builder and manager fields are rebuilt on each call.
 */
package com.example.ark.access.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.example.ark.access.R;

public class NotificationHelper {

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    private Context mContext;
    public static final String MODE = "mode";
    public final static String RFID = "rfid";
    public final static String TAGNO = "tagNo";
    public final static String ZIP = "zip";
    public final static String zipStatus = "zipStatus";
    public final static String NOOTBOOKNO = "0900968E0C1D";
    public final static String KEYNO = "09009627A51D";

    public NotificationHelper(Context context){
        mContext=context;
    }
    /**
     * Both the channel registration and the builder use this id, so they must stay the same value.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    public void createNotification(String title,String aMessage) {

        final int NOTIFY_ID = 0; // ID of notification
        Intent intent;
        PendingIntent pendingIntent;


        // WhatsApp must be installed. getLaunchIntentForPackage returns null when the package has
        // no launchable activity, and the next line would then throw.
        intent= mContext.getPackageManager().getLaunchIntentForPackage(Constants.WHATSAPP_PACK_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses the same PendingIntent and
        // updates it rather than creating another.
        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(R.drawable.ic_stat_whatlock_notification);

        mBuilder
                .setContentTitle(title)
                .setContentText(aMessage).setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent);

        mNotificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Registering a channel id that already exists only updates its name and description.
        // Light, vibration and importance settings take effect only when the channel is first
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern starts with the delay: wait 400 ms, then vibrate 400 ms.
            notificationChannel.setVibrationPattern(new long[]{400, 400});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify( // notify id is set to 0 to override any extra notification
                NOTIFY_ID, mBuilder.build());
    }



}
