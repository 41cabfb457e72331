/*
 * Bean for one recommended product in a list: id, name, picture address and price. The price is a
 * String as set, so formatting or arithmetic is up to the caller.
 */
package com.jaldefen.model;

/**推荐商品
 * 
 *
 */
public class RecommendGoods {

	private String goodsId; //商品ID
	private String goodsName; //商品名称
	private String imageAddress; //商品图片地址
	private String price; //商品价格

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

	public String getImageAddress() {
		return imageAddress;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
