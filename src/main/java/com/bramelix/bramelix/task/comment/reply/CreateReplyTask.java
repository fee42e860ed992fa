/*
 * Posts a reply to a comment on the server, tags it with the comment id and the session's user
 * from the database, saves it locally and emits it once. withParams must set the comment id and
 * text before the task runs. A network failure stops the task before anything is written. A
 * database failure after the request ends the stream with onError although the server already
 * accepted the reply.
 */
package com.bramelix.bramelix.task.comment.reply;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.ReplyNetworkManager;
import com.bramelix.bramelix.api.model.Reply;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.database.manager.ReplyDBManager;
import com.bramelix.bramelix.database.manager.UserDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class CreateReplyTask extends Task<Reply> {

    //params
    private int mCommentId;
    private String mContent;

    private ReplyDBManager mReplyDBManager;
    private ReplyNetworkManager mReplyNetworkManager;
    private UserDBManager mUserDBManager;

    public CreateReplyTask() {
        Context context = ApplicationState.getContext();
        mReplyDBManager = new ReplyDBManager(context);
        mReplyNetworkManager = new ReplyNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mUserDBManager = new UserDBManager(context);
    }

    public CreateReplyTask withParams(int commentId, String content) {
        mCommentId = commentId;
        mContent = content;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Reply> subscriber) {
        try {
            Reply reply = mReplyNetworkManager.createReply(mCommentId, mContent);
            // Set from the parameter, so the stored reply points to the comment whatever the
            // response held in this field.
            reply.setCommentId(mCommentId);
            // The author comes from the local user table by the session's user id.
            User user = mUserDBManager.getUser(ApplicationState.getCurrentSession().getUserId());
            reply.setUser(user);
            mReplyDBManager.createOrUpdate(reply);
            subscriber.onNext(reply);
            subscriber.onCompleted();

        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        } catch (NetworkError error) {
            error.printStackTrace();
            subscriber.onError(error);
        }
    }
}
