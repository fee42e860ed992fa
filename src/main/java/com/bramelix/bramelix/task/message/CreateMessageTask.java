/*
 * Sends a new chat message to the server, with or without an attached image, then stores the
 * returned message and updates its conversation in the local database. Callers set the
 * conversation and text with withParams, and optionally an image with withImage, before the task
 * runs. The server's message is emitted before the database writes. A database failure therefore
 * reaches onError after the subscriber has already received the message.
 */
package com.bramelix.bramelix.task.message;

import android.content.Context;
import android.text.TextUtils;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ChatNetworkManager;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.database.manager.ConversationDBManager;
import com.bramelix.bramelix.database.manager.MessageDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class CreateMessageTask extends Task<Message> {

    private final MessageDBManager mMessageDBManager;

    private final ConversationDBManager mConversationDBManager;

    private final ChatNetworkManager mChatNetworkManager;

    private int mConversationId;

    private String mContent;

    /**
     * Null means a text-only message. doTask clears it only after a fully successful run, so after
     * a failure a rerun sends the image again.
     */
    private String mImage = null;

    /**
     * Only passed to the image upload and ignored for text-only messages.
     */
    private boolean mIsTakenFromCamera;

    public CreateMessageTask() {
        Context context = ApplicationState.getContext();
        mChatNetworkManager = new ChatNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mConversationDBManager = new ConversationDBManager(context);
        mMessageDBManager = new MessageDBManager(context);
    }

    public CreateMessageTask withParams(int conversationId, String content) {
        mConversationId = conversationId;
        mContent = content;
        return this;
    }

    public CreateMessageTask withImage(String imagePath, boolean isTakenFromCamera) {
        mImage = imagePath;
        mIsTakenFromCamera = isTakenFromCamera;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Message> subscriber) {
        try {
            Message message = null;
            // Both a null path and an empty path fall through to the text-only request.
            if (mImage != null && !TextUtils.isEmpty(mImage)) {
                message = mChatNetworkManager.createMessageWithImage(mConversationId, mContent, mImage, mIsTakenFromCamera);
            } else {
                message = mChatNetworkManager.createMessage(mConversationId, mContent);
            }
            subscriber.onNext(message);
            // The message row is written first, and the conversation update runs only if that
            // write succeeds.
            mMessageDBManager.createOrUpdate(message, mConversationDBManager);
            mConversationDBManager.updateConversation(message);
            mImage = null;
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
