/*
 * Starts a fingerprint scan and turns the framework's authentication callbacks into calls on the
 * lock-screen listener. Error, no-match and help events are forwarded directly. A success is
 * forwarded only after the cipher returned with the result completes an encryption, so a result
 * whose cipher is missing or unusable counts as not recognised.
 */
package com.example.ark.access.ui.Lock_Screen;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    /**
     * Replaced with a new signal on each startAuth call.
     */
    private CancellationSignal cancellationSignal;
    private Context context;
    private FingerPrintInteractor.OnAuthenticationFinishedListener listener;

    public FingerprintHandler(Context mContext, FingerPrintInteractor.OnAuthenticationFinishedListener listener) {
        context = mContext;
        this.listener =listener;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        cancellationSignal = new CancellationSignal();

        // Without the USE_FINGERPRINT permission, the scan simply does not start and no callback
        // fires. The interactor reports this case before it creates the handler.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Flags are 0 and no Handler is passed, so callbacks are delivered through the framework's
        // default handler.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

        // Only the framework's message text is passed on; errMsgId is dropped.
        listener.authenticationError(errString);
    }

    @Override
    public void onAuthenticationFailed() {

        // Fired for a readable fingerprint that does not match; the sensor keeps listening
        // afterwards.
        listener.fingerPrintNotRecognized();
    }
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        listener.authenticationHelp(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {

        // This is the CryptoObject that was passed to startAuth, carrying the cipher the
        // interactor initialised.
        FingerprintManager.CryptoObject cryptoObject = result.getCryptoObject();
        Cipher cipher = cryptoObject != null ? cryptoObject.getCipher() : null;
        if (cipher == null) {
            listener.fingerPrintNotRecognized();
            return;
        }
        try {
            // Encrypting 16 zero bytes checks that the authenticated key really works, and the
            // output is discarded. PKCS7 padding accepts any input length, so an exception here
            // points to the key or the cipher state rather than the data.
            cipher.doFinal(new byte[16]);
        } catch (IllegalBlockSizeException | BadPaddingException | IllegalStateException e) {
            listener.fingerPrintNotRecognized();
            return;
        }

        listener.success();
    }
}
