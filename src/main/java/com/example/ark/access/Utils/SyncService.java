/*
 * Mirrors the WhatsApp-account phone contacts from the system contacts provider into the app
 * database, then announces completion with a local broadcast. Being an IntentService, it handles
 * intents one at a time on a worker thread. The sync queries the provider and collects names and
 * numbers in parallel lists. It inserts unknown numbers, renames rows whose name changed, and
 * deletes stored rows whose number no longer appears, except the GROUP_OR_UNSAVED marker.
 */
package com.example.ark.access.Utils;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.example.ark.access.Activities.MainActivity;
import com.example.ark.access.Database.AppDatabase;
import com.example.ark.access.Database.Contacts;
import com.example.ark.access.R;

import java.util.ArrayList;
import java.util.List;

public class SyncService extends IntentService {

    public final static String TAG = "SyncService";
    public static final int NOTIFICATION_ID = 1;
    public SyncService() {
        super("SyncService");
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without READ_CONTACTS nothing is queried or deleted, so the stored contacts and their
        // lock flags stay as they were.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            syncWhatsAppContacts();
        }
        // The broadcast goes out even when the sync was skipped, with the same status text.
        sendBroadcast();
    }

    private void sendBroadcast() {
        // Receivers must register for this action string. LocalBroadcastManager delivers only
        // inside this app's process.
        Intent intent=new Intent("SYNC_COMPLETE_BROADCAST");
        intent.putExtra("Status","Successfully synced");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void syncWhatsAppContacts() {
        ContentResolver cr = getContentResolver();
        // Selects phone-type data rows from raw contacts whose account type is com.whatsapp,
        // sorted by display name without regard to case. The account type is bound as an argument.
        // The cursor can be null, which syncWithDatabase checks.
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data._ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE},

                ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                new String[]{Constants.WHATSAPP_PACK_NAME},
                "upper(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC"
        );
        syncWithDatabase(cursor);
    }

    private void syncWithDatabase(final Cursor cursor) {
        if (cursor == null) {
            return;
        }
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> numbers = new ArrayList<>();
        // The two lists are filled in lockstep, so index i refers to the same row in both. A
        // contact with several WhatsApp numbers gives one entry per number.
        while (cursor.moveToNext()) {
            numbers.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            names.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));

        }
        cursor.close();
        //compare with database
        final AppDatabase myDatabase = AppDatabase.getAppDatabase(this);
        Contacts contactsCompareObject;
        // One instance is reused for every insert, with its fields overwritten for each new
        // number.
        Contacts newObject = new Contacts();
        for (int i = 0; i < names.size(); i++) {
            String numberElement = numbers.get(i);
            // Rows are matched by number, not name. A renamed contact therefore updates its
            // existing row and keeps its locked flag and color.
            contactsCompareObject = AppDatabase.getAppDatabase(this).contactsDao().findByNumber(numberElement);
            if (contactsCompareObject == null) {
                newObject.setName(names.get(i));
                newObject.setNumber(numbers.get(i));
                // New numbers start unlocked and get a random material color.
                newObject.setLocked(false);
                newObject.setColor(ColorGenerator.MATERIAL.getRandomColor());
                myDatabase.contactsDao().insertAll(newObject);
            } else {
                if (!contactsCompareObject.getName().equals(names.get(i))) {
                    contactsCompareObject.setName(names.get(i));
                }
            }
            // Existing rows are written back on every sync, even when the name did not change.
            if (contactsCompareObject != null) {
                myDatabase.contactsDao().update(contactsCompareObject);
            }
        }
        List<Contacts> listOfObjects = AppDatabase.getAppDatabase(this).contactsDao().getAll();

        for (int i = 0; i < listOfObjects.size(); i++) {
            // Any stored row whose number was not in this sync is deleted along with its lock
            // flag. Rows holding the GROUP_OR_UNSAVED marker are kept, since the provider never
            // returns that value.
            if (!numbers.contains(listOfObjects.get(i).getNumber()) && (!listOfObjects.get(i).getNumber().equals(Constants.GROUP_OR_UNSAVED))) {
                myDatabase.contactsDao().delete(listOfObjects.get(i));
            }
        }
    }

    /**
     * Posts a notification with the fixed id NOTIFICATION_ID that opens MainActivity when tapped,
     * so each call replaces the previous one.
     */
    private void sendNotification(String messageBody) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0 , new Intent(this, MainActivity.class), 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("WhatLock")
                .setSmallIcon(R.drawable.icon)
                .setContentText(messageBody)
                .setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setContentIntent(pendingIntent);
        // getSystemService can return null, and in that case nothing is posted.
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
}
