/*
 * Declares the post endpoints: filtered post lists, ids of deleted posts, a public feed that needs
 * no login, voting, link previews, fetching and deleting one post, and two ways to create a post.
 * Filter, location, page and timestamp values are all Strings, so callers format numbers
 * themselves. Retrofit 1 drops any null query or field value from the request, so one method can
 * serve several filter combinations. getDeletedPosts takes the same filters as getPosts except
 * page, so both calls can share one set of filter values.
 */
package com.bramelix.bramelix.api.service;

import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.Vote;
import com.bramelix.bramelix.api.model.webpreview.WebPreview;

import java.util.ArrayList;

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

public interface PostsApiService {

    /**
     * Returns bare ids instead of posts, parsed into an ArrayList of Integer. The distance
     * parameter fills the radius query key.
     */
    @GET("/deleted_posts")
    public ArrayList<Integer> getDeletedPosts(@Header("Authorization") String authToken,
                                              @Query("kind") String kind,
                                              @Query("visibility") String visibility,
                                              @Query("sort_by") String sortBy,
                                              @Query("latitude") String latitude,
                                              @Query("longitude") String longitude,
                                              @Query("radius") String distance,
                                              @Query("timestamp") String timestamp);

    /**
     * page and timestamp are also Strings: page "2" sends page=2, and a null timestamp is left out
     * of the URL. As in getDeletedPosts, distance is sent under the key radius.
     */
    @GET("/posts")
    public ModelList<Post> getPosts(@Header("Authorization") String authToken,
                                    @Query("kind") String kind,
                                    @Query("visibility") String visibility,
                                    @Query("sort_by") String sortBy,
                                    @Query("latitude") String latitude,
                                    @Query("longitude") String longitude,
                                    @Query("radius") String distance,
                                    @Query("page") String page,
                                    @Query("timestamp") String timestamp);

    /**
     * Retrieves the last public posts from the api
     * Attention: no user validation is needed - no authToken, and visibility
     *
     * @param distance max distance for the query
     * @param page the page of the lazy loading collection to fetch
     * @return ModelList of posts
     */
    @GET("/public_posts")
    public ModelList<Post> getPublicPosts(@Query("latitude") String latitude,
                                          @Query("longitude") String longitude,
                                          @Query("radius") String distance,
                                          @Query("sort_by") String sortBy,
                                          @Query("page") String page);

    /**
     * vote[kind] takes a vote name; VoteKind.toString yields like or dislike in lowercase. The
     * post id is a String here, while deletePost and getPostById take an int.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/posts/{post_id}/vote")
    public Vote votePost(@Header("Authorization") String authToken,
                         @Path("post_id") String postId,
                         @Field("vote[kind]") String voteKind);

    /**
     * Posts a url as a form field and parses the reply into a WebPreview.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/web_preview")
    public WebPreview getWebPreview(@Header("Authorization") String authToken,
                                    @Field("preview[url]") String url);

    /**
     * Uses the same path as votePost but with DELETE, and still parses a Vote from the response.
     */
    @DELETE("/posts/{post_id}/vote")
    public Vote deleteVoteFromPost(@Header("Authorization") String authToken,
                                   @Path("post_id") String postId);

    /**
     * The int id goes straight into the path; the Void return means success shows only as the
     * absence of an exception.
     */
    @DELETE("/posts/{id}")
    public Void deletePost(@Header("Authorization") String authToken,
                           @Path("id") int id);

    /**
     * Same path as deletePost, but with GET, returning the single Post.
     */
    @GET("/posts/{id}")
    public Post getPostById(@Header("Authorization") String authToken,
                            @Path("id") int id);

    /**
     * The multipart variant is needed to upload an image file as post[avatar]. Each other value
     * travels as its own part encoded by the adapter's converter, including the camera flag.
     */
    @Multipart
    @POST("/posts")
    public Post createPostMultipart(@Header("Authorization") String authToken,
                                    @Part("post[content]") String content,
                                    @Part("post[latitude]") String latitude,
                                    @Part("post[longitude]") String longitude,
                                    @Part("post[kind]") String postKind,
                                    @Part("post[visibility]") String visibility,
                                    @Part("post[gender]") String gender,
                                    @Part("post[comments_kind]") String commentsKind,
                                    @Part("post[range]") String range,
                                    @Part("post[avatar]") TypedFile avatar,
                                    @Part("post[is_taken_from_camera]") boolean isTakenFromCamera);

    /**
     * The urlencoded variant sends post[avatar] as text rather than a file. Of the two create
     * methods, only this one accepts post[youtube_video_id]. A null avatar or video id is left out
     * of the body.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/posts")
    public Post createPostWithAvatarUrl(@Header("Authorization") String authToken,
                                        @Field("post[content]") String content,
                                        @Field("post[latitude]") String latitude,
                                        @Field("post[longitude]") String longitude,
                                        @Field("post[kind]") String postKind,
                                        @Field("post[visibility]") String visibility,
                                        @Field("post[gender]") String gender,
                                        @Field("post[comments_kind]") String commentsKind,
                                        @Field("post[range]") String range,
                                        @Field("post[avatar]") String avatar,
                                        @Field("post[is_taken_from_camera]") boolean isTakenFromCamera,
                                        @Field("post[youtube_video_id]") String youtube_video_id);
}
