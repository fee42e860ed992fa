/*
 * Runs a sequence of one-time tips. Callers first pass a listener and a context to
 * initTipsManager, then queue TipEntity items with addViewForTips, which skips tips already marked
 * watched, and then call onStartShowing. Each nextTip moves the cursor, marks the tip watched and
 * either shows a TipPopup whose dismissal calls nextTip again, or hands the tip to the listener in
 * resend mode. Past the last tip, onStop resets all shared state and the listener gets onTipsEnd.
 * All of this state lives in one process-wide singleton.
 */
package com.bramelix.bramelix.utils.tips;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.ui.widget.TipPopup;

import java.util.ArrayList;
import java.util.List;

public class TipsManagerNew implements PopupWindow.OnDismissListener {

    private static TipsManagerNew instance;
    /**
     * Tips in the order they were added; mCurrentPosition indexes into this list.
     */
    private List<TipEntity> mTipsViews = new ArrayList<>();
    private boolean mIsFromComments = false;
    private boolean mIsShowingStart = false;

    private TipsEventListener mListener;
    private Context mContext;
    private TipPopup mCurrentPopup;
    /**
     * Starts at -1 so the first nextTip increments it to index 0.
     */
    private int mCurrentPosition = -1;
    private boolean mResendToController = false;

    private TipsManagerNew() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized TipsManagerNew getInstance() {
        if (instance == null) {
            instance = new TipsManagerNew();
        }
        return instance;
    }

    /**
     * Must run before onStartShowing, since both onStartShowing and nextTip use the listener and
     * context without null checks.
     */
    public void initTipsManager(TipsEventListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    public void onStartShowing() {
        if (mTipsViews != null && mTipsViews.size() > 0) {
            nextTip();
        } else {
            // An empty queue ends at once without changing the position.
            mListener.onTipsEnd();
        }
    }

    public void onStop() {
        // Resets every flag, including resend mode and mIsShowingStart, so a later run has to set
        // them again.
        mIsShowingStart = false;
        mResendToController = false;
        mIsFromComments = false;
        mCurrentPosition = -1;
        mContext = null;
        clearTipsViews();
        if (mCurrentPopup != null) {
            mCurrentPopup.dismiss();
        }
        mCurrentPopup = null;
    }

    public void clearTipsViews() {
        mTipsViews.clear();
    }

    public void addViewForTips(TipEntity tipView) {
        // A tip whose key is true in preferences is never queued, so each id shows once until its
        // key is set back to false.
        if (!TipsSharedPreferencesManager.getInstance().isTipWatched(tipView.tipsSharedID)) {
            mTipsViews.add(tipView);
        }
    }

    public void nextTip() {
        // The increment comes before the bounds check, so the call after the last tip reaches the
        // end branch.
        mCurrentPosition++;

        if (mCurrentPosition < mTipsViews.size()) {
            TipEntity tip = mTipsViews.get(mCurrentPosition);
            // Marked watched as soon as it is reached, before any popup is shown.
            TipsSharedPreferencesManager.getInstance().setTipWatched(tip.tipsSharedID);

            if (!mResendToController) {

                // Content tips use a different popup layout and pass true as the extra flag.
                if (tip.isContentData) {
                    mCurrentPopup = new TipPopup(mContext, tip.getMessage(), R.layout.layout_popup_valid_content, true);
                } else {
                    mCurrentPopup = new TipPopup(mContext, tip.getMessage());
                }

                mCurrentPopup.setFromComments(mIsFromComments);
                // Dismissing one popup starts the next tip, which chains the popups together.
                mCurrentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        TipsManagerNew.this.nextTip();
                    }
                });
                mCurrentPopup.show(tip.getAnchorView());

            } else {
                // No popup in resend mode, and the manager does not advance by itself, so the next
                // tip only comes from another nextTip call.
                mListener.onNextTip(tip);
            }

        } else {
            // State is reset before the listener hears onTipsEnd.
            onStop();
            mListener.onTipsEnd();
        }
    }

    public boolean isShowingStart() {
        return mIsShowingStart;
    }

    public void setShowingStart(boolean showingStart) {
        mIsShowingStart = showingStart;
    }

    public void setFromComments(boolean fromComments) {
        mIsFromComments = fromComments;
    }

    /**
     * Empty body; popup dismissals are handled by the anonymous listener set in nextTip instead.
     */
    @Override
    public void onDismiss() {

    }

    /**
     * @param resendToController If true, each {@link #nextTip()} call passes the tip to the listener;
     *                           If false, nextTip shows a popup on the anchor view.
     */
    public void setResendToController(boolean resendToController) {
        mResendToController = resendToController;
    }

    public interface TipsEventListener {

        void onNextTip(TipEntity tip);

        void onTipsEnd();

    }

    /**
     * isContentData is false unless the four-argument constructor sets it, and no setter changes
     * it later.
     */
    public static class TipEntity {

        private View anchorView;
        private String message;
        /**
         * Used directly as a SharedPreferences boolean key by the watched checks.
         */
        private String tipsSharedID;
        private boolean isContentData = false;

        public TipEntity(View anchorView, String message, String tipsSharedID) {
            this.anchorView = anchorView;
            this.message = message;
            this.tipsSharedID = tipsSharedID;
        }

        public TipEntity(View anchorView, String message, String tipsSharedID, boolean isContentData) {
            this(anchorView, message, tipsSharedID);
            this.isContentData = isContentData;
        }

        public View getAnchorView() {
            return anchorView;
        }

        public void setAnchorView(View anchorView) {
            this.anchorView = anchorView;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTipsSharedID() {
            return tipsSharedID;
        }

    }

}
