/*
 * Shows the signed-in user's conversation list and keeps it in step with the server through
 * reusable tasks, each run with its own subscriber inner class. On each start the fragment first
 * fetches the current user, and when that call completes the user subscriber resets paging and
 * loads page 1. The scroll listener then loads later pages as the list is scrolled. A local
 * broadcast carrying a conversation id fetches that one conversation and adds it to the adapter.
 * The floating button opens a connection picker whose result creates a conversation and opens its
 * chat, and the last message the chat returns is written back into the list.
 */
package com.bramelix.bramelix.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.listener.EndlessRecyclerViewScrollListener;
import com.bramelix.bramelix.task.conversation.CreateConversationTask;
import com.bramelix.bramelix.task.conversation.DeleteConversationTask;
import com.bramelix.bramelix.task.conversation.GetConversationTask;
import com.bramelix.bramelix.task.conversation.GetConversationsTask;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.ChatActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.SelectConnectionActivity;
import com.bramelix.bramelix.ui.adapter.ConversationsAdapter;

import java.util.List;

public class ConversationsFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ConversationsAdapter.ConversationClickListener {

    /**
     * Argument key; when it is true in the fragment arguments, the toolbar gets a back arrow that
     * hands the click to the activity's back handling.
     */
    public static final String SHOW_BACK_BUTTON = "SHOW_BACK_BUTTON";

    /**
     * The two request codes must differ, because onActivityResult uses them to tell the connection
     * picker's result from the chat screen's result.
     */
    private static final int SELECT_CONNECTION_REQUEST_CODE = 123;
    private static final int OPEN_CHAT_REQUEST_CODE = 124;

    private RecyclerView mRecyclerView;
    private EndlessRecyclerViewScrollListener mScrollListener;
    private ConversationsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton mFab;

    /**
     * Each task is built once in onCreate and reused for every request of its kind, so a reset or
     * unsubscribe affects all later calls through it; all five are unsubscribed together in
     * onDestroy.
     */
    private GetConversationsTask mGetConversationsTask;
    private GetUserTask mGetUserTask;
    private CreateConversationTask mCreateConversationTask;
    private GetConversationTask mGetConversationTask;
    private DeleteConversationTask mDeleteConversationTask;
    /**
     * Null until GetUserSubscriber delivers the user. onRefresh checks it to choose between
     * reloading the list and fetching the user first, and startChat reads its avatar.
     */
    private User mCurrentUser;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the fragment is
     * paused are not received.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the id from an extra with the same name that is used as the filter action;
            // getInt gives 0 when that key is absent.
            int conversationId = intent.getExtras().getInt("conversationId");
            getConversation(conversationId);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tasks live as long as the fragment rather than its view, so they are created here
        // and not in onViewCreated.
        mGetConversationsTask = new GetConversationsTask();
        mGetUserTask = new GetUserTask();
        mCreateConversationTask = new CreateConversationTask();
        mGetConversationTask = new GetConversationTask();
        mDeleteConversationTask = new DeleteConversationTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter matches the action string conversationId, so a sender must use that exact
        // action for the receiver to fire.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("conversationId"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        if (getArguments() != null) {
            if (getArguments().getBoolean(SHOW_BACK_BUTTON, false)) {
                mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.chats);

        // The adapter is kept when the view is recreated, so items that are already loaded stay in
        // the new RecyclerView instead of it starting empty.
        if (mAdapter == null) {
            mAdapter = new ConversationsAdapter(getContext(), this);
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_conversations);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The scroll listener is created here but is attached only in onStart and detached in
        // onStop, so paging stops while the fragment is not started.
        mScrollListener = new ConversationsEndlessRecyclerViewScrollListener(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mFab = (FloatingActionButton) view.findViewById(R.id.fab_create_new_chat);
        mFab.setOnClickListener(this);

        // Retry clears the task's paging state before asking for page 1 again, the same steps a
        // refresh takes when the user is already known.
        mRetryView.findViewById(R.id.btn_retry)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mGetConversationsTask.reset();
                        getConversations(1);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetConversationsTask.unsubscribe();
        mGetUserTask.unsubscribe();
        mCreateConversationTask.unsubscribe();
        mGetConversationTask.unsubscribe();
        mDeleteConversationTask.unsubscribe();
    }

