/*
 * Holds one announcement's text and its date, both kept as strings exactly as set, with no
 * parsing.
 */
package com.jaldefen.model;

/**公告
 * 
 *
 */
public class Notice {

	private String name; //公告内容
	private String date; //公告时间

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
