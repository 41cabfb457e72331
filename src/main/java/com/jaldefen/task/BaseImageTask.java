/*
 * doInBackground runs on a worker thread and onPostExecute on the UI thread, so the listener may
 * touch views. The cache key is the URL string itself, and the delivered bitmap is null when both
 * cache and download fail.
 */
package com.jaldefen.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.jaldefen.utils.ImageLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片后台加载任务基类：先读内存缓存，未命中再从网络下载并放入缓存，
 * 完成后把结果交给ImageTaskListener
 */
public class BaseImageTask extends AsyncTask<String, Void, Bitmap> {
	// 监听器
	private ImageTaskListener mListener;

	public BaseImageTask(ImageTaskListener listener) {
		mListener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument is used; execute must get at least one URL.
		String imageUrl = params[0];
		ImageLoader imageLoader = ImageLoader.getInstance();
		// 在内存缓存中读取
		Bitmap bitmap = imageLoader.getBitmapFromMemoryCache(imageUrl);
		if (bitmap == null) {
			// 内存缓存未命中，则从网络下载
			bitmap = downloadImage(imageUrl);
			// A failed download leaves nothing cached, so the next request for that URL tries the
			// network again.
			if (bitmap != null) {
				imageLoader.addBitmapToMemoryCache(imageUrl, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		if (mListener != null) {
			// Passes the task itself so one listener can tell several tasks apart.
			mListener.onPostExecute(this, bitmap);
		}
	}

	/**
	 * 从网络下载图片，失败返回null
	 */
	private static Bitmap downloadImage(String url) {
		Bitmap bitmap = null;
		try {
			InputStream in = new URL(url).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
