/*
 * Loads private comments for a post, choosing the view by whether the user set with forUserId
 * wrote the post. The author gets one comment per thread, keyed by thread start id, while others
 * get the comments the database returns for the post and that user id, keyed by comment id. Each
 * server page is saved to the database and merged into mCommentMap, whose values then replace
 * mCommentSet. The base class therefore emits the merged map rather than the raw page.
 */
package com.bramelix.bramelix.task.comment;

import com.bramelix.bramelix.ApplicationState;
import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.database.manager.PostDBManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPrivateCommentsTask extends GetCommentsTask {

    /**
     * Kept across pages until reset; a later comment with the same key replaces the earlier one.
     */
    private Map<Integer, Comment> mCommentMap = new HashMap<>();
    private int mUserId;
    private final PostDBManager mPostDBManager = new PostDBManager(ApplicationState.getContext());

    public GetPrivateCommentsTask forUserId(int userId) {
        mUserId = userId;
        return this;
    }

    @Override
    public void reset() {
        super.reset();
        mCommentMap.clear();
    }

    @Override
    protected ModelList<Comment> doRequestToServer(int page) throws NetworkError {
        ModelList<Comment> commentModelList = mCommentsNetworkManager.getPrivateComments(mPostId, page);
        try {
            // The page is stored here, since the base class stores the page only after it is
            // emptied below.
            mCommentDBManager.createOrUpdate(commentModelList.getData());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            // A failure here is only printed, so the page still counts as loaded but adds nothing
            // to the map.
            updateLocalMapWithNewItems(mCommentMap, commentModelList.getData());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The page data is replaced by the merged map contents kept in mCommentSet
        commentModelList.getData().clear();
        mCommentSet.clear();
        mCommentSet.addAll(new ArrayList<>(mCommentMap.values()));

        // The returned list keeps the server's paging numbers, which the base class uses to decide
        // on the next page.
        return commentModelList;
    }

    @Override
    protected List<Comment> doRequestToDB() throws SQLException {
        return isUserAPostAuthor() ? mCommentDBManager.getThreads(mPostId) : mCommentDBManager.getThreadComments(mPostId, mUserId);
    }

    // The post author sees one entry per thread; other users see each comment
    protected void updateLocalMapWithNewItems(Map<Integer, Comment> commentsMap, List<Comment> commentList) throws SQLException {
        if (isUserAPostAuthor()) {
            for (Comment comment : commentList) {
                // With several comments from one thread on a page, the last one in list order
                // stays in the map.
                commentsMap.put(comment.getThreadStartId(), comment);
            }
        } else {
            for (Comment comment : commentList) {
                commentsMap.put(comment.getId(), comment);
            }
        }
    }

    @Override
    protected void updateMapWithNewItems(Map<Integer, Comment> commentsMap) throws SQLException {
        // For the author, the cached threads are keyed by thread start id, matching
        // updateLocalMapWithNewItems; otherwise the base class keys them by comment id.
        if (isUserAPostAuthor()) {
            List<Comment> commentList = doRequestToDB();
            for (Comment comment : commentList) {
                commentsMap.put(comment.getThreadStartId(), comment);
            }
        } else {
            super.updateMapWithNewItems(commentsMap);
        }
    }

    /**
     * Looks the post up in the database on each call; forUserId must be set first, or the id
     * compared is 0.
     */
    private boolean isUserAPostAuthor() throws SQLException {
        return mPostDBManager.getPostById(mPostId).getUser().getId() == mUserId;
    }
}
