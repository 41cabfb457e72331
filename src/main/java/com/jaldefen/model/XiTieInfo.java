/*
 * Holds the fields of one invitation card, such as names, hotel, address, date, details, music and
 * image ids, contact phone and card type. Every field is a string with a plain getter and setter,
 * and the class is Serializable so an instance can be passed whole, for example in an Intent or
 * Bundle.
 */
package com.jaldefen.model;

import java.io.Serializable;

/**
 * With the warning suppressed there is no explicit serialVersionUID, so the JVM derives one from
 * the class structure; adding or changing fields makes older serialized instances incompatible.
 */
@SuppressWarnings("serial")
public class XiTieInfo implements Serializable{
	private String imageId;

	private String babyName;

	private String details;

	private String groomName;

	private String hotelName;

	private String address;

	private String brideName;

	private String musicId;

	private String receivePhone;
	
	/**
	 * The date is kept as a string; no format is enforced here.
	 */
	private String date;
	
	/**
	 * cardType is a free string; this class does not check its value.
	 */
	private String cardType;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getGroomName() {
		return groomName;
	}

	public void setGroomName(String groomName) {
		this.groomName = groomName;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBrideName() {
		return brideName;
	}

	public void setBrideName(String brideName) {
		this.brideName = brideName;
	}

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public void setReceivePhone(String receivePhone) {
		this.receivePhone = receivePhone;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}



}
