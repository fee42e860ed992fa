/*
 * Loads one post by id from the server and caches it locally, falling back to the stored copy when
 * the request fails with any code but 404. The outer try catches database errors from both the
 * save and the fallback read.
 */
package com.bramelix.bramelix.task.post;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.PostsNetworkManager;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;

import rx.Subscriber;

public class GetPostTask extends Task<Post> {

    private int mPostId;

    private final PostDBManager mPostDBManager = new PostDBManager(ApplicationState.getContext());

    private final PostsNetworkManager mPostNetworkManager = new PostsNetworkManager(
            ApplicationState.getApiManager(),
            new ErrorHandler(ApplicationState.getContext())
    );


    public GetPostTask withId(int postId) {
        this.mPostId = postId;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super Post> observer) {
        try {
            try {
                Post post = mPostNetworkManager.getPostById(mPostId);
                // The post is emitted before it is saved, so an SQLException from createOrUpdate
                // reaches onError after the subscriber already has the item.
                observer.onNext(post);
                mPostDBManager.createOrUpdate(post);
                observer.onCompleted();
            } catch (NetworkError error) {
                error.printStackTrace();
                // A 404 is passed on as an error rather than answered from the cache; any other
                // code, e.g. 500, emits whatever getPostById returns for the id.
                if (error.getResponseCode() != 404) {
                    Post post = mPostDBManager.getPostById(mPostId);
                    observer.onNext(post);
                    observer.onCompleted();
                } else {
                    observer.onError(error);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            observer.onError(e);
        }
    }
}
