/*
 * Requests mention suggestions with no extra scope, so only the base task's query and page are
 * passed to getPostMentions.
 */
package com.bramelix.bramelix.task.mention;

import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.User;

public class GetPostMentionSuggestionsTask extends GetMentionSuggestionsTask {

    @Override
    protected ModelList<User> doRequestToServer(String query, int page) throws NetworkError {
        return mMentionsNetworkManager.getPostMentions(query, page);
    }
}
