/*
 * Turns GCM push payloads into EventBus events and system notifications. onMessageReceived counts
 * each push for tips, then routes on the "type" extra. Post-style types fetch the sender with
 * GetUserTask, messages resolve the conversation and then its interlocutor, and friend types fetch
 * the user, with every lookup reporting through an rx Subscriber. The senders post an event, build
 * a PendingIntent to the matching screen and notify, choosing the sound by app visibility. Friend
 * lookups share the mUser field between their callbacks.
 */
package com.bramelix.bramelix.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.R;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.gcm.event.EventFriendRequestNotification;
import com.bramelix.bramelix.gcm.event.EventMessageNotification;
import com.bramelix.bramelix.gcm.event.EventPostNotification;
import com.bramelix.bramelix.helper.UserHelper;
import com.bramelix.bramelix.helper.sound.SoundHelper;
import com.bramelix.bramelix.task.conversation.GetConversationTask;
import com.bramelix.bramelix.task.user.GetUserFromDbTask;
import com.bramelix.bramelix.task.user.GetUserTask;
import com.bramelix.bramelix.ui.activity.ChatActivity;
import com.bramelix.bramelix.ui.activity.CommentsActivity;
import com.bramelix.bramelix.ui.activity.MainMenuActivity;
import com.bramelix.bramelix.ui.activity.ProfileActivity;
import com.bramelix.bramelix.utils.AppLifecycleHandler;
import com.bramelix.bramelix.utils.tips.TipsSharedPreferencesManager;
import com.google.android.gms.gcm.GcmListenerService;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * Push receiver; the public constants are the accepted values of the "type" extra, so other
 * classes can compare against the same strings.
 */
public class BramelixGcmListenerService extends GcmListenerService {
    private static final String TAG = "BramelixGcmListenerService";

    /**
     * Bundle key holding the notification type; only this key is private, the rest are type
     * values.
     */
    private static final String TYPE = "type";
    public static final String CLAIM = "claim";
    public static final String COMMENT = "comment";
    public static final String COMMENT_MENTION = "comment_mention";
    public static final String DISLIKE = "dislike";
    public static final String FRIEND_ACCEPTED = "accepted";
    public static final String FRIEND_REQUEST = "requested";
    public static final String LIKE= "like";
    public static final String MESSAGE= "message";
    public static final String POST_MENTION = "post_mention";
    public static final String VOTE = "vote";
    public static final String TOS = "tos";
    public static final String POST_CONNECTION = "post_connection";
    public static final String COMMENT_ANSWERS = "comment_answers";

    /**
     * Holds the user from handleFriend's onNext until its onCompleted reads and clears it; being a
     * field, overlapping friend lookups share it.
     */
    private  User mUser;

    /**
     * Runs for every incoming push; data carries "message", "type" and, depending on type, "id"
     * and "from_user_id" as strings.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        final String message = data.getString("message");

        // The "" default keeps the switch below from receiving null, since switching on a null
        // String throws NullPointerException; a missing type falls to the default branch.
        final String type = data.getString(TYPE, "");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        // App name, used as the title for post notifications and for the generic fallback
        // notification.
        final String title = getResources().getString(R.string.app_name);

        // Manually increment the push counter, for Tips to work
        TipsSharedPreferencesManager.getInstance().incrementPushCounter();

        Log.d(TAG,"type : "+type);
        // Seven post-related types share one path: comments, answers, mentions, likes, votes and
        // post connections all open the comments screen for the given id.
        switch (type) {
            case POST_CONNECTION:
            case POST_MENTION:
            case COMMENT_MENTION:
            case LIKE:
            case VOTE:
            case COMMENT:
                case COMMENT_ANSWERS:
                    // Both extras must be present and numeric, because Integer.valueOf throws
                    // NumberFormatException on null or non-digit text before any notification is
                    // built.
                    final int  fromUserId = Integer.valueOf(data.getString("from_user_id"));
                    final int id = Integer.valueOf(data.getString("id"));
                handlePost(title,message,id,fromUserId);
                break;
            case MESSAGE:
                handleMessage(data,title,message);
                break;
            case FRIEND_ACCEPTED:
            case FRIEND_REQUEST:
                handleFriend(data, message);
                break;
            case TOS:
                // Terms-of-service pushes get an empty title and open a web page rather than an
                // app screen.
                sendTosNotification("", message, getDefaultLargeIcon());
                break;
            default:
                // Unknown or missing types, CLAIM and DISLIKE included, show a plain notification
                // that opens the main menu.
                sendNotification(title, message, getDefaultLargeIcon());
                break;
        }
    }

    /**
     * Picks the in-app sound while the app is visible and the out-of-app sound otherwise, so every
     * non-chat notification always makes a sound.
     */
    private void setNotificationSound(NotificationCompat.Builder notificationBuilder) {
        Uri soundUri;
        if(AppLifecycleHandler.isApplicationVisible()) {
            soundUri = SoundHelper.getInstance(getApplicationContext()).getInAppSoundUri();
        } else {
            soundUri = SoundHelper.getInstance(getApplicationContext()).getOutAppSoundUri();
        }
        notificationBuilder.setSound(soundUri);
    }

