/*
 * Chooses the comments controller for a visibility kind: public comments get
 * PublicPostCommentsController and private comments get PrivatePostCommentsController, each bound
 * to the given fragment.
 */
package com.bramelix.bramelix.ui.fragment.comments;

import com.bramelix.bramelix.api.model.CommentVisibilityKind;

public final class CommentsControllerFactory {

    private CommentsControllerFactory() {
        //empty
    }

    public static CommentsController getCommentController(CommentsFragment commentsFragment,
                                                          CommentVisibilityKind commentVisibilityKind) {
        // Starts as null and stays null for any kind not matched below, so the caller then
        // receives null.
        CommentsControllerBase controller = null;
        switch (commentVisibilityKind) {
            case PUBLIC_COMMENTS:
                controller = new PublicPostCommentsController(commentsFragment);
                break;
            case PRIVATE_COMMENTS:
                controller = new PrivatePostCommentsController(commentsFragment);
                break;
        }

        return controller;
    }
}
