/*
 * Lists the two comment kinds; toString yields lowercase names such as private_comments.
 */
package com.bramelix.bramelix.api.model;

import java.util.Locale;

public enum CommentKind {
	PRIVATE_COMMENTS, PUBLIC_COMMENTS;
	
	@Override
	public String toString() {
		return super.toString().toLowerCase(Locale.ROOT);
	}

}
