/*
 * Loads all replies to a comment, first emitting what the local database holds and then each
 * server page as it arrives. Every page is tagged with the comment id and saved before it is
 * emitted. The subscriber therefore gets several lists, the cached one followed by one per page,
 * not a merged list. withParams must set the comment id first.
 */
package com.bramelix.bramelix.task.comment.reply;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ReplyNetworkManager;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Reply;
import com.bramelix.bramelix.database.manager.ReplyDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;
import java.util.List;

import rx.Subscriber;

public class GetRepliesTask extends Task<List<Reply>> {

    //params
    private int mCommentId;

    private ReplyDBManager mReplyDBManager;
    private ReplyNetworkManager mReplyNetworkManager;

    public GetRepliesTask() {
        Context context = ApplicationState.getContext();
        mReplyDBManager = new ReplyDBManager(context);
        mReplyNetworkManager = new ReplyNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
    }

    public GetRepliesTask withParams(int commentId) {
        mCommentId = commentId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super List<Reply>> subscriber) {
        try {
            int page = 1;
            ModelList<Reply> replies;
            List<Reply> repliesFromDB;

            repliesFromDB = mReplyDBManager.getByComment(mCommentId);
            // Cached replies go out before any network call, so a later failure still leaves the
            // subscriber with them.
            subscriber.onNext(repliesFromDB);

            do {
                replies = mReplyNetworkManager.getReplies(mCommentId, page);
                for (Reply reply: replies.getData()) {
                    // The comment id is written onto each reply before saving, so the database
                    // lookup by comment finds them.
                    reply.setCommentId(mCommentId);
                }
                mReplyDBManager.createOrUpdate(replies.getData());
                subscriber.onNext(replies.getData());
                page++;
            } while (replies.getCurrentPage() < replies.getTotalPages());

            subscriber.onCompleted();
        } catch (NetworkError networkError) {
            networkError.printStackTrace();
            // A failure on any page ends the stream after earlier pages were already emitted and
            // saved.
            subscriber.onError(networkError);
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
