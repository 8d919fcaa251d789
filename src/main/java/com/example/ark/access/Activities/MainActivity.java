/*
 * Shows the app's stored contacts and steps the user through setup. It asks for contacts
 * permission and starts SyncService. On each sync-complete local broadcast it reloads the list
 * from the database, stops the refresh spinner and prompts for accessibility and notification
 * access in turn. A SearchView in the options menu filters the adapter as the user types. The menu
 * also opens password change, changelog and about screens, replays the help tour and starts a
 * manual sync. The help tour uses MaterialShowcaseSequence, keeps its progress in the "showcase"
 * preferences and ends by showing the changelog once per new version code.
 */
package com.example.ark.access.Activities;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.ark.access.Adapters.MyAdapter;
import com.example.ark.access.Database.AppDatabase;
import com.example.ark.access.Database.Contacts;
import com.example.ark.access.Database.ContactsRepository;
import com.example.ark.access.R;
import com.example.ark.access.Utils.DialogMaterialFragment;
import com.example.ark.access.Utils.SyncService;
import com.example.ark.access.Views.RecyclerViewEmptySupport;

import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Implements the pull-to-refresh callback itself, so onCreate can hand this activity straight to
 * swipeDown.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.recycler_view)
    RecyclerViewEmptySupport mRecyclerView;
    @BindView(R.id.fab)
    FloatingActionButton mFloat;
    @BindView(R.id.swipe_down)
    SwipeRefreshLayout swipeDown;
    private MyAdapter mAdapter;
    /**
     * The list mAdapter shows, with locked entries first and then unlocked ones. It is replaced
     * after every sync and also passed to the help tour, which skips its list step while it is
     * empty.
     */
    private List<Contacts> contacts;
    private SharedPreferences pref;
    /**
     * Set once showHelp has scheduled its delayed retry, so each activity instance posts at most
     * one retry.
     */
    private Boolean flag = false;
    private static final String TAG = "MainActivity";
    private ContactsRepository repo;
    /**
     * Assigned only in onCreateOptionsMenu. onBackPressed reads it to collapse an open search.
     */
    private SearchView searchView;
    /**
     * A new instance is registered in each onResume and the same one is unregistered in onPause.
     * While paused, local sync-complete broadcasts have no receiver here.
     */
    private SyncCompleteReceiver receiver;


    @Override
    public void onRefresh() {
        // Starts a sync only when contacts permission is held. The refresh indicator is turned off
        // by SyncCompleteReceiver, not here.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            startService(new Intent(getApplicationContext(), SyncService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.icon);
        setSupportActionBar(toolbar);
        ButterKnife.bind(this);
        // The permission request is asynchronous, so the check that follows passes only when
        // permission was already granted. A grant made from this request is handled in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, SyncService.class));
            // When permission was granted earlier, the accessibility prompt appears at once.
            // Otherwise it comes after a sync, through SyncCompleteReceiver.
            if (!isAccessibilityEnabled (this)) askAccessibility ();
        }
        // Holds the help tour's "float" and "list" seen flags.
        pref = getSharedPreferences("showcase", Context.MODE_PRIVATE);
        swipeDown.setOnRefreshListener(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setEmptyView(findViewById(R.id.toDoEmptyView));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        repo = new ContactsRepository(getApplication());
        // Reads the database synchronously on the UI thread. The same list object goes to the
        // adapter and into contacts.
        contacts = getAllContacts();
        mAdapter = new MyAdapter(contacts, MainActivity.this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume. Returning from the accessibility settings with the service
        // now on leads straight to the notification access prompt.
        if (isAccessibilityEnabled(this) && !isNotificationServiceEnabled()) askNotificationService();
        IntentFilter filter = new IntentFilter(SyncCompleteReceiver.SYNC_COMPLETE);
        receiver = new SyncCompleteReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // While the search field is expanded, the first back press only collapses it.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }


    /**
     * Shows the changelog once per install or upgrade. The last seen version code is kept under
     * "version_number" in the "Set_p" preferences and starts at 0. Example: saved 0 and current 5
     * shows the dialog and stores 5; a later call with 5 shows nothing.
     */
    private void checkVersion() {
        SharedPreferences prefs = this.getSharedPreferences("Set_p", MODE_PRIVATE);
        int savedVersionCode = prefs.getInt("version_number", 0);
        // Stays 0 if the package lookup throws. 0 cannot exceed a saved value of 0 or more, so no
        // dialog appears then.
        int currentVersionCode = 0;
        try {
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        if (currentVersionCode > savedVersionCode) {
            showWhatsNewDialog();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("version_number", currentVersionCode);
            editor.apply();
        }
    }

    private void showWhatsNewDialog() {
        FragmentManager manager = getSupportFragmentManager();
        DialogMaterialFragment dialogFragment = new DialogMaterialFragment();
        dialogFragment.show(manager, "changelog_dialog");
    }

    /**
     * Stores mode 1 in the "password" preferences, the file that also holds the password, then
     * shows the add dialog.
     */
    @OnClick(R.id.fab)
    public void onClick(View view) {
        SharedPreferences password_p = getSharedPreferences("password", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = password_p.edit();
        e.putInt("mode", 1);
        e.apply();
        displayDialogToAdd();
    }

    /**
     * OK only launches the installed app whose package is checked below, or shows a toast when it
     * is missing. Cancel just dismisses. This method writes no contact itself.
     */
    private void displayDialogToAdd() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
        builder.setTitle("Add Contact");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, and null selects the toast branch.
                if (getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                    // setFlags replaces any flags already on the launch intent rather than adding
                    // to them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                } else Toast.makeText(MainActivity.this, "Please install Whatsapp first.", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setMessage(R.string.dialogBoxDetect);
        Dialog d = builder.create();
        d.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded field use the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Filters the adapter on every keystroke and on submit. Returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return false;
            }

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_search and about break out to the final return true. Unknown ids go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_search:
                break;
            case R.id.change_password:
                startActivity(new Intent(this, NewPassword.class));
                return true;
            case R.id.changelog:
                showWhatsNewDialog();
                return true;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.instructions:
                // Clearing both seen flags makes showHelp run the whole tour again.
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("list", false);
                editor.putBoolean("float", false);
                editor.apply();
                showHelp(mFloat, mRecyclerView, pref, contacts);
                return true;
            case R.id.sync:
                getContacts();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Walks the two parallel result arrays and syncs only when contacts permission was just
        // granted. requestCode is not checked.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) getContacts();
            }
        }
    }

    /**
     * Shows the spinner and starts SyncService only when contacts permission is held.
     * SyncCompleteReceiver clears the spinner when the sync reports back.
     */
    private void getContacts() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            refresh();
            startService(new Intent(this, SyncService.class));
        }
    }

    private void refresh() {
        // Posted to the view's message queue rather than called directly, so it runs after work
        // already queued there, such as pending layout.
        swipeDown.post(new Runnable() {
            @Override
            public void run() {
                swipeDown.setRefreshing(true);
            }
        });
    }

    /**
     * While the accessibility service is off, shows a dialog whose OK opens the system
     * accessibility settings. Once it is on, moves to the notification access prompt if needed and
     * then the help tour. It runs after every sync, so the chain advances as the user enables each
     * service.
     */
    private void askAccessibility() {
        if (!isAccessibilityEnabled(MainActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
            builder.setTitle("Accessibility");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    MainActivity.this.startActivity(intent);
                }
            });
            builder.setMessage(R.string.accessibilityDialogBox);
            Dialog d = builder.create();
            d.show();
        } else {
            if (!isNotificationServiceEnabled()) askNotificationService();
            showHelp(mFloat, mRecyclerView, pref, contacts);
        }
    }

    /**
     * OK opens the system notification access screen and also starts the help tour. The dialog has
     * no cancel button.
     */
    private void askNotificationService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
        builder.setTitle(R.string.notification_title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                MainActivity.this.startActivity(intent);
                showHelp(mFloat, mRecyclerView, pref, contacts);
            }
        });
        builder.setMessage(R.string.notification_service_description);
        Dialog d = builder.create();
        d.show();
    }

    /**
     * Locked contacts come first. Unlocked ones are appended to the list the DAO returned for the
     * locked query.
     */
    private List<Contacts> getAllContacts() {
        List<Contacts> contacts = AppDatabase.getAppDatabase(this).contactsDao().getAllLocked();
        contacts.addAll(AppDatabase.getAppDatabase(this).contactsDao().getAllUnlocked());
        return contacts;
    }

    /**
     * The secure setting lists enabled listeners as colon-separated flattened component names. An
     * entry counts when its package equals this app's package, whatever its class. Example:
     * "a.b/a.b.L:c.d/c.d.X" matches when the package is a.b. An empty or missing value gives
     * false.
     */
    private boolean isNotificationServiceEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(this.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that are not valid flattened names give null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any enabled accessibility service, of any feedback type, has one of the three IDs
     * below. Each ID has the form package/class.
     */
    private boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> runningServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo service : runningServices) {
            if ("com.example.ark.AccessibilityService/com.example.ark.access.Accessibility.AccessibilityService".equals(service.getId()))
                return true;
            if ("com.ArK.Whatlock/com.example.ark.access.Accessibility.AccessibilityService".equals(service.getId()))
                return true;
            if ("com.ArK.Whatlock/com.ArK.Whatlock.AccessibilityService".equals(service.getId()))
                return true;
        }
        return false;
    }

    /**
     * Builds a tour of up to two steps, each skipped once its seen flag is true: the add button,
     * then the lock icon on the first list row. That row may not be bound yet, so the first pass
     * also posts a retry through getView. checkVersion runs at the end of every call, so the
     * changelog can follow the tour.
     */
    private void showHelp(FloatingActionButton fab, RecyclerViewEmptySupport view, SharedPreferences pref, List<Contacts> contacts) {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);
        sequence.setConfig(config);
        // The seen flag is saved as soon as the step is queued, not when the user dismisses it.
        if (!pref.getBoolean("float", false)) {
            sequence.addSequenceItem(fab, this.getString(R.string.help1), "GOT IT");
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("float", true);
            edit.apply();
        }
        if (!pref.getBoolean("list", false) && !contacts.isEmpty()) {
            // Only one retry is scheduled per activity. If the row is still unbound then, the list
            // step stays unseen until a later call.
            if (!flag) {
                getView(fab, view, pref, contacts);
                flag = true;
            }
            // Returns null when position 0 has no bound view holder, for example before the first
            // layout.
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(0);
            View v = null;
            if (holder != null) {
                v = holder.itemView;
            }
            ImageView lock = null;
            if (v != null) {
                lock = v.findViewById(R.id.icon_isLocked);
            }
            // "list" is marked seen only when the lock icon was actually found and queued.
            if (lock != null) {
                sequence.addSequenceItem(lock, this.getString(R.string.help2), "GOT IT");
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("list", true);
                edit.apply();
            }
        }
        sequence.start();
        checkVersion();
    }

    /**
     * Runs showHelp again after 100 ms on the list's message queue, giving the RecyclerView time
     * to bind its first row. The local class only carries the four arguments into the Runnable.
     */
    private void getView(FloatingActionButton fab, RecyclerViewEmptySupport view, SharedPreferences pref, List<Contacts> contacts) {

        class OneShotTask implements Runnable {

            FloatingActionButton mFloat;
            RecyclerViewEmptySupport mRecyclerView;
            SharedPreferences pref;
            List<Contacts> contacts;

            OneShotTask(FloatingActionButton fab, RecyclerViewEmptySupport view, SharedPreferences pref, List<Contacts> contacts) {
                mFloat = fab;
                mRecyclerView = view;
                this.pref = pref;
                this.contacts = contacts;
            }

            public void run() {
                showHelp(mFloat, mRecyclerView, pref, contacts);
            }
        }
        view.postDelayed(new OneShotTask(fab, view, pref, contacts), 100);

    }

    /**
     * Handles each SYNC_COMPLETE local broadcast. It re-runs the accessibility step, reloads
     * contacts from the database, swaps them into the adapter and hides the refresh spinner. It is
     * an inner class, so it works directly on the activity's fields.
     */
    public class SyncCompleteReceiver extends BroadcastReceiver {
        /**
         * Action the broadcast must carry. The IntentFilter built in onResume matches on it.
         */
        public static final String SYNC_COMPLETE = "SYNC_COMPLETE_BROADCAST";

        @Override
        public void onReceive(Context context, Intent intent) {
            askAccessibility();
            contacts = getAllContacts();
            mAdapter.swapContacts(contacts);
            swipeDown.setRefreshing(false);
        }
    }
}
