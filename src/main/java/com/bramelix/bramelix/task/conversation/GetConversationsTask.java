/*
 * Loads the user's conversations one page per run and emits the combined list of every page loaded
 * so far. Each run first clears old messages and conversations from the database. Then, if the
 * requested page is within the last known total, it fetches that page, saves it and merges it into
 * a kept set. withParams sets the page before each run. The set and the last fetched page list
 * both survive between runs. deleteConversationFromSet keeps the set in step with deletions, and
 * reset empties it for a fresh listing.
 */
package com.bramelix.bramelix.task.conversation;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ChatNetworkManager;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.database.manager.ConversationDBManager;
import com.bramelix.bramelix.database.manager.MessageDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

/**
 * Task to get list of user's conversations.
 */
public class GetConversationsTask extends Task<List<Conversation>> {

    private ChatNetworkManager mChatNetworkManager;

    private ConversationDBManager mConversationDBManager;
    private MessageDBManager mMessageDBManager;
    /**
     * Holds every conversation loaded so far. Its order is the order in which each item's page was
     * last merged in.
     */
    private Set<Conversation> mConversationSet;
    /**
     * The last page fetched; its getTotalPages value decides whether the next requested page is
     * fetched at all.
     */
    private ModelList<Conversation> mConversationModelList;

    private int mPage;

    public GetConversationsTask() {
        Context context = ApplicationState.getContext();
        mChatNetworkManager = new ChatNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mConversationDBManager = new ConversationDBManager(context);
        mMessageDBManager = new MessageDBManager(context);
        mConversationSet = new LinkedHashSet<>();
        mConversationModelList = new ModelList<>();
    }

    @Override
    protected void doTask(Subscriber<? super List<Conversation>> subscriber) {
        try {
            // Remove old messages and conversations from DB
            mMessageDBManager.removeOldMessages();
            // This cleanup runs on every call, even when the page check below skips the fetch.
            mConversationDBManager.removeOldConversations();

            // For example, after a response reporting 3 total pages, a request for page 4 skips
            // the fetch and only completes. Before the first fetch, the gate uses the total
            // reported by a new ModelList.
            if (mPage <= mConversationModelList.getTotalPages()) {
                mConversationModelList = mChatNetworkManager.getConversations(mPage);

                mConversationDBManager.createOrUpdate(mConversationModelList.getData());

                // Removing before adding makes the set hold the fresh instances and moves them to
                // the end. A plain addAll would keep an equal element already in the set, along
                // with its old position.
                mConversationSet.removeAll(mConversationModelList.getData());
                mConversationSet.addAll(mConversationModelList.getData());
                // A copy is emitted, so the list the subscriber holds is not changed by later
                // merges or deletions.
                subscriber.onNext(new ArrayList<>(mConversationSet));
            }
            // onCompleted is sent even when the page was out of range and nothing was emitted.
            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            subscriber.onError(networkError);
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    public GetConversationsTask withParams(int page) {
        mPage = page;
        return this;
    }

    /**
     * Drops a deleted conversation from the kept set so later pages no longer contain it.
     */
    public void deleteConversationFromSet(Conversation conversation) {
        mConversationSet.remove(conversation);
    }

    /**
     * Only the set is cleared; mConversationModelList keeps its last total, so the range check
     * still uses that value.
     */
    public void reset() {
        mConversationSet.clear();
    }
}
