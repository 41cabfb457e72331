/*
 * A plain data holder for a home-page advert, pairing an advert id with the activity it links to
 * and its image address; every field is a String that stays null until its setter is called.
 */
package com.jaldefen.model;

/**首页广告
 * 
 *
 */
public class Advert {

	private String adId; //广告ID
	private String actId; //活动ID
	private String actName; //活动名称
	private String imageAddress; //广告图片地址

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public String getImageAddress() {
		return imageAddress;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}

}
