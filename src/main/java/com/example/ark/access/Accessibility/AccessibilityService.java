/*
 * Watches accessibility events from the com.whatsapp package in order to put locked chats behind a
 * lock screen and to mark contacts as locked. onServiceConnected limits delivery to window-state
 * changes and clicks. On each window-state change, onAccessibilityEvent starts SyncService if the
 * package has just appeared among running processes. It then reads the "mode" int from the
 * "password" preferences. In mode 0 it pulls a name or number out of the click and opens
 * LockScreen when the contacts database holds a locked match; in mode 1 it passes the click to
 * AddContact, resets the mode to 0 and returns to MainActivity. isWhatsAppRunning is the only
 * state kept between events.
 */
package com.example.ark.access.Accessibility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.example.ark.access.Activities.MainActivity;
import com.example.ark.access.Database.AppDatabase;
import com.example.ark.access.Database.Contacts;
import com.example.ark.access.Utils.SyncService;
import com.example.ark.access.ui.Lock_Screen.LockScreen;

import java.util.List;

public class AccessibilityService extends android.accessibilityservice.AccessibilityService
{

    /**
     * Remembers whether the package's process was seen on the previous window-state change, so
     * SyncService starts only on a change from not running to running.
     */
    private boolean isWhatsAppRunning= false;
    public static final String TAG = "ACCESSIBILITY";

    private SharedPreferences pref;


    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // onAccessibilityEvent reads pref on every event, so it relies on this assignment having
        // run first.
        pref = getSharedPreferences("password" , MODE_PRIVATE );


