/*
 * Bean for one order as shown in an order list: identifiers, time, amount, item count, status code
 * and name, and thumbnail addresses. Every value, money and counts included, is kept as a String,
 * so callers parse them before any arithmetic or comparison.
 */
package com.jaldefen.model;

import java.util.List;

/**订单
 * 
 *
 */
public class Order {

	private String orderId; //订单ID
	private String orderSn; //订单号
	private String orderTime; //下单时间
	private String orderPayMoney; //订单金额
	private String orderGoodsNum; //商品件数
	private String statusCode; //订单状态码
	private String statusName; //订单状态名称
	private List<String> thumbList; //商品缩略图列表

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderPayMoney() {
		return orderPayMoney;
	}

	public void setOrderPayMoney(String orderPayMoney) {
		this.orderPayMoney = orderPayMoney;
	}

	public String getOrderGoodsNum() {
		return orderGoodsNum;
	}

	public void setOrderGoodsNum(String orderGoodsNum) {
		this.orderGoodsNum = orderGoodsNum;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public List<String> getThumbList() {
		return thumbList;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getThumbList.
	 */
	public void setThumbList(List<String> thumbList) {
		this.thumbList = thumbList;
	}

}
