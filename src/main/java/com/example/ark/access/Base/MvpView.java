package com.example.ark.access.Base;

/**
 * The screen side of a presenter pair.
 */
public interface MvpView {
}
