/*
 * Pages comments for a post from the server, accumulating every page loaded so far and caching
 * each page in the database, while subclasses supply the server and database queries. Callers set
 * the post id and a PAGE choice, then run the task: FIRST fetches page 1 and NEXT fetches the page
 * after the last one loaded. mCommentModelList keeps the paging state between runs and mCommentSet
 * the comments gathered so far, so reset clears both to start over. If the server fails with any
 * code but 404, the subclass's cached comments are emitted instead.
 */
package com.bramelix.bramelix.task.comment;

import android.content.Context;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.ErrorHandler;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.manager.CommentsNetworkManager;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.database.manager.CommentDBManager;
import com.bramelix.bramelix.task.Task;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscriber;

public abstract class GetCommentsTask extends Task<List<Comment>> {

    public enum PAGE {
        NEXT, FIRST
    }

    protected CommentsNetworkManager mCommentsNetworkManager;
    protected CommentDBManager mCommentDBManager;
    protected Set<Comment> mCommentSet;
    protected ModelList<Comment> mCommentModelList;

    //params
    private PAGE mPage;
    protected int mPostId;

    public GetCommentsTask() {
        Context context = ApplicationState.getContext();
        mCommentsNetworkManager = new CommentsNetworkManager(ApplicationState.getApiManager(), new ErrorHandler(context));
        mCommentDBManager = new CommentDBManager(context);
        mCommentSet = new HashSet<>();
        mCommentModelList = new ModelList<>();
    }

    public GetCommentsTask withParams(int postId) {
        mPostId = postId;
        return this;
    }

    public GetCommentsTask page(PAGE page) {
        mPage = page;
        return this;
    }

    public void reset() {
        mCommentModelList.reset();
        mCommentSet.clear();
    }

    public boolean hasNextPage() {
        return mCommentModelList != null && mCommentModelList.hasNextPage();
    }

    @Override
    protected void doTask(Subscriber<? super List<Comment>> subscriber) {
        try {
            // With mPage unset or FIRST the page stays 1; with NEXT after page 2 was loaded it
            // becomes 3.
            int page = 1;
            if (mPage == PAGE.NEXT) {
                page = mCommentModelList.getCurrentPage() + 1;
            }

            // Past the last known page nothing is fetched and only onCompleted is sent, e.g. NEXT
            // after page 3 of 3 gives 4, which is skipped.
            if (page <= mCommentModelList.getTotalPages()) {
                mCommentModelList = doRequestToServer(page);
                mCommentSet.addAll(mCommentModelList.getData());
                // The whole accumulated set goes out as a new list, not only the new page, and
                // before the page is written to the database.
                subscriber.onNext(new ArrayList<>(mCommentSet));
                mCommentDBManager.createOrUpdate(mCommentModelList.getData());
            }

            subscriber.onCompleted();

        } catch (NetworkError error) {
            error.printStackTrace();
            // Fall back to the cached comments unless the server reports they don't exist
            if (error.getResponseCode() != 404) {
                try {
                    // Paging restarts at page 1, so a later NEXT request asks for page 2.
                    mCommentModelList.setCurrentPage(1);
                    subscriber.onNext(doRequestToDB());
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    e.printStackTrace();
                    // The original network error is reported, not the database one.
                    subscriber.onError(error);
                }
            } else {
                subscriber.onError(error);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Copies the cached comments into the map keyed by comment id, replacing entries with the same
     * id.
     */
    protected void updateMapWithNewItems(Map<Integer, Comment> commentsMap) throws SQLException {
        List<Comment> commentsFromDB = doRequestToDB();

        for (Comment comment : commentsFromDB) {
            commentsMap.put(comment.getId(), comment);
        }
    }

    protected abstract List<Comment> doRequestToDB() throws SQLException;
    protected abstract ModelList<Comment> doRequestToServer(int page) throws NetworkError;
}
