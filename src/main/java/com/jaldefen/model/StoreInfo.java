/*
 * Bean for one store: ids, name, address, store and service phone numbers, distance, coordinates
 * and two picture paths. Every value, coordinates and distance included, is a String exactly as
 * set, so sorting by distance or placing a map marker needs parsing first.
 */
package com.jaldefen.model;

/**门店信息
 * 
 *
 */
public class StoreInfo {

	private String id; //门店标识(经纬度拼接)
	private String shopId; //门店ID
	private String shopName; //门店名称
	private String shopAddress; //门店地址
	private String shopPhone; //门店电话
	private String servicePhone; //客服电话
	/**
	 * Compared as text, "900" sorts after "1200", so parse it before ordering stores by distance.
	 */
	private String distance; //距离(米)
	/**
	 * Latitude and longitude stay strings; convert with Double.parseDouble before any geometric
	 * use.
	 */
	private String lat; //纬度
	private String lng; //经度
	private String shopPicturePath; //门店缩略图路径
	private String imagePath; //门店大图路径

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getShopPicturePath() {
		return shopPicturePath;
	}

	public void setShopPicturePath(String shopPicturePath) {
		this.shopPicturePath = shopPicturePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
