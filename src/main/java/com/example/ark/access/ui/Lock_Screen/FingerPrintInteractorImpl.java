/*
 * Checks that fingerprint login is possible, creates an AES key in the Android keystore that needs
 * user authentication, binds a cipher to it and starts a scan through FingerprintHandler.
 * setUpFingerPrint drives the flow and calls generateKey before initCipher, because initCipher
 * reads the keyStore field that generateKey sets. Most problems are reported through the listener
 * rather than thrown. Below API 23, setUpFingerPrint reports only noFingerPrintHardware.
 */
package com.example.ark.access.ui.Lock_Screen;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerPrintInteractorImpl implements FingerPrintInteractor {

    /**
     * Alias under which generateKey stores the key and initCipher looks it up, so both must use
     * the same name.
     */
    private static final String KEY_NAME = "key";
    private Context context;
    /**
     * Filled by initCipher and wrapped in the CryptoObject by setUpFingerPrint, so it only holds a
     * ready cipher after initCipher returns true.
     */
    private Cipher cipher;
    /**
     * Assigned only in generateKey. initCipher calls load on it, so generateKey must have run
     * first on API 23 or later.
     */
    private KeyStore keyStore;


    public FingerPrintInteractorImpl(Context context) {
        this.context = context;
    }


    /**
     * Returns true only on API 23 or later when the stored key loads and the cipher accepts it. On
     * a keystore failure it also notifies the listener and makes a new key, and below API 23 it
     * returns false without any callback.
     */
    @Override

    public boolean initCipher(OnAuthenticationFinishedListener listener) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    cipher = Cipher.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES + "/"
                                    + KeyProperties.BLOCK_MODE_CBC + "/"
                                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                }
            } catch (NoSuchAlgorithmException |
                    NoSuchPaddingException e) {
                // A missing transformation is thrown unchecked instead of being reported to the
                // listener.
                throw new RuntimeException("Failed to get Cipher", e);
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                try {
                    // The Android keystore has to be loaded with null before getKey can be used.
                    keyStore.load(null);
                    SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
                    // The InvalidKeyException caught below includes
                    // KeyPermanentlyInvalidatedException, which is raised for example when the
                    // enrolled fingerprints change after the key was made. It is handled the same
                    // way as every other failure.
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    return true;
                } catch (KeyStoreException | CertificateException
                        | UnrecoverableKeyException | IOException
                        | NoSuchAlgorithmException | InvalidKeyException e) {
                    // Any failure calls firstTimeLogin and then noFingerPrintHardware, so the view
                    // shows the first-time text and hides the fingerprint images. A new key is
                    // then generated, and the false return means no scan starts on this pass.
                    listener.firstTimeLogin();
                    listener.noFingerPrintHardware();
                    try {
                        generateKey();

                    }
                    catch (FingerprintException e1){
                        // A failed regeneration is only logged, because the listener has already
                        // been told.
                        e1.printStackTrace();
                    }
                    return false;


                }
            }
            else {
                return false;
            }
    }

    @Override
    public void generateKey() throws FingerprintException {
        // Below API 23 nothing happens and keyStore stays null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // Both objects use the AndroidKeyStore provider, so the generated key is stored in the
            // keystore under KEY_NAME, where initCipher finds it.
            try
            {
                // Obtain a reference to the Keystore using the standard Android keystore container identifier ("AndroidKeystore")//
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                //Get an AES key generator backed by the Android keystore//
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore");

                //Initialize an empty KeyStore//
                keyStore.load(null);

                //Initialize the KeyGenerator//
                keyGenerator.init(new

                        //Specify the operation(s) this key can be used for//
                        KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)

                        //Configure this key so that the user has to confirm their identity with a fingerprint each time they want to use it//
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());

                //Generate the key//
                keyGenerator.generateKey();

            } catch (KeyStoreException
                    | NoSuchAlgorithmException
                    | NoSuchProviderException
                    | InvalidAlgorithmParameterException
                    | CertificateException
                    | IOException exc) {
                // The cause is logged and also rethrown wrapped, so callers still see the failure.
                exc.printStackTrace();
                throw new FingerprintException(exc);
            }


        }
    }


    /**
     * Checks hardware, permission, enrolled fingerprints and a secure lock screen, in that order,
     * and reports only the first check that fails. When all pass it generates a key, prepares the
     * cipher and starts a scan whose results go to the same listener.
     */
    @Override
    public void setUpFingerPrint(OnAuthenticationFinishedListener listener){

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {

//Get an instance of KeyguardManager and FingerprintManager//
            KeyguardManager keyguardManager =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // If the service is unavailable, setup ends without any listener callback.
            if (fingerprintManager != null) {
                if (!fingerprintManager.isHardwareDetected()) {
                    listener.noFingerPrintHardware();

                }
//Check whether the user has granted your app the USE_FINGERPRINT permission//
                else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without this permission, report the permission error//
                    listener.fingerPrintPermissionError();

                }
//Check that the user has registered at least one fingerprint//
                else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    // If the user hasn't configured any fingerprints, then display the following message//
                    listener.noEnrolledFingerprints();

                }
//Check that the lock screen is secured//
                else if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                    listener.keyGuardNotSecure();

                } else {
                    try
                    {
                        // A fresh key is made on every setup, which sets keyStore before
                        // initCipher uses it.
                        generateKey();
                    } catch (FingerprintException e)
                    {
                        e.printStackTrace();
                        // A failure to create the key is reported like missing hardware, which
                        // hides the fingerprint images, and no scan starts.
                        listener.noFingerPrintHardware();
                        return;
                    }

                    // On false, initCipher has already informed the listener, so nothing more is
                    // reported here.
                    if (initCipher(listener)) {
                        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);


                        FingerprintHandler helper = new FingerprintHandler(context,listener);
                        helper.startAuth(fingerprintManager, cryptoObject);
                    }
                }
            }

        }
        else {
            listener.noFingerPrintHardware();
        }
    }

}
