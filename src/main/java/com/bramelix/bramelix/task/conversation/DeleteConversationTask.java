/*
 * Deletes a conversation on the server, then removes its messages and the conversation row from
 * the local database. The stored conversation is read and emitted between those steps. withParam
 * must set the conversation id before the task runs. The network delete comes first: if it throws
 * NetworkError, no local data is touched and nothing is emitted. A SQLException in a later step
 * reaches onError after the server delete has already gone through.
 */
package com.bramelix.bramelix.task.conversation;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ChatNetworkManager;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.database.manager.ConversationDBManager;
import com.bramelix.bramelix.database.manager.MessageDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

/**
 * Task to delete a conversation and its messages.
 */
public class DeleteConversationTask extends Task<Conversation> {

    private ChatNetworkManager mChatNetworkManager;
    private ConversationDBManager mConversationDBManager;
    private MessageDBManager mMessageDBManager;

    private int mConversationId;

    public DeleteConversationTask() {
        Context context = ApplicationState.getContext();
        mConversationDBManager = new ConversationDBManager(context);
        mChatNetworkManager = new ChatNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mMessageDBManager = new MessageDBManager(context);
    }

    public DeleteConversationTask withParam(int conversationId) {
        mConversationId = conversationId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Conversation> subscriber) {
        try {
            // Server deletion must succeed before any local change; a NetworkError here skips
            // every following step and goes straight to onError.
            mChatNetworkManager.deleteConversation(mConversationId);

            // The row is read before the removal steps, so the subscriber receives the
            // conversation as it was stored. The value emitted when no row exists is whatever
            // getConversationById returns.
            Conversation conversation = mConversationDBManager.getConversationById(mConversationId);
            subscriber.onNext(conversation);
            // Messages are removed before their conversation row. The conversation manager is
            // handed to this call for its own use.
            mMessageDBManager.removeMessagesByConversationId(mConversationId, mConversationDBManager);
            mConversationDBManager.removeConversationById(mConversationId);

            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

}
