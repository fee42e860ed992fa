/*
 * Lists public and private comment visibility; toString yields lowercase names such as
 * public_comments.
 */
package com.bramelix.bramelix.api.model;

import java.util.Locale;

public enum CommentVisibilityKind {
	PUBLIC_COMMENTS, PRIVATE_COMMENTS;

	@Override
	public String toString() {
		return super.toString().toLowerCase(Locale.ROOT);
	}

}
