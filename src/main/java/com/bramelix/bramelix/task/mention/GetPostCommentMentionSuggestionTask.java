/*
 * Requests mention suggestions scoped to one post's comments, sending the post id set through
 * forPost along with the base task's query and page.
 */
package com.bramelix.bramelix.task.mention;

import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.User;

public class GetPostCommentMentionSuggestionTask extends GetMentionSuggestionsTask {

    /**
     * Stays zero until forPost is called, and doRequestToServer sends whatever value is set.
     */
    private int mPostId;

    public GetPostCommentMentionSuggestionTask forPost(int postId) {
        mPostId = postId;
        return this;
    }

    @Override
    protected ModelList<User> doRequestToServer(String query, int page) throws NetworkError {
        return mMentionsNetworkManager.getPostCommentMentions(mPostId, query, page);
    }
}
