/*
 * Shows the user's friends in a pull-to-refresh list and hands the chosen one back to the hosting
 * activity as an activity result. A GetFriendsTask created in onCreate runs on every onStart,
 * every swipe-to-refresh and every retry tap. Each run gets a new FriendSubscriber, which fills
 * the adapter and switches between the list, the empty-list message and the connection-error view.
 * Tapping a friend finishes the activity with RESULT_OK and a "user_id" extra, while the streamer
 * button finishes it with RESULT_GO_TO_STREAMER and no data. The task is unsubscribed in
 * onDestroy.
 */
package com.bramelix.bramelix.ui.fragment;

import android.app.Activity;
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
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.friendship.GetFriendsTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.adapter.connections.BaseFriendsAdapter;
import com.bramelix.bramelix.ui.adapter.connections.FriendsAdapter;

import java.util.List;

public class SelectConnectionFragment extends ToolbarFragment implements BaseFriendsAdapter.FriendInteractionListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Result code the caller must tell apart from RESULT_OK; it is set without a data Intent, so
     * no user id comes with it.
     */
    public static final int RESULT_GO_TO_STREAMER = 434;

    /**
     * Survives view recreation, so a rebuilt view reuses the same adapter and its loaded items; it
     * is created only when still null.
     */
    private FriendsAdapter mAdapter;

    private GetFriendsTask mGetFriendsTask;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyListMessageView;
    private View mConnectionErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance rather than per view, so it outlives view recreation
        // and is released only in onDestroy.
        mGetFriendsTask = new GetFriendsTask();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.select_connection);

        if (mAdapter == null) {
            mAdapter = new FriendsAdapter(this);
        }

        // Must come after super.onViewCreated, whose initToolbar sets mToolbar and installs the
        // side-menu icon; this replaces that icon with a back arrow that defers to the activity's
        // back handling.
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_friends);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        mEmptyListMessageView = view.findViewById(R.id.tv_empty_list);
        mConnectionErrorView = view.findViewById(R.id.retry_view);
        // Retry goes through onRefresh so the swipe spinner also shows while the retried request
        // runs.
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        view.findViewById(R.id.btn_go_to_streamer_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToStreamer();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetFriendsTask.unsubscribe();
    }


    /**
     * Friend-request callbacks from FriendInteractionListener do nothing on this selection screen;
     * only onUserClick has an effect.
     */
    @Override
    public void onAccept(int senderId) {}

    @Override
    public void onDenied(int senderId) {}

    @Override
    public void onCancelRequest(int receiverId) {}

    @Override
    public void onUserClick(int receiverId) {
        // The id put in the result is read from the adapter's User object, so the clicked id must
        // belong to an item currently loaded in mAdapter.
        User user = mAdapter.getUserById(receiverId);
        Intent data = new Intent();
        data.putExtra("user_id", user.getId());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onUnblock(int userId) {}

    @Override
    public void onRefresh() {
        // The spinner is turned on here so that the retry-button path shows it too;
        // FriendSubscriber turns it off in both onNext and onError.
        mSwipeRefreshLayout.setRefreshing(true);
        getConnections();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment becomes visible, so returning from another screen
        // refreshes the list; this path does not turn on the spinner.
        getConnections();
    }

    private void goToStreamer() {
        getActivity().setResult(RESULT_GO_TO_STREAMER);
        getActivity().finish();
    }

    private void getConnections() {
        // A new subscriber is built for every request and captures mAdapter as it is at call time.
        mGetFriendsTask.execute(new FriendSubscriber(getBaseActivity(), mAdapter));
    }

    private class FriendSubscriber extends BaseActivity.DefaultSubscriber<List<User>>{
        private BaseFriendsAdapter mResultAdapter;

        public FriendSubscriber(BaseActivity activity, BaseFriendsAdapter adapter){
            super(activity);
            mResultAdapter = adapter;
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
            mSwipeRefreshLayout.setRefreshing(false);
            // The retry view appears only for a NetworkError whose error map has the
            // connection_error string as a key; any other failure shows the empty-list message
            // instead.
            if(error instanceof NetworkError
                    && ((NetworkError) error).getError().getErrorMap().containsKey(getResources().getString(R.string.connection_error))){
                mEmptyListMessageView.setVisibility(View.INVISIBLE);
                mConnectionErrorView.setVisibility(View.VISIBLE);
            } else {
                mConnectionErrorView.setVisibility(View.INVISIBLE);
                mEmptyListMessageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNext(List<User> users) {
            super.onNext(users);
            // The spinner is on only when the load came from a swipe or retry; the load from
            // onStart leaves it off.
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
            mResultAdapter.setItems(users);
            mConnectionErrorView.setVisibility(View.INVISIBLE);
            // Visibility is based on the adapter's count after setItems, so an empty result list
            // shows the message and any non-empty list hides it.
            mEmptyListMessageView.setVisibility(mResultAdapter.getItemCount()==0? View.VISIBLE : View.INVISIBLE);
        }
    }
}
