/*
 * Fetches user suggestions for a mention query one page at a time and gathers them across runs in
 * a single ModelList. Subclasses supply only the server request through doRequestToServer. doTask
 * decides whether another page is requested, merges it into the gathered list and emits all the
 * data gathered so far. Callers set the query with forQuery, and reset calls ModelList.reset on
 * the gathered list.
 */
package com.bramelix.bramelix.task.mention;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.MentionsNetworkManager;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.User;
import com.bramelix.bramelix.task.Task;

import java.util.List;

import rx.Subscriber;

public abstract class GetMentionSuggestionsTask extends Task<List<User>> {

    /**
     * Protected so that subclasses can call it from doRequestToServer. It is built at construction
     * from the app-wide ApiManager and context.
     */
    protected final MentionsNetworkManager mMentionsNetworkManager =
                    new MentionsNetworkManager(ApplicationState.getApiManager(),
                                               new ErrorHandler(ApplicationState.getContext()));
    private String mQuery;
    /**
     * Shared across doTask runs, and holds the gathered data, the current page and the total
     * pages.
     */
    private ModelList<User> mSuggestionsModelList = new ModelList<>();

    public void reset() {
        mSuggestionsModelList.reset();
    }

    public GetMentionSuggestionsTask forQuery(String query) {
        mQuery = query;
        return this;
    }

    @Override
    protected void doTask(Subscriber<? super List<User>> subscriber) {
        try {
            if (mSuggestionsModelList.hasNextPage()) {
                // Asks for the page after the one last stored, so a current page of 2 requests
                // page 3.
                ModelList<User> suggestions = doRequestToServer(mQuery, mSuggestionsModelList.getCurrentPage() + 1);
                // A different page number from the server is appended. The same page number as the
                // stored one replaces the stored data instead of adding it twice.
                if (mSuggestionsModelList.getCurrentPage() != suggestions.getCurrentPage()) {
                    mSuggestionsModelList.getData().addAll(suggestions.getData());
                } else {
                    mSuggestionsModelList.setData(suggestions.getData());
                }
                mSuggestionsModelList.setTotalPages(suggestions.getTotalPages());
                mSuggestionsModelList.setCurrentPage(suggestions.getCurrentPage());
                // Emits the gathered data from all pages, not only the page just fetched.
                subscriber.onNext(mSuggestionsModelList.getData());
            }
            // Completion is signalled even when no page is left, and in that case no onNext comes
            // before it.
            subscriber.onCompleted();
        } catch (NetworkError e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * A NetworkError thrown here is caught in doTask and passed to onError.
     */
    protected abstract ModelList<User> doRequestToServer(String query, int page) throws NetworkError;
}
