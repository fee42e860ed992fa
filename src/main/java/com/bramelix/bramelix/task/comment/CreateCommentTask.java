/*
 * Creates a comment on a post through the server, mirrors it in the local database, and emits the
 * stored comment once. The constructor builds the network and database managers from the
 * application context. withParams must set the post id and text before the task runs. doTask reads
 * the cached post, gets the new comment from the subclass's doRequest, raises the post's comment
 * count and marks it as commented by the user, then attaches the session's user from the database
 * and saves both. Network and SQL failures both end the stream with onError.
 */
package com.bramelix.bramelix.task.comment;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.CommentsNetworkManager;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.CommentDBManager;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public abstract class CreateCommentTask extends Task<Comment> {

    protected CommentsNetworkManager mCommentsNetworkManager;
    protected UserDBManager mUserDBManager;
    protected CommentDBManager mCommentDBManager;
    protected PostDBManager mPostDBManager;

    protected int mPostId;
    protected String mContent;

    public CreateCommentTask() {
        Context context = ApplicationState.getContext();
        mCommentsNetworkManager = new CommentsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mUserDBManager = new UserDBManager(context);
        mCommentDBManager = new CommentDBManager(context);
        mPostDBManager = new PostDBManager(context);
    }

    public CreateCommentTask withParams(int postId, String content) {
        mPostId = postId;
        mContent = content;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Comment> subscriber) {
        try {
            // The post is read before the request, so a database failure here stops the task
            // before anything is sent to the server.
            Post post = mPostDBManager.getPostById(mPostId);
            Comment comment = doRequest();
            comment.setPostId(mPostId);
            // The count is raised locally by one rather than reloaded, e.g. a cached post with 4
            // comments is saved with 5.
            post.setCommentsCount(post.getCommentsCount() + 1);
            post.setCommentedByYou(true);
            mPostDBManager.createOrUpdate(post);
            // The author is taken from the local user table by the session's user id.
            User user = mUserDBManager.getUser(ApplicationState.getCurrentSession().getUserId());
            comment.setUser(user);
            mCommentDBManager.createOrUpdate(comment);
            subscriber.onNext(comment);
            subscriber.onCompleted();
        } catch (NetworkError error) {
            error.printStackTrace();
            subscriber.onError(error);
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }

    }

    protected abstract Comment doRequest() throws NetworkError;
}
