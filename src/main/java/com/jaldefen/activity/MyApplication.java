/*
 * Sets up process-wide services when the app starts and keeps a static handle to the Application,
 * so other classes can reach its context and resources. onCreate starts the map SDK and push
 * service, stores the instance, creates the folder tree on external storage, and then sets up the
 * shared image loader to cache into the image folder. The current user is held in one field backed
 * by a private preferences file. saveUser writes that file, returnUser reads it back,
 * getCurrentUser loads it lazily and never returns null, and clearUser wipes both the file and the
 * field.
 */
package com.jaldefen.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.jaldefen.model.User;
import com.jaldefen.utils.CMHBUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MyApplication extends Application {
	/**
	 * Null until onCreate assigns it, so getAppContext and getAppResources only work once the
	 * application has been created.
	 */
	private static MyApplication mcontext;
	/**
	 * Root folder on external storage; each other directory constant sits one level below it.
	 */
	public static final String APP_PATH = Environment
			.getExternalStorageDirectory().getPath() + File.separator +"示例商城";
	public static final String IMAGE_CACHE_DIR = APP_PATH + File.separator
			+ "image";
	public static final String UPDATE_APP = APP_PATH + File.separator
			+ "update";
	public static final String LOGCAT_DIR = APP_PATH + File.separator + "Log";
	public static final String PHOTO_DIR = APP_PATH + File.separator + "photo";
	/**
	 * Cached user: null until it is loaded or set, and an empty User after clearUser.
	 */
	private User user;

	public static MyApplication getAppContext() {
		return mcontext;
	}

	public static Resources getAppResources() {
		return mcontext.getResources();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		MobclickAgent.setDebugMode(true);
		mcontext = this;
		initFileDir();
		initImageLoader();
	}

	/**
	 * mkdir creates a single level only, so APP_PATH has to be made before its subfolders, and
	 * this order must be kept.
	 */
	private void initFileDir() {
		File cacheFile = new File(APP_PATH);
		if (!cacheFile.exists()) {
			cacheFile.mkdir();
		}
		File imageCacheFile = new File(IMAGE_CACHE_DIR);
		if (!imageCacheFile.exists()) {
			imageCacheFile.mkdir();
		}

		File updateFile = new File(UPDATE_APP);
		if (!updateFile.exists()) {
			updateFile.mkdir();
		}

		File logCacheFile = new File(LOGCAT_DIR);
		if (!logCacheFile.exists()) {
			logCacheFile.mkdir();
		}

		File photoFile = new File(PHOTO_DIR);
		if (!photoFile.exists()) {
			photoFile.mkdir();
		}
	}

	private void initImageLoader() {
		// Loader threads run two steps below normal priority, and LIFO order serves the most
		// recently requested images first. Disk files are named by hash in IMAGE_CACHE_DIR, with
		// no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(IMAGE_CACHE_DIR)))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		L.enableLogging();
	}

	/**
	 * Each put is committed on its own, so the keys are written one by one. The password goes
	 * through encryptLocal, and returnUser reverses that with decryptLocal. The user field is not
	 * touched here. A null user throws, and the exception is only printed.
	 */
	public void saveUser(User user) {
		try {
			SharedPreferences sf = getSharedPreferences("chuangmai_user",
					Context.MODE_PRIVATE);
			Editor ed = sf.edit();
			ed.putString("userId", user.userId).commit();
			ed.putString("phoneNum", user.phoneNum).commit();
			ed.putString("password", CMHBUtils.encryptLocal(user.password)).commit();
			ed.putString("cardNo", user.cardNo).commit();
			ed.putBoolean("isLogin", user.isLogin).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示网络图片
	public static void setImageView(ImageView imageView, String url) {
		ImageLoader.getInstance().handleSlowNetwork(true);
		// Appending "" turns a null url into the text "null".
		ImageLoader.getInstance().displayImage(url + "", imageView);
	}

	/**
	 * Returns null when no userId key was ever saved. Otherwise it builds a new User, stores it in
	 * the field and returns it. If a read throws, whatever the field holds at that point is
	 * returned.
	 */
	public User returnUser() {
		try {
			SharedPreferences sf = getSharedPreferences("chuangmai_user",
					Context.MODE_PRIVATE);

			if (!sf.contains("userId"))
				return null;
			user = new User();
			user.userId = sf.getString("userId", "");
			user.phoneNum = sf.getString("phoneNum", "");
			user.password = CMHBUtils.decryptLocal(sf.getString("password", ""));
			user.cardNo = sf.getString("cardNo", "");
			user.isLogin = sf.getBoolean("isLogin", false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;

	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Falls back to an empty User when nothing is saved, so callers test getUserId for emptiness
	 * rather than testing for null.
	 */
	public User getCurrentUser() {
		if (user == null)
			user = getUserBySharedPreferences();
		if (user == null)
			user = new User();
		return user;
	}

	/**
	 * Reads storage only while the field is null; later calls return the cached object.
	 */
	public User getUserBySharedPreferences() {
		if (user == null)
			return returnUser();
		return user;
	}

	public void clearUser() {
		try {
		SharedPreferences sf = getSharedPreferences("chuangmai_user",
				Context.MODE_PRIVATE);
		Editor ed = sf.edit();
		ed.clear();
		ed.commit();
		// The field becomes an empty User, not null.
		user = new User();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
