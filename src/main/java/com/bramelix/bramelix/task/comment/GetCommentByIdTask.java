/*
 * Loads one comment from the local database by its id and emits it, with no network call;
 * withParam must set the id before the task runs.
 */
package com.bramelix.bramelix.task.comment;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.database.manager.CommentDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class GetCommentByIdTask extends Task<Comment> {

    //params
    private int mCommentId;

    private CommentDBManager mCommentDBManager;

    public GetCommentByIdTask() {
        Context context = ApplicationState.getContext();
        mCommentDBManager = new CommentDBManager(context);
    }

    /**
     * Returns this so the call can be chained before the task is run.
     */
    public GetCommentByIdTask withParam(int commentId) {
        mCommentId = commentId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Comment> subscriber) {
        try {
            // Unset, the id is 0 and that value is what gets looked up.
            Comment comment = mCommentDBManager.getByCommentId(mCommentId);
            subscriber.onNext(comment);
            subscriber.onCompleted();
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
