/*
 * Connects MainActivity's annotated fields to views in its layout. The constructor looks up the
 * list, the add button and the swipe layout by id and stores them in the activity. It also sends
 * the add button's clicks to MainActivity.onClick. unbind reverses all of this and may run only
 * once.
 */
package com.example.ark.access.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.ark.access.R;
import com.example.ark.access.Views.RecyclerViewEmptySupport;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View fabView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the window's decor view, so the content view must be set before binding, as
    // onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerViewEmptySupport.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFloat' and method 'onClick'");
    target.mFloat = Utils.castView(view, R.id.fab, "field 'mFloat'", FloatingActionButton.class);
    fabView = view;
    // DebouncingOnClickListener ignores further clicks until the next frame, so a quick double tap
    // runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.swipeDown = Utils.findRequiredViewAsType(source, R.id.swipe_down, "field 'swipeDown'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mFloat = null;
    target.swipeDown = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
