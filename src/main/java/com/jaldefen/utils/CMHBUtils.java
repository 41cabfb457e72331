/*
 * Static helpers used across the app. assembleRequest and MD5Encoder together build the signed
 * p1/p2/p3 map sent to the web service. encryptLocal, decryptLocal and localKey share one Android
 * keystore AES key under a fixed alias. The rest cover date reformatting and comparison, screen
 * size lookup, and bitmap scaling, where the instance methods cache thumbnails in the ImageLoader
 * singleton.
 */
package com.jaldefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 测试工具类
 * 
 */
public class CMHBUtils {
	public static CMHBUtils mCMHBUtils;
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static CMHBUtils getInstance(){
		if(mCMHBUtils == null){
			mCMHBUtils = new CMHBUtils();
		}
		return mCMHBUtils;
	}

	/*
	 * 组成请求内容
	 */
	public Map<String, String> assembleRequest(String requestcontent){
		// LinkedHashMap keeps p1, p2 and p3 in insertion order, and DataSyncUtil adds SOAP
		// properties in that order.
		Map<String, String> requestdatas = new LinkedHashMap<String, String>();
		// p2 is the lowercase hex MD5 of PRIVATE_KEY followed by the content. It is null if
		// hashing fails.
		String p2value = MD5Encoder(CMHBConstants.PRIVATE_KEY + requestcontent, "UTF-8");
		requestdatas.put("p1", "android");
		requestdatas.put("p2", p2value);
		requestdatas.put("p3", requestcontent);
		
		return requestdatas;
	}
	
	/**
	 * @return 取得应用可占用内存
	 */
	public static int getMaxMemory() {
		// 默认当前有效内存为最佳内存大小
		int bestMemory = (int) Runtime.getRuntime().maxMemory();
		// maxMemory() is in bytes, and values above Integer.MAX_VALUE wrap around in the int cast.
		return bestMemory;
	}
	
	/**
	 * @param s 需要加密的字符串
	 * @return MD5加密后的字符串
	 */
	public static final String MD5Encoder(String s, String charset) {
		try {
			byte[] btInput = s.getBytes(charset);
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			StringBuffer sb = new StringBuffer();
			// Each byte becomes two hex digits, so the result always has 32 characters. Masking
			// with 0xff maps negative bytes to 0-255, and values below 16 get a leading zero; for
			// example, byte 0x0A gives "0a".
			for (int i = 0; i < md.length; i++) {
				int val = ((int) md[i]) & 0xff;
				if (val < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(val));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown charset name or a null input ends here and returns null instead of
			// throwing.
			return null;
		}
	}

	/**
	 * @param s 需要保存在本机的字符串（如登录密码）
	 * @return 用本机密钥库中的密钥加密后的字符串，失败时为空串
	 */
	public static String encryptLocal(String s) {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, localKey());
			// The output is Base64(IV), then ":", then Base64(ciphertext plus GCM tag). The
			// keystore cipher picks a fresh IV on each init, so equal inputs encrypt differently.
			return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
					+ Base64.encodeToString(cipher.doFinal(s.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives an empty string, matching decryptLocal.
			return "";
		}
	}

	/**
	 * @param s encryptLocal加密后的字符串
	 * @return 解密后的字符串，无法解密时为空串
	 */
	public static String decryptLocal(String s) {
		try {
			// Standard Base64 never contains ':', so parts[0] is the IV and parts[1] the
			// ciphertext.
			String[] parts = s.split(":");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, localKey(),
					new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// Missing parts, bad Base64, a missing key or a failed tag check all give an empty
			// string.
			return "";
		}
	}

	/** 本机密钥库中的应用密钥，第一次使用时生成 */
	private static SecretKey localKey() throws Exception {
		// load(null) must come before any alias lookup in AndroidKeyStore.
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);
		if (keyStore.containsAlias("jaldefen_local")) {
			return (SecretKey) keyStore.getKey("jaldefen_local", null);
		}
		// Runs only on first use. The new key is stored under the same alias, so later calls
		// return through the branch above.
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
				"AndroidKeyStore");
		generator.init(new KeyGenParameterSpec.Builder("jaldefen_local",
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
		return generator.generateKey();
	}

	/**
	 * 取得根文件夹路径
	 */
	public final static String imageRootPath() {
		// SyncImageLoader writes its cached image files under this folder.
		return Environment.getExternalStorageDirectory().getPath() + "/CM-HB/";
	}

	/**
	 * @param context
	 * @return 获得屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		return display.getHeight();
	}

	/**
	 * @param context
	 * @return 获得屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		return display.getWidth();
	}

	/**
	 * Parses srcStr with srcPattern and rewrites it with dstPattern. An empty input is returned
	 * unchanged, and an unparseable input becomes an empty string.
	 */
	public static String dateFormat(String srcStr, String srcPattern,
			String dstPattern) {

		try {
			if (!StringUtils.isEmpty(srcStr)) {
				SimpleDateFormat sdf = new SimpleDateFormat(srcPattern);
				SimpleDateFormat dstSdf = new SimpleDateFormat(dstPattern);

				srcStr = dstSdf.format(sdf.parse(srcStr));
			}
		} catch (ParseException e) {
			e.printStackTrace();

			srcStr = "";
		}

		return srcStr;
	}

	/**
	 * 判断时间 str1不早于str2是true 反之false
	 * 
	 * @param str1
	 * @param str2
	 */
	public static boolean compareDate(String str1, String str2) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1;
		try {
			dt1 = sdf.parse(str1);
			Date dt2 = sdf.parse(str2);
			// Compares at day precision, so the same day counts as true. A parse failure of either
			// string returns false.
			if (dt1.getTime() - dt2.getTime() >= 0) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}

	// 图片操作
	public ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 自适应图片，按列数得到平铺图片大小
	 */
	public Bitmap createBitmap(Bitmap bitmap, Context context, int column,
			String key) {
		// The prefix keeps thumbnails apart from full images in the shared cache. On a cache hit
		// the given bitmap and column are not used.
		key = "thumb" + key;
		Bitmap bitmapT = null;
		if (imageLoader.getBitmapFromMemoryCache(key) != null) {
			bitmapT = imageLoader.getBitmapFromMemoryCache(key);
		} else {
			int screenWidth = getScreenWidth(context);
			// Two columns remove 90 pixels for each whole 480 of screen width, using integer
			// division. Example: 1080 / 480 = 2, so 180 is removed and 900 remains.
			if (column == 2)
				screenWidth -= (screenWidth / 480) * 90;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// 计算缩放比例
			float scaleWidth = (float) screenWidth / (width * column);
			float scaleHeight = scaleWidth;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			bitmapT = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
					true);
			if (bitmapT != null) {
				imageLoader.addBitmapToMemoryCache(key, bitmapT);
			}
		}
		return bitmapT;
	}

	/**
	 * 自适应图片，按屏幕宽度与480的比例缩放
	 * 
	 * @param bitmap
	 * @param context
	 */
	public Bitmap createBitmap(Bitmap bitmap, Context context) {
		int screenWidth = getScreenWidth(context);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = screenWidth;
		// 计算缩放比例
		float scaleWidth = (float) newWidth / 480;
		float scaleHeight = scaleWidth;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);

		return newbitmap;
	}

}
