/*
 * Shows the user's connections in three tabs: friends, outgoing requests and incoming requests.
 * All three tabs share one RecyclerView, and selecting a tab swaps which adapter it shows. Every
 * load (start, refresh, retry, endless scroll) runs three tasks at once. Each task reports to a
 * FriendSubscriber bound to one adapter, which fills that adapter and updates the empty or retry
 * placeholder only when that adapter belongs to the current tab. Accept, deny and cancel actions
 * each get their own subscriber, which edits the adapters in place once the server replies.
 * mCurrentTab is the shared state read by the subscribers, the tab listener and onPause.
 */
package com.bramelix.bramelix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.listener.EndlessRecyclerViewScrollListener;
import com.bramelix.bramelix.listener.OnTabSelectedListenerImpl;
import com.bramelix.bramelix.task.friendship.ApproveFriendshipRequestTask;
import com.bramelix.bramelix.task.friendship.GetFriendsTask;
import com.bramelix.bramelix.task.friendship.GetInboxFriendshipTask;
import com.bramelix.bramelix.task.friendship.GetOutboxFriendshipTask;
import com.bramelix.bramelix.task.friendship.RemoveFriendshipTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.adapter.connections.BaseFriendsAdapter;
import com.bramelix.bramelix.ui.adapter.connections.FriendsAdapter;
import com.bramelix.bramelix.ui.adapter.connections.InRequestsAdapter;
import com.bramelix.bramelix.ui.adapter.connections.OutRequestsAdapter;
import com.bramelix.bramelix.utils.AnalyticsUtils;

import java.util.List;

