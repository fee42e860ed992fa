/*
 * Publishes a new post built from a template Post plus an optional image and video id, stores the
 * post the server returns, and for anonymous posts bumps the current user's anonymous post
 * counter. The builder methods only fill fields; doTask sends everything in one createPost call
 * and emits the server's post, not the template.
 */
package com.bramelix.bramelix.task.post;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.PostKind;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;
import com.bramelix.bramelix.utils.profile.ProfileUtils;

import java.sql.SQLException;

import rx.Subscriber;

public class CreatePostTask extends Task<Post> {

    private String mImage;
    private Post mPost;
    private boolean mIsImageTakenFromCamera;
    private String mYoutubeVideoId;

    private final PostsNetworkManager mPostsNetworkManager = new PostsNetworkManager(
            ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));

    private final PostDBManager mPostDBManager = new PostDBManager(ApplicationState.getContext());

    private final UserDBManager mUserDBManager = new UserDBManager(ApplicationState.getContext());

    public CreatePostTask post(Post post) {
        this.mPost = post;
        return this;
    }

    public CreatePostTask withImage(String image, boolean isTakenFromCamera) {
        this.mImage = image;
        this.mIsImageTakenFromCamera = isTakenFromCamera;
        return this;
    }

    public CreatePostTask withYoutubeVideoId(String videoId) {
        this.mYoutubeVideoId = videoId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Post> observer) {
        try {
            // Double.MAX_VALUE in latitude or longitude marks a missing coordinate and is sent as
            // an empty string; any other value goes as its decimal text, so 52.25 becomes "52.25".
            Post post = mPostsNetworkManager.createPost(
                    mPost.getContent(),
                    mPost.getLatitude() == Double.MAX_VALUE ? "" : String.valueOf(mPost.getLatitude()),
                    mPost.getLongitude() == Double.MAX_VALUE ? "" : String.valueOf(mPost.getLongitude()),
                    mPost.getKind(), mPost.getVisibility(), mPost.getGender(), mPost.getCommentsKind(),
                    mPost.getRange(), mImage, mIsImageTakenFromCamera, mYoutubeVideoId);
            // The post returned by the server, not mPost, is what gets saved and later emitted.
            mPostDBManager.createOrUpdate(post);
            User user = mUserDBManager.getUser(ApplicationState.getCurrentSession().getUserId());
            // The counter changes only when the user row exists locally and the created post's
            // kind string equals PostKind.ANONYMOUS; a missing user just skips the update.
            if (user != null && post.getKind().equals(PostKind.ANONYMOUS.toString())) {
                ProfileUtils.updateAnonymousPostsCounter(user);
                mUserDBManager.createOrUpdate(user);
            }
            observer.onNext(post);
            observer.onCompleted();
        } catch (SQLException e) {
            e.printStackTrace();
            observer.onError(e);
        } catch (NetworkError error) {
            error.printStackTrace();
            observer.onError(error);
        }
    }
}
