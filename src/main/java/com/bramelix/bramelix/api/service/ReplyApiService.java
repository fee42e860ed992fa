package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Reply;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Interface for api service api_administration.
 */
public interface ReplyApiService {

    /**
     * API call - create comment reply.
     *
     * @param token  api_administration token
     * @param content reply content
     * @return created comment reply
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST("/comments/{comment_id}/reply")
    Reply createReply(@Header("Authorization") String token, @Path("comment_id") int commentId, @Field("reply[content]") String content);

    /**
     * Returns one page of replies to a single comment. page is sent as the "page" query parameter.
     */
    @GET("/comments/{comment_id}/replies")
    ModelList<Reply> getReplies(@Header("Authorization") String token, @Path("comment_id") int commentId, @Query("page") int page);

}
