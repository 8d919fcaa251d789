/*
 * Robolectric tests for the background parts: contact sync from the device contacts provider, the
 * accessibility service that watches the messaging app, and the notification listener that hides a
 * locked chat's notifications. Each test seeds the contacts table through addContact and drives a
 * service by calling its callbacks directly. It then checks the database, the next started
 * activity or service, and the notifications posted. Because services are built with Robolectric
 * and their callbacks are called by hand, each step's effects can be asserted right after it.
 */
package com.example.ark.access;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.view.accessibility.AccessibilityEvent;

import com.example.ark.access.Accessibility.AccessibilityService;
import com.example.ark.access.Activities.MainActivity;
import com.example.ark.access.Database.Contacts;
import com.example.ark.access.Utils.NotificationDetect;
import com.example.ark.access.Utils.SyncService;
import com.example.ark.access.ui.Lock_Screen.LockScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowConnectedAccessibilityService.class)
public class BackgroundTest extends AppTestBase {

    /**
     * Inserts one row into the provider's data table. The account type lets a test mix the
     * messaging app's rows with another account's, and the mimetype lets it mix phone rows with
     * other kinds.
     */
    private static void phoneRow(ContactsProvider provider, String name, String number, String mimetype, String account) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        row.put(ContactsContract.Data.MIMETYPE, mimetype);
        row.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account);
        provider.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /**
     * Flattens rows to "name number" strings, in the DAO's order, so a whole list compares in one
     * assertEquals.
     */
    private static List<String> names(List<Contacts> contacts) {
        List<String> names = new ArrayList<>();
        for (Contacts contact : contacts) names.add(contact.getName() + " " + contact.getNumber());
        return names;
    }

    @Test
    public void syncCopiesTheMessagingAppsPhoneRowsOnlyWithTheGrant() {
        // Registers the device contacts provider under the contacts authority, so the sync's
        // queries reach the rows inserted below.
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        // Only the first three rows are phone rows under the messaging app's account. The fourth
        // is under another account and the fifth is an email row, and the assertions expect
        // neither to be copied.
        phoneRow(provider, "bob", "+1002", phone, "com.whatsapp");
        phoneRow(provider, "Alice New", "+1001", phone, "com.whatsapp");
        phoneRow(provider, "Anna", "+1003", phone, "com.whatsapp");
        phoneRow(provider, "Carol", "+1004", phone, "com.google");
        phoneRow(provider, "Dan", "dan@example.com", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "com.whatsapp");
        // Three locked rows: one whose number matches a provider row listed under a different
        // name, one whose number the provider lacks, and a group row with the "group/unsaved"
        // number.
        addContact("Alice", "+1001", true);
        addContact("Gone", "+1009", true);
        addContact("Family", "group/unsaved", true);
        // A one-element array so the anonymous receiver can count into it, since a captured local
        // must be effectively final.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("SYNC_COMPLETE_BROADCAST"));

        // Without the contacts permission, the run is expected to leave the three seeded rows as
        // they are but still send the completion broadcast.
        Robolectric.buildIntentService(SyncService.class, new Intent()).create().handleIntent();
        assertEquals(3, db().contactsDao().getAll().size());
        assertEquals(1, broadcasts[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The same sync again, now with READ_CONTACTS granted; a second broadcast is expected.
        Robolectric.buildIntentService(SyncService.class, new Intent()).create().handleIntent();
        assertEquals(2, broadcasts[0]);
        // After the granted run, the matching locked row takes the provider's name and stays
        // locked, the row whose number is gone is removed and the group row is kept. The expected
        // list is in the DAO's row order.
        assertEquals(List.of("Alice New +1001", "Family group/unsaved"), names(db().contactsDao().getAllLocked()));
        List<Contacts> added = db().contactsDao().getAllUnlocked();
        // The two provider numbers not yet stored arrive as new unlocked rows, and the other
        // account's and the email rows are absent.
        assertEquals(List.of("Anna +1003", "bob +1002"), names(added));
        // A newly added row is expected to get a non-zero avatar colour.
        assertNotEquals(0, added.get(0).getColor());
    }

    /**
     * Builds the service and calls the framework's protected onServiceConnected through
     * reflection. The assert then checks that the service limits itself to the messaging app's
     * package.
     */
    private AccessibilityService connectedService() throws Exception {
        AccessibilityService service = Robolectric.buildService(AccessibilityService.class).create().get();
        java.lang.reflect.Method connected = android.accessibilityservice.AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        assertEquals("com.whatsapp", service.getServiceInfo().packageNames[0]);
        return service;
    }

    /**
     * Obtains an event of the given type and adds each string to its text list, which is what a
     * clicked view's text looks like to the service.
     */
    private static AccessibilityEvent event(int type, String... texts) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        for (String text : texts) event.getText().add(text);
        return event;
    }

    /**
     * Sets the process list the ActivityManager shadow reports: just the messaging app's process,
     * or none.
     */
    private void messagingAppRunning(boolean running) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.whatsapp";
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(
                running ? Collections.singletonList(process) : Collections.emptyList());
    }

    @Test
    public void messagingAppStartStartsTheSyncOncePerRun() throws Exception {
        AccessibilityService service = connectedService();
        messagingAppRunning(true);
        // The first window change while the messaging app runs should start the sync service.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A second change in the same run starts nothing more.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertNull(shadowOf(app).getNextStartedService());
        // With the process gone nothing starts, and the run ends, so the next run's first window
        // change is expected to start the sync again.
        messagingAppRunning(false);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertNull(shadowOf(app).getNextStartedService());
        messagingAppRunning(true);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aClickOnALockedChatOpensTheLockScreen() throws Exception {
        // One number is stored without a country code and one with it, so matching has to cope
        // with both forms.
        addContact("Alice", "9876543210", true);
        addContact("Carol", "+919876500000", true);
        addContact("Bob", "+15550002", false);
        AccessibilityService service = connectedService();
        // Each entry should open the lock screen in mode 1: a locked name, a locked number without
        // and then with a country code (each as formatted on screen next to a second text), and a
        // text starting "Blocked contacts".
        String[][] locked = {{"Alice"}, {"+91 (987) 654-3210", "Message contact"},
                {"+91 (987) 650-0000", "Message contact"}, {"Blocked contacts: 2"}};
        for (String[] texts : locked) {
            service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, texts));
            // getIntExtra defaults to 0 here, so a missing extra fails the check for mode 1.
            assertEquals(1, assertStarted(LockScreen.class.getName()).getIntExtra("Mode", 0));
        }
        // An unlocked name, an unknown name and an unlocked contact's formatted number should
        // start nothing.
        String[][] open = {{"Bob"}, {"Zed"}, {"+1 (555) 000-0002", "Message contact"}};
        for (String[] texts : open) {
            service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, texts));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void inAddModeTheNextClickLocksThatChat() throws Exception {
        addContact("Eve", "+1001", false);
        addContact("Eve", "+1002", false);
        AccessibilityService service = connectedService();
        // Mode 1 in the preferences makes the next click add the clicked chat as locked.
        prefs().edit().putInt("mode", 1).commit();
        // A name not yet stored should be inserted as a locked row with the "group/unsaved"
        // number, confirmed by toast, with the mode reset to 0 and the main screen opened.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, "Team"));
        Contacts team = db().contactsDao().findByName("Team").get(0);
        assertEquals("group/unsaved", team.getNumber());
        assertTrue(team.getLocked());
        assertToast("Team Added");
        assertEquals(0, prefs().getInt("mode", 1));
        assertStarted(MainActivity.class.getName());

        prefs().edit().putInt("mode", 1).commit();
        // A name shared by two unlocked rows should lock both, giving three locked rows with the
        // one added above.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, "Eve"));
        assertEquals(3, db().contactsDao().getAllLocked().size());
        assertStarted(MainActivity.class.getName());

        prefs().edit().putInt("mode", 1).commit();
        // A click with no text should add nothing, keeping three rows, but still reset the mode to
        // 0.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED));
        assertEquals(3, db().contactsDao().getAll().size());
        assertEquals(0, prefs().getInt("mode", 1));
    }

    /**
     * Builds a notification with the given title, time and category and adds it to the listener
     * shadow's active set. It then hands the notification to onNotificationPosted and runs the
     * main looper. The method returns the notification under the same key if it is still active,
     * or null if the service cancelled it.
     */
    private StatusBarNotification post(NotificationDetect service, String pkg, String title, long when, String category) {
        Notification notification = new Notification.Builder(app, "chats").setContentTitle(title).setWhen(when)
                .setCategory(category).setSmallIcon(R.drawable.icon).build();
        ShadowNotificationListenerService shadow = Shadow.extract(service);
        // The time doubles as the notification id, so each distinct time gives a distinct key.
        String key = shadow.addActiveNotification(pkg, (int) when, notification);
        service.onNotificationPosted(active(service, key));
        ShadowLooper.idleMainLooper();
        return active(service, key);
    }

    /**
     * A linear search of the active notifications by key; null when none has it.
     */
    private static StatusBarNotification active(NotificationDetect service, String key) {
        for (StatusBarNotification sbn : service.getActiveNotifications()) if (sbn.getKey().equals(key)) return sbn;
        return null;
    }

    @Test
    public void lockedChatsNotificationsAreReplacedOnce() {
        // Adds the messaging app's launcher activity, which the replacement alert's tap is
        // expected to open.
        installWhatsApp();
        addContact("Alice", "+1001", true);
        addContact("Bob", "+1002", false);
        NotificationDetect service = Robolectric.buildService(NotificationDetect.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // A title made of the locked contact's name plus a message count should be cancelled and
        // replaced by the app's own alert. That alert names the contact, and tapping it opens the
        // messaging app's launcher activity.
        assertNull(post(service, "com.whatsapp", "Alice (2 messages)", 1000, null));
        Notification alert = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("WhatLock", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a message from Alice", alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.whatsapp.Main", shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clears the alerts so only the alerts raised after this point are counted below.
        manager.cancelAll();
        // A summary post titled with the app's own name comes first, to check that it does not
        // disturb what follows.
        post(service, "com.whatsapp", "WhatsApp", 1001, null);
        // Same contact and same time as the first post, under another title: still cancelled, but
        // with no second alert, since that contact and time were already seen.
        assertNull(post(service, "com.whatsapp", "Alice:", 1000, null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Each of these stays active with no alert: an unlocked contact's notification, a call
        // from the locked contact, and a locked name posted by another package.
        assertNotNull(post(service, "com.whatsapp", "Bob", 1002, null));
        assertNotNull(post(service, "com.whatsapp", "Alice", 1003, Notification.CATEGORY_CALL));
        assertNotNull(post(service, "org.other", "Alice", 1004, null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
