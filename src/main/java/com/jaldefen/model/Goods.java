/*
 * Describes one product for listing or cart use: image URL, id, price, name, article number,
 * specification, quantity and a selection flag. Every value except the flag is kept as a string,
 * so any arithmetic is left to callers.
 */
package com.jaldefen.model;

/**商品实体
 * 
 *
 */
public class Goods {

	private String imageAddress; //商品图片URL地址

	private String goodsId; //商品ID
	
	/**
	 * Price is a string, so totals need parsing by the caller.
	 */
	private String price; //商品价格

	private String goodsName; //商品名称
	
	private String isGoodNum; // 货号

	private String productStandard; //商品规格

	/**
	 * Quantity is also a string, not an int.
	 */
	private String goodsNum; //商品数量
	
	/**
	 * Defaults to false until setIsChoose is called; the getter is named getIsChoose, not
	 * isChoose.
	 */
	private boolean isChoose;//该商品是否被选中
	
	public String getImageAddress() {
		return imageAddress;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getIsGoodNum() {
		return isGoodNum;
	}

	public void setIsGoodNum(String isGoodNum) {
		this.isGoodNum = isGoodNum;
	}

	public String getProductStandard() {
		return productStandard;
	}

	public void setProductStandard(String productStandard) {
		this.productStandard = productStandard;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public boolean getIsChoose() {
		return isChoose;
	}

	public void setIsChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}

}
