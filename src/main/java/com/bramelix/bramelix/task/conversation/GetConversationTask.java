/*
 * Fetches one conversation from the server by id, writes it to the local database, then emits it.
 * forId supplies the id before the task runs. This task always goes to the network and never reads
 * the local copy first. Failures from either step reach the subscriber through onError.
 */
package com.bramelix.bramelix.task.conversation;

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
 * Task to get a single conversation by id.
 */
public class GetConversationTask extends Task<Conversation> {

    private ChatNetworkManager mChatNetworkManager;

    private ConversationDBManager mConversationDBManager;

    private int mConversationId;

    public GetConversationTask() {
        mChatNetworkManager = new ChatNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(
                ApplicationState.getContext()));
        mConversationDBManager = new ConversationDBManager(ApplicationState.getContext());
    }

    @Override
    protected void doTask(Subscriber<? super Conversation> subscriber) {
        try {
            Conversation conversation = mChatNetworkManager.getConversation(mConversationId);
            // Saving comes before onNext. If it throws a SQLException, the subscriber gets only
            // onError and never sees the fetched conversation.
            mConversationDBManager.createOrUpdate(conversation);
            subscriber.onNext(conversation);
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Stores the conversation id and returns this for chaining.
     */
    public GetConversationTask forId(int id) {
        mConversationId = id;
        return this;
    }

}
