package com.bramelix.bramelix.ui.widget.topnotification;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Banner laid over the top of a window's content, in the manner of a Snackbar. Subclasses inflate
 * mView in their constructors. Durations follow Snackbar: -2 stays until dismissed, -1 is short, 0
 * is long, and a positive value is in milliseconds. Only one banner is shown at a time: showing one
 * dismisses the one before.
 */
public class TopNotificationBase {

    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;
    private static final int LENGTH_LONG = 0;
    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;

    private static WeakReference<TopNotificationBase> sShownNotification;

    protected final ViewGroup mParent;
    protected final Context mContext;
    protected TopNotificationLayoutBase mView;

    private int mDuration;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    protected TopNotificationBase(ViewGroup parent) {
        mParent = parent;
        mContext = parent.getContext();
    }

    /**
     * The window's content frame, found from any view of the window (callers pass the decor view).
     */
    @NonNull
    protected static ViewGroup findSuitableParent(@NonNull View view) {
        return (ViewGroup) view.getRootView().findViewById(android.R.id.content);
    }

    @NonNull
    public TopNotificationBase setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    /**
     * A tap on the banner runs the action and closes the banner. Null leaves the banner without a
     * tap action.
     */
    @NonNull
    public TopNotificationBase setAction(final View.OnClickListener listener) {
        if (listener == null) {
            mView.setOnClickListener(null);
        } else {
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    dismiss();
                }
            });
        }
        return this;
    }

    public void show() {
        TopNotificationBase shownNotification = sShownNotification == null ? null : sShownNotification.get();
        if (shownNotification != null && shownNotification != this) {
            shownNotification.dismiss();
        }
        sShownNotification = new WeakReference<>(this);

        if (mView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            mParent.addView(mView, params);
        }
        mView.removeCallbacks(mDismissRunnable);
        if (mDuration != LENGTH_INDEFINITE) {
            int durationMs = mDuration == LENGTH_SHORT ? SHORT_DURATION_MS
                    : mDuration == LENGTH_LONG ? LONG_DURATION_MS : mDuration;
            mView.postDelayed(mDismissRunnable, durationMs);
        }
    }

    public void dismiss() {
        mView.removeCallbacks(mDismissRunnable);
        if (mView.getParent() != null) {
            mParent.removeView(mView);
        }
    }

    public boolean isShown() {
        return mView.getParent() != null;
    }
}
