/*
 * Sits between the lock-screen view and the fingerprint interactor. It hands itself to the
 * interactor as the listener and maps each fingerprint outcome onto one view method. Every
 * callback checks getMvpView for null first, because results can arrive after detach. check has no
 * such guard, so call it only while a view is attached.
 */
package com.example.ark.access.ui.Lock_Screen;

import com.example.ark.access.Base.BasePresenter;

public class LockScreenPresenter<V extends LockScreenContract.LockScreenMvpView> extends BasePresenter<V>
        implements LockScreenContract.LockScreenMvpPresenter<V>,FingerPrintInteractor.OnAuthenticationFinishedListener {

    private FingerPrintInteractor fingerPrintInteractor;
    public LockScreenPresenter(FingerPrintInteractor fingerPrintInteractor) {
        this.fingerPrintInteractor = fingerPrintInteractor;
    }

    @Override
    public boolean check(String password,String storedPassword) {
        // A stored password of null never matches, so the error toast is shown.
        if (password.equals(storedPassword))
            return true;
        else {
            getMvpView().showPasswordError();
            return false;
        }
    }

    @Override
    public void setFingerPrint() {
       // With no interactor the call is skipped and no fingerprint callback will come.
       if (fingerPrintInteractor !=null)
           fingerPrintInteractor.setUpFingerPrint(this);

    }


    @Override
    public void fingerPrintPermissionError() {
        if (getMvpView() !=null)
            getMvpView().showFingerPrintPermissionError();
    }

    @Override
    public void noEnrolledFingerprints() {
        if (getMvpView() !=null)
            getMvpView().showNoEnrolledFingerprintsError();
    }

    @Override
    public void keyGuardNotSecure() {
        if (getMvpView() !=null)
            getMvpView().showKeyGuardNotSecureError();
    }

    @Override
    public void authenticationError(CharSequence errString) {
        if (getMvpView() !=null)
            getMvpView().showAuthenticationError(errString);
    }

    @Override
    public void fingerPrintNotRecognized() {
        if (getMvpView() !=null)
            getMvpView().showFingerPrintNotRecognized();
    }

    @Override
    public void authenticationHelp(CharSequence helpString) {
        if (getMvpView() !=null)
            getMvpView().showAuthenticationHelp(helpString);
    }

    /**
     * Missing hardware, failed key creation and a first-time key all end here, which hides the
     * fingerprint images.
     */
    @Override
    public void noFingerPrintHardware() {
        if (getMvpView() !=null)
            getMvpView().removeFingerprint();
    }

    @Override
    public void firstTimeLogin() {
        if (getMvpView() !=null)
            getMvpView().showFirstText();
    }

    @Override
    public void success() {
        if (getMvpView() !=null) {
            // The order matters: the flag is set before onCorrectPassWord finishes the activity,
            // so onDestroy treats the screen as unlocked and does not launch WhatsApp.
            getMvpView().setFlag(true);
            getMvpView().changeColour();
            getMvpView().onCorrectPassWord();


        }
    }
}
