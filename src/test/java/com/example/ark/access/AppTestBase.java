package com.example.ark.access;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.example.ark.access.Database.AppDatabase;
import com.example.ark.access.Database.Contacts;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh database per test, the messaging app's stand-in and small helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected AppDatabase db() {
        return AppDatabase.getAppDatabase(app);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("password", 0);
    }

    /** The messaging app: a package com.whatsapp with a launcher activity. */
    protected void installWhatsApp() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    protected Contacts addContact(String name, String number, boolean locked) {
        Contacts contact = new Contacts();
        contact.setName(name);
        contact.setNumber(number);
        contact.setLocked(locked);
        contact.setColor(0xff4db6ac);
        db().contactsDao().insertAll(contact);
        return db().contactsDao().findByName(name).get(0);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks, then lets the click's debounce and anything it posted run. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets real threads (filters, parsers, the splash) finish what they post to the main looper. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    protected static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Asserts that the next activity started is the given class, and returns its intent. */
    protected Intent assertStarted(String className) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(className, next.getComponent().getClassName());
        return next;
    }
}
