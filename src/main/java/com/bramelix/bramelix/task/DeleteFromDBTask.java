/*
 * Removes one post from the local database by id on the task's background thread, then signals
 * completion; a SQLException is passed to the subscriber's onError instead of being thrown.
 */
package com.bramelix.bramelix.task;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.database.manager.PostDBManager;

import java.sql.SQLException;

import rx.Subscriber;

public class DeleteFromDBTask extends Task<Void> {

    private PostDBManager dbManager;
    private int mPostId;

    public DeleteFromDBTask(int postId) {
        dbManager = new PostDBManager(ApplicationState.getContext());
        mPostId = postId;
    }

    @Override
    protected void doTask(Subscriber<? super Void> subscriber) {
        try {
            dbManager.delete(mPostId);
            // Completion is sent without any onNext, so a task chained after this one with addTask
            // is never invoked.
            subscriber.onCompleted();
        } catch (SQLException e) {
            subscriber.onError(e);
            e.printStackTrace();
        }
    }
}
