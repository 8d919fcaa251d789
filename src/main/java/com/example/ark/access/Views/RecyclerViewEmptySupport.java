/*
 * Keeps an optional empty view in step with the adapter's item count. An observer registered on
 * the current adapter re-checks the count after full changes, inserts and removes. setAdapter and
 * setEmptyView also re-check, so the empty view can be given before or after the adapter.
 */
package com.example.ark.access.Views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.example.ark.access.Utils.Constants;

/**
 * A RecyclerView that fades in its empty view while the adapter has no rows, and out otherwise.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    /**
     * Item changes and moves are not handled, since they leave the count as it was.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // The observer comes off the old adapter first, or changes to an adapter no longer shown
        // would keep triggering checks.
        if (oldAdapter != null) oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(emptyObserver);
        // Checks at once, since swapping adapters fires no data-change event of its own.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Does nothing until both the empty view and an adapter are set.
        if (emptyView != null && getAdapter() != null) {
            boolean empty = getAdapter().getItemCount() == 0;
            boolean shown = emptyView.getVisibility() == VISIBLE;
            // Animates only on a mismatch. For example, no rows with the view hidden brings it to
            // VISIBLE, while no rows with it already visible runs nothing, so repeated checks do
            // not restart the animation.
            if (empty != shown) Constants.animateView(emptyView, empty ? VISIBLE : GONE, 1f, 200);
        }
    }
}
