package com.bramelix.bramelix.api.model;

public enum VoteKind {
	LIKE, DISLIKE;

	/**
	 * toString gives the lowercase name, "like" or "dislike".
	 */
	@Override
	public String toString() {
		return super.toString().toLowerCase();
	}

}
