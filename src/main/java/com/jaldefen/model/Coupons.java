/*
 * A mutable holder for one coupon's code, name, usage text, deadline, face value and password, all
 * kept as strings with no validation.
 */
package com.jaldefen.model;

/**优惠券
 * 
 *
 */
public class Coupons {

	private String couponCode; //优惠券编号
	private String couponName; //优惠券名称
	private String description; //使用说明
	/**
	 * The end date is kept as an unparsed string, so any date comparison must parse it elsewhere.
	 */
	private String endTime; //截止日期
	/**
	 * The face value is stored as text exactly as given, so arithmetic on it needs parsing by the
	 * caller.
	 */
	private String theprice; //面值
	private String password; //优惠券密码

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTheprice() {
		return theprice;
	}

	public void setTheprice(String theprice) {
		this.theprice = theprice;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
