/*
 * Lists whether a post's comments are anonymous or common; toString yields lowercase names.
 */
package com.bramelix.bramelix.api.model;

import java.util.Locale;

public enum PostCommentKind {
    ANONYMOUS, COMMON;

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.ROOT);
    }

}
