/*
 * Pages through the users who liked a post, keeping one accumulated list in mLikersModelList
 * across runs and emitting the whole list each time. Each run fetches the page after the last one
 * loaded; reset starts over from page 1.
 */
package com.bramelix.bramelix.task.post;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.PostLikersNetworkManager;
import com.bramelix.bramelix.api.model.Liker;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.task.Task;

import java.util.List;

import rx.Subscriber;

public class GetPostLikersTask extends Task<List<Liker>> {

    private int mPostId;
    private int mPage;

    private final PostLikersNetworkManager mPostLikersNetworkManager = new PostLikersNetworkManager(
            ApplicationState.getApiManager(), new ErrorHandler(ApplicationState.getContext())
    );

    private ModelList<Liker> mLikersModelList = new ModelList<>();

    public GetPostLikersTask forId(int postId) {
        this.mPostId = postId;
        return this;
    }

    public GetPostLikersTask page(int page) {
        this.mPage = page;
        return this;
    }

    public void reset() {
        mLikersModelList = new ModelList<>();
    }

    @Override
    protected void doTask(Subscriber<? super List<Liker>> observer) {
        try {
            // A fetch happens only before any page is loaded (current page 0) or while the list
            // reports a next page; otherwise the run just completes with no item.
            if (mLikersModelList.getCurrentPage() == 0 || mLikersModelList.hasNextPage()) {
                int page = mLikersModelList.getCurrentPage() + 1;
                ModelList<Liker> newModelList = mPostLikersNetworkManager.getLikersByPostId(mPostId, page);
                // A different page number means a new page, so its items are appended, e.g.
                // current 2 and response page 3; if the server returns the page already held, its
                // data replaces the list instead.
                if (mLikersModelList.getCurrentPage() != newModelList.getCurrentPage()) {
                    mLikersModelList.getData().addAll(newModelList.getData());
                } else {
                    mLikersModelList.setData(newModelList.getData());
                }
                mLikersModelList.setTotalPages(newModelList.getTotalPages());
                mLikersModelList.setCurrentPage(newModelList.getCurrentPage());
                observer.onNext(mLikersModelList.getData());
            }
            observer.onCompleted();
        } catch (NetworkError error) {
            error.printStackTrace();
            observer.onError(error);
        }
    }
}
