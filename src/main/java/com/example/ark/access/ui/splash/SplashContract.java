/*
 * Pairs a splash view that can startNewActivity with a presenter typed to that view.
 */
package com.example.ark.access.ui.splash;

import com.example.ark.access.Base.MvpPresenter;
import com.example.ark.access.Base.MvpView;

public interface SplashContract {

  interface SplashMvpPresenter<V extends SplashMvpView> extends MvpPresenter<V> {};
  interface SplashMvpView extends MvpView {
    void startNewActivity();
  };
}
