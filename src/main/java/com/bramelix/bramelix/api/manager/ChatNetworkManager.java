/*
 * Wraps the chat endpoints: listing, opening, creating and deleting conversations, and listing and
 * sending messages. Each call builds the authorization header from the current session token and
 * calls the chat API service. It blocks until the service returns, then passes the result straight
 * back. Any exception is handed to ErrorHandler and its NetworkError is thrown instead; this
 * includes one raised while reading the session. Page numbers go to the service unchanged.
 */
package com.bramelix.bramelix.api.manager;

import android.text.TextUtils;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.api.model.ModelList;

import java.io.File;

import retrofit.mime.TypedFile;

public class ChatNetworkManager extends NetworkManager {

    public ChatNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    public ModelList<Conversation> getConversations(int page) throws NetworkError {
        try {
            return mApiManager.getChatApiService().getConversations(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), page);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Returns the Conversation the service responds with for the given user id.
     */
    public Conversation createConversation(int userId) throws NetworkError {
        try {
            return mApiManager.getChatApiService().createConversation(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), userId);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Conversation getConversation(int conversationId) throws NetworkError {
        try {
            return mApiManager.getChatApiService().getConversation(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), conversationId);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public ModelList<Message> getMessages(int conversationId, int currentPage) throws NetworkError {
        try {
            return mApiManager.getChatApiService().getMessages(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    conversationId, currentPage);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Text-only send; createMessageWithImage also falls back to this same service call when it has
     * no image.
     */
    public Message createMessage(int conversationId, String messageText)
            throws NetworkError {
        try {
            return mApiManager.getChatApiService().createMessage(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    conversationId, messageText);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Sends a message with an optional image. A null or empty imagePath makes this a plain text
     * message, and in that case imageFromCamera is not sent.
     */
    public Message createMessageWithImage(int conversationId, String messageText, String imagePath, boolean imageFromCamera)
            throws NetworkError {
        try {
            Message message;
            if (!TextUtils.isEmpty(imagePath)) {
                // The file is labelled image/jpeg whatever its actual format, and it is not opened
                // at this point.
                TypedFile typedFile = new TypedFile("image/jpeg", new File(imagePath));
                message = mApiManager.getChatApiService().createMessageWithImage(
                        createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                        conversationId, messageText, typedFile, imageFromCamera);
            } else {
                message = mApiManager.getChatApiService().createMessage(
                        createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                        conversationId, messageText);
            }
            return message;
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * The result type is Void, so success yields null and failure arrives only as a thrown
     * NetworkError.
     */
    public Void deleteConversation(int conversationId) throws NetworkError {
        try {
            return mApiManager.getChatApiService().deleteConversation(
                    createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), conversationId);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