    /**
     * Chat sound rule traced: visible with no chat open uses the in-app sound; not visible uses
     * the out-of-app sound whether or not a chat is marked open; visible with a chat open sets no
     * sound, leaving the builder silent.
     */
    private void setChatNotificationSound(NotificationCompat.Builder notificationBuilder) {
        Uri soundUri = null;
        if(!AppLifecycleHandler.isApplicationVisible() || !ApplicationState.isAChatOpen()) {
            if(AppLifecycleHandler.isApplicationVisible() && !ApplicationState.isAChatOpen()) {
                soundUri = SoundHelper.getInstance(getApplicationContext()).getInAppSoundUri();
            } else {
                soundUri = SoundHelper.getInstance(getApplicationContext()).getOutAppSoundUri();
            }
        }
        if(soundUri != null) {
            notificationBuilder.setSound(soundUri);
        }
    }

    /**
     * Loads the sender, then sends the post notification from either onCompleted or onError, so
     * the push is shown even when the lookup fails; userFrom stays null if onNext never ran.
     */
    private void handlePost(final String title, final String message, final int id, int userid) {
        GetUserTask getPostTask = new GetUserTask().forId(userid);

        getPostTask.execute(new Subscriber<User>() {
            User userFrom = null;

            @Override
            public void onCompleted() {
                Log.d("GCM", "getUser onComplete");
                sendPostNotification(title,message, id,userFrom);
            }

            @Override
            public void onError(Throwable e) {
                sendPostNotification(title,message, id,userFrom);

            }

            @Override
            public void onNext(User userFrom) {
                this.userFrom = userFrom;
            }
        });

    }
    /**
     * Two-step lookup: the conversation from the "id" extra, then its interlocutor via
     * getUserFromDB; each failure falls back to the same preference-driven handling in onError.
     */
    private void handleMessage(Bundle data, final String title, final String message) {
        final int conversationId = Integer.valueOf(data.getString("id"));

        GetConversationTask getConversationTask = new GetConversationTask();
        getConversationTask.forId(conversationId);

        getConversationTask.execute(new Subscriber<Conversation>() {
            Conversation conversation = null;

            @Override
            public void onCompleted() {
                Log.d("GCM", "getConversation OnComplete");
                // Relies on onNext having stored the conversation before completion. None means the
                // lookup failed.
                if (conversation == null) {
                    // Routes a completed-but-empty lookup into the same fallback as a real error;
                    // onError ignores its argument, so passing null is fine here.
                    onError(null);
                    return;
                }
                // The conversation's interlocutor is taken as the message sender whose name and
                // avatar the notification shows.
                int interlocutorId = conversation.getInterlocutor().getId();
                getUserFromDB(title, message, interlocutorId, conversationId);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("GCM", "getConversation OnError");
                // The "message" preference defaults to true; when on, a failed lookup still shows
                // a generic notification, when off only the local broadcast fires so open screens
                // can refresh.
                if(ApplicationState.getSharedPreferences().getBoolean("message", true)) {
                    sendNotification(title, message, getDefaultLargeIcon());
                } else {
                    sendLocalBroadcastMessage(conversationId);
                }
            }

            @Override
            public void onNext(Conversation conversation) {
                this.conversation = conversation;
                Log.d("GCM", "getConversation OnNext");
            }
        });
    }

