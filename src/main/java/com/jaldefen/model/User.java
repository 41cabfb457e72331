/*
 * Holds the signed-in user's id, phone number, password, card number and login flag. The fields
 * are public, so code can read and write them without the accessors.
 */
package com.jaldefen.model;

/**
 * 登录用户
 */
public class User {
	public String userId;
	public String phoneNum;
	public String password;
	public String cardNo;
	/**
	 * Read by isLogin() and written by setLogin(); false until set.
	 */
	public boolean isLogin;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
