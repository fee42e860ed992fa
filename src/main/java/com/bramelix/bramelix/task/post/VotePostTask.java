/*
 * Casts, changes or withdraws the current user's vote on a post and stores the post the server
 * returns, with its own vote field set from the action. On a network failure the stored copy of
 * the post is attached to the error.
 */
package com.bramelix.bramelix.task.post;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.api.model.Vote;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.task.Task;
import com.bramelix.bramelix.utils.post.PostUtils;

import java.sql.SQLException;

import rx.Subscriber;

public class VotePostTask extends Task<Post> {

    private Post mPost;

    private PostUtils.VoteAction mVoteAction;

    private final PostsNetworkManager mPostsNetworkManager = new PostsNetworkManager(
            ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext())
    );

    private final PostDBManager mPostDBManager = new PostDBManager(ApplicationState.getContext());

    public VotePostTask doVote(PostUtils.VoteAction voteAction) {
        mVoteAction = voteAction;
        return this;
    }

    public VotePostTask forPost(Post post) {
        mPost = post;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Post> observer) {
        try {
            Post votedPost;
            // LIKE and DISLIKE send that vote kind; any other action deletes the vote, and the
            // post's myVote becomes null.
            if (mVoteAction == PostUtils.VoteAction.LIKE || mVoteAction == PostUtils.VoteAction.DISLIKE) {
                Vote vote = mPostsNetworkManager.votePost(mPost.getId(), mVoteAction.getVoteKind());
                votedPost = vote.getPost();
                votedPost.setMyVote(mVoteAction.getVoteKind().toString());
            } else {
                Vote vote = mPostsNetworkManager.deleteVoteFromPost(mPost.getId());
                votedPost = vote.getPost();
                votedPost.setMyVote(null);
            }
            // Saved before emitting, so an SQLException here means onNext never runs.
            mPostDBManager.createOrUpdate(votedPost);
            observer.onNext(votedPost);
            observer.onCompleted();
        } catch (NetworkError error) {
            error.printStackTrace();
            try {
                // The locally stored post rides on the error via setModel, so the subscriber gets
                // it alongside the failure; if that read fails, the error is still sent without
                // it.
                error.setModel(mPostDBManager.getPostById(mPost.getId()));
                observer.onError(error);
            } catch (SQLException e) {
                e.printStackTrace();
                observer.onError(error);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            observer.onError(e);
        }
    }
}
