/*
 * MVP contract for the lock screen. The presenter checks passwords and starts fingerprint setup,
 * and it drives the screen only through the methods of LockScreenMvpView.
 */
package com.example.ark.access.ui.Lock_Screen;

import com.example.ark.access.Base.MvpPresenter;
import com.example.ark.access.Base.MvpView;

public interface LockScreenContract {

    interface LockScreenMvpView extends MvpView {

        void onCorrectPassWord();

        void showPasswordError();

        void removeFingerprint();

        void showFirstText();

        void changeColour();

        void showFingerPrintPermissionError();

        void showNoEnrolledFingerprintsError();

        void showKeyGuardNotSecureError();

        void showAuthenticationError(CharSequence errString);

        void showFingerPrintNotRecognized();

        void showAuthenticationHelp(CharSequence helpString);

        /**
         * Lets the presenter mark the screen as unlocked before it calls onCorrectPassWord, which
         * closes the activity.
         */
        void setFlag(boolean newValue);
    }

    interface LockScreenMvpPresenter<V extends LockScreenMvpView> extends MvpPresenter<V> {

        boolean check(String password,String storedPassword);

        void setFingerPrint();

    }
}
