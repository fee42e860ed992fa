package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.Claim;

import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * A claim is addressed only by post id and the caller's token. Creating and deleting use the same
 * path.
 */
public interface ClaimsApiService {

    /**
     * @param authToken key for authorization
     * @param postId The post for which the claim needs to be created
     * @param kind kind of claim can be one of the following: obscene_explicit, about_me, hate_speech, bullying, illegal_activity
     * @return Claim
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/posts/{post_id}/claim")
    Claim createClaim(@Header("Authorization") String authToken,
                      @Path("post_id") int postId,
                      @Field("kind") String kind);

    /**
     * Removes the claim on the path createClaim posts to. No body is returned.
     */
    @DELETE("/posts/{post_id}/claim")
    Void deleteClaim(@Header("Authorization") String authToken,
                     @Path("post_id") int postId);

}
