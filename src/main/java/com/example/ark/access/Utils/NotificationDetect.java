/*
 * Watches every posted notification but acts only on WhatsApp's. The sender is cut from the title
 * by getContactName and checked against the contacts database by checkIfInLockedList. A
 * notification from a locked sender is cancelled. The service posts its own generic alert only if
 * isNewNotification finds no stored or pending entry with the same sender and post time. Entries
 * for hidden messages collect in nextBatch. A notification whose sender resolves to "WhatsApp"
 * writes them to the repository and clears both lists, so this list state persists across
 * callbacks.
 */
package com.example.ark.access.Utils;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.ark.access.Database.AppDatabase;
import com.example.ark.access.Database.Contacts;
import com.example.ark.access.Database.Duplicates;
import com.example.ark.access.Database.DuplicatesRepository;

import java.util.ArrayList;
import java.util.List;

public class NotificationDetect extends NotificationListenerService {

    /**
     * This list is rebuilt on each isNewNotification call from the stored rows plus nextBatch, so
     * it holds nothing between calls that later code depends on.
     */
    List<Duplicates> previousBatch = new ArrayList<>();
    /**
     * Holds (sender, post time) pairs for hidden notifications that have not yet been written to
     * the repository.
     */
    List<Duplicates> nextBatch = new ArrayList<>();
    private static final String TAG = "NotificationDetect";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        int notificationCode = matchNotificationCode(sbn);

        if (notificationCode != Constants.OTHER_NOTIFICATION_CODE) {
            Notification notification = sbn.getNotification();
            // Notifications in the "call" category are left alone, so incoming calls from locked
            // contacts still show.
            if ((notification.category == null) || (!notification.category.equals("call"))) {
                // The title extra may be null. getContactName then throws a NullPointerException,
                // which the catch below absorbs, and the notification stays visible.
                String title_name = notification.extras.getString("android.title");
                try {
                    String title = getContactName(title_name);
                    Log.i(TAG, "TITLE: " + title);
                    // A plain "WhatsApp" title has no ')' or ':', so getContactName returns it
                    // unchanged and the pending entries are flushed.
                    if (title.equals("WhatsApp")) {
                        DuplicatesRepository duplicatesRepository = new DuplicatesRepository(getApplication());
                        for (Duplicates obj : nextBatch)
                            duplicatesRepository.insert(obj);
                        nextBatch.clear();
                        previousBatch.clear();
                    } else {

                        if (checkIfInLockedList(title)) {
                            // Cancelling happens before the duplicate check, so every repost from
                            // a locked sender is hidden. Only the replacement alert is suppressed
                            // for duplicates.
                            cancelNotification(sbn.getKey());
                            if (isNewNotification(sbn, title))
                                sendNotification(title);
                        }
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * A locked notification is new unless it is stored or already in nextBatch, and only a new one
     * is added to nextBatch. These entries are only saved at the next summary notification.
     */
    private boolean isNewNotification(StatusBarNotification sbn, String title) {
        boolean isNew = true;
        long When = sbn.getNotification().when;
        DuplicatesRepository duplicatesRepository = new DuplicatesRepository(getApplication());
        // Known entries are the stored rows plus the pending ones, so a notification seen once but
        // not yet flushed still counts as a duplicate.
        previousBatch = duplicatesRepository.getNotifications();
        previousBatch.addAll(nextBatch);
        Duplicates nextObj = new Duplicates(title, When);
        for (Duplicates obj : previousBatch) {
            // Both the post time and the sender must match. The same sender with a new `when`
            // counts as new.
            if (obj.getTime() == When && obj.getUserName().equals(title)) {
                isNew = false;
                break;
            }
        }
        if (isNew) nextBatch.add(nextObj);
        return isNew;
    }

    /**
     * Cuts suffixes from the title. "Alice (2 messages)" finds the last '(' at index 6 and sets
     * end to 5, giving "Alice". "Family: Bob" cuts at the last ':' to give "Family". "Bob:" drops
     * the final colon. "Team (3 messages): Bob" takes the last branch: '(' at index 5 gives
     * "Team". If no '(' is found, the whole title is returned.
     */
    private String getContactName(String title) {
        int end = title.length();
        if (title.endsWith(")") || (title.endsWith("):"))) {
            int startFrom;
            for (startFrom = end - 1; startFrom >= 0; startFrom--) {
                if (title.charAt(startFrom) == '(') {
                    // end is set one before '(' to drop the space that precedes it.
                    end = startFrom - 1;
                    break;
                }
            }

        } else if (!title.contains("):")) {
            if (title.endsWith(":")) {
                end--;
            } else if (title.contains(":")) {
                // cut at the last ':' in the title
                int i = 0;
                int colonAt = end;
                while (i < end) {
                    if (title.charAt(i) == ':') {
                        colonAt = i;
                    }
                    i++;

                }
                end = colonAt;
            }
        } else {
            int startFrom;
            for (startFrom = end - 1; startFrom >= 0; startFrom--) {
                if (title.charAt(startFrom) == '(') {
                    end = startFrom - 1;
                    break;
                }
            }
        }
        return title.substring(0, end);
    }

    private boolean checkIfInLockedList(String title) {
        // A title longer than 17 characters that starts with "Blocked contacts:" counts as locked
        // without a database lookup.
        if (title.length() > 17) {
            String first17substring = title.substring(0, 17);
            if (first17substring.equals("Blocked contacts:")) {
                return true;
            }
        }

        // Otherwise the sender is locked if any contact row with exactly this name has its locked
        // flag set. With duplicate names, one locked row is enough. No rows gives false.
        final List<Contacts> contacts = AppDatabase.getAppDatabase(this).contactsDao().findByName(title);
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getLocked()) {
                return true;
            }
        }
        return false;
    }

    private void sendNotification(String notificationTitle) {
        NotificationHelper notificationHelper = new NotificationHelper(NotificationDetect.this);
        // The alert names only the sender and never the message text.
        notificationHelper.createNotification(Constants.APP_NAME, "You have a message from " + notificationTitle);
    }

    /**
     * Only the com.whatsapp package maps to WHATSAPP_CODE. Every other package gets
     * OTHER_NOTIFICATION_CODE, which onNotificationPosted ignores.
     */
    private int matchNotificationCode(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();

        if (packageName.equals(Constants.WHATSAPP_PACK_NAME)) {
            return (Constants.WHATSAPP_CODE);
        } else {
            return (Constants.OTHER_NOTIFICATION_CODE);
        }

    }

}
