/*
 * Prints the screen that the launcher path ends on. Starting from the package's launch intent, it
 * starts that activity and waits up to about five seconds of real time for the next activity
 * request. It starts that one too, then walks its view tree to print the visible texts and hints.
 */
package com.example.ark.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the launcher does it: resolves the app's MAIN/LAUNCHER activity, starts it, lets
 * the splash's two seconds pass, starts the screen it asks for and prints that screen's texts.
 * Run with: mvn -B -q test -Dtest=LaunchExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = start(launch);
        System.out.println("Started: " + screen.getClass().getSimpleName());
        Intent next = null;
        // Real sleeps rather than looper idling: the loop polls 100 times at 50 ms, so next stays
        // null if no start is requested within about five seconds.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(screen).getNextStartedActivity();
        }
        // Passing the intent lets the next screen read any extras the splash put on it.
        screen = start(next);
        System.out.println("Shows: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so any activity class can be
        // started the same way. asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A hidden view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText extends TextView, so it must be tested first; a field prints its hint in
        // brackets rather than its text.
        if (view instanceof EditText) System.out.println("  [" + ((EditText) view).getHint() + "]");
        else if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
