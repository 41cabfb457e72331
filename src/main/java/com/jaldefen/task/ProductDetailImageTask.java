/*
 * Fetches one product image off the main thread. It checks the shared ImageLoader memory cache
 * first and otherwise downloads the image, adding each downloaded bitmap to that cache under its
 * URL.
 */
package com.jaldefen.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.jaldefen.utils.ImageLoader;
import com.jaldefen.view.ProductSwitchView;

import java.io.InputStream;
import java.net.URL;

public class ProductDetailImageTask extends AsyncTask<String, Void, Bitmap> {
	//缓存图片下载
	private ImageLoader imageLoader;
	private ProductSwitchView myImageSwitchView;
	private String imageUrl;
	
	public ProductDetailImageTask(ImageLoader imageLoader,ProductSwitchView myImageSwitchView) {
		this.imageLoader = imageLoader;
		this.myImageSwitchView = myImageSwitchView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument is used; it is kept in the field and used as the cache key.
		imageUrl = params[0];
		// 在内存缓存中读取
		Bitmap imageBitmap = imageLoader.getBitmapFromMemoryCache(imageUrl);
		if (null == imageBitmap) {
			// 内存缓存未命中，则从网络下载
			imageBitmap = loadImage(imageUrl);
		}

		return imageBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
	}
	private Bitmap loadImage(String url) {
		Bitmap bitmap = downloadImage(url);
		// Only successful decodes are cached, so a URL that failed is fetched again on the next
		// run.
		if (bitmap != null) {
			imageLoader.addBitmapToMemoryCache(url, bitmap);
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 从网络去下载图片
	 */
	private static Bitmap downloadImage(String url) {
		Bitmap bitmap = null;
		try {
			URL aURL = new URL(url);
			InputStream in = aURL.openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			// Any failure, such as a malformed URL or a network error, leaves the bitmap null.
			e.printStackTrace();
		}
		return bitmap;
	}
}
