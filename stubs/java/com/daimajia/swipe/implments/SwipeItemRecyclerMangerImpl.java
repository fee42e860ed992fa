// Stand-in for daimajia AndroidSwipeLayout's SwipeItemRecyclerMangerImpl (library not served by Maven Central here): keeps at most one row open and restores it on recycled views.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers the adapter position of the open row. Every SwipeLayout bound through bindView is
 * tracked with the position it currently shows, so a recycled view is opened or closed to match
 * its new position.
 */
public class SwipeItemRecyclerMangerImpl {

    private static final int INVALID_POSITION = -1;

    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Map<SwipeLayout, Integer> mLayoutPositions = new WeakHashMap<>();
    private int mOpenPosition = INVALID_POSITION;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void bindView(View target, int position) {
        SwipeLayout swipeLayout = (SwipeLayout) target.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        if (!mLayoutPositions.containsKey(swipeLayout)) {
            swipeLayout.addSwipeListener(new PositionListener());
        }
        mLayoutPositions.put(swipeLayout, position);
        if (position == mOpenPosition) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout swipeLayout : new ArrayList<>(mLayoutPositions.keySet())) {
            if (swipeLayout != layout) {
                swipeLayout.close(true);
            }
        }
    }

    public void closeAllItems() {
        mOpenPosition = INVALID_POSITION;
        for (SwipeLayout swipeLayout : new ArrayList<>(mLayoutPositions.keySet())) {
            swipeLayout.close(true);
        }
    }

    private class PositionListener extends SimpleSwipeListener {

        @Override
        public void onOpen(SwipeLayout layout) {
            mOpenPosition = mLayoutPositions.get(layout);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mLayoutPositions.get(layout) == mOpenPosition) {
                mOpenPosition = INVALID_POSITION;
            }
        }
    }
}
