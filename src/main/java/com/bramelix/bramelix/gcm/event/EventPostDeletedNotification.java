/*
 * Holds one Post as an event payload, set at construction and replaceable through its setter.
 */
package com.bramelix.bramelix.gcm.event;

import com.bramelix.bramelix.api.model.Post;

public class EventPostDeletedNotification {

    private Post mPost;

    public EventPostDeletedNotification(Post post) {
        mPost = post;
    }

    public Post getPost() {
        return mPost;
    }

    public void setPost(Post post) {
        mPost = post;
    }

}
