/*
 * App-wide constants: the key prefix hashed into request signatures, and the SOAP endpoint and
 * namespace that BaseHttpTask calls. It also holds server-mode and sex codes, and web page URLs
 * formed by appending paths to IMAGE_PATH through WAP_PATH.
 */
package com.jaldefen.utils;

/*
 * 常量类
 */
public class CMHBConstants {

	/**
	 * CMHBUtils.assembleRequest prefixes this to the request content before taking the MD5 digest
	 * for p2.
	 */
	public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

	public static final String DOWNLOAD_URL = "http://wap.shop.example/data/JALDEFEN.apk";
	
	/**
	 * Not final, unlike its neighbours. DataSyncUtil uses it as the SOAP namespace and as the
	 * start of the SOAPAction.
	 */
	public static String WATCH_WEB_SERVICE_NAMESPACE = "http://service.shop.example/";
	/**
	 * Joined with WATCH_WEB_SERVICE to form the endpoint URL that BaseHttpTask calls.
	 */
	public static final String WATCH_WEB_SERVICE_URL_PREFIXTMP = "http://wap.shop.example:8080";
	public static final String WATCH_WEB_SERVICE = "/CMWebService/CMWebService";
	
	public static final String TEST_SERVERMODE = "01";
	public static final String REAL_SERVERMODE = "00";
	
	public static final String MALE_SEX = "1";
	public static final String FEMALE_SEX = "2";	
	public static final String SECRET_SEX = "0";
	
	public static final String ALL_PRODUCT_TYPE = "全部";
	
	public static final String IMAGE_PATH = "http://wap.shop.example/";
	
	public static final String ACTION_NAME = "com.cm.jaldefen_main_activity";
	
	public static final String WAP_PATH = IMAGE_PATH+"wap2/";
	
	public static final String STORE_PIC_URL = WAP_PATH+"store/storepic";
	
	public static final String PRODUCTDETAIL_URL= WAP_PATH+"goods/gdetail";
	public static final String PRODUCTBIGPIC_URL= WAP_PATH+"home/photoinfo";
	public static final String PRODUCTDELIVERY_URL = WAP_PATH+"user/mygoodsshare";
	public static final String XITIE_URL =WAP_PATH+"home/invitationedit";
	public static final String XITIESHOW_URL = WAP_PATH+"home/invitation";
	/**
	 * Resolves to the same page path as XITIESHOW_URL.
	 */
	public static final String MYYIXITIE_URL = WAP_PATH+"home/invitation";
	public static final String GUAGUAKA_URL = WAP_PATH+"home/scratchcard";
	public static final String TOUZHI_URL= WAP_PATH+"home/dice";
	public static final String YI_QIANGGOU_URL= WAP_PATH+"home/panicbuy";
	public static final String RECOMMENDED_URL= WAP_PATH+"home/activities";
	public static final String DAZHUANPAN_URL = WAP_PATH+"home/wheel";
	
	/**
	 * A relative path that is not joined to any host here.
	 */
	public static final String UPLOAD_PIC_URL = "index.php/common/upload";
	
	//成功失败标记
	public static final int RESULT_OK = 0;
	public static final int REQUEST_OK = 1;
	
}
