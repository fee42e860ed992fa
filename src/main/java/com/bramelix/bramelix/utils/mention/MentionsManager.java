/*
 * Watches an EditText for "@name" mentions and drives a popup of matching users. On each edit the
 * whole text is re-parsed into a list of mentions keyed by their order, and the listener is told
 * when a mention is new or has changed so it can fetch users. Those users come back through
 * setUserList and fill the popup; an endless-scroll listener asks for more. Picking a user
 * rewrites the token as "@nickname " and marks it completed. Only completed mentions get a color
 * span, reapplied after every edit.
 */
package com.bramelix.bramelix.utils.mention;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.ui.adapter.MentionsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionsManager implements TextWatcher {
    private static final String MENTION_PATTERN = "@([A-Za-z0-9_-]+)";
    private static final String TAG = MentionsManager.class.getSimpleName();

    private EditText mEditText;

    private Pattern mPattern;

    /**
     * Mentions in text order, keyed 0, 1, 2 and so on; onTextChanged rebuilds it on each edit, so
     * the keys stay contiguous.
     */
    private SparseArray<Mention> mMentionSparseArray;

    private OnMentionsChangeListener mOnMentionsChangeListener;

    private MentionsAdapter mAdapter;
    private EndlessScrollListener mEndlessScrollListener;
    private ListPopupWindow mListPopupWindow;

    /**
     * Key of the mention the popup is serving. It is set by setUserList and addMentionFromReply,
     * and read when a user is picked or more users are requested.
     */
    private int mCurrentMentionPosition;

    public MentionsManager(Context context, final EditText editText, OnMentionsChangeListener onMentionsChangeListener) {
        mEditText = editText;
        // Registering here routes every edit through onTextChanged and afterTextChanged.
        mEditText.addTextChangedListener(this);
        mPattern = Pattern.compile(MENTION_PATTERN);
        mMentionSparseArray = new SparseArray<>();

        mOnMentionsChangeListener = onMentionsChangeListener;

        mAdapter = new MentionsAdapter();
        mEndlessScrollListener = new EndlessScrollListener();

        mListPopupWindow = new ListPopupWindow(context);
        mListPopupWindow.setAnchorView(mEditText);
        mListPopupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.mention_popup_width));
        mListPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Mention mention = mMentionSparseArray.get(mCurrentMentionPosition);
                if (mention != null) {
                    // The watcher is detached during the replacement so onTextChanged does not
                    // re-parse this edit and reset the mention's completed flag. The trailing
                    // space lies outside the mention's end.
                    mEditText.removeTextChangedListener(MentionsManager.this);
                    mEditText.getText().replace(mention.getStart(),
                            mention.getEnd(), "@" + mAdapter.getItem(position).getNickname() + " ");
                    mEditText.addTextChangedListener(MentionsManager.this);
                    mention.setText("@" + mAdapter.getItem(position).getNickname());
                    mention.setEnd(mention.getStart() + mention.getText().length());
                    mention.setCompleted(true);
                    Log.d(TAG, "onItemClick mentions : " + String.valueOf(mMentionSparseArray));

                    // afterTextChanged did not run for this edit, so the spans are reapplied here.
                    updateMentions(mEditText.getEditableText());
                }
                mListPopupWindow.dismiss();
            }
        });
        mListPopupWindow.setAdapter(mAdapter);

    }

    public void addMentionFromReply(String nickname) {
        String mentionText = "@" + nickname;

        mCurrentMentionPosition = mMentionSparseArray.size(); // Positioning at the end
        int start = mEditText.getText().length() == 0 ? 0 : mEditText.getText().length() + 1; //adding 1 for separating space char
        int end = start + mentionText.length();

        Mention mention = new Mention(mentionText, start, end);
        mention.setCompleted(true);

        mMentionSparseArray.put(mCurrentMentionPosition, mention);

        // Detaching keeps setText from running the re-parse in onTextChanged; updateMentions below
        // colors the stored mention directly.
        mEditText.removeTextChangedListener(this);
        String textToEditText = mEditText.getText().toString();
        if (TextUtils.isEmpty(textToEditText)) {
            mEditText.setText(mention.getText() + " ");
        } else {
            mEditText.setText(textToEditText + " " + mention.getText() + " ");
        }
        mEditText.setSelection(mEditText.getEditableText().length());
        updateMentions(mEditText.getEditableText());
        mEditText.addTextChangedListener(this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-parses the whole text on every change. Each found mention is compared with the one
        // stored at the same index. If Mention.equals reports them the same, the new one inherits
        // the completed flag. If it is new or differs, it is left not completed and reported to
        // the listener.
        Matcher matcher = mPattern.matcher(s);
        ArrayList<Mention> mentionArrayList = new ArrayList<>();

        int i = 0;
        while (matcher.find()) {
            Mention newMention = new Mention(matcher.group(), matcher.start(), matcher.end());

            mentionArrayList.add(newMention);
            Mention oldMention = mMentionSparseArray.get(i);
            if (oldMention != null) {
                newMention.setCompleted(oldMention.isCompleted());
            }

            if (oldMention == null || !oldMention.equals(newMention)) {
                Log.d(TAG, "notify mentions changed");

                newMention.setCompleted(false);
                mOnMentionsChangeListener.onMentionChanged(i, newMention);
            }
            i++;
        }

        // Fewer mentions than before means one was removed, so the shown suggestions are closed.
        if (mentionArrayList.size() < mMentionSparseArray.size()) {
            mListPopupWindow.dismiss();
        }

        mMentionSparseArray.clear();
        for (i = 0; i < mentionArrayList.size(); i++) {
            mMentionSparseArray.put(i, mentionArrayList.get(i));
            // The popup closes whenever any mention in the list does not cover the cursor
            // position, as judged by Mention.intersects.
            if (!mentionArrayList.get(i).intersects(mEditText.getSelectionStart())) {
                mListPopupWindow.dismiss();
            }
        }

        Log.d(TAG, "mentions : " + mMentionSparseArray.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateMentions(s);
    }

    /**
     * Receives users for the mention at mentionPosition. The adapter is cleared first, so each
     * call replaces the shown list; an empty list closes the popup.
     */
    public void setUserList(int mentionPosition, List<User> userList) {
        Log.d(TAG, "setUserList size : " + userList.size());

        mAdapter.clear();
        mCurrentMentionPosition = mentionPosition;

        if (userList.size() > 0) {
            List<String> data = new ArrayList<>();
            for (User user : userList) {
                data.add(user.getNickname());
            }

            mAdapter.addData(userList);

            mListPopupWindow.show();
            // The list view is fetched only after show(), with a null check, and the same scroll
            // listener is attached each time.
            if (mListPopupWindow.getListView() != null) {
                mListPopupWindow.getListView().setOnScrollListener(mEndlessScrollListener);
            }
        } else {
            mListPopupWindow.dismiss();
        }
    }

    /**
     * Removes every foreground and background color span in the text, not only ones set here, then
     * adds a foreground span over each completed mention. EXCLUSIVE_EXCLUSIVE keeps text typed at
     * a mention's edges out of its span.
     */
    private void updateMentions(Editable s) {
        ForegroundColorSpan[] foregroundColorSpans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : foregroundColorSpans) {
            s.removeSpan(span);
        }

        BackgroundColorSpan[] backgroundColorSpans = s.getSpans(0, s.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : backgroundColorSpans) {
            s.removeSpan(span);
        }

        for (int i = 0; i < mMentionSparseArray.size(); i++) {
            Mention mention = mMentionSparseArray.get(i);
            if (mention.isCompleted()) {
                s.setSpan(getMentionSpan(mention), mention.getStart(), mention.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private CharacterStyle getMentionSpan(Mention mention) {
        // The mention only feeds this log line; every mention gets the same color.
        Log.e(TAG, "is mention completed : " + mention.isCompleted());
        return new ForegroundColorSpan(ContextCompat.getColor(ApplicationState.getContext(), R.color.mention_hashtags_color));
    }

    /**
     * Implemented by the owner. onMentionChanged fires when a mention at the given index appears
     * or changes; onLoadMoreMentions fires when the suggestion list is scrolled near its end.
     */
    public interface OnMentionsChangeListener {
        void onMentionChanged(int mentionPosition, Mention mention);

        void onLoadMoreMentions(int mentionPosition, Mention mention);
    }

    /**
     * Requests more users when the suggestion list scrolls within visibleThreshold items of its
     * end. The loading flag blocks repeated requests until the item count grows past
     * previousTotalItemCount; it starts true, so the first non-empty count only sets the baseline.
     */
    private class EndlessScrollListener implements AbsListView.OnScrollListener {
        protected int visibleThreshold = 5;
        protected int currentPage = 1;
        protected int previousTotalItemCount = 0;
        protected boolean loading = true;
        protected int startingPageIndex = 1;

        public void onLoadMore(int page, int totalItemsCount) {
            Log.d(TAG, "onLoadMore : " + page);
            // page and totalItemsCount are only logged; the listener gets the current mention and
            // its key.
            mOnMentionsChangeListener.onLoadMoreMentions(mCurrentMentionPosition,
                    mMentionSparseArray.get(mCurrentMentionPosition));
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            int lastVisibleItemPosition = firstVisibleItem + visibleItemCount - 1;

            // A smaller item count means the adapter was cleared for a new list, so paging
            // restarts. An empty list stays in the loading state until items arrive.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                } else {
                    this.loading = false;
                }
            }

            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }

            // For example, with 20 items, first visible 12 and 5 visible, the last visible index
            // is 16, and 16 + 5 = 21 > 20, so the next page is requested.
            if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
                currentPage++;
                onLoadMore(currentPage, totalItemCount);
                loading = true;
            }
        }
    }
}
