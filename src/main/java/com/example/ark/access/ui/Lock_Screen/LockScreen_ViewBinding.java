/*
 * Butter Knife binding for LockScreen. The constructor finds each required view in the given root
 * and assigns it to the activity's package-visible fields, failing if a view is missing or has the
 * wrong type. It also routes button_password clicks to LockScreen.onClick. unbind clears those
 * fields and the click listener, and may run only once.
 */
package com.example.ark.access.ui.Lock_Screen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.ark.access.R;

public class LockScreen_ViewBinding implements Unbinder {
  private LockScreen target;

  private View viewButtonPassword;

  @UiThread
  public LockScreen_ViewBinding(LockScreen target) {
    // With no root given, views are looked up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LockScreen_ViewBinding(final LockScreen target, View source) {
    this.target = target;

    View view;
    target.black = Utils.findRequiredViewAsType(source, R.id.fingerprint_black, "field 'black'", ImageView.class);
    target.white = Utils.findRequiredViewAsType(source, R.id.fingerprint_white, "field 'white'", ImageView.class);
    target.input_password = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'input_password'", EditText.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.firstTimeText, "field 'text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_password, "field 'button_password' and method 'onClick'");
    target.button_password = Utils.castView(view, R.id.button_password, "field 'button_password'", Button.class);
    viewButtonPassword = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly after a previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LockScreen target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.black = null;
    target.white = null;
    target.input_password = null;
    target.text = null;
    target.button_password = null;

    // Removing the listener drops the button's reference to the anonymous listener, which holds
    // the activity.
    viewButtonPassword.setOnClickListener(null);
    viewButtonPassword = null;
  }
}
