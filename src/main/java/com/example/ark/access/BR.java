/*
 * Holds binding resource ids; only _all, set to 0, is declared.
 */
package com.example.ark.access;

public class BR {
    public static final int _all = 0;
}
