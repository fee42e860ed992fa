/*
 * Holds one on/off switch for each notification event. Gson reads and writes it as JSON under the
 * snake_case keys in the annotations. Each switch is a plain boolean with a getter and setter, so
 * a key missing from the JSON leaves that switch at false. NotificationSettingsApiService sends
 * the same nine switches back as separate form fields.
 */
package com.bramelix.bramelix.api.model;

import com.google.gson.annotations.SerializedName;

public class NotificationSettings {

	/**
	 * Gson matches JSON keys by these annotation strings, not by field names. A Java field can be
	 * renamed freely, but editing an annotation changes which key is read and written.
	 */
	@SerializedName("answer_in_private_comment")
	private boolean answerInPrivateComment;

	@SerializedName("claim")
	private boolean claim;

	@SerializedName("comment")
	private boolean comment;

	@SerializedName("dislike")
	private boolean dislike;

	@SerializedName("like")
	private boolean like;

	/**
	 * The Java name drops the snake_case underscores, so the key for this switch is
	 * post_after_long_period while its accessors are isPostAfterLongPeriod and
	 * setPostAfterLongPeriod.
	 */
	@SerializedName("post_after_long_period")
	private boolean postAfterLongPeriod;

	@SerializedName("post_mention")
	private boolean postMention;

	@SerializedName("private_message")
	private boolean privateMessage;

	@SerializedName("public_comment_mention")
	private boolean publicCommentMention;

	/**
	 * Accessors are listed in a different order from the fields; nothing in this class depends on
	 * either order.
	 */
	public boolean isPrivateMessage() {
		return privateMessage;
	}

	public void setPrivateMessage(boolean privateMessage) {
		this.privateMessage = privateMessage;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public boolean isDislike() {
		return dislike;
	}

	public void setDislike(boolean dislike) {
		this.dislike = dislike;
	}

	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public boolean isClaim() {
		return claim;
	}

	public void setClaim(boolean claim) {
		this.claim = claim;
	}

	public boolean isPostMention() {
		return postMention;
	}

	public void setPostMention(boolean postMention) {
		this.postMention = postMention;
	}

	public boolean isPublicCommentMention() {
		return publicCommentMention;
	}

	public void setPublicCommentMention(boolean publicCommentMention) {
		this.publicCommentMention = publicCommentMention;
	}

	public boolean isAnswerInPrivateComment() {
		return answerInPrivateComment;
	}

	public void setAnswerInPrivateComment(boolean answerInPrivateComment) {
		this.answerInPrivateComment = answerInPrivateComment;
	}

	public boolean isPostAfterLongPeriod() {
		return postAfterLongPeriod;
	}

	public void setPostAfterLongPeriod(boolean postAfterLongPeriod) {
		this.postAfterLongPeriod = postAfterLongPeriod;
	}

}
