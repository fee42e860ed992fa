/*
 * Feed variant that loads posts through getPosts and keys its fetch timestamp on kind, visibility,
 * location and radius.
 */
package com.bramelix.bramelix.task.post;

import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.utils.Utils;

public class GetPostsAuthorizedTask extends GetPostsTask {

    @Override
    protected ModelList<Post> doLoadPosts() throws NetworkError {
        return mPostsNetworkManager.getPosts(mPostParamsHolder, mPage);
    }

    @Override
    protected String getCacheKey() {
        // Parts are joined with no separator; latitude and longitude pass through
        // Utils.roundDouble with 4 before joining.
        return mPostParamsHolder.getKind().toString()
                + mPostParamsHolder.getVisibility().toString()
                + Utils.roundDouble(mPostParamsHolder.getLocation().getLatitude(), 4)
                + Utils.roundDouble(mPostParamsHolder.getLocation().getLongitude(), 4)
                + mPostParamsHolder.getRadius();
    }
}
