/*
 * Shows the signed-in user's pickup coupons (juans) for one order, one at a time, and lets the
 * user page between them and share the one on screen. onCreate reads the orderId extra, and
 * getJuanData sends it with the user id to the getMyGoods method. The response is parsed into
 * myJuanList, and paintLayout fills the views, goods list, payable total and barcodes for the
 * entry at position. Swipes on the scroll view, caught by gestureDetector, or on the root layout,
 * caught by MyGestureListener, move position by one within the list and repaint. The title's right
 * button calls clickshare, which builds the share text from that same entry.
 */
package com.jaldefen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.MyOrderGoodsAdapter;
import com.jaldefen.model.DeliveryJuan;
import com.jaldefen.model.Goods;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.GestureListener;
import com.jaldefen.utils.QRCodeEncoderHandler;
import com.jaldefen.utils.StringUtils;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler.Callback takes the share messages, PlatformActionListener the share results, and
 * OnGestureListener the flings on the scroll view.
 */
public class MyDeliveryJuanActivity extends BaseActivity implements Handler.Callback, PlatformActionListener,
		GestureDetector.OnGestureListener {

	private TextView transferNo;
	private TextView myOrderNO;
	private TextView myOrderDate;
	private TextView myOrderPrice;
	private ListView myorderShoplist;
	private TextView payStyle;
	private TextView shopAddress;
	private TextView payMoneyAll;
	private TextView transportationFee;
	private TextView couponsDeduction;
	private TextView pointsDeduction;
	private TextView chargeCardDeduction;
	private TextView myorderAllMoney;
	private TextView page;
	private ImageView qrTwoCode;
	private ImageView qrOneCode;
	private ScrollView myScrollView;
	private TextView tiaoxingmaNo;

	private RelativeLayout deliveryJuanLayout;

	private List<DeliveryJuan> myJuanList;
	/**
	 * This is the adapter's backing list, so paintLayout replaces its contents in place rather
	 * than assigning a new list.
	 */
	private List<Goods> goodsList;
	private MyOrderGoodsAdapter adapter;
	private Handler shareHandler = new Handler(this);
	private File file;
	private Context context = this;

	private final static int SHARE_SUCCESS = 1;
	private final static int SHARE_ERROR = 2;
	private final static int SHARE_CANCEL = 3;

	public OnekeyShare oks;

	/**
	 * Index of the juan on screen. The paging code changes it only after checking the bounds, so
	 * it stays within 0 to size-1 and stays 0 while the list is empty.
	 */
	private int position = 0;
	private String orderId = "";

	private GestureDetector gestureDetector; // 定义手势检测器实例
	private String sharePwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.mydeliveryjuan_activity);
		initView();
		// Created before initData starts the request, so the response handler can append to it.
		myJuanList = new ArrayList<DeliveryJuan>();

		// A missing extra becomes an empty string, and that empty string is sent as the orderId
		// request field.
		orderId = (getIntent().getStringExtra("orderId") == null) ? "" : getIntent().getStringExtra("orderId");
		initData();
		// The share library is set up here, again in onResume and at each clickshare, and stopped
		// in onDestroy.
		ShareSDK.initSDK(this);
		Log.i("MyDeliveryJuanActivity", orderId + "");

		goodsList = new ArrayList<Goods>();
		adapter = new MyOrderGoodsAdapter(this, goodsList);
		myorderShoplist.setAdapter(adapter);

		// gestureDetector is assigned only a few lines below, which works because no touch event
		// can be dispatched before onCreate returns.
		myScrollView.setOnTouchListener(onTouchListener);
		// 把OnTouchListener绑定到全局视图
		deliveryJuanLayout.setLongClickable(true);
		// Swipes on the layout go to MyGestureListener, whose left moves to the next juan and
		// right to the previous one.
		deliveryJuanLayout.setOnTouchListener(new MyGestureListener(this));
		gestureDetector = new GestureDetector(this); // 创建手势检测器
	}

	@Override
	protected void setTitle() {
		setTitleText(R.string.person_center_mydelivery);
		setImageButton(TO_RIGHT, R.drawable.zhuanzeng, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs at least one loaded juan, because clickshare reads myJuanList at
				// position.
				if (myJuanList != null && myJuanList.size() > 0) {
					clickshare();
				} else {
					showToast("没有转赠的提货劵");
				}

			}
		});
	}

	private void initView() {

		deliveryJuanLayout = (RelativeLayout) findViewById(R.id.delivery_juan_layout);
		transferNo = (TextView) findViewById(R.id.transfer_no);
		myOrderNO = (TextView) findViewById(R.id.myorder_no_text);
		myOrderDate = (TextView) findViewById(R.id.myorder_date_text);
		myOrderPrice = (TextView) findViewById(R.id.myorder_price_text);
		myorderShoplist = (ListView) findViewById(R.id.myorder_shoplist);
		payStyle = (TextView) findViewById(R.id.pay_style_text);
		shopAddress = (TextView) findViewById(R.id.shop_address_txt);
		payMoneyAll = (TextView) findViewById(R.id.myorder_allMoney);
		transportationFee = (TextView) findViewById(R.id.transportation_fee);
		couponsDeduction = (TextView) findViewById(R.id.coupons_deduction);
		pointsDeduction = (TextView) findViewById(R.id.points_deduction);
		chargeCardDeduction = (TextView) findViewById(R.id.chargeCard_deduction);
		myorderAllMoney = (TextView) findViewById(R.id.payMoneyAll);
		qrTwoCode = (ImageView) findViewById(R.id.erweima);
		qrOneCode = (ImageView) findViewById(R.id.tiaoxingma);
		page = (TextView) findViewById(R.id.page_num);
		tiaoxingmaNo = (TextView) findViewById(R.id.tiaoxingma_text);
		myScrollView = (ScrollView) findViewById(R.id.mydelivery_scrollview);
	}

	private void initData() {
		getJuanData();
	}

	/**
	 * Sends userId and orderId through CMHBUtils.assembleRequest and BaseHttpTask to getMyGoods.
	 * With no signed-in user it opens LoginActivity instead and sends nothing, leaving this screen
	 * with no juans.
	 */
	private void getJuanData() {
		final HttpParams params = new HttpParams();
		params.setMethod("getMyGoods");
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} else {
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("orderId",orderId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
			params.setRequestMap(map);

			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

				@Override
				public void onPreExecute(BaseHttpTask task) {

				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					try {
						// Only an OK result is parsed. Any other status shows the result's own
						// message and leaves the screen as it was.
						if (result.getStatus() == TaskResultStatus.OK) {
							JSONObject object = new JSONObject(result.getResponse());
							// A missing key or a wrong type throws JSONException, which is caught
							// below. The coupons join myJuanList only once all of them have parsed.
							JSONArray juanJsonList = object.getJSONObject("values").getJSONArray("myGoodsList");
							// An empty list hides the whole coupon layout. myJuanList stays empty,
							// so the share button keeps refusing.
							if (juanJsonList.length() > 0) {
								List<DeliveryJuan> parsed = new ArrayList<DeliveryJuan>();
								for (int i = 0; i < juanJsonList.length(); i++) {
									JSONObject one = juanJsonList.getJSONObject(i);
									DeliveryJuan deliveryJuan = new DeliveryJuan();
									// ordersn and orderSn are separate fields. ordersn is shown as
									// the order number, and orderSn, followed by the password,
									// forms the coupon code.
									deliveryJuan.setOrdersn(one.getString("ordersn"));
									deliveryJuan.setOrderSn(one.getString("orderSn"));
									deliveryJuan.setOrderTime(one.getString("orderTime"));
									deliveryJuan.setPayName(one.getString("payName"));
									deliveryJuan.setGoodsAmount(one.getString("goodsAmount"));
									deliveryJuan.setCouponMoney(one.getString("couponMoney"));
									deliveryJuan.setIntegralMoney(one.getString("integralMoney"));
									// The password becomes sharePwd when this juan is painted and
									// is also part of the coded string in both barcodes.
									deliveryJuan.setPassword(one.getString("password"));
									deliveryJuan.setShippingFee(one.getString("shippingFee"));
									deliveryJuan.setId(one.getString("id"));
									deliveryJuan.setShopAddress(one.getString("shopAddress"));

									deliveryJuan.setMoneyPaid(one.getString("moneyPaid"));
									deliveryJuan.setSurplus(one.getString("surplus"));

									deliveryJuan.setOrderId(one.getString("orderId"));
									List<Goods> goodsList = new ArrayList<Goods>();
									// An empty array gives the juan an empty goods list, which
									// paintLayout then shows as an empty list.
									JSONArray array = one.getJSONArray("goodsList");
									if (array != null) {
										for (int j = 0; j < array.length(); j++) {
											JSONObject goodJson = array.getJSONObject(j);
											Goods goods = new Goods();
											goods.setGoodsName(goodJson.getString("goodsName"));
											// The server's keys differ from the setters:
											// goodsNumber, goodsPrice, goodsThumb and brandName
											// fill the count, price, image address and product
											// standard.
											goods.setGoodsNum(goodJson.getString("goodsNumber"));
											goods.setPrice(goodJson.getString("goodsPrice"));
											goods.setImageAddress(goodJson.getString("goodsThumb"));
											goods.setProductStandard(goodJson.getString("brandName"));
											goods.setGoodsId(goodJson.getString("goodsId"));

											goodsList.add(goods);
										}
									}
									deliveryJuan.setOrderGoods(goodsList);

									parsed.add(deliveryJuan);
								}
								myJuanList.addAll(parsed);
								// position starts at 0, so the first juan in the response is
								// painted first.
								paintLayout(position);
							} else {
								deliveryJuanLayout.setVisibility(View.GONE);
								showToast("没有提货劵！");
							}
						} else {
							showToast(result.getMsg());
						}
					} catch (JSONException e) {
						// Any parse failure ends here with a network-failure toast, and nothing on
						// screen changes.
						showToast("网络连接失败！");
					}
				}
			});
			httpTask.execute(params);
		}

	}

	/**
	 * Fills every view from the juan at the given index, which must be inside myJuanList or get
	 * throws. The code shown as text, QR code and barcode is orderSn followed by password; for
	 * example, "A12" and "345" give "A12345".
	 */
	private void paintLayout(int position) {
		DeliveryJuan deliveryJuan = myJuanList.get(position);
		// sharePwd follows the juan on screen. clickshare reads it together with the orderId at the
		// same position, so the two stay paired only if position changes go through this method.
		sharePwd = deliveryJuan.getPassword();
		transferNo.setText(deliveryJuan.getOrderSn() + deliveryJuan.getPassword());// 提货券号码
		myOrderNO.setText(deliveryJuan.getOrdersn());
		myOrderDate.setText(deliveryJuan.getOrderTime());
		myOrderPrice.setText(deliveryJuan.getGoodsAmount());
		payStyle.setText(deliveryJuan.getPayName());
		shopAddress.setText(deliveryJuan.getShopAddress());
		// The goods amount fills two views, this one and myOrderPrice. The computed payable total
		// goes to myorderAllMoney further down.
		payMoneyAll.setText(deliveryJuan.getGoodsAmount());// 商品总金额
		transportationFee.setText(deliveryJuan.getShippingFee());
		couponsDeduction.setText("-" + deliveryJuan.getCouponMoney());// 优惠券抵现
		pointsDeduction.setText("-" + deliveryJuan.getIntegralMoney());// 红利抵现
		chargeCardDeduction.setText("-" + deliveryJuan.getSurplus());// 储值卡抵现

		// One-based page label; for example, position 0 of 3 juans reads "1/3".
		page.setText((position + 1) + "/" + myJuanList.size());// 提货劵分页
		// The list on screen shows this juan's own goods.
		goodsList.clear();
		goodsList.addAll(deliveryJuan.getOrderGoods());
		adapter.notifyDataSetChanged();

		// The payable total is derived from the display strings: goods + shipping - coupon -
		// integral - surplus, summed exactly so that no rounding noise shows. For example, "100",
		// "10", "5", "3" and "2" give 100.0. A field that is not numeric makes BigDecimal throw
		// NumberFormatException, and this method does not catch it.
		Float myorderpayMoney = new BigDecimal(deliveryJuan.getGoodsAmount())
				.add(new BigDecimal(deliveryJuan.getShippingFee()))
				.subtract(new BigDecimal(deliveryJuan.getCouponMoney()))
				.subtract(new BigDecimal(deliveryJuan.getIntegralMoney()))
				.subtract(new BigDecimal(deliveryJuan.getSurplus())).floatValue();
		myorderAllMoney.setText(String.valueOf(myorderpayMoney));
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Barcode sizes follow the screen width: a square QR code w/3 wide, and a one-dimensional
		// code 2w/3 wide and w/3 - 80 high. On a 720-pixel screen that is 240 by 240 and 480 by
		// 160.
		int w = display.getWidth();
		try {
			Bitmap qrTwo = QRCodeEncoderHandler.getInstance().CreateTwoDCode(
					deliveryJuan.getOrderSn() + deliveryJuan.getPassword(), w / 3, w / 3);
			Bitmap qrOne = QRCodeEncoderHandler.getInstance().CreateOneDCode(
					deliveryJuan.getOrderSn() + deliveryJuan.getPassword(), (w * 2) / 3, (w / 3) - 80);

			qrTwoCode.setImageBitmap(qrTwo);
			qrOneCode.setImageBitmap(qrOne);
			tiaoxingmaNo.setText(deliveryJuan.getOrderSn() + deliveryJuan.getPassword());
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		default:
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShareSDK.initSDK(this);

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Each share result is posted to shareHandler with the outcome code in arg1, the action in
		// arg2 and the platform in obj. onError and onCancel do the same with their own codes.
		Message msg = new Message();
		msg.arg1 = SHARE_SUCCESS;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = SHARE_ERROR;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = SHARE_CANCEL;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	/**
	 * Builds and opens the share dialog for the juan at position. The caller must make sure
	 * myJuanList is non-empty, as the title button does, or get throws.
	 */
	public void clickshare() {
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		oks.setAddress("");
		oks.setTitle(context.getString(R.string.share));
		String orderid = myJuanList.get(position).getOrderId();
		String userid = MyApplication.getAppContext().getCurrentUser().getUserId();
		// The link carries the juan's orderId, the current user id and sharePwd as the query
		// parameters id, id2 and id3, after the mydeliver_text string.
		String str = context.getString(R.string.mydeliver_text) + "http://share.example/wap2/user/mygoodsshare" + "?id="
				+ orderid + "&id2=" + userid + "&id3=" + sharePwd;
		oks.setText(str);
		oks.setSilent(false);
		// This activity's onComplete, onError and onCancel receive the results of this share.
		oks.setCallback(MyDeliveryJuanActivity.this);
		oks.addHiddenPlatform(WechatMoments.NAME);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		// The customize callback's onShare is empty, so it changes none of the content set above
		// for any platform.
		oks.setShareContentCustomizeCallback(shareContentCustomizeDemo);
		oks.show(context);
	}

	private ShareContentCustomizeDemo shareContentCustomizeDemo = new ShareContentCustomizeDemo();

	private class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		}
	}

	/**
	 * Copies the raw resource add into a PNG in the public DCIM directory, named with the current
	 * user id, and keeps the File in the file field. An existing file is truncated and rewritten.
	 * Any exception is printed and swallowed.
	 */
	private void GetandSaveCurrentImage() {
		try {
			File dir = Environment
					.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
			file = new File(dir.getPath(), "sharePic"
					+ MyApplication.getAppContext().getCurrentUser().getUserId() + ".png");

			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (!file.exists())// 若此文件不存在
			{
				file.createNewFile();
			}
			int bytesum = 0;
			int byteread = 0;

			InputStream inStream = getResources().openRawResource(R.raw.add);
			FileOutputStream fs = new FileOutputStream(file);
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread; // 字节数 文件大小
				System.out.println(bytesum);
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}

	// 监听触屏事件
	private android.view.View.OnTouchListener onTouchListener = new android.view.View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 交给手势检测器处理
			return gestureDetector.onTouchEvent(event);
		}
	};
	Handler handler = new Handler();

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A fling counts as a swipe when it moves more than 100 pixels horizontally at over 50 pixels
	 * per second. Right to left shows the next juan and left to right the previous; for example, x
	 * 400 to 250 at velocity -800 moves forward. Every fling returns true.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("QueryViewFlipper", "====> Tester: do onFling...");
		if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 50) {
			if (position < myJuanList.size() - 1) {
				position++;
				paintLayout(position);
			} else {
				showToast("这是最后一张提货劵");
			}

		} else if ((e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 50) {
			if (position > 0) {
				position--;
				paintLayout(position);
			} else {
				showToast("这是第一张提货劵");
			}

		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Pages the coupons for swipes on the root layout, as onFling does for the scroll view.
	 * GestureListener decides when left or right fires, and each override returns the base class's
	 * result.
	 */
	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		/**
		 * Moves to the next juan, or shows a toast at the last one.
		 */
		public boolean left() {
			if (position < myJuanList.size() - 1) {
				position++;
				paintLayout(position);
			} else {
				showToast("这是最后一张提货劵");
			}
			return super.left();
		}

		/**
		 * Moves to the previous juan, or shows a toast at the first one.
		 */
		public boolean right() {
			if (position > 0) {
				position--;
				paintLayout(position);
			} else {
				showToast("这是第一张提货劵");
			}
			return super.right();
		}
	}
}
