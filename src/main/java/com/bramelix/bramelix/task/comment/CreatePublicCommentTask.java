/*
 * Creates a public comment by supplying only the server request, leaving storing and emitting to
 * CreateCommentTask.
 */
package com.bramelix.bramelix.task.comment;

import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.Comment;

public class CreatePublicCommentTask extends CreateCommentTask {
    @Override
    protected Comment doRequest() throws NetworkError {
        return mCommentsNetworkManager.createPublicComment(mPostId, mContent);
    }
}
