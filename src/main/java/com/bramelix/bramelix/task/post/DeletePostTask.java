/*
 * Deletes a post by id on the server and then from the local database, signalling success with a
 * single null item because the result type is Void.
 */
package com.bramelix.bramelix.task.post;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class DeletePostTask extends Task<Void> {

    private int mPostId;

    private PostsNetworkManager mPostNetworkManager = new PostsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext()));
    private PostDBManager mPostDBManager = new PostDBManager(ApplicationState.getContext());

    public DeletePostTask withPostId(int postId) {
        mPostId = postId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Void> observer) {
        try {
            // Server deletion runs first; if it throws, the local row stays and onError gets the
            // NetworkError. An SQLException from the local delete is reported even though the
            // server delete already went through.
            mPostNetworkManager.deletePost(mPostId);
            mPostDBManager.delete(mPostId);
            observer.onNext(null);
            observer.onCompleted();
        } catch (NetworkError error) {
            observer.onError(error);
            error.printStackTrace();
        } catch (SQLException e) {
            observer.onError(e);
            e.printStackTrace();
        }
    }
}
