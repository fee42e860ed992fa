package com.bramelix.bramelix.api.model;

public enum CommentKind {
	PRIVATE_COMMENTS, PUBLIC_COMMENTS;
	
	/**
	 * toString gives the lowercase name, e.g. "private_comments"; Enum.valueOf cannot parse this
	 * back.
	 */
	@Override
	public String toString() {
		return super.toString().toLowerCase();
	}

}
