/*
 * Hosts a ChatFragment built from the launch intent's extras, whose keys are the constants
 * declared here. On back it returns the fragment's last message under LAST_MESSAGE with RESULT_OK.
 * It also installs its own event-bus subscriber with an empty message handler.
 */
package com.bramelix.bramelix.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bramelix.bramelix.R;
import com.bramelix.bramelix.gcm.event.EventMessageNotification;
import com.bramelix.bramelix.ui.fragment.ChatFragment;

public class ChatActivity extends BaseActivity {

  public static final String CONVERSATION_ID = "conversationId";
  public static final String INTERLOCUTOR_AVATAR = "interlocutorAvatar";
  public static final String FULL_NAME = "fullName";
  public static final String CURRENT_USER_AVATAR = "currentUserAvatar";
  public static final String LAST_MESSAGE = "lastMessage";

  private ChatFragment mChatFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat);

    mChatFragment = new ChatFragment();
    // All intent extras, such as CONVERSATION_ID and FULL_NAME set by BaseActivity's notification
    // tap, become the fragment's arguments.
    mChatFragment.setArguments(getIntent().getExtras());
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fl_container, mChatFragment)
        .commitAllowingStateLoss();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

  }

  @Override
  public void onBackPressed(){
    Intent intent = new Intent();
    intent.putExtra(LAST_MESSAGE, mChatFragment.getLastMessage());
    // The result is set before super.onBackPressed finishes the activity, so the caller receives
    // it.
    setResult(RESULT_OK, intent);

    super.onBackPressed();
  }

  public class ChatActivityEventBusSubscriber extends BaseActivity.EventBusSubscriber {

    /**
     * Overridden with an empty body, so the base top-notification code for messages does not run
     * here.
     */
    @Override
    public void onMessageNotification(final EventMessageNotification event) {
    }
  }

  @Override
  protected void initBusSubscriber() {
    // Called from BaseActivity.onCreate, replacing the default subscriber before onStart registers
    // it.
    mSubscriber = new ChatActivityEventBusSubscriber();
  }
}
