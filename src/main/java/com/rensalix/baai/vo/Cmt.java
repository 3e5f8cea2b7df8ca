/*
 * Holds one comment parsed by JsonUtils, with its author nested as a full User. likeStatus and
 * likeNum are the only fields with setters, so only they can change after parsing.
 */
package com.rensalix.baai.vo;

/**
 * A comment on a post. tool is 0 for none, else 1..4 (hammer, spit, shoes, whip).
 */
public class Cmt {

	private String id;
	private User user;
	private long ct;
	private String txt;
	private int tool;
	private int likeStatus;
	private int likeNum;

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public long getCt() {
		return ct;
	}

	public String getTxt() {
		return txt;
	}

	public int getTool() {
		return tool;
	}

	public int getLikeStatus() {
		return likeStatus;
	}

	public void setLikeStatus(int likeStatus) {
		this.likeStatus = likeStatus;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}
}
