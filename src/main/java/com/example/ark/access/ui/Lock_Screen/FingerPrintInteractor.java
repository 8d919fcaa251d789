/*
 * Contract between the lock-screen presenter and the fingerprint code. The presenter starts setup
 * with setUpFingerPrint, and outcomes come back as calls on a single listener.
 */
package com.example.ark.access.ui.Lock_Screen;

public interface FingerPrintInteractor {


    boolean initCipher(OnAuthenticationFinishedListener listener);
    void generateKey() throws FingerprintException;
    void setUpFingerPrint(OnAuthenticationFinishedListener listener);
    /**
     * A single setup attempt can fire more than one of these callbacks.
     */
    interface  OnAuthenticationFinishedListener{
        void fingerPrintPermissionError();
        void noEnrolledFingerprints();
        void success();
        void noFingerPrintHardware();
        void keyGuardNotSecure();
        void authenticationError(CharSequence errString);
        void fingerPrintNotRecognized();
        void authenticationHelp(CharSequence helpString);
        void firstTimeLogin();

    }

}
