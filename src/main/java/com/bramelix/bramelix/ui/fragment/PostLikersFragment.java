/*
 * Lists the users who liked one post, page by page, with swipe refresh and an empty-list message.
 * The post id and total like count arrive as fragment arguments built by createArguments; the id
 * is read in onCreateView and the count fills the toolbar subtitle. Every load goes through
 * loadLikers, which records the page and runs the single GetPostLikersTask with a
 * GetLikersListSubscriber that updates the adapter and the loading and empty views. Page 1 is
 * requested on each onStart and on swipe refresh, and later pages come from the scroll listener.
 * Tapping a liker opens their profile, and the chat action creates a one-to-one conversation with
 * them.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Liker;
import com.bramelix.bramelix.listener.LikersEndlessRecyclerViewScrollListener;
import com.bramelix.bramelix.task.conversation.CreateConversationTask;
import com.bramelix.bramelix.task.post.GetPostLikersTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.adapter.LikersAdapter;
import com.bramelix.bramelix.utils.AnalyticsUtils;

import java.util.List;

public class PostLikersFragment extends ToolbarFragment implements LikersAdapter.OnUserClickListener {

    /**
     * Argument keys written by createArguments and read back in onCreateView and initToolbar.
     */
    private static final String POST_ID_KEY = "post_id_key";
    private static final String LIKES_COUNT_KEY = "likes_count_key";

    private LikersAdapter mAdapter;
    private GetPostLikersTask mGetPostLikersTask;
    private CreateConversationTask mCreateConversationTask;
    private LinearLayoutManager mLayoutManager;
    private LikersEndlessRecyclerViewScrollListener mScrollListener;

    private final int FIRST_PAGE = 1;
    /**
     * Page of the most recent request.
     */
    private int mCurrentPage = FIRST_PAGE;
    private int mPostId;

    private RecyclerView mRvLikers;
    private TextView mTvEmpty;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSrlRefresh;

    /**
     * Builds the arguments this fragment expects. They must be attached with setArguments before
     * the fragment is shown, since onCreateView and initToolbar read getArguments() without a null
     * check.
     */
    public static Bundle createArguments(int postId, int likesCount) {
        Bundle args = new Bundle();
        args.putInt(POST_ID_KEY, postId);
        args.putInt(LIKES_COUNT_KEY, likesCount);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGetPostLikersTask = new GetPostLikersTask();
        mCreateConversationTask = new CreateConversationTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so mPostId is set before onViewCreated and onStart can start any load.
        mPostId = getArguments().getInt(POST_ID_KEY);
        return inflater.inflate(R.layout.fragment_post_likers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(ApplicationState.getContext().getString(R.string.likes_screen_title));

        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mRvLikers = (RecyclerView) view.findViewById(R.id.rv_likers);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty_list);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mSrlRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);

        // Resets the task before asking again for page 1.
        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mGetPostLikersTask.reset();
                loadLikers(FIRST_PAGE);
            }
        });

        setupRvLikers();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads page 1.
        loadLikers(FIRST_PAGE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetPostLikersTask.unsubscribe();
        mCreateConversationTask.unsubscribe();
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);

        TextView subtitleTextView = (TextView) view.findViewById(R.id.tv_toolbar_title_2);
        // The subtitle shows the like count passed in the arguments, not the number of loaded
        // rows.
        subtitleTextView.setText(getString(R.string.total_likes_collected, getArguments().getInt(LIKES_COUNT_KEY)));
    }

    private void setupRvLikers() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new LikersAdapter(this);
        mRvLikers.setLayoutManager(mLayoutManager);
        mRvLikers.setAdapter(mAdapter);

        // Attached once each time the view is created and never removed; every page it asks for
        // goes through loadLikers.
        mScrollListener = new LikersEndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadLikers(page);
            }
        };

        mRvLikers.addOnScrollListener(mScrollListener);
    }

    @Override
    public void onUserClick(View view, Liker user) {
        Intent intent = new Intent(getBaseActivity().getApplicationContext(), ProfileActivity.class);
        Bundle params = new Bundle();
        params.putInt("userId", user.getUser().getId());

        intent.putExtras(params);
        System.gc();
        getBaseActivity().startActivity(intent);
    }

    @Override
    public void onStartChatClick(Liker user) {
        // Shows a progress dialog and posts analytics, then starts the conversation request for
        // the liker's user id; CreateConversationSubscriber receives the result.
        showProgressDialog();
        AnalyticsUtils.postEvent("enter_one_to_one_chat", "Post likes list", "Enter one to one chat", 1);
        AnalyticsUtils.postToCrashlytics("Enter one to one chat", "Post likes list");
        mCreateConversationTask.forId(user.getUser().getId())
                .execute(new CreateConversationSubscriber(getBaseActivity()));
    }

    private void loadLikers(int page) {
        // Stored before the request so that mCurrentPage names the page last asked for, whether
        // the request came from onStart, refresh or scrolling.
        mCurrentPage = page;

        // Don't show if SwipeRefresh is used
        if (page == FIRST_PAGE && mAdapter.getItemCount() == 0 && !mSrlRefresh.isRefreshing()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mGetPostLikersTask
                .forId(mPostId)
                .page(mCurrentPage)
                .execute(new GetLikersListSubscriber((BaseActivity) getActivity()));
    }

    private class GetLikersListSubscriber extends BaseActivity.DefaultSubscriber<List<Liker>> {

        public GetLikersListSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(List<Liker> likers) {
            // The task hands over every page loaded so far, so the shown list is replaced.
            mAdapter.setData(likers);
        }

        @Override
        public void onCompleted() {
            mSrlRefresh.setRefreshing(false);
            // The empty text shows only when the adapter holds zero items once loading ends.
            mTvEmpty.setVisibility(mAdapter.getItemCount() != 0 ? View.INVISIBLE : View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError(Throwable error) {
            // The adapter is not touched on error, so likers loaded earlier stay visible; the
            // empty text still follows the item count.
            super.onError(error);
            mSrlRefresh.setRefreshing(false);
            mTvEmpty.setVisibility(mAdapter.getItemCount() != 0 ? View.INVISIBLE : View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }
}
