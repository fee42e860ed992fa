/*
 * Loads the posts of one user page by page, merging pages into a set emitted as a list, and saves
 * each page locally. When the request fails it emits the user's stored posts if there are any.
 * deletePostFromSet and reset let the caller shape what later emissions contain.
 */
package com.bramelix.bramelix.task.post;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.UserNetworkManager;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.database.manager.PostDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscriber;

public class GetUserPosts extends Task<List<Post>> {

    private int mPage;

    private int mUserId;

    private final UserNetworkManager mUserNetworkManager = new UserNetworkManager(
            ApplicationState.getApiManager(),
            new ErrorHandler(ApplicationState.getContext()));

    private final PostDBManager mPostDBManager = new PostDBManager(ApplicationState.getContext());

    private Set<Post> mPostsSet = new HashSet<>();

    private ModelList<Post> mPostModelList = new ModelList<>();

    public GetUserPosts forId(int id) {
        this.mUserId = id;
        return this;
    }

    public GetUserPosts page(int page) {
        this.mPage = page;
        return this;
    }

    /**
     * Removes a post from the accumulated set so later emissions leave it out until a loaded page
     * brings it back.
     */
    public void deletePostFromSet(Post post) {
        mPostsSet.remove(post);
    }

    public void reset() {
        mPostsSet.clear();
        mPostModelList.reset();
    }

    @Override
    protected void doTask(Subscriber<? super List<Post>> observer) {
        try {
            // There is no page-1 bypass here, so even the first page loads only when mPage does
            // not exceed the total pages held in mPostModelList.
            if (mPage <= mPostModelList.getTotalPages()) {
                mPostModelList = mUserNetworkManager.getPostsById(mUserId, mPage);
                // Removing before adding lets fresh copies of posts already in the set replace the
                // old ones.
                mPostsSet.removeAll(mPostModelList.getData());
                mPostsSet.addAll(mPostModelList.getData());
                observer.onNext(new ArrayList<>(mPostsSet));
                mPostDBManager.createOrUpdate(mPostModelList.getData());
            }
            observer.onCompleted();
        } catch (NetworkError error) {
            error.printStackTrace();
            try {
                List<Post> posts = mPostDBManager.getPostsForUser(mUserId, null);
                // Unlike GetPostsTask, nothing is emitted when the database has no posts for the
                // user; the network error goes straight to onError.
                if (posts.size() > 0) {
                    observer.onNext(mPostDBManager.getPostsForUser(mUserId, null));
                    observer.onCompleted();
                } else {
                    observer.onError(error);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                observer.onError(e);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            observer.onError(e);
        }
    }
}
