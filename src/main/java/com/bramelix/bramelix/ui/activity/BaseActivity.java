/*
 * Base for the app's screens. On create it registers itself with the navigator and builds a shared
 * progress dialog and an event-bus subscriber. Every startActivity call is routed through the
 * navigator, while startNewActivity goes straight to the framework. The subscriber is registered
 * between onStart and onStop, so only a started screen turns message, friend-request and post
 * events into top notifications, and tapping one opens chat, profile or comments.
 * DefaultSubscriber gives network tasks a common error policy keyed on the HTTP response code.
 */
package com.bramelix.bramelix.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Avatar;
import com.bramelix.bramelix.gcm.event.EventFriendRequestNotification;
import com.bramelix.bramelix.gcm.event.EventMessageNotification;
import com.bramelix.bramelix.gcm.event.EventPostNotification;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.task.BaseSubscriber;
import com.bramelix.bramelix.task.DeleteFromDBTask;
import com.bramelix.bramelix.ui.dialog.NewAlertDialog;
import com.bramelix.bramelix.ui.dialog.NewPositiveNegativeDialog;
import com.bramelix.bramelix.ui.dialog.ProgressDialog;
import com.bramelix.bramelix.ui.widget.topnotification.TopNotification;
import com.bramelix.bramelix.utils.UiUtils;
import com.bramelix.bramelix.utils.Utils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

  private ProgressDialog mProgressDialog;
  private Toolbar mToolbar;
  /**
   * Protected so subclasses can replace it through initBusSubscriber.
   */
  protected EventBusSubscriber mSubscriber;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ApplicationState.getNavigator().addActivity(this);
    mProgressDialog = ProgressDialog.getProgressDialog(getString(R.string.processing));
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    // Built here, before onStart registers it; subclasses override initBusSubscriber to supply a
    // different subscriber type.
    initBusSubscriber();
  }

  protected void initBusSubscriber(){
    mSubscriber = new EventBusSubscriber();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registration lasts from onStart to onStop, so events posted while the screen is stopped are
    // not shown by it.
    EventBus.getDefault().register(mSubscriber);
  }

  @Override
  protected void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(mSubscriber);
  }

  public void showError(String message) {
    try {
      // Showing a fragment after state is saved throws IllegalStateException; it is caught and
      // printed, so the message is dropped rather than crashing the screen.
      NewAlertDialog.getAlertDialog(message)
              .show(getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }

  }

  public void showError(String message, DialogInterface.OnClickListener onOkListener) {
    NewAlertDialog.getAlertDialog(message)
        .withOnOkClickListener(onOkListener)
            .show(getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
  }


  public void showAlert(String message) {
    NewAlertDialog.getAlertDialog(message)
            .show(getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
  }

  public void showAlert(String title, String message) {
    NewAlertDialog.getAlertDialog(message)
            .show(getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
  }

  public void showAlert(String message, DialogInterface.OnClickListener onOkListener){
    NewAlertDialog.getAlertDialog(message)
            .withOnOkClickListener(onOkListener)
            .show(getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
  }

  public void showAlert(String title, String message, DialogInterface.OnClickListener onOkListener) {
    NewAlertDialog.getAlertDialog(message)
            .withOnOkClickListener(onOkListener)
            .show(getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
  }

  public void showDialog(DialogFragment dialog) {
    // Tags the fragment with the dialog's class simple name, which screens can pass to
    // findFragmentByTag to see whether it is already shown.
    dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
  }

  public void showProgressDialog() {
    // The isShowing check keeps repeated calls from adding the same dialog fragment twice.
    if (!mProgressDialog.isShowing()) {
      showDialog(mProgressDialog);
    }
  }

  public void showProgressDialog(String message) {
    // The message is updated even when the dialog is already up.
    mProgressDialog.setMessage(message);
    if (!mProgressDialog.isShowing()) {
      showDialog(mProgressDialog);
    }
  }

  public void hideProgressDialog() {
    // Dismiss is allowed after state is saved, so a dialog is also hidden while the screen is in
    // the background.
    if (mProgressDialog.isShowing()) {
      mProgressDialog.dismissAllowingStateLoss();
    }
  }

  @Override
  public void startActivity(Intent intent) {
    // All launches go through the navigator, including those from DefaultSubscriber and the
    // notification taps.
    ApplicationState.getNavigator().startActivity(this, intent);
  }

  public void doDeletePostTask(BaseSubscriber<Void> subscriber, int postId){
    // Creates a new task for each call, reporting to the caller's subscriber.
    new DeleteFromDBTask(postId).execute(subscriber);
  }

  public void showNotFoundPostDialog(final BaseSubscriber<Void> subscriber, final int postId){
    try{
      NewAlertDialog dialog = NewAlertDialog.getAlertDialog(getString(R.string.post_deleted_alert_message))
               .withOnOkClickListener(new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialogInterface, int i) {
                   doDeletePostTask(subscriber, postId);
                 }
               });
      // Not cancelable, so the dialog ends only through OK, which starts the delete for postId.
      dialog.setCancelable(false);
      dialog.show(getSupportFragmentManager(), NewAlertDialog.class.getSimpleName());
    }catch (Exception e){
      e.printStackTrace();
    }
  }
  /**
   * Empty hook for subclasses.
   */
  protected void initComponents() {
  }

  protected void closeAllNotifications(){
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancels every notification this app has posted.
    notificationManager.cancelAll();
  }

  public void startNewActivity(Intent intent){
    // Bypasses the navigator by calling the framework's startActivity directly.
    super.startActivity(intent);
  }

  public class EventBusSubscriber {

    /**
     * MAIN thread mode delivers on the UI thread, which the view work here needs. A tap opens
     * ChatActivity with the conversation id, the sender's full name and, only when present, the
     * medium avatar URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageNotification(final EventMessageNotification event) {
      View viewAnchor = getWindow().getDecorView();
      TopNotification.make(viewAnchor,
              event.getMessage(),
              UserHelper.getFullName(event.getUser()),
              event.getUser().getAvatar() == null ? null : event.getUser().getAvatar().getMedium(),
              0).setAction(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(BaseActivity.this, ChatActivity.class);
          Bundle b = new Bundle();
          b.putInt(ChatActivity.CONVERSATION_ID, event.getConversationId());
          if(event.getUser().getAvatar() != null) {
            b.putString(ChatActivity.INTERLOCUTOR_AVATAR, event.getUser().getAvatar().getMedium());
          }
          b.putString(ChatActivity.FULL_NAME, UserHelper.getFullName(event.getUser()));
          intent.putExtras(b);
          BaseActivity.this.startActivity(intent);
        }
      }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendNotification(final EventFriendRequestNotification event) {
      View viewAnchor = getWindow().getDecorView();
      final Avatar avatar = event.getUser().getAvatar();
      TopNotification.make(viewAnchor,
              event.getMessage(),
              UserHelper.getFullName(event.getUser()),
              avatar == null ? "" : avatar.getMedium(),
              0).setAction(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(BaseActivity.this, ProfileActivity.class);
          Bundle b = new Bundle();
          b.putInt("userId", event.getUser().getId());
          intent.putExtras(b);
          BaseActivity.this.startActivity(intent);
        }
      }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostNotification(final EventPostNotification event) {
      View viewAnchor = getWindow().getDecorView();
      TopNotification.make(viewAnchor,
              event.getMessage(),
              event.getTitle(),
              event.getUser().getAvatar() == null ? null : event.getUser().getAvatar().getMedium(),
              0).setAction(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(BaseActivity.this, CommentsActivity.class);
          Bundle b = new Bundle();
          b.putInt(CommentsActivity.POST_ID, event.getPostId());

          intent.putExtras(b);
          BaseActivity.this.startActivity(intent);
        }
      }).show();
    }
  }


  /**
   * Common error policy for task subscribers; subclasses such as CheckNicknameSubscriber call it
   * for errors they do not handle themselves.
   */
  public static class DefaultSubscriber<T> extends BaseSubscriber<T>{

    private static final String TAG = DefaultSubscriber.class.getSimpleName();
    /**
     * Held weakly so a finished activity can be collected; each branch re-reads it and skips the
     * UI work when it is null.
     */
    private WeakReference<BaseActivity> mActivity;

    public DefaultSubscriber(BaseActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void onError(Throwable error) {
      // Every error is logged, but only a NetworkError gets further handling.
      Log.e(TAG, "posts retrieving error : " + error.getClass().getSimpleName() + " : " + error.getMessage());
      error.printStackTrace();
      if (error instanceof NetworkError) {
        NetworkError networkError = (NetworkError) error;
        // On 401 the session and stored data are cleared even if the activity is gone; a live
        // activity then closes notifications, opens LoginActivity and finishes.
        if (networkError.getResponseCode() == 401) {
          ApplicationState.getCurrentSession().removeSession();
          Utils.clearAllData();
          BaseActivity activity = mActivity.get();

          if (activity != null) {
            activity.closeAllNotifications();
            activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
            activity.finish();
          }
        } else if (networkError.getResponseCode() == 423) {
          // On 423 stored data is cleared and a two-button dialog shows the server message. OK
          // finishes and opens SupportActivity with NEW_TASK and CLEAR_TASK, which replaces the
          // whole task; Later finishes and opens LoginActivity.
          Utils.clearAllData();
          final BaseActivity activity = mActivity.get();
          if (activity != null) {
            NewPositiveNegativeDialog.getDialog(UiUtils.getUiErrorMessage(networkError),
                    activity.getString(R.string.ok), activity.getString(R.string.later))
                    .withOnOkClickListener(new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                        Intent intent = new Intent(activity.getApplicationContext(), SupportActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);

                      }
                    }).withOnCancelClickListener(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                activity.finish();
                activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
              }
            }).show(activity.getSupportFragmentManager(), "");
          }
        }
        else if (networkError.getResponseCode() != 404) {
          // Reached for codes other than 401, 423 and 404, so a 404 shows nothing while these show
          // the server message in an error dialog.
          BaseActivity activity = mActivity.get();
          if (activity != null) {
            activity.showError(UiUtils.getUiErrorMessage(networkError));
          }
        }
      }
    }
  }

}
