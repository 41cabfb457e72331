/*
 * Bean for a flash-sale or promotion entry, which has its own record id besides the product id,
 * plus name, spec, current and former price, and picture address. All values are strings as set.
 */
package com.jaldefen.model;

/**抢购/活动商品
 * 
 *
 */
public class RushGoods {

	private String id; //抢购记录ID
	private String goodsId; //商品ID
	private String goodsName; //商品名称
	private String goodsStandard; //商品规格
	private String goodsPrice; //商品价格
	/**
	 * Like goodsPrice this is text, and no check relates the two.
	 */
	private String goodsExprice; //商品原价
	private String imageAddress; //商品图片地址
	private String isKill; //是否秒杀 0/1

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsStandard() {
		return goodsStandard;
	}

	public void setGoodsStandard(String goodsStandard) {
		this.goodsStandard = goodsStandard;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsExprice() {
		return goodsExprice;
	}

	public void setGoodsExprice(String goodsExprice) {
		this.goodsExprice = goodsExprice;
	}

	public String getImageAddress() {
		return imageAddress;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}

	/**
	 * Returns the flag as text, so a check compares it with the string "1", not with a number or
	 * boolean.
	 */
	public String getIsKill() {
		return isKill;
	}

	public void setIsKill(String isKill) {
		this.isKill = isKill;
	}

}
