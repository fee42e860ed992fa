package com.bramelix.bramelix.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * While added to a RecyclerView, it takes every touch, so the list neither scrolls nor reacts to
 * taps.
 */
public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
