/*
 * A mutable holder for one pickup voucher and its order: identifiers, the payment breakdown as
 * strings, the pickup password and store address, and the order's Goods list. Values are only
 * stored and returned; nothing here computes or checks them.
 */
package com.jaldefen.model;

import java.util.List;

/**提货券
 * 
 *
 */
public class DeliveryJuan {

	private String id; //提货券ID
	private String orderId; //订单ID
	/**
	 * ordersn and orderSn differ only in letter case but are separate fields with separate
	 * accessors, so setting one leaves the other unchanged.
	 */
	private String ordersn; //订单编号(显示用)
	private String orderSn; //订单号(券号前缀)
	private String orderTime; //下单时间
	private String payName; //支付方式
	/**
	 * Amounts such as goodsAmount, shippingFee and the three deductions are kept as text, so
	 * totals must be parsed and computed by the caller.
	 */
	private String goodsAmount; //商品总金额
	private String shippingFee; //运费
	private String couponMoney; //优惠券抵现
	private String integralMoney; //红利抵现
	private String surplus; //储值卡抵现
	private String moneyPaid; //实付金额
	private String password; //提货密码
	private String shopAddress; //提货门店地址
	/**
	 * setOrderGoods stores the given reference, so later changes to that list show through
	 * getOrderGoods.
	 */
	private List<Goods> orderGoods; //订单商品

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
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

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public String getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(String couponMoney) {
		this.couponMoney = couponMoney;
	}

	public String getIntegralMoney() {
		return integralMoney;
	}

	public void setIntegralMoney(String integralMoney) {
		this.integralMoney = integralMoney;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public void setMoneyPaid(String moneyPaid) {
		this.moneyPaid = moneyPaid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public List<Goods> getOrderGoods() {
		return orderGoods;
	}

	public void setOrderGoods(List<Goods> orderGoods) {
		this.orderGoods = orderGoods;
	}

}
