package com.example.ark.access.Base;

import android.support.v7.app.AppCompatActivity;

/**
 * The activity that the app's presenter-backed screens extend.
 */
public abstract class BaseActivity extends AppCompatActivity implements MvpView {
}
