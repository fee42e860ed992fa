/*
 * Shows one conversation's messages in a list anchored to the bottom, loads them in pages of
 * MESSAGE_PER_PAGE through GetMessagesTask, and sends text, an image attachment or both through
 * CreateMessageTask. The draft text and attachment path live in a ChatState that is read from
 * shared preferences in onResume and written back in onPause, keyed by conversation id, so a draft
 * outlives leaving the screen. While resumed, a local broadcast for the same conversation plays a
 * sound, cancels its notification and reloads page 1. An attachment is picked through a chooser
 * dialog and CropActivity, whose result fills the ChatState. onStart marks the chat as open in
 * ApplicationState, and onDestroy clears that flag and unsubscribes all three tasks.
 */
package com.bramelix.bramelix.ui.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.helper.sound.SoundHelper;
import com.bramelix.bramelix.listener.ChatEndlessRecyclerViewScrollListener;
import com.bramelix.bramelix.task.message.CreateMessageTask;
import com.bramelix.bramelix.task.message.GetMessagesTask;
import com.bramelix.bramelix.task.user.GetUserFromDbTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.activity.CropActivity;
import com.bramelix.bramelix.ui.activity.FullScreenPhotoActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.ui.adapter.ChatAdapter;
import com.bramelix.bramelix.ui.dialog.ChooserDialog;
import com.bramelix.bramelix.ui.state.ChatState;
import com.bramelix.bramelix.utils.DateUtils;
import com.google.gson.Gson;

import java.util.List;

import rx.Subscriber;

/**
 * Serves as its own click listener for the send, image-pick and delete-attachment views, and
 * receives avatar, body and attached-photo taps from ChatAdapter.
 */
