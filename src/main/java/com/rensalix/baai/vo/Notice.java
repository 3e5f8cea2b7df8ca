/*
 * Holds one notice row parsed by JsonUtils. Gson leaves whichever of cmt and user the JSON lacks
 * at null. favoriteStatus alone has a setter.
 */
package com.rensalix.baai.vo;

/**
 * One row of a notice list: a comment (cmt) or a user who liked, is followed or follows.
 */
public class Notice {

	private String id;
	private long ct;
	private Cmt cmt;
	private User user;
	private int favoriteStatus;

	public String getId() {
		return id;
	}

	public long getCt() {
		return ct;
	}

	public Cmt getCmt() {
		return cmt;
	}

	public User getUser() {
		return user;
	}

	public int getFavoriteStatus() {
		return favoriteStatus;
	}

	public void setFavoriteStatus(int favoriteStatus) {
		this.favoriteStatus = favoriteStatus;
	}
}
