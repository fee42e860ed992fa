/*
 * Declares the chat endpoints as a Retrofit interface, and Retrofit builds the implementation.
 * Each method returns its result directly, so a call blocks its thread and reports failure by
 * throwing. Every method takes the Authorization header value. Conversations are listed by page
 * and then addressed by id to read, add or delete messages. A message with an image goes as a
 * multipart form rather than a urlencoded one.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.Conversation;
import com.bramelix.bramelix.api.model.Message;
import com.bramelix.bramelix.api.model.ModelList;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Chat API methods
 */
public interface ChatApiService {

    /**
     * The page number is sent as a query parameter, so page 2 requests /conversations?page=2.
     */
    @GET("/conversations")
    ModelList<Conversation> getConversations(@Header("Authorization") String authToken, @Query("page") int page);

    /**
     * The conversation id fills the path, and page picks which slice of its messages comes back.
     */
    @GET("/conversations/{conversation_id}/messages")
    ModelList<Message> getMessages(@Header("Authorization") String authToken,
                                   @Path("conversation_id") int conversationId,
                                   @Query("page") int page);

    @GET("/conversations/{conversation_id}")
    Conversation getConversation(@Header("Authorization") String authToken,
                                 @Path("conversation_id") int conversationId);

    /**
     * The bracketed field name makes the body read conversation[recipient_id]=7 for recipient 7.
     * The response is parsed into the Conversation that was created.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/conversations")
    Conversation createConversation(@Header("Authorization") String authToken,
                                    @Field("conversation[recipient_id]") int recipientId);

    /**
     * Posts text only to the same path that createMessageWithImage uses, as a urlencoded form.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/conversations/{conversation_id}/messages")
    Message createMessage(@Header("Authorization") String authToken,
                          @Path("conversation_id") int conversationId,
                          @Field("message[content]") String content);

    /**
     * Multipart lets the text, the image file and the camera flag each travel as a separate part.
     * This is needed because a file cannot go in a urlencoded body.
     */
    @Multipart
    @POST("/conversations/{conversation_id}/messages")
    Message createMessageWithImage(@Header("Authorization") String authToken,
                                   @Path("conversation_id") int conversationId,
                                   @Part("message[content]") String content,
                                   @Part("message[image]") TypedFile image,
                                   @Part("message[is_taken_from_camera]") boolean isTakenFromCamera);

    /**
     * The Void return type gives a blocking call with no result; success shows only as the absence
     * of an exception.
     */
    @DELETE("/conversations/{conversation_id}")
    Void deleteConversation(@Header("Authorization") String authToken,
                            @Path("conversation_id") int conversationId);

}
