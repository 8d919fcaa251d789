/*
 * Robolectric tests for the password and lock screens: first-run setup, password checks,
 * fingerprint unlock, the locked-chat mode and password change. Each test sets the "password"
 * preferences and the system shadows it needs, then builds an activity and drives it with type and
 * click. It checks toasts, stored preferences, the finishing state and the next started activity.
 */
package com.example.ark.access;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.example.ark.access.Activities.MainActivity;
import com.example.ark.access.Activities.NewPassword;
import com.example.ark.access.Activities.PasswordSetUp;
import com.example.ark.access.ui.Lock_Screen.LockScreen;
import com.example.ark.access.ui.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.security.Security;

import device.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockTest extends AppTestBase {

    /**
     * The class name that the unlock paths are expected to start.
     */
    private static final String MAIN = MainActivity.class.getName();

    @Test
    public void splashOpensPasswordSetUpAfterTwoSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Real time, not looper time. At 1.5 s nothing has started yet, and the loop then waits up
        // to five more seconds for the first start.
        Thread.sleep(1500);
        // peek leaves the intent queued so that assertStarted can still take it.
        assertNull(shadowOf(app).peekNextStartedActivity());
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) Thread.sleep(50);
        assertStarted(PasswordSetUp.class.getName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunStoresThePasswordAndRefusesAnEmptyOne() {
        PasswordSetUp setUp = Robolectric.buildActivity(PasswordSetUp.class).setup().get();
        // An empty field is refused with a toast, and nothing is stored or started.
        click(setUp, R.id.set_password);
        assertToast("Password length should be positive");
        assertFalse(prefs().contains("pass"));
        assertNull(shadowOf(app).getNextStartedActivity());

        setUp = Robolectric.buildActivity(PasswordSetUp.class).setup().get();
        type(setUp, R.id.new_password, "1234");
        click(setUp, R.id.set_password);
        // A valid entry stores the password and the Set_p flag together, then opens the main
        // screen.
        assertEquals("1234", prefs().getString("pass", null));
        assertTrue(prefs().getBoolean("Set_p", false));
        assertStarted(MAIN);
    }

    @Test
    public void onceSetTheLockScreenTakesOnlyTheRightPassword() {
        prefs().edit().putString("pass", "1234").putBoolean("Set_p", true).commit();
        // With a password already set, setup should forward straight to the lock screen in mode 0.
        // The default of -1 makes a missing extra fail that check.
        Robolectric.buildActivity(PasswordSetUp.class).setup();
        Intent lock = assertStarted(LockScreen.class.getName());
        assertEquals(0, lock.getIntExtra("Mode", -1));

        LockScreen screen = Robolectric.buildActivity(LockScreen.class, lock).setup().get();
        type(screen, R.id.input_password, "123");
        click(screen, R.id.button_password);
        // A wrong password shows a toast and leaves the screen open.
        assertToast("Enter valid password");
        assertFalse(screen.isFinishing());
        type(screen, R.id.input_password, "1234");
        click(screen, R.id.button_password);
        assertStarted(MAIN);
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds a lock screen with the given mode extra. As the tests below use it, mode 0 unlocks
     * into the main screen and mode 1 only finishes.
     */
    private LockScreen lockScreen(int mode) {
        return Robolectric.buildActivity(LockScreen.class, new Intent(app, LockScreen.class).putExtra("Mode", mode)).setup().get();
    }

    @Test
    public void fingerprintIsHiddenOrRefusedUntilAllIsInPlace() {
        // With no fingerprint hardware reported, both fingerprint icons stay gone.
        LockScreen screen = lockScreen(0);
        assertEquals(View.GONE, screen.findViewById(R.id.fingerprint_black).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fingerprint_white).getVisibility());

        // Each step turns on one more requirement and checks that the next one still missing is
        // reported: hardware, then the permission, then an enrolled finger, then a secure lock
        // screen.
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        lockScreen(0);
        assertToast(app.getString(R.string.noFingerPrintPermission));

        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        lockScreen(0);
        assertToast(app.getString(R.string.noFingerPrintRegistered));

        fingerprint.setDefaultFingerprints(1);
        lockScreen(0);
        assertToast(app.getString(R.string.lockScreenNotConfigured));

        // With every requirement met but the AndroidKeyStore provider removed, the icon is still
        // expected to stay gone.
        Security.removeProvider("AndroidKeyStore");
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        assertEquals(View.GONE, lockScreen(0).findViewById(R.id.fingerprint_black).getVisibility());
    }

    @Test
    public void aRecognisedFingerUnlocksAndAnUnknownOneIsRefused() {
        // Security providers are JVM-wide, so a removal in another test would carry over here; the
        // provider is added back only when it is absent.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);

        LockScreen screen = lockScreen(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fingerprint_black).getVisibility());
        // The shadow invokes the callback the screen registered. A failure shows a toast and keeps
        // the screen; a success then opens the main screen and finishes it.
        fingerprint.authenticationFails();
        assertToast("Fingerprint not recognized");
        assertFalse(screen.isFinishing());
        fingerprint.authenticationSucceeds();
        assertStarted(MAIN);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockedChatScreenSendsTheUserBackToTheMessagingApp() {
        installWhatsApp();
        prefs().edit().putString("pass", "1234").commit();
        LockScreen screen = lockScreen(1);
        type(screen, R.id.input_password, "1234");
        // In mode 1 the right password finishes the screen without starting anything.
        click(screen, R.id.button_password);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        screen = lockScreen(1);
        // Back should go to the messaging app's launcher activity rather than past the lock.
        screen.onBackPressed();
        assertStarted("com.whatsapp.Main");
        assertTrue(screen.isFinishing());

        screen = lockScreen(1);
        // Losing window focus counts as leaving the screen: a toast, and the messaging app is
        // started again.
        screen.onWindowFocusChanged(false);
        assertToast("Not allowed");
        assertStarted("com.whatsapp.Main");
    }

    @Test
    public void changePasswordRefusesMistakesThenStoresTheNewOne() {
        prefs().edit().putString("pass", "1234").commit();
        NewPassword screen = Robolectric.buildActivity(NewPassword.class).setup().get();
        // Each row gives the old, new and confirmation entries and then the toast expected. Each
        // row gets exactly one thing wrong, and the stored password must be unchanged after each.
        String[][] refused = {
                {"9999", "5678", "5678", "Enter correct password"},
                {"1234", "", "", "Password should be of positive length"},
                {"1234", "5678", "5679", "Passwords doesn't match"}};
        for (String[] attempt : refused) {
            type(screen, R.id.old_password, attempt[0]);
            type(screen, R.id.new_password, attempt[1]);
            type(screen, R.id.new_password_confirm, attempt[2]);
            click(screen, R.id.set_password_1);
            assertToast(attempt[3]);
            assertEquals("1234", prefs().getString("pass", null));
        }
        // The old-password field still holds the correct entry from the last row, so only the new
        // pair is retyped.
        type(screen, R.id.new_password, "5678");
        type(screen, R.id.new_password_confirm, "5678");
        click(screen, R.id.set_password_1);
        assertToast("Password successfully changed");
        assertTrue(screen.isFinishing());

        // A new lock screen shows that the change took effect: the old password is refused and the
        // new one opens the main screen.
        LockScreen lock = lockScreen(0);
        type(lock, R.id.input_password, "1234");
        click(lock, R.id.button_password);
        assertToast("Enter valid password");
        type(lock, R.id.input_password, "5678");
        click(lock, R.id.button_password);
        assertStarted(MAIN);
    }
}
