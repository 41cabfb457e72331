/*
 * Shows the shared product picture list full screen in a ViewPager, opening at the index passed as
 * the "image_position" extra, and keeps an "n/total" counter in step with the selected page. When
 * the user drags and the pager comes to rest without settling onto another page, getProductList
 * asks the server for the next ten pictures after those held. It appends them to the list it
 * shares with ProductFlashCache and the wall screen, then moves to the first new one. The share
 * button builds a OnekeyShare dialog for the picture at picPosition; the SDK is started in
 * onResume and stopped in onDestroy.
 */
package com.jaldefen.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.MyPagerAdapter;
import com.jaldefen.model.ProductPic;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.ProductFlashCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大图显示页面
 */
public class ProductBigPicsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, Handler.Callback,
		PlatformActionListener {
	public static final String TAG = "ProductBigPicsActivity";
	private ViewPager viewPager;
	private MyPagerAdapter viewPagerAdapter;
	private TextView pageText;
	private int imagePosition;
	private int currentPage;
	/**
	 * Built while the activity is constructed on the main thread, so share callbacks posted here
	 * are handled on that thread.
	 */
	private Handler shareHandler = new Handler(this);
	private static final int SHARE_SUCCESS = 1;
	private static final int SHARE_ERROR = 2;
	private static final int SHARE_CANCEL = 3;
	public OnekeyShare oks;// 分享类
	private int picPosition;// 当前图片下标
	private File file = null;
	private Context context = this;
	private int beginNo;
	private int endNo;
	/**
	 * The very list object held by ProductFlashCache: pictures appended here are seen by the cache
	 * and by the wall screen that reads it.
	 */
	private List<ProductPic> mList = ProductFlashCache.getInstance().getProductPics();
	boolean isLast = true;
	// True while a page is on its way; a swipe then asks for nothing, so no range is asked twice.
	private boolean isLoading = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.product_big_pics_fragment);
		imagePosition = getIntent().getIntExtra("image_position", 0);
		pageText = (TextView) findViewById(R.id.product_big_pics_pager_text);
		viewPager = (ViewPager) findViewById(R.id.product_big_pics_pager);
		viewPagerAdapter = new MyPagerAdapter(this, mList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(imagePosition);
		viewPager.setOnPageChangeListener(this);
		// Picture numbers on the server start at 1, so the first unseen one is size + 1; with 20
		// held, the first request asks for 21 to 30.
		beginNo = mList.size() + 1;
		endNo = beginNo + 9;
		pageText.setText(new StringBuilder().append(imagePosition + 1).append("/").append(mList.size()).toString());
		
		// Starts at the opening picture, so sharing before any swipe shares that one.
		picPosition = imagePosition;									//set default value
	}

	@Override
	protected void setTitle() {
		setTitleText(R.string.more_product_big_pics);
		setImageButton(TO_RIGHT, R.drawable.share, new View.OnClickListener() {
							public void onClick(View v) {
								clickshare();
							}
						});
		
	}
	
	
	/**
	 * 图片加载
	 */
	public void getProductList() {
		if (isLoading) {
			return;
		}
		isLoading = true;

		final HttpParams params = new HttpParams();// 请求参数
		// 请求方法
		params.setMethod("getGoodsShow");

		JSONObject jsonObject = new JSONObject();
		Log.i("@@@@@@@@@@@beginNo", beginNo + "");
		Log.i("@@@@@@@@@@@endNo", endNo + "");
		try {
			jsonObject.put("beginNo", String.valueOf(beginNo));
			jsonObject.put("endNo", String.valueOf(endNo));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());

		params.setRequestMap(map);
		// 窗体监听请求方法
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				// Cleared before the status is checked, so a failed call or a response that fails
				// to parse still lets the next drag ask again.
				isLoading = false;
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					try {
						JSONObject json = new JSONObject(result.getResponse());
						JSONObject values = json.getJSONObject("values");
						JSONArray array = values.getJSONArray("pictureList");
						// The range moves forward only by what arrived: with 21 to 30 asked and 4
						// returned it becomes 25 to 34, and an empty list leaves it at 21 to 30.
						if(array.length() != 0) {
							// 判断当前获取的图片大小，如果大小 == 10 则重置下一次获取的值区间段
							if (array.length() == 10) {
								beginNo += 10;
								endNo += 10;
								// 其他情况确定下一次获取的值区间段
							} else {
								beginNo += array.length();
								endNo += array.length();
							}
						}
						Log.i("@@@@@@@@@@@", result.getResponse());
						List<ProductPic> currentList = new ArrayList<ProductPic>();
						for (int i = 0; i < array.length(); i++) {
							ProductPic photo = new ProductPic();
							photo.setId(array.getJSONObject(i).getString("id"));
							photo.setImageName(array.getJSONObject(i).getString("imageName"));
							photo.setDescription(array.getJSONObject(i).getString("description"));
							photo.setImageAddress(array.getJSONObject(i).getString("imageAddress"));
							photo.setThumb(array.getJSONObject(i).getString("thumb"));
							photo.setWidth(array.getJSONObject(i).getString("width"));
							photo.setHeight(array.getJSONObject(i).getString("height"));
							currentList.add(photo);
							// Appending to mList also grows the cache's list, since they are the
							// same object.
							mList.add(photo);
						}
					
						
						viewPagerAdapter.updateAdapter(mList);
						
						// Jumps to the first picture of the new batch: with 20 held and 4 received
						// the list has 24, so the pager moves to index 20.
						viewPager.setCurrentItem(mList.size() - array.length());
				
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(result.getMsg());
				}
			}
		});
		// 执行
		task.execute(params);
	}

	/**
	 * Loads only on a drag that ends without a settle: DRAGGING sets isLast and SETTLING clears it
	 * when the pager moves on, so DRAGGING then IDLE means the pager could not move, as at the
	 * last picture.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// 如果界面不是静止的时候设置false
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			isLast = false;
		// 当停止界面的时候isLast为true，请求下一页的数据
		} else if (state == ViewPager.SCROLL_STATE_IDLE && isLast) {
			// 当界面停止并且不是第一页的情况去获取网络图片
			if (currentPage != 0) {
				// currentPage is set only by onPageSelected, so it stays 0 until a page change,
				// and a drag on the first page never loads.
				getProductList();
			}
		} else {
			isLast = true;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The total is the list size at this moment, so it grows after each loaded batch.
		pageText.setText(new StringBuilder().append(position + 1).append("/").append(mList.size()).toString());
		currentPage = position;
		picPosition = position;									// get current image index from mlist
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		default:
			return false;
		}
	}

	/**
	 * Each of the three share callbacks posts a Message to shareHandler, with the outcome code in
	 * arg1, the action in arg2 and the platform in obj.
	 */
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = SHARE_SUCCESS;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = SHARE_CANCEL;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = SHARE_ERROR;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with stopSDK in onDestroy; clickshare also calls initSDK before each share.
		ShareSDK.initSDK(this);
	}

	
	/**
	 * Builds a new OnekeyShare on each press; its text is the share string followed by a link
	 * carrying the id of the picture at picPosition, which onPageSelected keeps on the visible
	 * page.
	 */
	public void clickshare() {
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		
		oks.setAddress("");
		// title标题
		oks.setTitle(context.getString(R.string.share));
		Log.i("", imagePosition+"");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(context.getString(R.string.productbig_text)+"http://wap.shop.example/wap2/home/photoinfo?id="+mList.get(picPosition).getId());

		oks.setSilent(false);// 显示编辑页面
		// Share results come back through this activity's onComplete, onCancel and onError.
		oks.setCallback(this);
		oks.setShareContentCustomizeCallback(shareContentCustomizeDemo);
		// 启动分享GUI
		oks.show(context);
	}

	private ShareContentCustomizeCallback shareContentCustomizeDemo = new ShareContentCustomizeCallback() {

		// Runs before each platform share; it only logs, adding a line for WechatMoments, and
		// leaves paramsToShare as given.
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			Log.i("@@@@@@@", "分享前。。。。。。");
			// 判断是否为朋友圈
			if (platform.getName().equals("WechatMoments")) {
				Log.i("@@@=====@@@", "分享前。。。我是朋友圈。。。");

			}
		}
	};

	// 存储分享的图片
	private void GetandSaveCurrentImage() {
		try {
			// 目录
			File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			file = new File(picDir.getPath(), "sharePic" + MyApplication.getAppContext().getCurrentUser().getUserId() + ".png");
			// 目录不存在则创建目录
			if (!picDir.exists()) {
				picDir.mkdirs();
			}
			// 文件不存在则创建文件
			if (!file.exists()) {
				file.createNewFile();
			}

			int byteread = 0;
			// 读取图片资源
			InputStream inStream = getResources().openRawResource(R.raw.add);
			// 把图片写入目录
			FileOutputStream fs = new FileOutputStream(file);
			byte[] buffer = new byte[1444];
			int bytesum = 0;
			// 文件写入目录
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread; // 字节数 文件大小
				System.out.println(bytesum);
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}
	}


}
