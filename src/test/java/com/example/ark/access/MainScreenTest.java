/*
 * Robolectric tests that drive MainActivity and AboutActivity the way a user would and check the
 * visible result, the database, the preferences and the intents, services, dialogs and toasts they
 * produce. Each test seeds state through the AppTestBase helpers (contacts, permissions, installed
 * apps) and then builds a fresh activity with start(). The main looper is paused, so every step is
 * followed by an idle before anything is asserted. The small helpers read list rows by adapter
 * position and search view trees depth first, so assertions look at what is on screen rather than
 * at internal fields.
 */
package com.example.ark.access;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ark.access.Activities.AboutActivity;
import com.example.ark.access.Activities.MainActivity;
import com.example.ark.access.Activities.NewPassword;
import com.example.ark.access.Utils.SyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.function.Predicate;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Runs a new activity through its whole start-up lifecycle, then idles 300 ms of main-looper
     * time so work it posts with a delay, such as menu building and prompts, has run. Tests call
     * it again after changing the database, because a fresh activity reads the list anew.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.invalidateOptionsMenu();
        settle(300);
        return main;
    }

    /**
     * idleFor moves the paused main looper's clock forward by millis and runs every task that
     * falls due in that window, delayed posts included.
     */
    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so asking for a
     * position past the end or off screen fails here with a NullPointerException.
     */
    private static View row(MainActivity main, int position) {
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(MainActivity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Returns the drawable resource id the icon was inflated from, so a row can be compared with
     * R.drawable.locked or R.drawable.unlocked.
     */
    private static int lockIcon(MainActivity main, int position) {
        ImageView icon = row(main, position).findViewById(R.id.icon_isLocked);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth first and pre-order: the view itself is tested before its children, and children are
     * tested in index order, so the first match in that order wins. Returns null when nothing in
     * the tree matches.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Matches the whole displayed text exactly and with case, so "Got it" would not match "GOT
     * IT".
     */
    private static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * The latest dialog must be an appcompat AlertDialog or the cast fails; idling afterwards runs
     * whatever the click posted.
     */
    private static void clickDialogOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * alertTitle is the id appcompat gives the title view inside its AlertDialog layout.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Bob is added unlocked before Alice, who is locked, yet Alice is in row 0, which shows that
     * locked contacts sort first. The avatar carries the first letter of the name on a background
     * of one exact colour. Tapping a lock icon flips that contact both in the database and in the
     * row.
     */
    @Test
    public void contactListShowsLockedFirstAndTheLockIconFlipsTheContact() {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toDoEmptyView).getVisibility());

        addContact("Bob", "+15550002", false);
        addContact("Alice", "+15550001", true);
        // A new activity is built so the list is loaded from the two contacts just seeded.
        main = start();
        assertEquals(View.GONE, main.findViewById(R.id.toDoEmptyView).getVisibility());
        assertEquals("Alice", name(main, 0));
        assertEquals("+15550001", ((TextView) row(main, 0).findViewById(R.id.number)).getText().toString());
        TextView avatar = row(main, 0).findViewById(R.id.avatar);
        assertEquals("A", avatar.getText().toString());
        assertEquals(0xff4db6ac, ((GradientDrawable) avatar.getBackground()).getColor().getDefaultColor());
        assertEquals(R.drawable.locked, lockIcon(main, 0));
        assertEquals(R.drawable.unlocked, lockIcon(main, 1));

        row(main, 1).findViewById(R.id.icon_isLocked).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(db().contactsDao().findByName("Bob").get(0).getLocked());
        assertEquals(R.drawable.locked, lockIcon(main, 1));
        row(main, 0).findViewById(R.id.icon_isLocked).performClick();
        ShadowLooper.idleMainLooper();
        // After Bob is locked and Alice unlocked, a rebuilt list puts Bob first and shows Alice as
        // unlocked in row 1.
        main = start();
        assertEquals("Bob", name(main, 0));
        assertEquals(R.drawable.unlocked, lockIcon(main, 1));
    }

    @Test
    public void searchFiltersByNameAndBackClosesIt() throws Exception {
        addContact("Alice", "1", false);
        addContact("Bob", "2", false);
        addContact("alina", "3", true);
        MainActivity main = start();
        // The SearchView is the action view of the toolbar's search item; it has to be expanded
        // with setIconified(false) before a query is set.
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        search.setQuery("AL", false);
        // "AL" keeps Alice and alina but not Bob, so the match ignores case. alina comes first
        // because she is the locked one. waitFor polls because the filtered count is not known to
        // arrive at once; settle then lets the rows lay out.
        waitFor(() -> list(main).getAdapter().getItemCount() == 2);
        settle(100);
        assertEquals("alina", name(main, 0));
        assertEquals("Alice", name(main, 1));
        search.setQuery("", false);
        waitFor(() -> list(main).getAdapter().getItemCount() == 3);
        settle(100);
        assertEquals(3, list(main).getAdapter().getItemCount());

        // With the search open, Back collapses it and leaves the activity running.
        main.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(main.isFinishing());
    }

    /**
     * The first start asks for READ_CONTACTS. Denying it with request code 1 does not trigger a
     * new request, which is why the same request object is still the last one. Without the grant,
     * neither a swipe refresh nor the sync menu starts a service.
     */
    @Test
    public void syncStartsOnlyWithTheContactsGrantAndItsBroadcastReloadsTheList() {
        MainActivity main = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        main.onRefresh();
        shadowOf(main).clickMenuItem(R.id.sync);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main = start();
        // getNextStartedService removes the intent it returns, so each later assertNotNull proves
        // that a new start happened: one from launching, one from refresh and one from the menu.
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        main.onRefresh();
        assertNotNull(shadowOf(app).getNextStartedService());
        shadowOf(main).clickMenuItem(R.id.sync);
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(app).getNextStartedService());
        SwipeRefreshLayout spinner = main.findViewById(R.id.swipe_down);
        assertTrue(spinner.isRefreshing());

        addContact("Alice", "1", false);
        // The spinner keeps turning until this local broadcast arrives. It then reloads the list,
        // which now holds the one contact added meanwhile, and stops refreshing.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("SYNC_COMPLETE_BROADCAST"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void fabArmsAddModeAndOpensTheMessagingApp() {
        MainActivity main = start();
        click(main, R.id.fab);
        assertEquals(1, prefs().getInt("mode", 0));
        assertEquals("Add Contact", dialogTitle());
        clickDialogOk();
        assertToast("Please install Whatsapp first.");

        installWhatsApp();
        click(main, R.id.fab);
        clickDialogOk();
        assertStarted("com.whatsapp.Main");
    }

    @Test
    public void accessPromptsLeadToTheirSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        start();
        assertEquals("Accessibility", dialogTitle());
        clickDialogOk();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        AccessibilityServiceInfo enabled = new AccessibilityServiceInfo();
        enabled.setComponentName(new ComponentName("com.ArK.Whatlock", "com.example.ark.access.Accessibility.AccessibilityService"));
        // Once the app's service is listed as enabled, the next start skips that prompt and asks
        // for notification access, leading to the notification listener settings instead.
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(Collections.singletonList(enabled));
        start();
        assertEquals(app.getString(R.string.notification_title), dialogTitle());
        clickDialogOk();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void menuOpensItsScreensAndTheChangelog() throws Exception {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.change_password);
        assertStarted(NewPassword.class.getName());
        shadowOf(main).clickMenuItem(R.id.about);
        assertStarted(AboutActivity.class.getName());

        shadowOf(main).clickMenuItem(R.id.changelog);
        ShadowLooper.idleMainLooper();
        // The changelog dialog's list is found by its type, because no id is used to reach it. Its
        // adapter fills later, so the test waits for three rows.
        RecyclerView changelog = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ChangeLogRecyclerView);
        waitFor(() -> changelog.getAdapter() != null && changelog.getAdapter().getItemCount() == 3);
        assertEquals(3, changelog.getAdapter().getItemCount());
    }

    @Test
    public void instructionsShowTheFabThenTheLockIconAndWhatsNewOncePerVersion() {
        addContact("Alice", "1", false);
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.instructions);
        settle(600);
        View root = main.getWindow().getDecorView();
        assertNotNull(findText(root, app.getString(R.string.help1)));
        assertNull(findText(root, app.getString(R.string.help2)));
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertTrue(whatsNew.isShowing());

        // Tapping the hint's dismiss button removes help1 and schedules help2.
        findText(root, "GOT IT").performClick();
        settle(600);
        assertNull(findText(root, app.getString(R.string.help1)));
        assertNotNull(findText(root, app.getString(R.string.help2)));

        whatsNew.dismiss();
        // A second run of the instructions does not show the what's-new dialog again.
        shadowOf(main).clickMenuItem(R.id.instructions);
        settle(600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutRowsOpenTheirLinksAndTheMail() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // rows and links are parallel arrays: each about row must start ACTION_VIEW on the link at
        // the same index.
        int[] rows = {R.id.my_profile, R.id.text_drawable, R.id.material_showcase_view};
        int[] links = {R.string.myGithub, R.string.textDrawableGithub, R.string.showCaseGithub};
        for (int i = 0; i < rows.length; i++) {
            click(about, rows[i]);
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(app.getString(links[i]), view.getDataString());
        }
        click(about, R.id.send_email);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.myMail), mail.getDataString());
        assertEquals("WhatLock", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // checkActivities(true) makes startActivity throw ActivityNotFoundException for any intent
        // that no activity resolves, so the mail row falls back to its toast.
        shadowOf(app).checkActivities(true);
        click(about, R.id.send_email);
        assertToast("Please Install Gmail");
    }
}
