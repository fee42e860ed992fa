/*
 * Creates a private comment by sending the post id, text and a thread start id to the server,
 * while the steps around the request come from CreateCommentTask.
 */
package com.bramelix.bramelix.task.comment;

import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Comment;

public class CreatePrivateCommentTask extends CreateCommentTask {

    /**
     * Stays 0 unless forThreadStartId is called before the task runs.
     */
    private int mThreadStartId;

    public CreatePrivateCommentTask forThreadStartId(int parentId) {
        mThreadStartId = parentId;
        return this;
    }

    // Overridden only to return this type, so forThreadStartId can follow it in a chain.
    @Override
    public CreatePrivateCommentTask withParams(int postId, String content) {
        return (CreatePrivateCommentTask) super.withParams(postId, content);
    }

    @Override
    protected Comment doRequest() throws NetworkError {
        return mCommentsNetworkManager.createPrivateComment(mPostId, mContent, mThreadStartId);
    }

}
