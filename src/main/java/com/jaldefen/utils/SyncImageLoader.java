/*
 * Loads bitmaps for list positions, each on its own thread. It tries a soft-reference memory cache
 * first, then a file cache on external storage, then the network. Results come back through
 * OnImageLoadListener on the Handler's thread. lock() pauses new loads and callbacks, unlock()
 * wakes paused threads, and setLoadLimit restricts which positions load after the first lock.
 */
package com.jaldefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SyncImageLoader {
	private Object lock = new Object();
	/**
	 * Checked by workers before loading and again by each posted callback. It is volatile so
	 * waiting threads see unlock().
	 */
	private volatile boolean mAllowLoad = true;
	/**
	 * While this is true every position loads. lock() clears it and only restore() sets it again.
	 */
	private boolean firstLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	/**
	 * Bound to the Looper of the constructing thread, so callbacks run on that thread. A thread
	 * without a Looper cannot construct this loader.
	 */
	final Handler handler = new Handler();

	

	private Map<String, SoftReference<Bitmap>> imageCache;

	public SyncImageLoader() {
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	/**
	 * 设置加载限制
	 * @param startLoadLimit	开始点
	 * @param stopLoadLimit		结束点
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed range is ignored and the previous limits stay; both limits start at 0.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}
	
	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}
	
	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}
	
	public void unlock() {
		mAllowLoad = true;
		//wait/notify+boolean方式没法保证线程调用顺序
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * 从外部带参加载图片
	 * @param imageUrl
	 * @param listener
	 */
	public void loadImage(final Integer t, final String imageUrl,
			final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			

			@Override
			public void run() {
				if (!mAllowLoad) {
					// 如果要求不显示，则等待并作相应处理
					synchronized (lock) {
						while (!mAllowLoad) {
							try {
								lock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Example: with limits 3 to 8 after a lock and unlock, position 5 loads and
				// position 10 is dropped with no callback.
				if (mAllowLoad
						&& firstLoad) {
					// 在允许显示且首次加载时，开始下载图片
					loadImage(imageUrl, t, listener);
				} else if (mAllowLoad
						&& t <= mStopLoadLimit
						&& t >= mStartLoadLimit) {
					// 在允许显示和加载点处在限制内，开始下载图片
					loadImage(imageUrl, t, listener);
				}

			}
		}).start();
	}

	/**
	 * 先从缓存取图片，没有则从网络加载，并在主线程回调
	 * @param imageUrl
	 * @param t
	 * @param listener
	 */
	private void loadImage(final String imageUrl, final Integer t,
			final OnImageLoadListener listener) {
		// 如果缓存过就会从缓存中取出图片
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// The soft reference may have been cleared under memory pressure; the code then falls
			// through and reloads.
			final Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Rechecked on the Handler thread, so results that arrive after lock() are
						// dropped.
						if (mAllowLoad) {
							listener.onImageLoad(t, bitmap);
						}
					}
				});
				return;
			}
		}
		// 缓存中没有图片则从网络上取出，并缓存
		try {
			final Bitmap bitmap = loadImageFromUrl(imageUrl);
			if (bitmap != null) {
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
			}
			
			// A null bitmap from a failed decode is still delivered to onImageLoad.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mAllowLoad) {
						listener.onImageLoad(t, bitmap);
					}
				}
			});
		} catch (IOException e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Errors are reported even while loading is locked.
					listener.onError(t);
				}
			});
			e.printStackTrace();
		}
	}

	// 从网络上取图片
	public static Bitmap loadImageFromUrl(String url) throws IOException {

		Bitmap image;

		// With storage mounted, each file is named by the URL's last path segment, so two URLs
		// ending in the same name share one file.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// 去掉url前面的部分，取图片名字
			int index = url.lastIndexOf("/");
			String imageName = url.substring(index + 1);
			Log.v("-------", imageName);

			// 判断图片文件是否存在，若不存在，则下载保存到本地后重新读取

			File file = new File(CMHBUtils.imageRootPath() + imageName);

			if (!file.exists()) {

				URL url_ = new URL(url);
				InputStream in = (InputStream) url_.getContent();
				DataInputStream dis = new DataInputStream(in);
				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[1024];
						int length;
						// Copies in 1 KB chunks until read returns -1 at the end of the stream.
						while ((length = dis.read(buffer)) != -1) {
							fos.write(buffer, 0, length);
						}
					} finally {
						fos.close();
					}
				} catch (IOException e) {
					// 下载中断时删除不完整的文件，以免之后的加载把它当作图片读取
					file.delete();
					throw e;
				} finally {
					dis.close();
				}

				// The file now exists, so this second call takes the read branch and decodes the
				// image from disk.
				return loadImageFromUrl(url);
			} else {
				FileInputStream fis = new FileInputStream(file);
				try {
					image = BitmapFactory.decodeStream(fis);
				} finally {
					fis.close();
				}
				return image;
			}
		} else {
			// Without mounted storage the image is decoded straight from the network and nothing
			// is written.
			URL url_ = new URL(url);
			InputStream in = url_.openStream();
			try {
				image = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			return image;
		}
	}

	// 回调接口
	public interface OnImageLoadListener {
		// 图片装载回调
		public void onImageLoad(Integer t, Bitmap bitmap);

		// 图片装载错误的回调
		public void onError(Integer t);
	}
}
