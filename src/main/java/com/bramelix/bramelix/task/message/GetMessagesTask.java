/*
 * Loads one page of a conversation's messages, preferring the server and falling back to the local
 * database when the network call fails. Server results are saved to the database before they are
 * emitted. Both paths go through filterMessages, which drops any message whose id is already known
 * and sorts the rest with MessageComparator.ID. The known ids start from the list given to
 * withParams and grow with each emitted message, so running the task again emits only messages it
 * has not emitted before.
 */
package com.bramelix.bramelix.task.message;

import android.content.Context;
import android.util.Log;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ChatNetworkManager;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.database.manager.ConversationDBManager;
import com.bramelix.bramelix.database.manager.MessageDBManager;
import com.bramelix.bramelix.task.Task;
import com.bramelix.bramelix.ui.adapter.comparator.MessageComparator;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

public class GetMessagesTask extends Task<List<Message>> {

    private final ChatNetworkManager mChatNetworkManager;

    private final MessageDBManager mMessageDBManager;

    private final ConversationDBManager mConversationDBManager;

    private int mConversationId;

    private int mPage;

    /**
     * Ids pile up across withParams calls and runs, and nothing here removes them.
     */
    private Set<Integer> mExistingMessagesIds;

    public GetMessagesTask() {
        Context context = ApplicationState.getContext();
        mChatNetworkManager = new ChatNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mMessageDBManager = new MessageDBManager(context);
        mConversationDBManager = new ConversationDBManager(context);
        mExistingMessagesIds = new HashSet<>();

    }

    /**
     * Adds to the known ids rather than replacing them. existingMessages must not be null, because
     * it is iterated directly.
     */
    public GetMessagesTask withParams(int conversationId, int page, List<Message> existingMessages) {
        mConversationId = conversationId;
        mPage = page;

        for (Message m : existingMessages) {
            mExistingMessagesIds.add(m.getId());
        }
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super List<Message>> subscriber) {

        try {
            // Runs before the fetch on every run, even when the fetch then fails.
            mMessageDBManager.removeOldMessages();
            ModelList<Message> messages = mChatNetworkManager.getMessages(mConversationId, mPage);
            // Saved before the unsubscribed check, so a page fetched for a subscriber that has
            // left is still stored.
            mMessageDBManager.createOrUpdate(messages.getData(), mConversationDBManager);
            if (!subscriber.isUnsubscribed()) {
                filterMessages(messages.getData(), subscriber);
                Log.e("getMessagesTask", "onComplete");
                subscriber.onCompleted();
            }
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            try {
                // A network failure is not reported as an error. The subscriber gets the stored
                // page, which may be empty after filtering, and then completion.
                getMessagesFromDb(subscriber);
                subscriber.onCompleted();
            } catch (SQLException e) {
                e.printStackTrace();
                subscriber.onError(e);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    private void getMessagesFromDb(Subscriber<? super List<Message>> subscriber) throws SQLException {
        List<Message> messagesFromDb = mMessageDBManager.getMessagesForConversation(mConversationId, mPage,
                                                                                    mConversationDBManager);
        filterMessages(messagesFromDb, subscriber);
    }

    private void filterMessages(List<Message> messages, Subscriber<? super List<Message>> subscriber) {
        List<Message> result = new LinkedList<>();

        for (Message message : messages) {
            // Each kept id is added at once, so with known ids {1, 2} and incoming ids 2, 3, 3,
            // only one message with id 3 is emitted.
            if (!mExistingMessagesIds.contains(message.getId())) {
                result.add(message);
                mExistingMessagesIds.add(message.getId());
            }
        }
        // Sorting happens after filtering, so the order of the server or database list does not
        // matter.
        Collections.sort(result, MessageComparator.ID);
        subscriber.onNext(result);
    }
}