    /**
     * Fetches the user named by "id"; onNext parks the result in mUser and onCompleted hands it
     * on, while an error shows nothing.
     */
    private void handleFriend(Bundle data, final String message) {
        GetUserTask getUserTask = new GetUserTask();
        getUserTask.forId(Integer.valueOf(data.getString("id")));
        getUserTask.execute(new Subscriber<User>() {

            @Override
            public void onCompleted() {
                // mUser is cleared right after use so a later lookup that emits nothing passes
                // null, which sendFriendNotification skips.
                sendFriendNotification(mUser, message);
                mUser = null;
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(User user) {
                mUser = user;
            }
        });
    }

    /**
     * Looks up the interlocutor with GetUserFromDbTask and only then builds the chat notification;
     * a null user or error falls back the same way as handleMessage.
     */
    private void getUserFromDB(final String title, final String message, int userId, final int conversationId) {
        GetUserFromDbTask getUserTask = new GetUserFromDbTask().forId(userId);
        getUserTask.execute(new Subscriber<User>() {
            User user = null;

            @Override
            public void onCompleted() {
                Log.d("GCM", "getUser onComplete");
                if (user == null) {
                    onError(null);
                    return;
                }
                sendMessageNotification(user, message, conversationId);
            }

            @Override
            public void onError(Throwable e) {
                Log.d("GCM", "getUser onError");

                if(ApplicationState.getSharedPreferences().getBoolean("message", true)) {
                    sendNotification(title, message, getDefaultLargeIcon());
                } else {
                    sendLocalBroadcastMessage(conversationId);
                }
            }

            @Override
            public void onNext(User user) {
                this.user = user;
                Log.d("GCM", "onNext");
            }
        });
    }

    /**
     * Decodes the launcher icon on each call; used as the large icon when there is no avatar or
     * its download fails.
     */
    private Bitmap getDefaultLargeIcon() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_icon);
    }

    /**
     * Does nothing for a null user; otherwise posts the event and shows a notification that opens
     * the user's profile.
     */
    private void sendFriendNotification(final User user, final String message) {
        if(user != null) {
            Log.d(TAG,"message : "+ message);
            EventFriendRequestNotification eventFriendRequest = new EventFriendRequestNotification();
            eventFriendRequest.setUser(user);
            eventFriendRequest.setMessage(message);
            // The event is posted before the notification so subscribers react even while the
            // avatar is still loading.
            EventBus.getDefault().post(eventFriendRequest);

            Intent intent = new Intent(this, ProfileActivity.class);
            Bundle b = new Bundle();
            b.putInt("userId", user.getId());
            intent.putExtras(b);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A distinct request code per user keeps each profile's PendingIntent separate; with a
            // shared code two users' intents would match and one would take over the other's
            // extras.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    user.getId() /* Request code: one per item, as extras don't tell pending intents apart */, intent, PendingIntent.FLAG_ONE_SHOT);

            final String title = UserHelper.getFullName(user);
            final Bitmap largeIcon = getDefaultLargeIcon();
            // Users without an avatar are notified at once; otherwise the avatar is loaded and
            // both the success and failure callbacks notify, so exactly one notification appears
            // either way.
            if (user.getAvatar() == null) {
                NotificationCompat.Builder notificationBuilder = buildNotification(title, largeIcon, message, pendingIntent);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                setNotificationSound(notificationBuilder);
                notificationManager.notify(user.getId() /* ID of notification */, notificationBuilder.build());
            } else {
                // Glide loads asynchronously and calls back later; the notification ID stays the
                // user id in every branch, so repeated requests from one user replace each other.
                Glide.with(this)
                        .load(user.getAvatar().getMedium())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                NotificationCompat.Builder notificationBuilder = buildNotification(title, resource, message, pendingIntent);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                setNotificationSound(notificationBuilder);
                                notificationManager.notify(user.getId() /* ID of notification */, notificationBuilder.build());
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                NotificationCompat.Builder notificationBuilder = buildNotification(title, largeIcon, message, pendingIntent);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                setNotificationSound(notificationBuilder);
                                notificationManager.notify(user.getId() /* ID of notification */, notificationBuilder.build());
                            }
                        });
            }
        }
    }

    /**
     * Posts the message event, then notifies with a ChatActivity intent; the avatar and full name
     * travel as extras so the chat screen can show them.
     */
    private void sendMessageNotification(final User user, final String message, final int conversationId) {
        EventMessageNotification eventMessage = new EventMessageNotification();
        eventMessage.setConversationId(conversationId);
        eventMessage.setMessage(message);
        eventMessage.setUser(user);
        EventBus.getDefault().post(eventMessage);

        Intent intent = new Intent(this, ChatActivity.class);
        Bundle b = new Bundle();
        b.putInt("conversationId", conversationId);
        // The avatar URL extra is only set when an avatar exists, so ChatActivity may find it
        // absent.
        if(user.getAvatar() != null) {
            b.putString("interlocutorAvatar", user.getAvatar().getMedium());
        }
        b.putString("fullName", UserHelper.getFullName(user));
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                conversationId /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        final Bitmap largeIcon = getDefaultLargeIcon();

        final String title = UserHelper.getFullName(user);
        if (user.getAvatar() == null) {
            NotificationCompat.Builder notificationBuilder = buildNotification(title, largeIcon, message, pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            setChatNotificationSound(notificationBuilder);
            // Using the conversation id as the notification ID makes a new message in one
            // conversation replace that conversation's earlier notification, while other
            // conversations keep their own.
            notificationManager.notify(conversationId, notificationBuilder.build());
            // Every path broadcasts after notifying, so listeners learn of the new message whether
            // or not the avatar loaded.
            sendLocalBroadcastMessage(conversationId);
        } else {
            Glide.with(this)
                    .load(user.getAvatar().getMedium())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            NotificationCompat.Builder notificationBuilder = buildNotification(title, resource, message, pendingIntent);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            setChatNotificationSound(notificationBuilder);
                            notificationManager.notify(conversationId, notificationBuilder.build());
                            sendLocalBroadcastMessage(conversationId);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            NotificationCompat.Builder notificationBuilder = buildNotification(title, largeIcon, message, pendingIntent);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            setChatNotificationSound(notificationBuilder);
                            notificationManager.notify(conversationId, notificationBuilder.build());
                            sendLocalBroadcastMessage(conversationId);
                        }
                    });
        }
    }

    /**
     * Sends an in-process broadcast whose action string is "conversationId", carrying the id under
     * the same key; receivers must register for that exact action.
     */
    private void sendLocalBroadcastMessage(final int conversationId) {
        Intent intent = new Intent("conversationId");
        Bundle b = new Bundle();
        b.putInt("conversationId", conversationId);
        intent.putExtras(b);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The notification title is the passed-in app name, while the event's title is the sender's
     * full name; userFrom may be null when the user lookup failed.
     */
    private void sendPostNotification(final String title, final String message, final int postId, final User userFrom) {
        EventPostNotification eventPost = new EventPostNotification();
        eventPost.setMessage(message);
        eventPost.setTitle(UserHelper.getFullName(userFrom));
        eventPost.setPostId(postId);
        eventPost.setUser(userFrom);
        EventBus.getDefault().post(eventPost);

        Intent intent = new Intent(this, CommentsActivity.class);
        Bundle b = new Bundle();
        b.putInt("postId", postId);
        intent.putExtras(b);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code postId keeps each post's comment intent distinct, mirroring the per-user
        // and per-conversation codes elsewhere.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                postId /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_MAX)
                .setLargeIcon(getDefaultLargeIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        setNotificationSound(notificationBuilder);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ID 0 is shared with the generic and terms notifications, so any of these
        // three replaces whichever is currently shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Fallback notification that opens the main menu; request code 0 and ID 0 mean only one such
     * notification and intent exist at a time.
     */
    private void sendNotification(final String title, final String message, final Bitmap largeIcon) {

        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_MAX)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        setNotificationSound(notificationBuilder);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Opens the terms page in a viewer; FLAG_UPDATE_CURRENT, not FLAG_ONE_SHOT, lets the same
     * PendingIntent be refreshed and reused.
     */
    private void sendTosNotification(final String title, final String message, final Bitmap largeIcon) {
        Log.d(TAG, "TOS notification");
        final Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        final Uri data = Uri.parse("https://www.app.example/terms");
        resultIntent.setData(data);
        final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0 /* Request code */, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = buildNotification(title, largeIcon, message, pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        setNotificationSound(notificationBuilder);
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Common builder for friend, chat and terms notifications: max priority, expandable big text,
     * and auto-cancel so a tap dismisses it; callers add the sound before notifying.
     */
    private NotificationCompat.Builder buildNotification(final String title, final Bitmap largeIcon, final String message, final PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        return notificationBuilder;
    }
}
