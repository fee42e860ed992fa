package com.bramelix.bramelix.ui.widget.topsnackbar;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bramelix.bramelix.R;

/**
 * Snackbar-like bar shown over the top edge of a FrameLayout. Durations follow Snackbar: -2 stays
 * until dismissed, -1 is short, 0 is long, and a positive value is in milliseconds.
 */
public final class TSnackbar {

    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;
    private static final int LENGTH_LONG = 0;
    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;

    private final ViewGroup mParent;
    private final View mView;
    private final TextView mMessageView;
    private int mDuration;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * The bar is added to the parent at once, hidden: callers post show() on getView(), and a view
     * runs posted work only while attached to a window.
     */
    private TSnackbar(ViewGroup parent) {
        mParent = parent;
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_top_snackbar, parent, false);
        mMessageView = (TextView) mView.findViewById(R.id.snackbar_text);
        mView.setVisibility(View.GONE);
        mParent.addView(mView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * @param view The FrameLayout to show the bar in, or a view inside one.
     */
    @NonNull
    public static TSnackbar make(@NonNull View view, @StringRes int resId, int duration) {
        TSnackbar snackbar = new TSnackbar(findSuitableParent(view));
        snackbar.mMessageView.setText(resId);
        snackbar.mDuration = duration;
        return snackbar;
    }

    private static ViewGroup findSuitableParent(View view) {
        while (!(view instanceof FrameLayout)) {
            view = (View) view.getParent();
        }
        return (ViewGroup) view;
    }

    /**
     * Puts the icon at the start of the message text.
     */
    @NonNull
    public TSnackbar addIcon(@DrawableRes int resId) {
        mMessageView.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(mView.getContext(), resId), null, null, null);
        return this;
    }

    /**
     * The bar's root view; its message TextView has the id snackbar_text.
     */
    @NonNull
    public View getView() {
        return mView;
    }

    public void show() {
        if (mView.getParent() == null) {
            mParent.addView(mView);
        }
        mView.setVisibility(View.VISIBLE);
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
        return mView.getParent() != null && mView.getVisibility() == View.VISIBLE;
    }
}
