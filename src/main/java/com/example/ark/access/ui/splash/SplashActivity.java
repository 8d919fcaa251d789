/*
 * Shows the splash layout and attaches a presenter, then a background thread sleeps for two
 * seconds and calls startNewActivity, which opens PasswordSetUp and finishes this screen. The
 * presenter is detached in onDestroy.
 */
package com.example.ark.access.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.example.ark.access.Activities.PasswordSetUp;
import com.example.ark.access.Base.BaseActivity;
import com.example.ark.access.R;

public class SplashActivity extends BaseActivity implements SplashContract.SplashMvpView {

  private SplashContract.SplashMvpPresenter<SplashContract.SplashMvpView> mPresenter;
  private Thread splashThread;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_activity);

    mPresenter = new SplashPresenter<>() ;
    // Attaches this activity as the view; the matching onDetach call is in onDestroy.
    mPresenter.onAttach(this);

    // Keep the splash screen up for two seconds, then move on.
    splashThread = new Thread() {
      @Override
      public void run() {
        try {
          // 2*1000 ms is two seconds. If the screen is destroyed first, the thread is interrupted
          // and startNewActivity is skipped.
          sleep(2*1000);
          startNewActivity();
        } catch (InterruptedException e) {

          e.printStackTrace();
        }
      }
    };
    splashThread.start();


  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    splashThread.interrupt();
    mPresenter.onDetach();
  }



  @Override
public void startNewActivity() {
    startActivity(new Intent(getApplicationContext(), PasswordSetUp.class));
    // Finishing removes the splash, so pressing back from PasswordSetUp does not return here.
    finish();
}
}
