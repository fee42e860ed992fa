/*
 * Lists the vote kinds; toString yields like or dislike.
 */
package com.bramelix.bramelix.api.model;

import java.util.Locale;

public enum VoteKind {
	LIKE, DISLIKE;

	@Override
	public String toString() {
		return super.toString().toLowerCase(Locale.ROOT);
	}

}