public class ChatFragment extends ToolbarFragment implements View.OnClickListener,
        ChatAdapter.OnChatMessagesListener {

    /**
     * Also used to turn a count of loaded items back into a page number in the scroll listener.
     */
    public static final int MESSAGE_PER_PAGE = 25;

    private RecyclerView mRecyclerViewChat;
    private ChatAdapter mAdapter;

    private Button mBtnSend;
    private EditText mEtMessage;

    private GetMessagesTask mGetMessagesTask;
    private CreateMessageTask mCreateMessageTask;

    private GetUserFromDbTask mGetUserFromDbTask;

    private View mLlAttachmentContainer;
    private ImageView mIvPhoto;
    private ImageView mIvDeleteAttachment;

    /**
     * Null until restoreState runs in onResume or onActivityResult; replaced by a fresh instance
     * after each successful send.
     */
    private ChatState mChatState;

    /**
     * Read from the arguments at the end of onViewCreated; it filters broadcasts, is the
     * notification id to cancel and forms part of the preferences key.
     */
    private int mConversationId;

    private ProgressBar mProgressBar;

    /**
     * Cancels the notification with the given id; both callers pass mConversationId, so this
     * clears that conversation's notification.
     */
    private void removeNotification(int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Registered only between onResume and onPause, so broadcasts that arrive while paused are not
     * handled here; broadcasts whose conversationId extra differs from this chat's are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int conversationId = intent.getExtras().getInt("conversationId");
            if (conversationId == mConversationId) {
                SoundHelper.getInstance(ApplicationState.getContext()).pushChatIncomingSound();
                removeNotification(mConversationId);
                // Reloads the newest page and scrolls to the end so the incoming message is shown.
                getMessages(1, true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGetMessagesTask = new GetMessagesTask();
        mCreateMessageTask = new CreateMessageTask();
        mGetUserFromDbTask = new GetUserFromDbTask();
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        
        mIvPhoto = (ImageView) view.findViewById(R.id.iv_photo);
        mIvDeleteAttachment = (ImageView) view.findViewById(R.id.iv_delete_attachment);
        mIvDeleteAttachment.setOnClickListener(this);
        mLlAttachmentContainer = view.findViewById(R.id.ll_attachment_container);

        String title = getResources().getString(R.string.chat);

        if (getArguments() != null) {
            // Falls back to the generic chat title when there are no arguments or no fullName
            // entry.
            title = getArguments().getString("fullName", getResources().getString(R.string.chat));
        }

        setTitle(title);

        // The adapter is kept while the fragment instance lives, so a recreated view reuses its
        // messages and listener, and the avatar arguments are read only the first time.
        if (mAdapter == null) {
            String myAvatarUrl = getArguments().getString("currentUserAvatar", "");
            String interlocutorAvatar = getArguments().getString("interlocutorAvatar", "");
            mAdapter = new ChatAdapter(myAvatarUrl, interlocutorAvatar);
            mAdapter.setOnPostActionListener(this);
        }

        mRecyclerViewChat = (RecyclerView) view.findViewById(R.id.rv_chat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Anchors the list content to the bottom edge of the view.
        layoutManager.setStackFromEnd(true);
        mRecyclerViewChat.setLayoutManager(layoutManager);
        mRecyclerViewChat.addOnScrollListener(new ChatEndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, final int totalItemsCount) {
                // Derives the page to fetch from the number already loaded: with 50 messages, 50 /
                // 25 + 1 = 3; with 60, integer division gives 2 + 1 = 3 as well.
                int calculatedPage = (totalItemsCount / MESSAGE_PER_PAGE) + 1;
                getMessages(calculatedPage, false);
            }
        });
        mRecyclerViewChat.setAdapter(mAdapter);

        mEtMessage = (EditText) view.findViewById(R.id.et_message);
        mBtnSend = (Button) view.findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);

        view.findViewById(R.id.ib_select_image).setOnClickListener(this);

        // Read after the views are set up and before onResume, which registers the receiver and
        // restores the draft and needs this id for both.
        mConversationId = getArguments().getInt("conversationId");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetMessagesTask.unsubscribe();
        mCreateMessageTask.unsubscribe();
        mGetUserFromDbTask.unsubscribe();
        // Clears the flag that onStart sets.
        ApplicationState.setChatOpenState(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationState.setChatOpenState(true);

        // When no avatar for the current user was passed in, it is loaded from the local database
        // first; the first page is requested only after that lookup ends, whether it succeeds or
        // fails, and without scrolling.
        if (TextUtils.isEmpty(getArguments().getString("currentUserAvatar"))) {
            mGetUserFromDbTask.forId(ApplicationState.getCurrentSession().getUserId()).execute(
                    new Subscriber<User>() {
                        @Override
                        public void onCompleted() {
                            getMessages(1, false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            getMessages(1, false);
                        }

                        @Override
                        public void onNext(User user) {
                            if (user.getAvatar() != null) {
                                // Only the medium-size avatar is used; a user without one leaves
                                // the adapter's URL as it was passed in.
                                mAdapter.setMyAvatarUrl(user.getAvatar().getMedium());
                            }
                        }
                    }
            );
        } else {
            // With the avatar already known, the first page loads at once and scrolls to the end.
            getMessages(1, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter's action is the same string as the extra that the receiver reads.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mMessageReceiver, new IntentFilter("conversationId"));
        removeNotification(mConversationId);
        // restoreState must run before updateViewsWithState, which dereferences mChatState.
        restoreState();
        updateViewsWithState();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        // Copies the typed text into the state before saving; the image path is already in the
        // state, set by onActivityResult or cleared by the delete button.
        updateStateFromViews();
        saveState();
    }

    private void updateViewsWithState() {
        // The text is always overwritten, so an empty state empties the box; the attachment row is
        // only ever made visible here, so callers that reset the state hide it themselves.
        mEtMessage.setText(mChatState.getMessage());
        if (!TextUtils.isEmpty(mChatState.getImageFilePath())) {
            mLlAttachmentContainer.setVisibility(View.VISIBLE);
            Glide.with(ApplicationState.getContext())
                    .load(mChatState.getImageFilePath())
                    .into(mIvPhoto);
        }
    }

    private void updateStateFromViews() {
        mChatState.setMessage(mEtMessage.getText().toString());
    }

    private void saveState() {
        // Stores the whole ChatState as JSON; apply writes asynchronously.
        ApplicationState.getSharedPreferences().edit().putString(getChatStateKey(),
                new Gson().toJson(mChatState)).apply();
    }

    private void restoreState() {
        // A missing or empty entry yields a fresh empty state instead of being parsed.
        String chatStateJson = ApplicationState.getSharedPreferences().getString(getChatStateKey(), "");
        if (!TextUtils.isEmpty(chatStateJson)) {
            mChatState = new Gson().fromJson(chatStateJson, ChatState.class);
        } else {
            mChatState = new ChatState();
        }
    }

    private String getChatStateKey() {
        // Gives one entry per conversation; for example, conversation 42 is stored under
        // "ChatFragment42".
        return ChatFragment.class.getSimpleName() + String.valueOf(mConversationId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only the result code is checked, so any OK result is handled as an image returned from
        // CropActivity, which is started with request code 1.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (isAdded()) {
                    if (isAdded()) {
                        // This callback can run before onResume has restored the state; loading it
                        // here keeps the stored draft text when the state is saved below.
                        if (mChatState == null) {
                            restoreState();
                        }
                        mLlAttachmentContainer.setVisibility(View.VISIBLE);
                        // a TAKE_PICTURE source means the image came from the camera
                        mChatState.setTakenFromCamera(
                                returnedIntent.getIntExtra("SOURCE", 0) == CropActivity.TAKE_PICTURE);
                        String imageUrl = returnedIntent.getStringExtra("FILE_PATH");
                        Glide.with(ApplicationState.getContext()).load(imageUrl).into(mIvPhoto);
                        mChatState.setImageFilePath(imageUrl);
                        // Saved at once because the onResume that follows reloads the state from
                        // preferences, and without this write the picked image would be dropped.
                        saveState();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void selectImage() {
        ChooserDialog.create(R.array.source_image, R.string.source)
                .withItemSelectedListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 takes a picture after camera and storage permissions are
                        // granted, and index 1 chooses an existing image after storage permission;
                        // both open CropActivity with cropping turned on.
                        switch (which) {
                            case 0:
                                requestCameraAndWriteStoragePermission(new PermissionGrantedListener() {
                                    @Override
                                    public void onAllGranted() {
                                        startCropActivity(CropActivity.TAKE_PICTURE, true, 2);
                                    }
                                });
                                break;
                            case 1:
                                requestExternalStoragePermission(new PermissionGrantedListener() {
                                    @Override
                                    public void onAllGranted() {
                                        startCropActivity(CropActivity.CHOOSE_IMAGE, true, 2);
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show(getBaseActivity().getSupportFragmentManager(), ChooserDialog.class.getSimpleName());
    }

    /**
     * Passes the source, the crop flag and the destination as extras; the result returns to
     * onActivityResult, which reads the FILE_PATH and SOURCE extras.
     */
    private void startCropActivity(int fromWhere, boolean shouldBeCropped, int destination) {
        Intent cropImageIntent = new Intent(getActivity(), CropActivity.class);
        cropImageIntent.putExtra("SOURCE", fromWhere);
        cropImageIntent.putExtra("NEED_CROP", shouldBeCropped);
        cropImageIntent.putExtra("DESTINATION", destination);
        startActivityForResult(cropImageIntent, 1);
    }

    public Message getLastMessage() {
        return mAdapter.getLastMessage();
    }

    private void getMessages(int page, boolean needScrollMessage) {
        // The adapter's current items go to the task with the page; the subscriber keeps the page
        // number to decide where the results are inserted.
        mGetMessagesTask.withParams(mConversationId, page, mAdapter.getItems())
                .execute(new GetMessagesSubscriber(page, needScrollMessage, getBaseActivity()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            String messageText = mEtMessage.getText().toString().trim();
            // Three cases: text with an image, an image alone sent with empty text, or text alone;
            // with neither, nothing is sent and no progress dialog appears. The text is trimmed
            // first, so whitespace alone counts as empty.
            if (!TextUtils.isEmpty(messageText) && mChatState.getImageFilePath() != null) {
                showProgressDialog();
                mCreateMessageTask.withParams(mConversationId, messageText)
                        .withImage(mChatState.getImageFilePath(), mChatState.isTakenFromCamera())
                        .execute(new CreateMessageSubscriber(getBaseActivity()));
            } else if (mChatState.getImageFilePath() != null) {
                showProgressDialog();
                mCreateMessageTask.withParams(mConversationId, "")
                        .withImage(mChatState.getImageFilePath(), mChatState.isTakenFromCamera())
                        .execute(new CreateMessageSubscriber(getBaseActivity()));
            } else if (!TextUtils.isEmpty(messageText)) {
                showProgressDialog();
                mCreateMessageTask.withParams(mConversationId, messageText)
                        .execute(new CreateMessageSubscriber(getBaseActivity()));
            }
        } else if (v.getId() == R.id.ib_select_image) {
            selectImage();
        } else if (v.getId() == R.id.iv_delete_attachment) {
            mLlAttachmentContainer.setVisibility(View.GONE);
            // Only the in-memory state is cleared; preferences are updated in the next onPause.
            mChatState.setImageFilePath(null);
        }
    }

    @Override
    public void onImageClicked(Message message) {
        // Opens the profile of the message's author, identified by its userId.
        Intent resultIntent = new Intent(getBaseActivity().getApplicationContext(), ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", message.getUserId());
        resultIntent.putExtras(bundle);
        System.gc();
        getBaseActivity().startActivity(resultIntent);
    }

    @Override
    public void onBodyClicked(Message message) {

    }

    @Override
    public void onAttachedPhotoClicked(Message message) {
        Log.e("Original", message.getImage().getOriginal());
        // Shows the attachment's original-size image full screen.
        startActivity(FullScreenPhotoActivity.createIntent(getActivity(),
                message.getImage().getOriginal()));
    }

    /**
     * Page 1 results go through addItemsToStart and later pages through addItems; the progress
     * dialog is hidden on results or an error, and the list's progress bar only on results.
     */
    private class GetMessagesSubscriber extends BaseActivity.DefaultSubscriber<List<Message>> {

        private boolean mNeedScrollToMessage;
        private int mPage;

        public GetMessagesSubscriber(int page, boolean needScrollToMessage, BaseActivity activity) {
            super(activity);
            mNeedScrollToMessage = needScrollToMessage;
            mPage = page;
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        @Override
        public void onNext(List<Message> messages) {
            super.onNext(messages);
            for (Message m : messages) {
                Log.e("Message", m.getContent() + " " + DateUtils.convertDateToString(m.getCreatedAt()));
            }
            hideProgressDialog();

            if (mPage == 1) {
                mAdapter.addItemsToStart(messages);
            } else {
                mAdapter.addItems(messages);
            }

            if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            if (mNeedScrollToMessage) {
                // Runs after all results are in, and only when the request asked to scroll; the
                // target is the position equal to the item count.
                mRecyclerViewChat.smoothScrollToPosition(mAdapter.getItemCount());
            }
        }
    }

    private class CreateMessageSubscriber extends BaseActivity.DefaultSubscriber<Message> {

        public CreateMessageSubscriber(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            hideProgressDialog();
        }

        /**
         * Does not hide the progress dialog itself; the page-1 reload started here hides it when
         * its results or an error arrive.
         */
        @Override
        public void onCompleted() {
            super.onCompleted();
            getMessages(1, true);
            SoundHelper.getInstance(ApplicationState.getContext()).pushChatSendSound();
            mEtMessage.setText("");
            mLlAttachmentContainer.setVisibility(View.GONE);
            // A fresh state drops the sent text and the attachment path, and the next onPause
            // saves it, which clears the stored draft.
            mChatState = new ChatState();
            updateViewsWithState();
        }
    }
}
