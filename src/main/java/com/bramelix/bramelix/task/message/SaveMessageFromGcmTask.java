/*
 * Stores a message received from a push notification and keeps its conversation up to date. The
 * conversation is read from the local database, or fetched from the server when it is not stored
 * yet. Either way it gets this message as its last message and is written back before the message
 * itself. On success the subscriber receives a single null value and completion, and a database or
 * network failure goes to onError. withParams must be called first, since doTask reads mMessage
 * without a check.
 */
package com.bramelix.bramelix.task.message;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ChatNetworkManager;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.database.manager.ConversationDBManager;
import com.bramelix.bramelix.database.manager.MessageDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class SaveMessageFromGcmTask extends Task<Void> {

    private Message mMessage;

    private ConversationDBManager mConversationDBManager;

    private MessageDBManager mMessageDBManager;

    private ChatNetworkManager mChatNetworkManager;

    public SaveMessageFromGcmTask() {
        Context context = ApplicationState.getContext();
        mConversationDBManager = new ConversationDBManager(context);
        mMessageDBManager = new MessageDBManager(context);
        mChatNetworkManager = new ChatNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
    }

    public SaveMessageFromGcmTask withParams(Message m) {
        mMessage = m;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            Conversation conversation = mConversationDBManager.getConversationById(mMessage.getConversationId());
            // Only a stored conversation has its updatedAt moved to the message's creation time,
            // while a fetched one keeps the value the server sent.
            if (conversation == null) {
                conversation = mChatNetworkManager.getConversation(mMessage.getConversationId());
            } else {
                conversation.setUpdatedAt(mMessage.getCreatedAt());
            }
            conversation.setLastMessage(mMessage);
            // The conversation is saved first, so if the message save then fails, the conversation
            // already names this message as its last one.
            mConversationDBManager.createOrUpdate(conversation);
            mMessageDBManager.createOrUpdate(mMessage, mConversationDBManager);
            // For a Void stream, null is the only value that can be emitted, and it serves as the
            // success signal.
            subscriber.onNext(null);
            subscriber.onCompleted();
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        }

    }
}
