/*
 * Holds one delivery address: recipient name, phone, address text, a default-address flag and the
 * address id, all as plain strings with getters and setters.
 */
package com.jaldefen.model;

public class Address {
    //收货人 
	private String userName; 
	//收货电话 
	private String telPhoneNo; 
	//收货地址 
	private String consignAddress; 
	//是否是默认地址 
	private String flag; 
	//地址的id   
	private String addressId;
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getTelPhoneNo() {
		return telPhoneNo;
	}
	public void setTelPhoneNo(String telPhoneNo) {
		this.telPhoneNo = telPhoneNo;
	}
	public String getConsignAddress() {
		return consignAddress;
	}
	public void setConsignAddress(String consignAddress) {
		this.consignAddress = consignAddress;
	}
	/**
	 * flag is stored as a string and is not interpreted here; callers decide which value marks the
	 * default address.
	 */
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getAddressId() {
		return addressId;
	}
	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
	

}
