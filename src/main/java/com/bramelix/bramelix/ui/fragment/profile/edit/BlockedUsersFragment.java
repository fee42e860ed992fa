/*
 * Lists the users the signed-in user has blocked, with pull-to-refresh, and lets each one be
 * unblocked. The list is fetched on every onStart and on each refresh gesture.
 * BlockedListSubscriber stops the refresh spinner, toggles the empty-list view and hands the
 * fetched users to the adapter. Unblocking posts an analytics event and runs the unblock task for
 * that user id. On completion it removes the row locally and re-checks for an empty list without
 * refetching. Tapping a row opens that user's profile, and the request callbacks of the shared
 * adapter interface do nothing here.
 */
package com.bramelix.bramelix.ui.fragment.profile.edit;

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

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.block.GetBlockedUsers;
import com.bramelix.bramelix.task.block.UnblockUserTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.adapter.connections.BaseFriendsAdapter;
import com.bramelix.bramelix.ui.adapter.connections.BlockedUsersAdapter;
import com.bramelix.bramelix.ui.fragment.ToolbarFragment;
import com.bramelix.bramelix.utils.AnalyticsUtils;

import java.util.List;

public class BlockedUsersFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener, BaseFriendsAdapter.FriendInteractionListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private BlockedUsersAdapter mAdapter;
    private GetBlockedUsers mGetBlockedUsers;
    private UnblockUserTask mUnblockUserTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGetBlockedUsers = new GetBlockedUsers();
        mUnblockUserTask = new UnblockUserTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blocked_users, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.blocked_users);

        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_blocked_users);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        // The fragment itself receives the swipe gesture through onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The adapter reports row taps and unblock taps back through this fragment's
        // FriendInteractionListener methods.
        mAdapter = new BlockedUsersAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        AnalyticsUtils.screenCheck("User profile settings black list");
    }


    @Override
    public void onStart() {
        super.onStart();

        // Loads on every start, so returning to the screen reloads the list. This load does not
        // set the refresh spinner.
        getBlockedUsers();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetBlockedUsers.unsubscribe();
        mUnblockUserTask.unsubscribe();
    }

    @Override
    public void onRefresh() {
        // BlockedListSubscriber switches the spinner off on both success and error.
        mSwipeRefreshLayout.setRefreshing(true);
        getBlockedUsers();
    }

    private void getBlockedUsers() {
        mGetBlockedUsers.execute(new BlockedListSubscriber(getBaseActivity()));
    }

    /**
     * Accept, deny and cancel come from the shared friends interface and do nothing on this list.
     */
    @Override
    public void onAccept(int requestId) {

    }

    @Override
    public void onDenied(int requestId) {

    }

    @Override
    public void onCancelRequest(int fromUserId) {

    }

    @Override
    public void onUserClick(int fromUserId) {
        Intent profileIntent = new Intent(getBaseActivity().getApplicationContext(), ProfileActivity.class);
        Bundle arguments = new Bundle();
        // The chosen user's id travels under the "userId" key of the extras.
        arguments.putInt("userId", fromUserId);
        profileIntent.putExtras(arguments);
        System.gc();
        getBaseActivity().startActivity(profileIntent);
    }

    @Override
    public void onUnblock(int userId) {
        AnalyticsUtils.postEvent("Unblock_user_via_black_list", "User profile settings black list", "Unblock user", 1);
        // The user id also goes to the subscriber so the matching row can be removed once the task
        // completes.
        mUnblockUserTask.withParam(userId).execute(new UnblockUserSubscriber(getBaseActivity(), userId));

    }

    private class UnblockUserSubscriber extends BaseActivity.DefaultSubscriber<Void> {

        private int mUserId;

        public UnblockUserSubscriber(BaseActivity activity, int userId) {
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

            // Removes the row locally instead of refetching, then sets the empty view from the
            // remaining count. For example, unblocking the only listed user leaves 0 items and
            // shows the empty view.
            mAdapter.removeByUserId(mUserId);
            if (mAdapter.getItemCount() == 0) {
                mEmptyListView.setVisibility(View.VISIBLE);
            } else {
                mEmptyListView.setVisibility(View.GONE);
            }
        }
    }

    private class BlockedListSubscriber extends BaseActivity.DefaultSubscriber<List<User>> {

        public BlockedListSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            hideProgressDialog();
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onNext(List<User> users) {
            super.onNext(users);
            // Only a swipe sets the spinner, so after the onStart load there is nothing to switch
            // off.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // The empty view follows the delivered list and is decided before the items reach the
            // adapter.
            if (users.isEmpty()) {
                mEmptyListView.setVisibility(View.VISIBLE);
            } else {
                mEmptyListView.setVisibility(View.GONE);
            }


            mAdapter.setItems(users);
        }
    }

}
