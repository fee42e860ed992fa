/*
 * Feed variant for the public endpoint, keyed on kind, coordinates and radius without visibility,
 * and with no server-side deletion sync.
 */
package com.bramelix.bramelix.task.post;

import com.bramelix.bramelix.api.handler.NetworkError;
import com.bramelix.bramelix.api.model.ModelList;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.utils.Utils;

public class GetPostsUnauthorizedTask extends GetPostsTask {

    @Override
    protected ModelList<Post> doLoadPosts() throws NetworkError {
        return mPostsNetworkManager.getPublicPosts(mPostParamsHolder, mPage);
    }

    @Override
    protected String getCacheKey() {
        return mPostParamsHolder.getKind().toString()
                + Utils.roundDouble(mPostParamsHolder.getLocation().getLatitude(), 4)
                + Utils.roundDouble(mPostParamsHolder.getLocation().getLongitude(), 4)
                + mPostParamsHolder.getRadius();
    }

    /**
     * Overridden with an empty body, so no deleted-post request is made; saveToCache still records
     * the fetch time.
     */
    @Override
    protected void removeServerExpiredPosts(String key) throws NetworkError {

    }
}
