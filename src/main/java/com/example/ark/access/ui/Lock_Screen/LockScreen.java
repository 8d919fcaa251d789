/*
 * Lock screen that unlocks with a stored password or a fingerprint, through a presenter wired to
 * FingerPrintInteractorImpl. The intent extra Mode sets its role. In Mode 1, losing window focus
 * while locked, being destroyed while locked, or pressing back launches WhatsApp's launch intent
 * and closes this screen. In other modes, unlocking opens MainActivity. The static flag is what
 * tells the focus and destroy handlers whether the screen counts as unlocked.
 */
package com.example.ark.access.ui.Lock_Screen;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.ark.access.Activities.MainActivity;
import com.example.ark.access.R;
import com.example.ark.access.Utils.SharedPreferenceUtil;

public class LockScreen extends AppCompatActivity implements LockScreenContract.LockScreenMvpView{

    /**
     * Static, so it is shared by every instance and outlives the activity. It is false while a
     * Mode 1 lock is still closed and becomes true on a correct password or a fingerprint success.
     * onClick also sets it to false after a wrong password.
     */
    private static boolean flag;
    private LockScreenContract.LockScreenMvpPresenter<LockScreenContract.LockScreenMvpView> mPresenter;
    @BindView(R.id.fingerprint_black)
    ImageView black;

    @BindView(R.id.fingerprint_white)
    ImageView white;

    @BindView(R.id.input_password)
    EditText input_password;

    @BindView(R.id.firstTimeText)
    TextView text;

    @BindView(R.id.button_password)
    Button button_password;

    /**
     * Read from the Mode intent extra, and 0 when the extra is absent. Only the value 1 changes
     * behaviour.
     */
    private int mode;
    /**
     * Set only by changeColour and cancelled in onDestroy.
     */
    private ValueAnimator animator;


    private SharedPreferenceUtil sharedPreferenceUtil;

    @Override
    public void setFlag(boolean newValue){flag = newValue;}


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_layout);

        mode = getIntent().getIntExtra("Mode",0);

        // The presenter receives the interactor and is attached to this view before any
        // fingerprint setup runs.
        mPresenter = new LockScreenPresenter<>(new FingerPrintInteractorImpl(this));
        mPresenter.onAttach(this);
        sharedPreferenceUtil = new SharedPreferenceUtil(this,"password");

        // Mode 1 starts locked. Any other mode starts with flag true, so focus loss and onDestroy
        // take no action.
        if (mode == 1) {
            setFlag(false);
        }
        else {
            setFlag(true);
        }

        ButterKnife.bind(this);

        // This must come after ButterKnife.bind, because setup can call back right away into
        // removeFingerprint or showFirstText, which use the bound views.
        mPresenter.setFingerPrint();

    }


    @Override
    public void onBackPressed() {

        // In Mode 1, back sends the user to WhatsApp's launch intent and closes this screen
        // instead of returning to the previous one.
        if (mode == 1) {
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            finish();
        }
        else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // In Mode 1 while still locked, any loss of window focus closes this screen through
        // openWhatsAppHome. Outside Mode 1, that call does nothing.
        if (!flag) {
            if (!hasFocus) {
                Log.d("LockScreen","OPEN");
                openWhatsAppHome();

            }
        }
    }

    @Override
    protected void onDestroy() {
        // A Mode 1 screen destroyed while still locked also launches WhatsApp. The animator is
        // then cancelled and the presenter detached before calling super.
        if (!flag) {
            openWhatsAppHome();
        }
        if (animator != null) animator.cancel();
        mPresenter.onDetach();
        super.onDestroy();

    }

    @OnClick(R.id.button_password)
    public void onClick() {
        String password = input_password.getText().toString();
        // flag takes the result of check, so a wrong password sets it to false, and check shows
        // the error toast itself.
        flag = mPresenter.check(password,sharedPreferenceUtil.getPassword());

        if (flag) {
            onCorrectPassWord();
        }
    }

    @Override
    public void removeFingerprint() {
        // Used when fingerprint login cannot run, which leaves the password field as the only way
        // in.
        white.setVisibility(View.GONE);
        black.setVisibility(View.GONE);
    }

    @Override
    public void showFirstText() {
        text.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPasswordError() {

        Toast.makeText(this, "Enter valid password",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCorrectPassWord() {
         // Mode 1 only finishes, while other modes open MainActivity first.
         if (mode != 1)
            startActivity(new Intent(getApplicationContext(),MainActivity.class));

        finish();
    }

    @Override
    public void changeColour() {

        // Pulses the black fingerprint image's alpha between 0 and 1 every 50 ms, reversing
        // direction without end until onDestroy cancels it. success starts it just before
        // onCorrectPassWord finishes the activity.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                black.setAlpha((float)animator.getAnimatedValue());
            }
        });

        animator.setDuration(50);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

    }

    @Override
    public void showFingerPrintPermissionError() {
        Toast.makeText(this, R.string.noFingerPrintPermission,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoEnrolledFingerprintsError() {
        Toast.makeText(this, R.string.noFingerPrintRegistered,Toast.LENGTH_SHORT).show();
    }
    @Override

    public void showKeyGuardNotSecureError() {
        Toast.makeText(this,R.string.lockScreenNotConfigured,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAuthenticationError(CharSequence errString) {
        Toast.makeText(this, "Authentication error\n" + errString,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFingerPrintNotRecognized() {
        Toast.makeText(this, "Fingerprint not recognized",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Help messages from the sensor are ignored.
     */
    @Override
    public void showAuthenticationHelp(CharSequence helpString) {

    }

    /**
     * Acts only in Mode 1: it shows a toast, brings WhatsApp's launch intent to the front and
     * finishes this activity.
     */
    private void openWhatsAppHome() {
        if (mode == 1) {
            Toast.makeText(this,"Not allowed",Toast.LENGTH_SHORT).show();
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            finish();
        }

    }



}
