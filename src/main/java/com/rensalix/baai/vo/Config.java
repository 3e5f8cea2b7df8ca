/*
 * Holds a user's login state and profile, such as id, name, icon, number, sex, type, source,
 * creation time and favorite counts. These are private fields with plain getters and setters and
 * no checks, so any value set is returned unchanged.
 */
package com.rensalix.baai.vo;

/**
 * 配置对象
 */
public class Config {

	/**
	 * Login state is a boolean while first-login is an int; numbers default to 0, the boolean to
	 * false and strings to null until set.
	 */
	private boolean isLogin;
	private int isFirstLogin;
	private int favorites;
	private int favoriteStatus;
	private String uId;
	private long userCreateTime;
	private String userName;
	private String userIcon;
	private String userNum;
	private int sex;
	private int userType;
	private int source;

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public int getIsFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(int isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Accessor names follow the field name uId, giving getuId and setuId.
	 */
	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public long getUserCreateTime() {
		return userCreateTime;
	}

	public void setUserCreateTime(long userCreatTime) {
		this.userCreateTime = userCreatTime;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserNum() {
		return userNum;
	}

	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}

	public int getFavorites() {
		return favorites;
	}

	public void setFavorites(int favorites) {
		this.favorites = favorites;
	}

	public int getFavoriteStatus() {
		return favoriteStatus;
	}

	public void setFavoriteStatus(int favoriteStatus) {
		this.favoriteStatus = favoriteStatus;
	}

}
