/*
 * Finds the conversation with a given user, or creates it. It first looks in the local database.
 * If none is stored there, it asks the chat network manager to create one and then saves the
 * result. forId must be called before the task runs, because doTask reads the user id that forId
 * stores; if it is never called, the id stays 0. Network errors and database errors both reach the
 * subscriber through onError.
 */
package com.bramelix.bramelix.task.conversation;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ChatNetworkManager;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.database.manager.ConversationDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

/**
 * Task to get user's conversation info by user id.
 */
public class CreateConversationTask extends Task<Conversation> {

    private final ChatNetworkManager mChatNetworkManager;
    private final ConversationDBManager mConversationDBManager;

    private int mUserId;

    public CreateConversationTask() {
        Context context = ApplicationState.getContext();
        mChatNetworkManager = new ChatNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mConversationDBManager = new ConversationDBManager(context);
    }

    @Override
    protected void doTask(Subscriber<? super Conversation> subscriber) {
        try {
            // A stored conversation short-circuits the network call, so no create request is sent
            // while this user's conversation is kept locally.
            Conversation conversation = mConversationDBManager.getConversationByUserId(mUserId);
            if (conversation != null) {
                subscriber.onNext(conversation);
                subscriber.onCompleted();
            } else {
                conversation = mChatNetworkManager.createConversation(mUserId);
                // The new conversation is emitted before it is saved. If createOrUpdate throws a
                // SQLException, the subscriber gets onError after it has already received the
                // value through onNext.
                subscriber.onNext(conversation);
                mConversationDBManager.createOrUpdate(conversation);
                subscriber.onCompleted();
            }
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Stores the target user id and returns this, so the setter can be chained before the task is
     * run.
     */
    public CreateConversationTask forId(int userId) {
        mUserId = userId;
        return this;
    }
}
