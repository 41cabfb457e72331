/*
 * Process-wide bitmap cache, created lazily once, that evicts the least recently used entries when
 * full.
 */
package com.jaldefen.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，占应用可用内存的1/8
 */
public class ImageLoader {
	private static ImageLoader mImageLoader;
	private LruCache<String, Bitmap> mMemoryCache;

	private ImageLoader() {
		mMemoryCache = new LruCache<String, Bitmap>(CMHBUtils.getMaxMemory() / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weighs each entry by its byte count, so the limit passed above is counted in
				// bytes.
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader();
		}
		return mImageLoader;
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, not replaced.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}
}
