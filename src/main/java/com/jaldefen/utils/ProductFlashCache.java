/*
 * Lazily created singleton holding one shared, mutable list of product pictures, which starts
 * empty.
 */
package com.jaldefen.utils;

import com.jaldefen.model.ProductPic;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品图片墙的图片列表缓存，商品图片墙页与大图浏览页共用同一份列表
 */
public class ProductFlashCache {

	private static ProductFlashCache instance;

	/**
	 * Only getInstance is synchronized; the list itself has no locking.
	 */
	private List<ProductPic> productPics = new ArrayList<ProductPic>();

	private ProductFlashCache() {
	}

	public static synchronized ProductFlashCache getInstance() {
		if (instance == null) {
			instance = new ProductFlashCache();
		}
		return instance;
	}

	/**
	 * 返回共享的列表本身(不是副本)，调用方可直接增删
	 */
	public List<ProductPic> getProductPics() {
		return productPics;
	}
}
