/*
 * Treats two comments as the same thread when their thread start ids are equal, and uses that id
 * as the hash code.
 */
package com.bramelix.bramelix.api.model;

public class CommentThread extends Comment {
    @Override
    public int hashCode() {
        return this.getThreadStartId();
    }
	
	@Override
	public boolean equals(Object object){
		return (this.getThreadStartId() == ((Comment) object).getThreadStartId());
	}

}
