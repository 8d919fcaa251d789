/*
 * Checked wrapper that carries a keystore or key-generation failure as its cause.
 */
package com.example.ark.access.ui.Lock_Screen;

public class FingerprintException extends Exception {

    public FingerprintException(Exception e)
    {
        super(e);
    }
}
