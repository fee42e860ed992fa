/*
 * Declares the post comment endpoints for Retrofit: reading private or public comments by page,
 * reading one thread, and posting either kind. Only a private comment takes a thread start id,
 * which lets a reply join an existing thread. getThreadComments takes its ids and page as Strings,
 * unlike the int ids in the other methods, so callers must format those numbers themselves.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.ModelList;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CommentsApiService {

    /**
     * @param authToken the token for identifying the user
     * @param postId id of the Post for which the comments needed to be fetched
     * @param pageNumber the page to fetch if lazy loading is used
     * @return ModelList of comments
     */
    @GET("/posts/{post_id}/private_comments")
    ModelList<Comment> getPrivateComments(@Header("Authorization") String authToken,
                                          @Path("post_id") int postId,
                                          @Query("page") int pageNumber);

    /**
     * Same form as getPrivateComments, but for the public list of the same post.
     */
    @GET("/posts/{post_id}/public_comments")
    ModelList<Comment> getPublicComments(@Header("Authorization") String authToken,
                                         @Path("post_id") int postId,
                                         @Query("page") int pageNumber);

    /**
     * Two path values fill the URL, so post 12 with thread start 40 requests
     * /posts/12/comments_threads/40.
     */
    @GET("/posts/{post_id}/comments_threads/{id}")
    ModelList<Comment> getThreadComments(@Header("Authorization") String authToken,
                                         @Path("post_id") String postId,
                                         @Path("id") String commentId,
                                         @Query("page") String page);

    /**
     * threadId fills comment[thread_start_id]. Retrofit 1 leaves a null field out of the body, so
     * passing null sends only the content.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/posts/{post_id}/private_comments")
    Comment createPrivateComment(@Header("Authorization") String authToken,
                                 @Path("post_id") int postId,
                                 @Field("comment[content]") String content,
                                 @Field("comment[thread_start_id]") String threadId);

    /**
     * Public comments carry no thread field, so each one is posted with content alone.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/posts/{post_id}/public_comments")
    Comment createPublicComment(@Header("Authorization") String authToken,
                                @Path("post_id") int postId,
                                @Field("comment[content]") String content);

}
