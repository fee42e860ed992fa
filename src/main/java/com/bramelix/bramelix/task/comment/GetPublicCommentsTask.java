/*
 * Fetches a post's public comments page by page from the server and, as the fallback, reads all of
 * its cached comments from the database; paging and caching come from GetCommentsTask.
 */
package com.bramelix.bramelix.task.comment;

import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.ModelList;

import java.sql.SQLException;
import java.util.List;

public class GetPublicCommentsTask extends GetCommentsTask {

    @Override
    protected List<Comment> doRequestToDB() throws SQLException {
        return mCommentDBManager.getByPost(mPostId);
    }

    @Override
    protected ModelList<Comment> doRequestToServer(int page) throws NetworkError {
        return mCommentsNetworkManager.getPublicComments(mPostId, page);
    }
}
