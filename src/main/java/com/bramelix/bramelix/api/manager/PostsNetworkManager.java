/*
 * Wraps the posts endpoints of the service held by mApiManager, turning typed arguments such as
 * PostParamsHolder filters, page numbers and ids into the string and int parameters the service
 * methods take. Authorized calls read the current session token from ApplicationState and pass it
 * through createAuthorizationHeader; getPublicPosts is the one call here sent without it. Every
 * method runs its request inside a try block and throws whatever mErrorHandler.handleError returns
 * for the caught exception, so callers deal only with NetworkError. Results come back directly
 * from the service call rather than through a callback.
 */
package com.bramelix.bramelix.api.manager;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.ApiManager;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.Vote;
import com.bramelix.bramelix.api.model.VoteKind;
import com.bramelix.bramelix.api.model.webpreview.WebPreview;
import com.bramelix.bramelix.utils.post.PostParamsHolder;

import java.io.File;
import java.util.ArrayList;

import retrofit.mime.TypedFile;

/**
 * PostsNetworkManager
 */
public class PostsNetworkManager extends NetworkManager {

    public PostsNetworkManager(ApiManager apiManager, ErrorHandler errorHandler) {
        super(apiManager, errorHandler);
    }

    /**
     * Load posts from server
     *
     */
    public ModelList<Post> getPosts(final PostParamsHolder paramsHolder, int page) throws NetworkError {
        try {
            // Session lookup, header creation and the conversion of each filter all happen inside
            // the try, so a missing session or a null kind, visibility, sorter or location in
            // paramsHolder also surfaces as a NetworkError. Numbers go through String.valueOf, so
            // page 2 is sent as "2"; the last argument is always null.
            return mApiManager.getPostsApiService().getPosts(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    paramsHolder.getKind().toString(), paramsHolder.getVisibility().toString(), paramsHolder.getSorter().toString(),
                    String.valueOf(paramsHolder.getLocation().getLatitude()), String.valueOf(paramsHolder.getLocation().getLongitude()), String.valueOf(paramsHolder.getRadius()),
                    String.valueOf(page), null);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public ModelList<Post> getPublicPosts(final PostParamsHolder paramsHolder, int page) throws NetworkError {
        try {
            // Unlike getPosts, no authorization header is built and only location, radius, sorter
            // and page are sent; kind and visibility in paramsHolder are ignored, and the sorter
            // comes after the radius in the argument order.
            return mApiManager.getPostsApiService().getPublicPosts(String.valueOf(paramsHolder.getLocation().getLatitude()), String.valueOf(paramsHolder.getLocation().getLongitude()),
                    String.valueOf(paramsHolder.getRadius()), paramsHolder.getSorter().toString(), String.valueOf(page));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    /**
     * Picks one of three service calls by the shape of imageSrc, so the same method serves posts
     * with a local image, a remote image or no image; range is sent as its String.valueOf text.
     */
    public Post createPost(String postContent, String latitude, String longitude, String kind, String visibility, String gender, String commentsKind,
                           double range, String imageSrc, boolean isImageTakenFromCamera, String youtubeVideoId) throws NetworkError {
        try {
            Post createdPost;
            // TextUtils.isEmpty is true for both null and an empty string, so either one sends the
            // post with no image through the last branch.
            if (!TextUtils.isEmpty(imageSrc)) {
                // A non-empty imageSrc that Patterns.WEB_URL does not fully match is taken as a
                // local file path and uploaded as an image/jpeg multipart part, with
                // isImageTakenFromCamera passed through.
                if (!Patterns.WEB_URL.matcher(imageSrc).matches()) {
                    Log.d("CreatePost", "second");
                    TypedFile avatar = new TypedFile("image/jpeg", new File(imageSrc));
                    createdPost = mApiManager.getPostsApiService().createPostMultipart(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            postContent, latitude, longitude, kind, visibility, gender, commentsKind, String.valueOf(range), avatar, isImageTakenFromCamera);
                } else {
                    Log.d("CreatePost", "first");
                    // A matching URL is sent as a plain string together with youtubeVideoId, and
                    // the camera flag is fixed to false.
                    createdPost = mApiManager.getPostsApiService().createPostWithAvatarUrl(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                            postContent, latitude, longitude, kind, visibility, gender, commentsKind, String.valueOf(range), imageSrc, false, youtubeVideoId);
                }
            } else {
                Log.d("CreatePost", "third");
                // With no image, the URL and video id arguments are both null and the camera flag
                // is false, whatever youtubeVideoId holds.
                createdPost = mApiManager.getPostsApiService().createPostWithAvatarUrl(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                        postContent, latitude, longitude, kind, visibility, gender, commentsKind, String.valueOf(range), null, false, null);
            }

            return createdPost;
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Vote votePost(int postId, VoteKind voteKind) throws NetworkError {
        try {
            // The post id and vote kind are sent as strings, so postId 42 becomes "42" and
            // voteKind its toString text.
            return mApiManager.getPostsApiService().votePost(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), String.valueOf(postId), voteKind.toString());
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Vote deleteVoteFromPost(final int postId) throws NetworkError {
        try {
            // Only the post id, as a string, and the session header are sent to identify the vote
            // to remove.
            return mApiManager.getPostsApiService().deleteVoteFromPost(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), String.valueOf(postId));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public ArrayList<Integer> getDeletedPosts(PostParamsHolder paramsHolder, long lastPostCreatedTime) throws NetworkError {
        try {
            // Sends the same filter set as getPosts, but with lastPostCreatedTime as a decimal
            // string in place of a page number, and returns a list of integers.
            return mApiManager.getPostsApiService().getDeletedPosts(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()),
                    paramsHolder.getKind().toString(), paramsHolder.getVisibility().toString(), paramsHolder.getSorter().toString(),
                    String.valueOf(paramsHolder.getLocation().getLatitude()), String.valueOf(paramsHolder.getLocation().getLongitude()), String.valueOf(paramsHolder.getRadius()),
                    String.valueOf(lastPostCreatedTime));
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Void deletePost(int id) throws NetworkError {
        try {
            // Here the id is passed as an int rather than a string; the Void result carries no
            // data, so success is simply a return without NetworkError.
            return mApiManager.getPostsApiService().deletePost(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), id);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public Post getPostById(int id) throws NetworkError {
        try {
            return mApiManager.getPostsApiService().getPostById(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), id);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }

    public WebPreview createWebPreview(String url) throws NetworkError {
        try {
            // The url string is forwarded unchanged to the service's getWebPreview call along with
            // the session header.
            return mApiManager.getPostsApiService().getWebPreview(createAuthorizationHeader(ApplicationState.getCurrentSession().getSessionToken()), url);
        } catch (Exception e) {
            throw mErrorHandler.handleError(e);
        }
    }
}
