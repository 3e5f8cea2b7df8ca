/*
 * Holds one post parsed by JsonUtils, with its author nested as a full User. Gson leaves any
 * absent key at 0 or null, so a post without activityId has null there. likeStatus alone has a
 * setter and can change after parsing.
 */
package com.rensalix.baai.vo;

/**
 * A post as the server sends it; tp 1 is a vent post drawn from a role, anything else a photo post. ct is the creation time in ms.
 */
public class Post {

	private String id;
	private long ct;
	private User user;
	private String img;
	private String txt;
	private int tp;
	private int character;
	private int likeStatus;
	private String activityId;

	public String getId() {
		return id;
	}

	public long getCt() {
		return ct;
	}

	public User getUser() {
		return user;
	}

	public String getImg() {
		return img;
	}

	public String getTxt() {
		return txt;
	}

	public int getTp() {
		return tp;
	}

	public int getCharacter() {
		return character;
	}

	public int getLikeStatus() {
		return likeStatus;
	}

	public void setLikeStatus(int likeStatus) {
		this.likeStatus = likeStatus;
	}

	public String getActivityId() {
		return activityId;
	}
}
