/*
 * Adds no members; it binds BasePresenter's behaviour to the splash presenter contract.
 */
package com.example.ark.access.ui.splash;

import com.example.ark.access.Base.BasePresenter;

public class SplashPresenter<V extends SplashContract.SplashMvpView> extends BasePresenter<V>
    implements SplashContract.SplashMvpPresenter<V> {
}