public class ConnectionsFragment extends ToolbarFragment implements BaseFriendsAdapter.FriendInteractionListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument key; when true, onViewCreated sets mCurrentTab to 2 so the incoming-requests tab is
     * selected once the tabs are built.
     */
    public static final String SHOW_IN_REQUEST_FIRST = "com.bramelix.bramelix.show_in_request_first";
    /**
     * Argument key read in initToolbar; when true, the toolbar shows a back arrow that forwards to
     * the activity's onBackPressed.
     */
    public static final String SHOW_BACK_BUTTON = "SHOW_BACK_BUTTON";

    private static final String FRIENDS_RECYCLER_LAYOUT = "friends_recycler_view";

    private RecyclerView mRvFriends;
    private Button mGoToStreamerButton;
    private TextView mEmptyListSecondaryMessageTextView;
    private TextView mEmptyListMainMessageTextView;

    /**
     * The adapters are created once in onCreate and outlive the view, so each list keeps its rows
     * while the shared RecyclerView switches between them.
     */
    private FriendsAdapter mFriendsAdapter;
    private InRequestsAdapter mInRequestsAdapter;
    private OutRequestsAdapter mOutRequestsAdapter;

    /**
     * The tasks are created in onCreate, reused for every load and unsubscribed in onDestroy;
     * every fresh page-1 friends load from search, retry or refresh calls reset() first.
     */
    private GetFriendsTask mGetFriendsTask;
    private GetOutboxFriendshipTask mGetOutboxFriendshipTask;
    private GetInboxFriendshipTask mGetInboxFriendshipTask;
    private ApproveFriendshipRequestTask mApproveFriendshipTask;
    private RemoveFriendshipTask mRemoveFriendshipTask;

    private ConnectionsEndlessRecyclerViewScrollListener mScrollListener;

    private SearchView mSearchView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Selected tab index: 0 friends, 1 outgoing, 2 incoming, matching the switch in
     * OnContactsTabSelectedListener.
     */
    private int mCurrentTab = 0;
    private TabLayout mTabLayout;
    /**
     * First fully visible friends row, saved when leaving the friends tab or pausing and scrolled
     * back to later, because the shared RecyclerView does not keep a position per adapter.
     */
    private int mPreviousVisiblePositionFriends = 0;
    private boolean mIsInRequestFirst = false;

    /**
     * Only text changes do work; returning false from submit leaves the submit to the SearchView's
     * default handling.
     */
    private SearchView.OnQueryTextListener mSearchViewTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Every keystroke restarts the friends query from page 1 and forces the friends tab,
            // because search results only reach mFriendsAdapter.
            mGetFriendsTask.reset();
            switchToFirstTab();
            // An emptied query reloads all three lists; for example, deleting "an" back to ""
            // calls getConnections(1), which refetches the outbox and inbox as well as friends.
            if (TextUtils.isEmpty(s)) {
                getConnections(1);
            } else {
                mGetFriendsTask.withParam(s)
                        .withPage(1)
                        .execute(new FriendSubscriber(getBaseActivity(), mFriendsAdapter));
            }
            return true;
        }
    };

    /**
     * mCurrentTab is set before select(), so the tab listener's save-position check (current 0,
     * target not 0) cannot overwrite the saved friends position. The tab-count guard covers the
     * window before initTabs' posted runnable has added tabs; that runnable later selects
     * mCurrentTab itself.
     */
    private void switchToFirstTab() {
        if (mCurrentTab != 0) {
            mCurrentTab = 0;
            if (mTabLayout.getTabCount() > 0) {
                mTabLayout.getTabAt(mCurrentTab).select();
            }
        }
    }

    /**
     * Tasks and adapters are built here rather than in onViewCreated, so they survive view
     * recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ConnectionsFragment", "onCreate");
        mGetFriendsTask = new GetFriendsTask();
        mGetInboxFriendshipTask = new GetInboxFriendshipTask();
        mGetOutboxFriendshipTask = new GetOutboxFriendshipTask();
        mFriendsAdapter = new FriendsAdapter(this);
        mOutRequestsAdapter = new OutRequestsAdapter(this);
        mInRequestsAdapter = new InRequestsAdapter(this);
        mApproveFriendshipTask = new ApproveFriendshipRequestTask();
        mRemoveFriendshipTask = new RemoveFriendshipTask();
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        if (getArguments() != null && getArguments()
                .getBoolean(SHOW_BACK_BUTTON, false)) {
            mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        // The unbounded max width lets the expanded search field take the full toolbar width.
        mToolbar.inflateMenu(R.menu.menu_search_connections);
        mSearchView = (SearchView) mToolbar.getMenu().findItem(R.id.action_search).getActionView();
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setOnQueryTextListener(mSearchViewTextListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ConnectionsFragment", "onCreatedView");
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("ConnectionsFragment", "onViewCreated");
        setTitle(R.string.connections);

        // Read before initTabs runs, because the posted tab selection uses mCurrentTab.
        if (getArguments() != null) {
            mIsInRequestFirst = getArguments().getBoolean(SHOW_IN_REQUEST_FIRST, false);
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRvFriends = (RecyclerView) view.findViewById(R.id.rv_friends);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRvFriends.setLayoutManager(layoutManager);
        // The scroll listener is attached in onStart and removed in onStop, so paging only fires
        // while the fragment is started.
        mScrollListener = new ConnectionsEndlessRecyclerViewScrollListener(layoutManager);

        // The friends adapter is shown first; the posted tab selection swaps it when mCurrentTab
        // points at another tab.
        mRvFriends.setAdapter(mFriendsAdapter);
        if (mRetryView != null) {
            // Retry resets the friends task and reloads page 1 of all three lists.
            mRetryView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGetFriendsTask.reset();
                    ConnectionsFragment.this.getConnections(1);
                }
            });
        }

        mEmptyListMainMessageTextView = (TextView) view.findViewById(R.id.tv_empty_list_main_message);
        mEmptyListSecondaryMessageTextView = (TextView) view.findViewById(R.id.tv_empty_list_secondary_message);
        mGoToStreamerButton = (Button) view.findViewById(R.id.btn_go_to_streamer_view);
        // Inside MainMenuActivity the button navigates in place; from any other activity it
        // launches MainMenuActivity and finishes the current one.
        mGoToStreamerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainMenuActivity) {
                    ((MainMenuActivity) activity).navigateTo(R.id.menu_dashboard);
                } else {
                    activity
                            .startActivity(new Intent(activity.getApplicationContext(), MainMenuActivity.class));
                    activity.finish();
                }
            }
        });

        if (mIsInRequestFirst) {
            mCurrentTab = 2;
        }

        initTabs(view);
    }

    /**
     * Tabs are added inside post(), so they exist only after the view is laid out, and the
     * isAdded() check skips the work if the fragment was detached in the meantime. The listener is
     * installed before select(), so selecting tab 2 (for example when SHOW_IN_REQUEST_FIRST is
     * true) reaches it and swaps in mInRequestsAdapter with the matching placeholders.
     */
    private void initTabs(final View view) {

        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                final String[] tabsName = getResources().getStringArray(R.array.tabs_contacts);
                for (String tabName : tabsName) {
                    mTabLayout.addTab(mTabLayout.newTab()
                            .setText(tabName));
                }

                mTabLayout.setOnTabSelectedListener(new OnContactsTabSelectedListener());
                mTabLayout.getTabAt(mCurrentTab).select();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("ConnectionsFragment", "onStart");
        mRvFriends.addOnScrollListener(mScrollListener);
        // Each start reloads page 1 of all three lists, so returning to the screen refreshes them.
        getConnections(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreFriendsAdapterPosition();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("ConnectionsFragment", "onStop");
        mRvFriends.removeOnScrollListener(mScrollListener);
    }

    /**
     * The page number applies only to the friends task; the outbox and inbox are refetched in full
     * on every call. For example, scrolling to page 3 triggers friends page 3 plus fresh outbox
     * and inbox loads, and the three subscribers can finish in any order.
     */
    private void getConnections(int page) {
        mGetFriendsTask.withPage(page)
                .execute(new FriendSubscriber(getBaseActivity(), mFriendsAdapter));
        mGetOutboxFriendshipTask.execute(new FriendSubscriber(getBaseActivity(), mOutRequestsAdapter));
        mGetInboxFriendshipTask.execute(new FriendSubscriber(getBaseActivity(), mInRequestsAdapter));
    }

    @Override
    public void onPause() {
        Log.d("ConnectionsFragment", "onPause");
        // Pausing clears and collapses the search. Clearing a non-empty query changes the
        // SearchView text, which goes through mSearchViewTextListener and reloads unfiltered
        // lists.
        if (mSearchView.getQuery()
                .length() > 0 || mToolbar.getMenu()
                .findItem(R.id.action_search)
                .isActionViewExpanded()) {
            mSearchView.setQuery("", false);
            mToolbar.getMenu()
                    .findItem(R.id.action_search)
                    .collapseActionView();
        }
        // Saved here so that onResume can scroll back to it.
        if (mCurrentTab == 0) { //friend tab is current
            mPreviousVisiblePositionFriends = ((LinearLayoutManager) mRvFriends.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        super.onPause();
    }

    /**
     * Subscriptions end in onDestroy rather than onStop, so loads still in flight while the
     * fragment is stopped keep filling the adapters.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetFriendsTask.unsubscribe();
        mGetOutboxFriendshipTask.unsubscribe();
        mGetInboxFriendshipTask.unsubscribe();
        mApproveFriendshipTask.unsubscribe();
        mRemoveFriendshipTask.unsubscribe();
    }

    @Override
    public void onAccept(int userId) {
        AnalyticsUtils.postEvent("Accept_request", "Friend list incoming request", "Change relation status", 1);
        // The progress dialog stays up until OnAcceptSubscriber completes or errors.
        showProgressDialog();
        mApproveFriendshipTask.withParam(userId)
                .execute(new ConnectionsFragment.OnAcceptSubscriber(getBaseActivity(), userId));
    }

    @Override
    public void onDenied(int userId) {
        AnalyticsUtils.postEvent("Cancel_request", "Friend list incoming request", "Change relation status", 1);
        showProgressDialog();
        // Deny and cancel share mRemoveFriendshipTask; they differ only in the subscriber, which
        // decides which adapter is edited.
        mRemoveFriendshipTask.withParams(userId)
                .execute(new ConnectionsFragment.OnDeniedSubscriber(getBaseActivity(), userId));
    }

    @Override
    public void onCancelRequest(int userId) {
        AnalyticsUtils.postEvent("Cancel_request", "Friend list outgoing request", "Cancel relation status change", 1);
        showProgressDialog();
        mRemoveFriendshipTask.withParams(userId)
                .execute(new ConnectionsFragment.OnCancelSubscriber(getBaseActivity(), userId));
    }

    @Override
    public void onUserClick(int userId) {
        // Opens the profile, passing the id under the extra key "userId".
        Intent intent = new Intent(getBaseActivity().getApplicationContext(), ProfileActivity.class);
        final Bundle params = new Bundle();
        params.putInt("userId", userId);
        intent.putExtras(params);
        System.gc();
        getBaseActivity().startActivity(intent);
    }

    @Override
    public void onUnblock(int userId) {
        // in this fragment not used
    }

    /**
     * Holds one target adapter. onNext hands it the list, and onCompleted touches the shared
     * placeholder only when that adapter belongs to the current tab, so the three parallel loads
     * do not overwrite each other's empty state.
     */
    private class FriendSubscriber extends BaseActivity.DefaultSubscriber<List<User>> {
        private BaseFriendsAdapter mResultAdapter;

        public FriendSubscriber(BaseActivity activity, BaseFriendsAdapter adapter) {
            super(activity);
            mResultAdapter = adapter;
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            switch (mCurrentTab) {
                case 0:
                    // While a search query is active, an empty friends result does not bring up
                    // the empty-list view.
                    if (mSearchView.getQuery()
                            .length() == 0 && mResultAdapter instanceof FriendsAdapter) {
                        checkContent(mResultAdapter);
                    }
                    break;
                case 1:
                    if (mResultAdapter instanceof OutRequestsAdapter) {
                        checkContent(mResultAdapter);
                    }
                    break;
                case 2:
                    if (mResultAdapter instanceof InRequestsAdapter) {
                        checkContent(mResultAdapter);
                    }
                    break;
            }
            // The retry view is hidden after any completed load, including loads for tabs that are
            // not visible.
            mRetryView.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
            // On failure the retry view is shown only if the current tab's adapter is empty,
            // whichever load failed. For example, a failed friends load while tab 1 holds 3
            // outgoing requests leaves retry hidden.
            super.onError(e);
            hideProgressDialog();
            mSwipeRefreshLayout.setRefreshing(false);
            switch (mCurrentTab) {
                case 0:
                    checkRetrying(mFriendsAdapter);
                    break;
                case 1:
                    checkRetrying(mOutRequestsAdapter);
                    break;
                case 2:
                    checkRetrying(mInRequestsAdapter);
                    break;
            }
        }

        @Override
        public void onNext(List<User> users) {
            super.onNext(users);
            // The refresh spinner stops on the first list delivered, not after all three loads.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            mResultAdapter.setItems(users);
        }
    }

    /**
     * The empty view and the retry view are kept mutually exclusive: an empty adapter shows the
     * empty message and never the retry view.
     */
    private void checkContent(BaseFriendsAdapter adapter) {
        if (adapter.getItemCount() == 0) {
            mEmptyListView.setVisibility(View.VISIBLE);
        } else {
            mEmptyListView.setVisibility(View.GONE);
        }
        mRetryView.setVisibility(View.GONE);
    }

    /**
     * The counterpart for failures: an empty adapter shows retry instead of the empty message, and
     * rows already loaded stay visible with no retry.
     */
    private void checkRetrying(BaseFriendsAdapter adapter) {
        mRetryView.setVisibility(adapter.getItemCount() == 0
                ? View.VISIBLE
                : View.GONE);
        mEmptyListView.setVisibility(View.GONE);
    }

    private class ConnectionsEndlessRecyclerViewScrollListener extends EndlessRecyclerViewScrollListener {

        public ConnectionsEndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Forwards the scroll listener's page number; only the friends request uses it.
            ConnectionsFragment.this.getConnections(page);
        }
    }

    @Override
    public void onRefresh() {
        // An empty query becomes null, meaning no filter. A non-empty query keeps the filter and
        // forces the friends tab, since only friends are filtered.
        mGetFriendsTask.reset();
        String searchQuery = mSearchView.getQuery()
                .toString();
        if (TextUtils.isEmpty(searchQuery)) {
            searchQuery = null;
        } else {
            switchToFirstTab();
        }
        getConnections(1, searchQuery);
    }

    /**
     * Same as getConnections(int), but sets the friends query explicitly, where null means no
     * filter.
     */
    private void getConnections(int page, String searchQuery) {
        mGetFriendsTask.withPage(page)
                .withParam(searchQuery)
                .execute(new FriendSubscriber(getBaseActivity(), mFriendsAdapter));
        mGetOutboxFriendshipTask.execute(new FriendSubscriber(getBaseActivity(), mOutRequestsAdapter));
        mGetInboxFriendshipTask.execute(new FriendSubscriber(getBaseActivity(), mInRequestsAdapter));
    }

    private class OnContactsTabSelectedListener extends OnTabSelectedListenerImpl {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            super.onTabSelected(tab);
            // mCurrentTab still holds the old tab here, because the switch below updates it; the
            // friends position is saved only when leaving the friends tab.
            if (mCurrentTab == 0 && tab.getPosition() != 0) {
                mPreviousVisiblePositionFriends = ((LinearLayoutManager) mRvFriends.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }
            // Placeholder texts are set before checkContent decides whether the empty view is
            // visible.
            updatePlaceholders(tab.getPosition());
            switch (tab.getPosition()) {
                case 0: {// friends
                    mCurrentTab = 0;
                    mRvFriends.setAdapter(mFriendsAdapter);
                    // With a search active, the empty view is hidden rather than shown for no
                    // matches.
                    if (mSearchView.getQuery()
                            .length() == 0) {
                        checkContent(mFriendsAdapter);
                    } else {
                        mEmptyListView.setVisibility(View.GONE);
                    }
                    // Returning to friends scrolls back to the row saved when it was left.
                    restoreFriendsAdapterPosition();
                    AnalyticsUtils.postEvent("Go_to", "Friend list", "Go to", 1);
                    AnalyticsUtils.screenCheck("Friend list");
                }
                break;
                case 1: { // out requests
                    mCurrentTab = 1;
                    mRvFriends.setAdapter(mOutRequestsAdapter);
                    checkContent(mOutRequestsAdapter);
                    AnalyticsUtils.screenCheck("Friend list outgoing request");
                }
                break;
                case 2: {// in requests
                    mCurrentTab = 2;
                    mRvFriends.setAdapter(mInRequestsAdapter);
                    checkContent(mInRequestsAdapter);
                    AnalyticsUtils.screenCheck("Friend list incoming request");
                }
                break;
            }
        }
    }

    private void restoreFriendsAdapterPosition() {
        // Only applies to the friends tab; the request lists always start at their top.
        if (mCurrentTab == 0) {
            mRvFriends.getLayoutManager()
                    .scrollToPosition(mPreviousVisiblePositionFriends);
        }
    }

    private void updatePlaceholders(int tabPosition) {
        switch (tabPosition) {
            case 0: {// friends
                mGoToStreamerButton.setVisibility(View.VISIBLE);
                mEmptyListSecondaryMessageTextView.setVisibility(View.VISIBLE);
                mEmptyListMainMessageTextView.setText(R.string.empty_connection_list_message_1);
            }
            break;
            case 1: {//out
                mGoToStreamerButton.setVisibility(View.VISIBLE);
                mEmptyListSecondaryMessageTextView.setVisibility(View.VISIBLE);
                mEmptyListMainMessageTextView.setText(R.string.empty_out_requests);
            }
            break;
            case 2: {//in
                // The incoming tab hides the button and the secondary message with INVISIBLE, so
                // they keep their layout space and the main message does not shift.
                mGoToStreamerButton.setVisibility(View.INVISIBLE);
                mEmptyListSecondaryMessageTextView.setVisibility(View.INVISIBLE);
                mEmptyListMainMessageTextView.setText(R.string.empty_in_requests);
            }
            break;
        }
    }

    /**
     * On success the request is removed from the outgoing list; on error only the dialog is
     * hidden, so the row stays.
     */
    private class OnCancelSubscriber extends BaseActivity.DefaultSubscriber<Void> {
        private int mUserId;

        public OnCancelSubscriber(BaseActivity activity, int userId) {
            super(activity);
            mUserId = userId;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideProgressDialog();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            hideProgressDialog();
            mOutRequestsAdapter.removeByUserId(mUserId);
            checkContent(mOutRequestsAdapter);
        }
    }

    /**
     * Removes the request locally on both success and error. After an error, checkRetrying shows
     * retry if that removal emptied the list.
     */
    private class OnDeniedSubscriber extends BaseActivity.DefaultSubscriber<Void> {
        private int mUserId;

        public OnDeniedSubscriber(BaseActivity activity, int userId) {
            super(activity);
            mUserId = userId;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideProgressDialog();
            mInRequestsAdapter.removeByUserId(mUserId);
            checkRetrying(mInRequestsAdapter);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            hideProgressDialog();
            mInRequestsAdapter.removeByUserId(mUserId);
            checkContent(mInRequestsAdapter);
        }
    }

    /**
     * On success the user moves from incoming requests to friends. On error the row is dropped
     * without adding a friend.
     */
    private class OnAcceptSubscriber extends BaseActivity.DefaultSubscriber<Void> {
        private int mUserId;

        public OnAcceptSubscriber(BaseActivity activity, int userId) {
            super(activity);
            mUserId = userId;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideProgressDialog();
            mInRequestsAdapter.removeByUserId(mUserId);
            checkRetrying(mInRequestsAdapter);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            hideProgressDialog();
            // add as friend
            User user = mInRequestsAdapter.getUserById(mUserId);
            // The user is read and added before removeByUserId, because removing first would lose
            // the User the friends list needs.
            mFriendsAdapter.addItem(user);
            mInRequestsAdapter.removeByUserId(mUserId);
            checkContent(mInRequestsAdapter);
        }
    }
}
