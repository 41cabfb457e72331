/*
 * Shows one promotional activity: its banner image, its description and a paged grid of goods,
 * plus a share button in the title bar. onCreate reads adId, actId, actName and actUrl from the
 * intent, binds the views and loads the first page with getMovementInfo; pulling the footer loads
 * the next. Each "getActivity" response sets the description, appends goods to mList, which the
 * adapter shares, moves the beginNo/endNo window and redraws the banner. Sharing goes through
 * ShareSDK's OnekeyShare, whose result callbacks post messages to shareHandler.
 */
package com.jaldefen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.MoveMentGoodsAdapter;
import com.jaldefen.model.RushGoods;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovementActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, Handler.Callback, PlatformActionListener  {
	private TextView movementDesc;
	private GridView movementGridView;
	private ImageView movementImg;
	private PullToRefreshView mPullToRefreshView;
	private TextView movementDescTitle;
	private MoveMentGoodsAdapter adapter;
	private List<RushGoods> mList;
	/**
	 * Page size; the first request covers items 1 to 10 inclusive.
	 */
	private static final int LIST_PAGE_COUNT = 10;
	private int beginNo = 1;
	private int endNo = LIST_PAGE_COUNT;
	private String actId = "";
	private String actName = "";
	private String imageurl = "";
	private String adId="";
	protected ImageLoader imageLoader ;
    protected DisplayImageOptions options;
	Handler handler = new Handler();

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so actName is already set if setTitle runs during
		// it.
		Intent intent = getIntent();
		adId=intent.getStringExtra("adId");
		actId = intent.getStringExtra("actId");
		actName = intent.getStringExtra("actName");
		imageurl = intent.getStringExtra("actUrl");
		Log.i("----", imageurl);
		super.onCreate(savedInstanceState, R.layout.movement_activity);
		init();
		mList = new ArrayList<RushGoods>();

		// 设置是否有下拉刷新
		mPullToRefreshView.setHeaderEnable(false);
		// With the header disabled, the footer pull that loads more goods is the only refresh.
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// The adapter holds this same mList, so items appended later show up after
		// notifyDataSetChanged.
		adapter = new MoveMentGoodsAdapter(this,adId,mList);
		movementGridView.setAdapter(adapter);
		movementGridView.setFocusable(false);

		getMovementInfo();
	}

	@Override
	protected void setTitle() {

		// 给标头的文字赋值
		setTitleText(actName);
		// 绑定分享的按钮
		this.setImageButton(TO_RIGHT, R.drawable.share, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickshare();

			}
		});
	}

	/***************************************************************************************/
	// 分享的方法以及定义的常量开头
	private static final int SHARE_SUCCESS = 1;
	private static final int SHARE_ERROR = 2;
	private static final int SHARE_CANCEL = 3;
	public OnekeyShare oks;

	/**
	 * Built with this activity as its Callback; handleMessage ignores every message and returns
	 * false.
	 */
	private Handler shareHandler = new Handler(this);

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		default:
			break;
		}
		return false;
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		// arg1 records the outcome (success, cancel or error), arg2 the ShareSDK action and obj
		// the platform.
		msg.arg1 = SHARE_SUCCESS;// 标志
		msg.arg2 = action;// 动作
		msg.obj = plat;// platform
		shareHandler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = SHARE_CANCEL;// 标志
		msg.arg2 = action;// 动作
		msg.obj = plat;// platform
		shareHandler.sendMessage(msg);

	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = SHARE_ERROR;// 标志
		msg.arg2 = action;// 动作
		msg.obj = plat;
		shareHandler.sendMessage(msg);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Initialised here and again in clickshare; onDestroy stops it.
		ShareSDK.initSDK(this);

	}

	private Context context = this; // 用于分享用的传递的上下文参数初始化
	/**
	 * Called before content is sent to each platform; it only logs and leaves the share parameters
	 * unchanged.
	 */
	private ShareContentCustomizeCallback shareContentCustomizeDemo = new ShareContentCustomizeCallback() {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			Log.i("@@@@@@@", "分享前。。。。。。");
			if (platform.getName().equals("WechatMoments")) {// 分享到朋友圈的重新定制
				Log.i("@@@=====@@@", "分享前。。。我是朋友圈。。。");
			}

		}
	};

	// 分享的点击方法
	public void clickshare() {
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				context.getString(R.string.app_name));
		// address是接收人地址
		oks.setAddress("");
		// title标题
		oks.setTitle(context.getString(R.string.share));
		// text是分享文本
		// Share text is the recommended text, the activity name and the activities page link,
		// followed by the adId, actId and image path as query parameters.
		oks.setText((new StringBuilder(String
				.valueOf(context.getString(R.string.recommended_text))))
				.append(actName)
				.append("http://shop.example/wap2/home/activities")
				.append("?adId=").append(adId).append("&actId=")
				.append(actId).append("&actImg=").append(imageurl).toString());

		// 启动分享GUI
		oks.setSilent(false);
		// This activity receives the onComplete, onCancel and onError callbacks.
		oks.setCallback(this);
		oks.setShareContentCustomizeCallback(shareContentCustomizeDemo);
		oks.show(context);

	}

	// 获取数据的开头
	private void getMovementInfo() {
		HttpParams params = new HttpParams();
		params.setMethod("getActivity");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("actId", actId);
			 // Both bounds are sent as strings.
			 jsonObject.put("beginNo", String.valueOf(beginNo));
			 jsonObject.put("endNo", String.valueOf(endNo));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {
		
			public void onPreExecute(BaseHttpTask task) {

			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					try {
						JSONObject jsonObject = new JSONObject(
								result.getResponse());
						JSONArray array = jsonObject.getJSONObject("values")
								.getJSONArray("goodsList");
						// array转化为json的list，然后赋值到java的list
						movementDesc.setText(jsonObject.getJSONObject("values")
								.getString("actDesc"));
						movementDescTitle.setText(R.string.movement_desc);
						// The window moves by the number of items returned. A full page of 10
						// moves 1..10 to 11..20; a page of 4 moves it to 5..14; an empty page
						// leaves it unchanged, so the next pull asks for the same range again.
						if (array.length() != 0) {
							if (array.length() == LIST_PAGE_COUNT) {
								beginNo += LIST_PAGE_COUNT;
								endNo += LIST_PAGE_COUNT;
							} else {
								beginNo += array.length();
								endNo += array.length();

							}
						}
						// Each goods entry becomes a RushGoods; brandName is stored in the
						// goodsStandard field.
						for (int i = 0; i < array.length(); i++) {
							RushGoods rushGoods = new RushGoods();
							// 我需要的图片，价格，商品名字，ID分类，
							rushGoods.setGoodsPrice(array.getJSONObject(i)
									.getString("shopPrice"));
							rushGoods.setGoodsId(array.getJSONObject(i)
									.getString("goodsId"));
							rushGoods.setGoodsName(array.getJSONObject(i)
									.getString("goodsName"));
							rushGoods.setGoodsStandard(array.getJSONObject(i)
									.getString("brandName"));
							rushGoods.setImageAddress(array.getJSONObject(i)
									.getString("goodsThumb"));
							
							mList.add(rushGoods);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after every successful page, so the banner is drawn again on each load.
					getPic(imageurl);
					
				} else {
					showToast(result.getMsg());
				}
				// Runs on success and on failure, so the grid is refreshed and the footer spinner
				// stopped either way.
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		});
		task.execute(params);
	}

	// 获取数据的刷新与加载
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getMovementInfo();
	}

	// 我项目的顶部的图片
	private void getPic(String imageurl) {
		// The relative image path from the intent is appended to the shop host and drawn with the
		// shared loader and the options field.
		imageLoader.displayImage("http://shop.example/"+imageurl, movementImg, options);
	}

	// 初始化控件
	public void init() {
		movementImg = (ImageView) findViewById(R.id.movement_img);
		movementDesc = (TextView) findViewById(R.id.movement_desc);
		movementGridView = (GridView) findViewById(R.id.movement_gridview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.movement_pull_refresh_view);
		movementDescTitle = (TextView) findViewById(R.id.movement_desc_title);
		// The loader is a process-wide singleton; getPic depends on this line having run.
		imageLoader=ImageLoader.getInstance();
	}
	@Override
	protected void onDestroy() {
		//注销sharsdk方法
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
