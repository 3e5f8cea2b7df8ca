/*
 * Holds one user as parsed by JsonUtils and stored by UserDao. favoriteStatus alone has a setter,
 * so it is the only value that changes after parsing.
 */
package com.rensalix.baai.vo;

/**
 * A user as the server sends it. favoriteStatus is 0 when the viewer does not follow this user.
 */
public class User {

	/**
	 * UserDao's query names this field, so renaming it breaks stored-user lookups.
	 */
	private String uId;
	private String userName;
	private String userIcon;
	private String mobile;
	private int favorites;
	private int favoriteStatus;
	private int isFirstLogin;
	private int source;
	private int userType;
	private long userCreateTime;

	public String getuId() {
		return uId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getMobile() {
		return mobile;
	}

	public int getFavorites() {
		return favorites;
	}

	public int getFavoriteStatus() {
		return favoriteStatus;
	}

	public void setFavoriteStatus(int favoriteStatus) {
		this.favoriteStatus = favoriteStatus;
	}

	public int getIsFirstLogin() {
		return isFirstLogin;
	}

	public int getSource() {
		return source;
	}

	public int getUserType() {
		return userType;
	}

	public long getUserCreateTime() {
		return userCreateTime;
	}
}
