/*
 * Holds who liked a post and when. favoriteStatus alone has a setter, so only it changes after
 * parsing.
 */
package com.rensalix.baai.vo;

/**
 * A like of a post. ct, the like time in ms, is also its store key.
 */
public class PostLike {

	private User user;
	private long ct;
	private int favoriteStatus;

	public User getUser() {
		return user;
	}

	public long getCt() {
		return ct;
	}

	public int getFavoriteStatus() {
		return favoriteStatus;
	}

	public void setFavoriteStatus(int favoriteStatus) {
		this.favoriteStatus = favoriteStatus;
	}
}