        AccessibilityServiceInfo info = this.getServiceInfo();
        // Only these two event types are delivered; every other case in getEventType is outside
        // this configuration.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_VIEW_CLICKED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.packageNames = new String[] {"com.whatsapp"};
        // Reporting view ids is what lets the findAccessibilityNodeInfosByViewId lookups below
        // match the com.whatsapp:id/... names.
        info.flags =  AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
        // Events of the same type are delivered at most once per 100 ms.
        info.notificationTimeout = 100;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses |= so the view-id flag set above is kept.
            info.flags |= AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }

        this.setServiceInfo(info);
    }



    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {


        // Event types are compared below as the strings produced by getEventType, not as int
        // constants.
        String eventType = getEventType(event);

        if(eventType.equals("TYPE_WINDOW_STATE_CHANGED")){

            boolean running = isAppRunning(this, "com.whatsapp");

            // Example: the first window change after launch sees running true and the flag false,
            // so the service starts and the flag is set. Later changes while the app runs do
            // nothing. Once the process is gone the flag clears, so the next launch starts the
            // service again.
            if(!isWhatsAppRunning && running){

                Intent service = new Intent(this, SyncService.class);
                startService(service);
                // this would help starting the Sync Service in the background
                //if called once, all the later occurrences would be redundant
                isWhatsAppRunning = true;
            }else if(isWhatsAppRunning && !running){ isWhatsAppRunning = false; }
        }

        // The source node may be null; it is used only in the fallback branch, which checks for
        // null.
        final AccessibilityNodeInfo nodeInfo = event.getSource();

        // The mode is 0 when it was never written; mode 1 is a one-click request that the branch
        // below resets.
        int mode = pref.getInt("mode" , 0);

        // MODE - 0 FOR CHECK IF CONTACT IS LOCKED
        if(mode==0 && eventType.equals("TYPE_VIEW_CLICKED"))
        {
            // Used as is when the click shows a name; replaced by the text's first token when the
            // click shows a number.
            String countryCode = "+91";

            String contactName = null;

            int MODE_TO_SEARCH =0;
            // The event's text list is preferred, and the node tree is searched only when
            // getText() returns null; a non-null but empty list returns without any check.
            if(event.getText()!=null) {
                if(event.getText().size() > 0) {
                    contactName = event.getText().get(0).toString();
                }
                else return;

                int size = event.getText().size();
                // When the last text item is "Message contact", the first item is a phone number,
                // so the lookup switches to number mode.
                if(event.getText().get(size - 1).equals("Message contact") ) {
                    // THE TEXT HOLDS A PHONE NUMBER, ITS FIRST PART BEING THE COUNTRY CODE
                    MODE_TO_SEARCH = 1;
                    // Example: "+91 98765 43210" gives countryCode "+91" and contactName
                    // "9876543210", and brackets and hyphens are then stripped. With fewer than
                    // three tokens the whole text, code included, is kept as the number.
                    String[] parts = contactName.split(" ");
                    if(parts.length > 0) countryCode = parts[0];
                    if(parts.length >= 3)contactName = parts[1] + parts[2];
                    contactName = contactName.replace("(", "");
                    contactName = contactName.replace(")", "");
                    contactName = contactName.replace("-", "");
                }

                checkAndStart(contactName,MODE_TO_SEARCH,countryCode);
            }

            else if(nodeInfo!=null)
            {
                // The three row ids are tried in this order. For the first two only the first
                // match is checked, while every contact_name match is checked, so any locked one
                // opens the lock screen.
                List<AccessibilityNodeInfo> listConversation =  nodeInfo.findAccessibilityNodeInfosByViewId("com.whatsapp:id/conversations_row_contact_name");
                List<AccessibilityNodeInfo> listnamepick =  nodeInfo.findAccessibilityNodeInfosByViewId("com.whatsapp:id/contactpicker_row_name");
                List<AccessibilityNodeInfo> list = nodeInfo.findAccessibilityNodeInfosByViewId("com.whatsapp:id/contact_name");

                if(listConversation.size()>0)
                {
                    checkAndStart(listConversation.get(0).getText().toString(),MODE_TO_SEARCH,countryCode);
                } else  if(listnamepick.size()>0)
                {
                    checkAndStart(listnamepick.get(0).getText().toString(),MODE_TO_SEARCH,countryCode);
                } else  if(list.size()>0)
                {
                    for(int i=0;i<list.size();i++)
                    {
                        checkAndStart(list.get(i).getText().toString(),MODE_TO_SEARCH,countryCode);
                    }
                }
            }
            // Returns so that a mode-0 click never falls into the mode-1 branch.
            return;
        }

        // MODE - 1 FOR ADD CONTACT THROUGH WHATLOCKS
        if(mode==1 && eventType.equals("TYPE_VIEW_CLICKED"))
        {
            // CALLING THE HELPER FUNCTION TO ADD CONTACT
            AddContact( event,  eventType);

            // REVERTING BACK THE MODE TO NORMAL
            SharedPreferences.Editor edit = pref.edit();
            // The mode is reset whether or not AddContact stored anything, so each mode-1 request
            // covers exactly one click.
            edit.putInt("mode",0);
            edit.apply();

            // STARTING THE MAINACTIVITY
            startActivity(new Intent(this,MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
    }

    @Override
    public void onInterrupt() {

    }

    /**
     * Unlisted types return "default", which neither branch of onAccessibilityEvent acts on.
     */
    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                return "TYPE_VIEW_TEXT_CHANGED";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                return "TYPE_WINDOW_CHANGED";

            default:
                return "default";
        }
    }

    /**
     * Opens LockScreen with the extra "Mode" set to 1, only when checkIfInLockedList finds a
     * locked row. FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service
     * context.
     */
    private void checkAndStart(String contactName,int MODE, String countryCode){

        if(checkIfInLockedList(contactName,MODE, countryCode)) {
            Intent intent = new Intent(this, LockScreen.class);
            intent.putExtra("Mode", 1);
            startActivity(intent
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * In mode 0 the number argument holds a display name; in mode 1 it holds digits with
     * separators removed.
     */
    private boolean checkIfInLockedList(String number, int MODE, String countryCode){

        boolean tobeLocked = false;

        if(MODE==0) {

            // 17 is the length of the "Blocked contacts:" prefix; such text counts as locked
            // without a database lookup.
            if(number.length() >17 && number.substring(0,17).equals("Blocked contacts:")) {
                return true;
            }
    // SINCE NAME CAN BE REPEATED , SO ONE CAN'T EXACTLY BE SURE WHICH OF THE CONTACT IS LOCKED OR NOT,
            List<Contacts> entrys = AppDatabase.getAppDatabase(this).contactsDao().findByName(number);
            // Stops at the first locked row among all rows that share the name.
            for (int i = 0; i < entrys.size() && !tobeLocked; i++) {
                if(entrys.get(i).getLocked())
                    tobeLocked = true;
            }
        }

        if(MODE==1){
            // Looks up both the bare number and the number with countryCode in front, e.g.
            // "9876543210" and "+919876543210", so a stored row in either form matches; either row
            // being locked is enough.
            Contacts entry1 = AppDatabase.getAppDatabase(this).contactsDao().findByNumber(number);
            Contacts entry2 = AppDatabase.getAppDatabase(this).contactsDao().findByNumber(countryCode+number);

                if(entry1!=null){
                    if(entry1.getLocked())
                        tobeLocked = true;
                }

                if(entry2!=null){
                    if(entry2.getLocked())
                        tobeLocked = true;
                }

        }

        return tobeLocked;
    }




    /**
     * Marks the clicked contact as locked, finding its name the same way as mode 0. A non-null but
     * empty text list leaves the name null, so nothing is stored.
     */
    private void AddContact(AccessibilityEvent event, String eventType){

        final AccessibilityNodeInfo nodeInfo = event.getSource();
        String contactName =null;

        if(eventType.equals("TYPE_VIEW_CLICKED")) {

            if(event.getText()!=null) {
                if(event.getText().size() > 0) {
                    contactName = event.getText().get(0).toString();
                }
            }

            else if(nodeInfo!=null)
            {
                List<AccessibilityNodeInfo> listConversation =  nodeInfo.findAccessibilityNodeInfosByViewId("com.whatsapp:id/conversations_row_contact_name");
                List<AccessibilityNodeInfo> listnamepick =  nodeInfo.findAccessibilityNodeInfosByViewId("com.whatsapp:id/contactpicker_row_name");
                List<AccessibilityNodeInfo> list = nodeInfo.findAccessibilityNodeInfosByViewId("com.whatsapp:id/contact_name");

                if(listConversation.size()>0)
                {
                    contactName = listConversation.get(0).getText().toString();
                } else  if(listnamepick.size()>0)
                {
                    contactName = listnamepick.get(0).getText().toString();
                } else  if(list.size()>0)
                {
                    // Only the first contact_name match is used here, unlike mode 0, which checks
                    // them all.
                    contactName = list.get(0).getText().toString();


                }
            }

            if (contactName == null) return;
            List<Contacts> entry = AppDatabase.getAppDatabase(this).contactsDao().findByName(contactName);
            // With no row for the name, a new locked row is inserted with the placeholder number
            // "group/unsaved" and a random material colour. Otherwise every row with that name is
            // set locked and updated, without a toast.
            if(entry.size()==0){

                Contacts entryloc = new Contacts();
                entryloc.setName(contactName);
                entryloc.setNumber("group/unsaved");
                entryloc.setLocked(true);
                entryloc.setColor(ColorGenerator.MATERIAL.getRandomColor());
                AppDatabase.getAppDatabase(this).contactsDao().insertAll(entryloc);

                Toast.makeText(this, contactName + " Added", Toast.LENGTH_SHORT).show();

            }else {

                for(int i =0 ;i<entry.size() ;i++) {
                    Contacts entryloc = entry.get(i);
                    entryloc.setLocked(true);
                    AppDatabase.getAppDatabase(this).contactsDao().update(entryloc);
                }
            }
        }
    }

    /**
     * Returns true when some running process name equals the package name exactly; a null process
     * list counts as not running.
     */
    private boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        if (procInfos == null) {
            return false;
        }

        for (int x = 0;x < procInfos.size();x++) {
            final ActivityManager.RunningAppProcessInfo processInfo = procInfos.get(x);
            if (processInfo.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }


}
