/*
 * Bean for one product picture: id, name, description, full and thumbnail addresses, and size.
 * Width and height are strings as set, so any numeric use has to parse them first.
 */
package com.jaldefen.model;

/**商品图片
 * 
 *
 */
public class ProductPic {

	private String id; //图片ID
	private String imageName; //图片名称
	private String description; //图片描述
	private String imageAddress; //图片地址
	private String thumb; //缩略图地址
	/**
	 * Kept as text, like height; convert before computing with it.
	 */
	private String width; //图片宽度
	private String height; //图片高度

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageAddress() {
		return imageAddress;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

}
