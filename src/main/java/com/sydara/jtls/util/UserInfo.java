/*
 * Holds the counts and names getUserInfo reads from the user's Item. Most counts start at -1, but
 * the two unread counts start at 0, so those two cannot show whether they were loaded.
 */
package com.sydara.jtls.util;

/**
 * A user's counts and names. A count left at -1 was not loaded, and Set leaves its remark as it
 * was.
 */
public class UserInfo {
	/**
	 * Once getUserInfo fills an instance, a missing attribute becomes 0 because intAttr gives 0,
	 * so -1 remains only on a count that was never filled.
	 */
	private int questionCount = -1;
	private int commentCount = -1;
	private int favoriteCount = -1;
	private int pushCount = -1;
	private int unReadPushCount = 0;
	private int score = -1;
	/**
	 * Names start empty and stay empty when the Item lacks them, since getAttribute gives "" for a
	 * missing attribute.
	 */
	private String userName = "";
	private String realName = "";
	private int adviceCount = -1;
	private int adviceReplyUnReadCount = 0;

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getPushCount() {
		return pushCount;
	}

	public void setPushCount(int pushCount) {
		this.pushCount = pushCount;
	}

	public int getUnReadPushCount() {
		return unReadPushCount;
	}

	public void setUnReadPushCount(int unReadPushCount) {
		this.unReadPushCount = unReadPushCount;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getAdviceCount() {
		return adviceCount;
	}

	public void setAdviceCount(int adviceCount) {
		this.adviceCount = adviceCount;
	}

	public int getAdviceReplyUnReadCount() {
		return adviceReplyUnReadCount;
	}

	public void setAdviceReplyUnReadCount(int adviceReplyUnReadCount) {
		this.adviceReplyUnReadCount = adviceReplyUnReadCount;
	}
}
