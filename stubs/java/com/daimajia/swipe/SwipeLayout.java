// Stand-in for daimajia AndroidSwipeLayout's SwipeLayout (library not served by Maven Central here): a row that swipes left to reveal its bottom view.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout whose first child is the bottom view and whose last child is the surface view.
 * The bottom view is pinned to the right edge; dragging the surface to the left by more than half
 * of the bottom view's width opens the layout, anything less springs back closed. The bottom view
 * is hidden while the layout is fully closed, so it never shows through the surface.
 */
public class SwipeLayout extends FrameLayout {

    private static final int ANIMATION_DURATION = 200;

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final int mTouchSlop;
    private boolean mOpen;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mDownTranslation;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    /**
     * Listeners hear about a change of state only: opening an open layout notifies nobody.
     */
    public void open(boolean smooth) {
        moveSurface(-getBottomView().getWidth(), smooth);
        if (!mOpen) {
            mOpen = true;
            for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
                listener.onOpen(this);
            }
        }
    }

    public void close(boolean smooth) {
        moveSurface(0, smooth);
        if (mOpen) {
            mOpen = false;
            for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
                listener.onClose(this);
            }
        }
    }

    private void moveSurface(float translation, boolean smooth) {
        final View surface = getSurfaceView();
        final View bottom = getBottomView();
        surface.animate().cancel();
        if (translation != 0) {
            bottom.setVisibility(VISIBLE);
        }
        if (smooth) {
            surface.animate().translationX(translation).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!mOpen && !mDragging) {
                        bottom.setVisibility(INVISIBLE);
                    }
                }
            });
        } else {
            surface.setTranslationX(translation);
            if (translation == 0) {
                bottom.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        int end = getWidth() - getPaddingRight();
        bottomView.layout(end - bottomView.getMeasuredWidth(), bottomView.getTop(), end, bottomView.getBottom());
        // A layout opened before it was measured (bound as open) only now knows its bottom width.
        if (!mDragging) {
            getSurfaceView().animate().cancel();
            getSurfaceView().setTranslationX(mOpen ? -bottomView.getWidth() : 0);
            bottomView.setVisibility(mOpen ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                }
                return mDragging;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                    startDrag();
                }
                if (mDragging) {
                    int width = getBottomView().getWidth();
                    getSurfaceView().setTranslationX(Math.max(-width, Math.min(0, mDownTranslation + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (getSurfaceView().getTranslationX() < -getBottomView().getWidth() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mDownTranslation = getSurfaceView().getTranslationX();
    }

    private void startDrag() {
        mDragging = true;
        // Keeps the list from scrolling vertically while the row is dragged sideways.
        getParent().requestDisallowInterceptTouchEvent(true);
        getSurfaceView().animate().cancel();
        mDownTranslation = getSurfaceView().getTranslationX();
        getBottomView().setVisibility(VISIBLE);
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }
}
