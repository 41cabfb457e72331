/*
 * Shows one order for confirmation and payment. onCreate takes orderId from the launching intent,
 * and getOrderDetail loads the order to fill the text views, the goods list and either the mailing
 * rows or the shop-address row. A tap on the pay button goes through onClick to payOrder. A zero
 * amount is settled with a single prePay call; otherwise one of three channel methods runs, each
 * sending prePay with its own payId and passing the response to its SDK. Results come back through
 * the AliPay worker thread and MyHandler, onActivityResult for UPPayAssistEx, or wxpayBroadcast
 * for IWXAPI. payMoney is empty until the detail loads and gates both onClick and payOrder.
 */
package com.jaldefen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.cm.jaldefen.Manifest;
import com.cm.jaldefen.R;
import com.jaldefen.adapter.MyOrderGoodsAdapter;
import com.jaldefen.model.Goods;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreateActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled from the orderDetail object in getOrderDetail; the coupon, points and card values are
	 * shown with a leading minus sign.
	 */
	private TextView orderNo,// order编号
			orderTime,// order时间
			goodsAmount,// goods总金额
			consignee,// consignee名字
			couponMoney,// 优惠券额度
			integralMoney,// 积分额度
			shippingFee,// 物流费用
			shopAddress,// 自提地址
			address, // 邮寄地址
			moneyPaid,// 合并金额 消费金额
			surplus,// 充值卡消费额度
			shippingName,// 物流形式 --自提、邮寄
			mobile;// 手机

	/**
	 * Bound in onCreate to adapter, which wraps goodsList, so rows appended by getOrderDetail
	 * appear after notifyDataSetChanged.
	 */
	private ListView orderGoodsListView;
	private List<Goods> goodsList;
	private MyOrderGoodsAdapter adapter;
	private ImageButton immediatePay;// 立即支付
	private String orderId;
	/**
	 * Starts empty so onClick ignores taps until getOrderDetail stores the server's moneyPaid
	 * string here; onClick and payOrder both parse it with Float.parseFloat.
	 */
	private String payMoney = "";
	private LinearLayout fastMailAddressLayout;// 邮寄地址

	private LinearLayout fastMailConsigneeLayout;// 收货人
	private LinearLayout fastMailPhoneLayout;// 电话

	private LinearLayout shopAddressLayout;// 自提地址
	private RadioButton weixinRadio,// 微信
			yinlianRadio,// 银联
			zhifubaoRadio;// 支付宝

	/**
	 * Hidden by getOrderDetail when the amount to pay is zero, which also means onClick no longer
	 * asks for a checked radio.
	 */
	private LinearLayout payLayout;// 如果不需要支付，就不显示此布局
	private View shopaddressLine;
	private View addressLine;
	private View consigneeLine;
	private View phoneLine;
	/**
	 * Cleared only when the loaded amount is zero; in this class it is otherwise only written to
	 * log lines.
	 */
	private boolean isShow = true;

	/**
	 * Created with the activity on the main thread, so the messages AliPay posts to it are handled
	 * on the UI thread in handleMessage.
	 */
	MyHandler mHandler = new MyHandler();// 支付宝handler
	/**
	 * Created on the first successful prePay response in weixinPayOrder with that response's
	 * appid, then reused for later attempts.
	 */
	private IWXAPI iwxapi; // 微信支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_create_activity);
		// init must follow the layout call because it looks every view up by id, and the next
		// lines use orderGoodsListView and immediatePay.
		init();

		goodsList = new ArrayList<Goods>();
		adapter = new MyOrderGoodsAdapter(OrderCreateActivity.this, goodsList);
		orderGoodsListView.setAdapter(adapter);
		// orderId is placed in every request payload as read here; org.json drops a key whose
		// value is null, so a missing extra sends no orderId.
		orderId = getIntent().getStringExtra("orderId");
		getOrderDetail(orderId);
		immediatePay.setOnClickListener(this);

		// The action string is the same value as WXPAY_BROADCOST_RESULT; wxpayBroadcast receives
		// the result of an IWXAPI payment through it.
		myIntentFilter = new IntentFilter("com.cm.jaldefen.wxpay_result");
		wxBroadcastReceiver = new wxpayBroadcast();
		// Only a sender holding the app's own signature permission can report a payment.
		registerReceiver(wxBroadcastReceiver, myIntentFilter,
				Manifest.permission.WXPAY_RESULT, null);

		activity = this;

	}

	private Activity activity;

	@Override
	protected void setTitle() {
		// The left button opens MyOrderActivity without finishing this screen; the right button
		// starts cancelOrder.
		clearTitle();
		setTitleText(R.string.order_confirm_title);
		// 返回
		setImageButton(TO_LEFT, R.drawable.back_btn, new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MyOrderActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);

			}
		});
		setImageButton(TO_RIGHT, R.drawable.cancel_order_btn,
				new View.OnClickListener() {
					public void onClick(View v) {
						cancelOrder();

					}
				});

	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; a receiver still registered when the
		// activity is destroyed is reported by Android as leaked.
		unregisterReceiver(wxBroadcastReceiver);
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		// With no user id it only opens LoginActivity and sends nothing; otherwise it posts
		// cancelOrder with orderId and userId.
		HttpParams params = new HttpParams();
		params.setMethod("cancelOrder");
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext()
				.getCurrentUser().getUserId();
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					com.jaldefen.activity.LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			try {
				jsonObject.put("orderId", orderId);
				jsonObject.put("userId", userId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// assembleRequest turns the JSON text into the map that BaseHttpTask sends for the
			// method named in params.
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			params.setRequestMap(map);

			BaseHttpTask httpTask = new BaseHttpTask(
					new BaseHttpTaskListener() {
						@Override
						public void onPreExecute(BaseHttpTask task) {

						}

						@Override
						public void onPostExecute(BaseHttpTask task,
								TaskResult result) {
							try {
								// On OK the user is taken to MyOrderActivity and this screen
								// finishes; any other status shows the server's message.
								// Exceptions in this callback are caught and ignored.
								if (result.getStatus() == TaskResultStatus.OK) {
									showToast("订单取消成功！");
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											MyOrderActivity.class);
									startActivity(intent);
									finish();
									overridePendingTransition(
											R.anim.slide_right_in,
											R.anim.slide_left_out);

								} else {
									showToast(result.getMsg());
								}
							} catch (Exception e) {
							}
						}

					});
			httpTask.execute(params);
		}

	}

	/**
	 * 初始化
	 */
	private void init() {
		orderNo = (TextView) findViewById(R.id.order_create_no_text);
		orderTime = (TextView) findViewById(R.id.order_create_date_text);
		goodsAmount = (TextView) findViewById(R.id.order_create_allMoney);
		consignee = (TextView) findViewById(R.id.order_create_consign_text);

		couponMoney = (TextView) findViewById(R.id.order_create_coupons_deduction);
		integralMoney = (TextView) findViewById(R.id.order_create_points_deduction);
		shippingFee = (TextView) findViewById(R.id.order_create_transportation_fee);
		shopAddress = (TextView) findViewById(R.id.order_create_shop_address_txt);
		address = (TextView) findViewById(R.id.order_create_address_txt);
		moneyPaid = (TextView) findViewById(R.id.order_create_payMoneyAll);
		surplus = (TextView) findViewById(R.id.order_create_chargeCard_deduction);
		shippingName = (TextView) findViewById(R.id.order_create_distribution_style_text);
		mobile = (TextView) findViewById(R.id.order_create_phone_txt);
		shopAddressLayout = (LinearLayout) findViewById(R.id.order_create_shop_address_layout);
		fastMailAddressLayout = (LinearLayout) findViewById(R.id.order_create_fastmail_address_layout);
		fastMailConsigneeLayout = (LinearLayout) findViewById(R.id.order_create_fastmail_consignee_layout);
		fastMailPhoneLayout = (LinearLayout) findViewById(R.id.order_create_fastmail_phone_layout);
		orderGoodsListView = (ListView) findViewById(R.id.order_create_shoplist);
		shopaddressLine = findViewById(R.id.ordercreate_shop_address_line_view);
		addressLine = findViewById(R.id.ordercreate_fastmail_address_line_view);
		consigneeLine = findViewById(R.id.ordercreate_fastmail_consignee_line_view);
		phoneLine = findViewById(R.id.ordercreate_fastmail_phone_line_view);

		immediatePay = (ImageButton) findViewById(R.id.liji_zhifu);
		weixinRadio = (RadioButton) findViewById(R.id.weixin_pay_style);
		yinlianRadio = (RadioButton) findViewById(R.id.yinlian_pay_style);
		zhifubaoRadio = (RadioButton) findViewById(R.id.zhifubao_pay_style);
		payLayout = (LinearLayout) findViewById(R.id.pay_layout);

	}

	/**
	 * 获取order详细
	 * 
	 * @param orderId
	 */
	private void getOrderDetail(String orderId) {
		// Called once from onCreate. Needs a logged-in user like cancelOrder, then posts
		// getOrderDetail and fills the screen from values.orderDetail in the response.
		HttpParams params = new HttpParams();
		params.setMethod("getOrderDetail");
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext()
				.getCurrentUser().getUserId();
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					com.jaldefen.activity.LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("orderId", orderId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			params.setRequestMap(map);

			BaseHttpTask httpTask = new BaseHttpTask(
					new BaseHttpTaskListener() {
						@Override
						public void onPreExecute(BaseHttpTask task) {

						}

						@Override
						public void onPostExecute(BaseHttpTask task,
								TaskResult result) {
							try {
								if (result.getStatus() == TaskResultStatus.OK) {
									// The response is expected to hold values.orderDetail; a
									// missing key throws JSONException, which is caught at the end
									// and stops the filling at that step.
									JSONObject values = new JSONObject(result
											.getResponse())
											.getJSONObject("values");
									// 订单详情
									JSONObject orderDetail = values
											.getJSONObject("orderDetail");
									Log.i("-OrderHandlingFragment-",
											values.toString());
									orderNo.setText(orderDetail
											.getString("orderSn"));
									orderTime.setText(orderDetail
											.getString("orderTime"));
									goodsAmount.setText(orderDetail
											.getString("goodsAmount"));// 商品的总金额
									// The displayed coupon is capped at shippingFee plus
									// goodsAmount. With coupon 50, fee 10 and goods 30, 50 > 40
									// shows "-40.0"; with coupon 20 it shows "-20.0". A zero
									// coupon shows the raw string, such as "-0".
									if (Float.parseFloat(orderDetail
											.getString("couponMoney")) != 0) {
										if (Float.parseFloat(orderDetail
												.getString("couponMoney")) > (Float
												.parseFloat(orderDetail
														.getString("shippingFee")) + Float
												.parseFloat(orderDetail
														.getString("goodsAmount")))) {
											couponMoney
													.setText("-"
															+ (Float.parseFloat(orderDetail
																	.getString("shippingFee")) + Float
																	.parseFloat(orderDetail
																			.getString("goodsAmount"))));
										} else {
											couponMoney.setText("-"
													+ Float.parseFloat(orderDetail
															.getString("couponMoney")));
										}
									} else {
										couponMoney.setText("-"
												+ orderDetail
														.getString("couponMoney")); // 优惠券的金额
									}
									integralMoney.setText("-"
											+ orderDetail
													.getString("integralMoney")); // 积分抵扣的金额
									shippingFee.setText(orderDetail
											.getString("shippingFee")); // 物流费用
									// Stored unformatted because onClick and payOrder parse this
									// same string later.
									payMoney = orderDetail
											.getString("moneyPaid");
									moneyPaid.setText(payMoney); // 支付的金额
									surplus.setText("-"
											+ orderDetail.getString("surplus")); // 充值卡的金额
									shippingName.setText(orderDetail
											.getString("shippingName")); // 物流的形式

									// A zero amount hides the payment chooser; payOrder then sends
									// prePay with payId "0" instead of a channel request.
									if (Float.parseFloat(payMoney) == 0) {
										payLayout.setVisibility(View.GONE);
										isShow = false;
									}

									// A shippingId of "1" shows the address, consignee and phone
									// rows with their divider lines; any other value shows only
									// the shop address row.
									if ("1".equals(orderDetail
											.getString("shippingId"))) {
										fastMailAddressLayout
												.setVisibility(View.VISIBLE);
										fastMailConsigneeLayout
												.setVisibility(View.VISIBLE);
										fastMailPhoneLayout
												.setVisibility(View.VISIBLE);
										addressLine.setVisibility(View.VISIBLE);
										consigneeLine
												.setVisibility(View.VISIBLE);
										phoneLine.setVisibility(View.VISIBLE);
										address.setText(orderDetail
												.getString("address"));
										mobile.setText(orderDetail
												.getString("mobile"));
										consignee.setText(orderDetail
												.getString("consignee"));
									} else {
										shopAddressLayout
												.setVisibility(View.VISIBLE);
										shopaddressLine
												.setVisibility(View.VISIBLE);
										shopAddress.setText(orderDetail
												.getString("shopAddress"));
									}

									// Each entry becomes a Goods with brandName stored as the
									// product standard. goodsList is only appended to, which is
									// fine because this method runs once.
									JSONArray goodsjsonList = orderDetail
											.getJSONArray("goodsList");
									if (goodsjsonList.length() > 0) {
										JSONObject goodsJson = null;
										for (int i = 0; i < goodsjsonList
												.length(); i++) {
											goodsJson = goodsjsonList
													.getJSONObject(i);
											Goods goods = new Goods();
											goods.setGoodsId(goodsJson
													.getString("goodsId"));
											goods.setGoodsName(goodsJson
													.getString("goodsName"));
											goods.setProductStandard(goodsJson
													.getString("brandName"));
											goods.setPrice(goodsJson
													.getString("goodsPrice"));
											goods.setImageAddress(goodsJson
													.getString("goodsThumb"));
											goods.setGoodsNum(goodsJson
													.getString("goodsNumber"));
											goodsList.add(goods);
										}
										// Called only when at least one item was added, so an
										// empty goodsList leaves the adapter untouched.
										adapter.notifyDataSetChanged();
									}

								} else {
									showToast(result.getMsg());
								}
							} catch (JSONException e) {
							}

						}

					});
			httpTask.execute(params);
		}
	}

	/**
	 * 支付Order
	 */
	private void payOrder() {
		// onClick has already checked that payMoney is not empty, so the parse sees the server's
		// moneyPaid string.
		if (Float.parseFloat(payMoney) == 0) {
			HttpParams params = new HttpParams();
			params.setMethod("prePay");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("orderId", orderId);
				jsonObject.put("payId", "0");
				jsonObject.put("wxpayMethod", "0");
				jsonObject.put("ip", "");
				Map<String, String> map = CMHBUtils.getInstance()
						.assembleRequest(jsonObject.toString());
				params.setRequestMap(map);

				BaseHttpTask httpTask = new BaseHttpTask(
						new BaseHttpTaskListener() {
							@Override
							public void onPreExecute(BaseHttpTask task) {

							}

							@Override
							public void onPostExecute(BaseHttpTask task,
									TaskResult result) {
								try {
									// Re-enabled before the status check, so the user can tap
									// again whether or not the request succeeded; onClick disabled
									// it.
									immediatePay.setEnabled(true);
									if (result.getStatus() == TaskResultStatus.OK) {
										Log.i("-----", "" + isShow);
										showToast("支付成功！");
										Intent intent = new Intent();
										intent.setClass(
												getApplicationContext(),
												MyOrderActivity.class);
										startActivity(intent);
										overridePendingTransition(
												R.anim.slide_right_in,
												R.anim.slide_left_out);

										finish();

									} else {
										showToast(result.getMsg());
									}
								} catch (Exception e) {
								}
							}

						});
				httpTask.execute(params);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		} else {
			// These are separate ifs, so every checked radio starts its own channel request.
			if (weixinRadio.isChecked()) {
				// 微信支付
				weixinPayOrder();
			}
			if (yinlianRadio.isChecked()) {
				// 银联支付
				yinlianPayOrder();
			}
			if (zhifubaoRadio.isChecked()) {
				// 支付宝支付
				zhifubaoPayOrder();
			}
		}
	}

	/**
	 * 支付宝支付
	 */
	private void zhifubaoPayOrder() {
		// Sends prePay with payId "1". On OK, values.param is handed to AliPay.pay on a worker
		// thread, and a result status of 9000 then triggers modifyOrder.
		HttpParams params = new HttpParams();
		params.setMethod("prePay");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderId", orderId);
			jsonObject.put("payId", "1");
			jsonObject.put("wxpayMethod", "0");
			jsonObject.put("ip", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);

		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {

			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				try {
					// Re-enabled first so a failed or rejected prePay leaves the button usable
					// again.
					immediatePay.setEnabled(true);
					if (result.getStatus() == TaskResultStatus.OK) {
						Log.i("-----", "" + isShow);
						String packageName = getPackageName();
						String pname = getPackageName();
						JSONObject jObj = new JSONObject(result.getResponse())
								.getJSONObject("values");
						String msg = result.getResponse();
						// The server-built order string is passed unchanged to AliPay.pay.
						final String orderInfo = jObj.getString("param");
						// alipay.pay waits for the SDK result, so it runs off the UI thread;
						// Looper.prepare gives the thread a message queue so showDialog can build
						// its dialog there, and Looper.loop keeps that queue running.
						Thread thread = new Thread() {
							public void run() {
								Looper.prepare();
								AliPay alipay = new AliPay(OrderCreateActivity.this, mHandler);
								// 调用pay方法，获取订单信息，传入Handler供AliPay调用
								String result = alipay.pay(orderInfo);
								showDialog();
								System.out.println(result);
								// 同步返回需要验证的信息
								String[] resultInfo = result.split(";", 3);
								String status = resultInfo[0].replaceAll("resultStatus=", "");
								status = status.substring(1, status.length() - 1);
								String memo = resultInfo[1].replaceAll("memo=", "");
								memo = memo.substring(1, memo.length() - 1);

								if ("9000".equals(status)) {
									// Reuses the prePay payload, so modifyOrder receives orderId,
									// payId "1", wxpayMethod "0" and ip.
									modifyOrder(jsonObject);

								}
								Looper.loop();
							}
						};
						thread.start();
					} else {
						showToast(result.getMsg());
					}
				} catch (Exception e) {
				}
			}

		});
		httpTask.execute(params);
	}

	/**
	 * 银联支付
	 */
	private void yinlianPayOrder() {
		// Sends prePay with payId "2", then starts UPPayAssistEx with the returned tn. The outcome
		// comes back later through onActivityResult.
		HttpParams params = new HttpParams();
		params.setMethod("prePay");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderId", orderId);
			jsonObject.put("payId", "2");
			jsonObject.put("wxpayMethod", "0");
			jsonObject.put("ip", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);

		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {

			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				try {
					immediatePay.setEnabled(true);
					if (result.getStatus() == TaskResultStatus.OK) {
						Log.i("-----", "" + isShow);
						String packageName = getPackageName();
						JSONObject jObj = new JSONObject(result.getResponse())
								.getJSONObject("values");
						String msg = result.getResponse();
						String tn = jObj.getString("tn");
						// Passed to startPay unchanged together with the tn from the server.
						String serverMode = "00";
						// -1: 未安装银联支付插件
						if (UPPayAssistEx.startPay(OrderCreateActivity.this,
								null, null, tn, serverMode) == -1) {
							// A return of -1 opens the plugin install flow and shows no dialog, so
							// the user has to tap pay again afterward.
							UPPayAssistEx
									.installUPPayPlugin(OrderCreateActivity.this);
						} else {
							showDialog();
						}

					} else {
						showToast(result.getMsg());
					}
				} catch (Exception e) {
				}
			}

		});
		httpTask.execute(params);
	}

	/**
	 * 修改订单状态
	 * 
	 * @param jsonObject
	 */
	private void modifyOrder(JSONObject jsonObject) {
		// Posts modifyOrder with whatever payload the caller built. Callers are the AliPay thread,
		// onActivityResult and wxpayBroadcast. The callback ignores the result, so the screen does
		// not react to its success or failure.
		HttpParams params = new HttpParams();
		params.setMethod("modifyOrder");
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);

		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {

			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
			}
		});
		httpTask.execute(params);
	}

	/**
	 * 跳转到提示对话框
	 */
	private void showDialog() {
		// The positive button opens MyOrderActivity and finishes this screen; the negative button
		// only closes the dialog, leaving the user here to try again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pay_detail_dialog_title)
				.setMessage(R.string.pay_detail_dialog_content)
				.setPositiveButton("支付完成",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										MyOrderActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.slide_right_in,
										R.anim.slide_left_out);
								finish();
							}
						})
				.setNegativeButton("支付遇到问题",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();

							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 微信：支付订单
	 */
	private void weixinPayOrder() {
		// Sends prePay with payId "3" and wxpayMethod "2", then builds a PayReq from seven fields
		// of values. The payment result arrives later as the broadcast handled by wxpayBroadcast.
		HttpParams params = new HttpParams();
		params.setMethod("prePay");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderId", orderId);
			jsonObject.put("payId", "3");
			jsonObject.put("wxpayMethod", "2");
			jsonObject.put("ip", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);

		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {

			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				try {
					immediatePay.setEnabled(true);
					if (result.getStatus() == TaskResultStatus.OK) {
						Log.i("-----", "" + isShow);
						String packageName = getPackageName();
						JSONObject jObj = new JSONObject(result.getResponse())
								.getJSONObject("values");
						String msg = result.getResponse();
						PayReq req = new PayReq();

						// A missing key throws JSONException, which the outer catch ignores, so
						// nothing is sent to IWXAPI.
						req.appId = jObj.getString("appid");
						req.partnerId = jObj.getString("partnerid");
						req.prepayId = jObj.getString("prepayid");
						req.nonceStr = jObj.getString("noncestr");
						req.timeStamp = jObj.getString("timestamp");
						req.packageValue = jObj.getString("package");
						req.sign = jObj.getString("sign");

						// The API object is created and registered only once, with the appid from
						// the first successful response; later responses reuse it.
						if (iwxapi == null) {
							iwxapi = WXAPIFactory.createWXAPI(
									OrderCreateActivity.this,
									jObj.getString("appid"));
							iwxapi.registerApp(jObj.getString("appid")); // 将该app注册到微信
						}

						// sendReq is reached only when the client is installed and supports the
						// API; otherwise a toast explains why nothing happened.
						if (!iwxapi.isWXAppInstalled()) {
							showToast("请先安装微信客户端再进行支付。");
						} else if (!iwxapi.isWXAppSupportAPI()) {
							showToast("你安装的微信版本不支持当前API。");
						} else {
							iwxapi.sendReq(req);
						}

					} else {
						showToast(result.getMsg());
					}
				} catch (Exception e) {
				}
			}

		});
		httpTask.execute(params);
	}

	/**
	 * 银联支付完成后返回值
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked; a returning intent is judged only by its
		// pay_result extra, and a null intent ends here.
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		System.out.println(str);
		// Only "success", in any letter case, reports the payment; the payload mirrors
		// yinlianPayOrder's prePay request. Other values do nothing here because yinlianPayOrder
		// has already shown the dialog.
		if (str.equalsIgnoreCase("success")) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("orderId", orderId);
				jsonObject.put("payId", "2");
				jsonObject.put("wxpayMethod", "0");
				jsonObject.put("ip", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			modifyOrder(jsonObject);
		}
	}

	/**
	 * 立即支付
	 */
	public void onClick(View view) {
		// Only the pay button is handled; any other view id falls through to the default branch.
		switch (view.getId()) {
		case R.id.liji_zhifu:
			// The amount to pay is known only once the order detail has loaded.
			if (StringUtils.isEmpty(payMoney)) {
				break;
			}
			// A non-zero amount needs a checked radio before paying. Disabling the button stops a
			// second tap from starting another request, and each payOrder callback re-enables it.
			if (Float.parseFloat(payMoney) != 0) {
				if (weixinRadio.isChecked() || yinlianRadio.isChecked()
						|| zhifubaoRadio.isChecked()) {
					immediatePay.setEnabled(false);
					payOrder();
				} else {
					showToast("请选择支付方式");
				}
			} else {
				// A zero amount needs no channel, so payOrder goes straight to the prePay call
				// with payId "0".
				immediatePay.setEnabled(false);
				payOrder();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 接受OrderCreateActivity页面的广播 broadcast
	 * 
	 */
	private BroadcastReceiver wxBroadcastReceiver;
	/**
	 * Holds the action registered in onCreate, the same string as WXPAY_BROADCOST_RESULT.
	 */
	private IntentFilter myIntentFilter;

	/**
	 * Wxpay 支付
	 * 
	 */
	public static final String WXPAY_BROADCOST_RESULT = "com.cm.jaldefen.wxpay_result";

	/**
	 * Receives the outcome of an IWXAPI payment as the int extra wxpay_result. A missing extra
	 * reads as -2 and is treated as failure.
	 */
	class wxpayBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only 0 counts as success. Success sends modifyOrder with payId "3" and wxpayMethod
			// "2" and no ip key, unlike the prePay payload. Both branches then show the dialog so
			// the user can leave or stay.
			int errorCode = intent.getIntExtra("wxpay_result", -2);
			if (errorCode == 0) {
				showToast("支付成功");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("orderId", orderId);
					jsonObject.put("payId", "3");
					jsonObject.put("wxpayMethod", "2");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				modifyOrder(jsonObject);
				showDialog();
			} else {
				showToast("支付失败，请重试");
				showDialog();
			}

		}

	}

	/**
	 * 支付宝返回值
	 * 
	 */
	class MyHandler extends Handler {
		/**
		 * Receives AliPay's result string in msg.obj and parses it the same way as the worker
		 * thread. Status 9000 shows the dialog and anything else shows the memo. modifyOrder is
		 * called from the worker thread, not from here.
		 */
		@Override
		public void handleMessage(Message msg) {
			// A null obj is ignored; a non-string obj would fail the cast below.
			if (msg.obj == null) {
				return;
			}
			String[] resultInfo = ((String) msg.obj).split(";", 3);

			String status = resultInfo[0].replaceAll("resultStatus=", "");
			status = status.substring(1, status.length() - 1);
			String memo = resultInfo[1].replaceAll("memo=", "");
			memo = memo.substring(1, memo.length() - 1);

			if ("9000".equals(status)) {
				showDialog();
			} else {
				showToast(memo);
			}
		}
	}
}
