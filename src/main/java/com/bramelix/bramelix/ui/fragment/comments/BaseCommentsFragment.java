/*
 * Provides the shared behaviour of a comments screen. It wires the toolbar back arrow, the send
 * button, an optional pull-to-refresh layout and a vertical list, and leaves loading, reloading
 * and sending to subclasses through three abstract hooks. Scrolling near the list's end reaches
 * the subclass's onLoadMore with PAGE.NEXT through an inner listener that is attached only between
 * onResume and onPause. A conversation task lives from onCreate to onDestroy and opens a chat with
 * a comment's author.
 */
package com.bramelix.bramelix.ui.fragment.comments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.listener.EndlessRecyclerViewScrollListener;
import com.bramelix.bramelix.task.comment.GetCommentsTask;
import com.bramelix.bramelix.task.conversation.CreateConversationTask;
import com.bramelix.bramelix.ui.fragment.ToolbarFragment;

public abstract class BaseCommentsFragment extends ToolbarFragment implements View.OnClickListener {

    private static final String TAG = BaseCommentsFragment.class.getSimpleName();

    protected Button mBtnSend;
    protected EditText mEtComment;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;

    private RecyclerView.OnScrollListener mEndlessScrollListener;
    private boolean mUseEndlessScrollListener;

    private CreateConversationTask mCreateConversationTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view so it spans the whole fragment lifetime, not one
        // view; onDestroy unsubscribes it.
        mCreateConversationTask = new CreateConversationTask();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Set back to true on every view creation, so an earlier false does not carry over to a
        // rebuilt view; turning it off needs a call after this point.
        mUseEndlessScrollListener = true;

        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mBtnSend = (Button) v.findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);

        mEtComment = (EditText) v.findViewById(R.id.et_comment);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        // The refresh layout is optional: a layout without swipe_refresh_layout simply has no
        // pull-to-refresh, and stopRefreshing checks the same null.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onReload();
                }
            });
        }

        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_comments);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Only built here; attaching waits for onResume, so scroll-triggered loads cannot start
        // while the fragment is not resumed.
        mEndlessScrollListener = new CommentsEndlessScrollListener(llm);
        mRecyclerView.setLayoutManager(llm);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUseEndlessScrollListener) {
            mRecyclerView.addOnScrollListener(mEndlessScrollListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so that each add is paired with one removal.
        if (mUseEndlessScrollListener) {
            mRecyclerView.removeOnScrollListener(mEndlessScrollListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCreateConversationTask.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendComment();
                break;
        }
    }

    /**
     * Needs the view to exist. While resumed it takes effect at once; otherwise the next resume
     * adds the listener. It is removed first, so it is never attached twice.
     */
    public void setUseEndlessScrollListener(boolean useEndlessScrollListener) {
        mUseEndlessScrollListener = useEndlessScrollListener;
        mRecyclerView.removeOnScrollListener(mEndlessScrollListener);
        if (mUseEndlessScrollListener && isResumed()) {
            mRecyclerView.addOnScrollListener(mEndlessScrollListener);
        }
    }

    public boolean useEndlessScrollListener() {
        return mUseEndlessScrollListener;
    }

    protected abstract void onLoadMore(GetCommentsTask.PAGE page);

    protected abstract void onReload();

    protected abstract void sendComment();

    protected void stopRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shows the progress dialog, then requests a conversation for the comment author's user id,
     * with the result going to a CreateConversationSubscriber bound to the hosting activity;
     * comment.getUser() must be non-null.
     */
    public void startChat(Comment comment) {
        showProgressDialog();
        mCreateConversationTask
                .forId(comment.getUser().getId())
                .execute(new CreateConversationSubscriber(getBaseActivity()));
    }

    private class CommentsEndlessScrollListener extends EndlessRecyclerViewScrollListener {

        public CommentsEndlessScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // The listener's own page counter is only logged here.
            Log.d(TAG, "onLoadMore : " + page + " totalItemsCount : " + totalItemsCount);
            // The subclass is always asked for PAGE.NEXT, whatever page number the listener
            // computed.
            BaseCommentsFragment.this.onLoadMore(GetCommentsTask.PAGE.NEXT);
        }
    }

}