    @Override
    public void onRefresh() {
        // With the user known, the list reloads from page 1. Without it, the user is fetched, and
        // that fetch's completion triggers the page-1 load.
        mSwipeRefreshLayout.setRefreshing(true);
        if (mCurrentUser != null) {
            mGetConversationsTask.reset();
            getConversations(1);
        } else {
            getCurrentUser();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mRecyclerView.addOnScrollListener(mScrollListener);
        // Every start fetches the user again and, through GetUserSubscriber.onCompleted, the first
        // page, so the list reloads each time the fragment comes back into view.
        getCurrentUser();
    }

    @Override
    public void onStop() {
        super.onStop();
        mRecyclerView.removeOnScrollListener(mScrollListener);
    }

    private void getCurrentUser() {
        mGetUserTask
                .forId(ApplicationState.getCurrentSession().getUserId())
                .execute(new GetUserSubscriber(getBaseActivity()));
    }

    /**
     * Pages count from 1. Every reset is paired with page 1, and the scroll listener supplies the
     * later page numbers.
     */
    private void getConversations(int page) {
        mGetConversationsTask
                .withParams(page)
                .execute(new GetConversationsSubscriber(getBaseActivity()));
    }

    private void getConversation(int conversationId) {
        mGetConversationTask.forId(conversationId)
                .execute(new GetConversationSubscriber(getBaseActivity()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_create_new_chat) {
            Intent intent = new Intent(getActivity(), SelectConnectionActivity.class);
            startActivityForResult(intent, SELECT_CONNECTION_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is dispatched by request code. One other specific result code makes the
        // host, which must then be a MainMenuActivity for the cast to work, navigate to the
        // dashboard menu item.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_CONNECTION_REQUEST_CODE:
                    createConversation(data);
                    break;
                case OPEN_CHAT_REQUEST_CODE:
                    setLastMessageFromChat(data);
                    break;
            }
        } else if (resultCode == 434) {
            ((MainMenuActivity) getActivity()).navigateTo(R.id.menu_dashboard);
        }
    }

    private void setLastMessageFromChat(Intent data) {
        // The chat screen returns its last message under lastMessage. When that extra is absent,
        // the list is left unchanged.
        Message message = data.getParcelableExtra("lastMessage");
        if (message != null) {
            mAdapter.setLastMessageToConversation(message);
        }
    }

    private void createConversation(Intent data) {
        // The progress dialog shown here is hidden by either callback of
        // CreateConversationSubscriber, whether the request succeeds or fails.
        showProgressDialog();
        // The picker returns the chosen user under user_id; when that extra is missing, 0 is sent
        // as the id.
        mCreateConversationTask
                .forId(data.getIntExtra("user_id", 0))
                .execute(new CreateConversationSubscriber(getBaseActivity()));
    }

    private void deleteConversation(int conversationId) {
        showProgressDialog();
        mDeleteConversationTask
                .withParam(conversationId)
                .execute(new DeleteConversationSubscriber(getBaseActivity()));
    }

    @Override
    public void onConversationClick(Conversation item) {
        startChat(item);
    }

    @Override
    public void onDeleteClick(Conversation conversation) {
        // Closes any open rows in the adapter before the delete request starts; the row itself is
        // removed only when the server confirms.
        mAdapter.closeAllItems();
        deleteConversation(conversation.getId());
    }

    private void startChat(Conversation item) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        Bundle b = new Bundle();
        b.putInt("conversationId", item.getId());

        // An empty string stands for a missing avatar, both for the interlocutor and for the
        // current user.
        if (item.getInterlocutor().getAvatar() != null) {
            b.putString("interlocutorAvatar", item.getInterlocutor().getAvatar().getMedium());
        } else {
            b.putString("interlocutorAvatar", "");
        }

        // Relies on mCurrentUser having been loaded by GetUserSubscriber.
        if (mCurrentUser.getAvatar() != null) {
            b.putString("currentUserAvatar", mCurrentUser.getAvatar().getMedium());
        } else {
            b.putString("currentUserAvatar", "");
        }

        b.putString("fullName", UserHelper.getFullName(item.getInterlocutor()));
        intent.putExtras(b);
        // Started for a result so that the chat's last message comes back through onActivityResult
        // under OPEN_CHAT_REQUEST_CODE.
        startActivityForResult(intent, OPEN_CHAT_REQUEST_CODE);
    }

    private void switchEmptyView() {
        // INVISIBLE rather than GONE keeps the empty view's space in the layout while it is
        // hidden.
        mEmptyListView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Connects the generic endless-scroll listener to this fragment's page loading; the page
     * number passed to onLoadMore comes from the base listener.
     */
    private class ConversationsEndlessRecyclerViewScrollListener extends EndlessRecyclerViewScrollListener {

        public ConversationsEndlessRecyclerViewScrollListener(LinearLayoutManager linearLayoutManager) {
            super(linearLayoutManager);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            getConversations(page);
        }
    }

    /**
     * Loads the current user. Its completion, not onNext, starts the first conversation page, so
     * on this path the list loads only after the adapter has received the user.
     */
    private class GetUserSubscriber extends BaseActivity.DefaultSubscriber<User> {

        public GetUserSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // The retry view appears only when there is nothing to show. A list that already has
            // items stays visible without a retry prompt.
            mRetryView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onNext(User user) {
            super.onNext(user);
            mCurrentUser = user;
            mAdapter.setCurrentUser(mCurrentUser);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            mGetConversationsTask.reset();
            getConversations(1);
        }
    }

    /**
     * Handles the single conversation fetched after a broadcast. Errors get only the default
     * handling.
     */
    private class GetConversationSubscriber extends BaseActivity.DefaultSubscriber<Conversation> {

        public GetConversationSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
        }

        @Override
        public void onNext(Conversation conversation) {
            super.onNext(conversation);
            mAdapter.addItem(conversation);
            switchEmptyView();
        }
    }

    private class GetConversationsSubscriber extends BaseActivity.DefaultSubscriber<List<Conversation>> {

        boolean isError = false;

        public GetConversationsSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            isError = true;
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // As with the user fetch, retry is offered only over an empty list.
            mRetryView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNext(List<Conversation> conversations) {
            super.onNext(conversations);
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // Each page that is delivered is handed to the adapter's setItems.
            mAdapter.setItems(conversations);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // Completion updates the empty view and hides retry, since a successful load replaces
            // any earlier failure state.
            switchEmptyView();
            mRetryView.setVisibility(View.GONE);
        }
    }

    private class CreateConversationSubscriber extends BaseActivity.DefaultSubscriber<Conversation> {

        public CreateConversationSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(Conversation conversation) {
            super.onNext(conversation);
            hideProgressDialog();
            startChat(conversation);
        }
    }

    /**
     * On success the conversation is removed from the adapter and also from the page task's own
     * set, and the empty view is then updated for the new item count.
     */
    private class DeleteConversationSubscriber extends BaseActivity.DefaultSubscriber<Conversation> {

        public DeleteConversationSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onNext(Conversation conversation) {
            super.onNext(conversation);
            hideProgressDialog();
            mAdapter.removeItem(conversation);
            mGetConversationsTask.deleteConversationFromSet(conversation);
            switchEmptyView();
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }
    }
}
