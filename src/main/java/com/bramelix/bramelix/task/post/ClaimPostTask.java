/*
 * Reports a post to the server as a claim of the given kind, then drops it from the local database
 * and emits the same post object on success. Callers set the post with forPostId and the kind with
 * with before the task runs; a network or database failure goes to onError.
 */
package com.bramelix.bramelix.task.post;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ClaimsNetworkManager;
import com.bramelix.bramelix.api.model.ClaimKind;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class ClaimPostTask extends Task<Post> {

    private ClaimKind mKind;

    private Post mPost;

    private final ClaimsNetworkManager mClaimsNetworkManager = new ClaimsNetworkManager(
            ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));

    private final PostDBManager mPostDBManager = new PostDBManager(ApplicationState.getContext());

    public ClaimPostTask forPostId(Post post) {
        this.mPost = post;
        return this;
    }

    public ClaimPostTask with(ClaimKind kind) {
        this.mKind = kind;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Post> observer) {
        Post post = mPost;
        try {
            // The server claim comes first, so the local row is removed only after the server
            // accepted it; a NetworkError here leaves the database untouched.
            mClaimsNetworkManager.createClaim(post.getId(), mKind);
            mPostDBManager.delete(post);
            observer.onNext(post);
            observer.onCompleted();
        } catch (NetworkError error) {
            error.printStackTrace();
            observer.onError(error);
        } catch (SQLException e) {
            e.printStackTrace();
            observer.onError(e);
        }
    }
}
