/*
 * Declares how a comments screen drives its data: init binds an activity and builds the adapter,
 * the get and create methods start work, the on-callbacks report results, and release ends
 * outstanding tasks.
 */
package com.bramelix.bramelix.ui.fragment.comments;

import com.bramelix.bramelix.api.model.Comment;
import com.bramelix.bramelix.api.model.Post;
import com.bramelix.bramelix.task.comment.GetCommentsTask;
import com.bramelix.bramelix.ui.activity.BaseActivity;
import com.bramelix.bramelix.ui.adapter.comment.CommentsAdapter;

public interface CommentsController {

    void init(BaseActivity activity);

    void reset();

    void release();

    CommentsAdapter getAdapter();

    void getComments(GetCommentsTask.PAGE page);

    void getPost();

    void createComment(String content);

    void onCommentSent(Comment comment);

    void onDataLoaded();

    void onPostLoaded(Post post);
}
