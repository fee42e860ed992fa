/*
 * Pages the comments of one thread: server requests use both the post id and the thread id, while
 * the database fallback uses the thread id alone.
 */
package com.bramelix.bramelix.task.comment;

import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.ModelList;

import java.sql.SQLException;
import java.util.List;

public class GetThreadCommentsTask extends GetCommentsTask {

    /**
     * Must be set with forThreadId before running; left unset it stays 0.
     */
    private int mThreadId;

    // Overridden only to return this type, so forThreadId can follow them in a chain.
    @Override
    public GetThreadCommentsTask withParams(int postId) {
        return (GetThreadCommentsTask) super.withParams(postId);
    }

    @Override
    public GetThreadCommentsTask page(PAGE page) {
        return (GetThreadCommentsTask) super.page(page);
    }

    public GetThreadCommentsTask forThreadId(int threadId) {
        mThreadId = threadId;
        return this;
    }

    @Override
    protected ModelList<Comment> doRequestToServer(int page) throws NetworkError {
        return mCommentsNetworkManager.getThreadComments(mPostId, mThreadId, page);
    }

    @Override
    protected List<Comment> doRequestToDB() throws SQLException {
        // The cached fallback ignores mPostId, so it depends on the thread id alone.
        return mCommentDBManager.getThreadComments(mThreadId);
    }
}
