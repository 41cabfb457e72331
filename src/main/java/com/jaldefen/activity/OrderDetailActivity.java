/*
 * Shows one order's details, looked up by the "orderId" intent extra for the current user.
 * getOrderDetail builds a request map with CMHBUtils from the user and order ids and runs it in a
 * BaseHttpTask. Its listener fills the text views, picks between the express-delivery and
 * self-pickup rows, and collects the order's goods into goodsList. It then sends message 1 to
 * handler, which binds goodsList to the list view through a new adapter. If no user is logged in,
 * the login screen opens instead and no request is made.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity {
	
	private ListView orderGoodsListView;
	private TextView orderNo; // 订单号
	private TextView orderTime; // 订单时间
	private TextView goodsAmount; // 金额
	private TextView consignee; // 收货人
	private TextView couponMoney;//优惠券减价
	private TextView integralMoney;//积分减价
	private TextView shippingFee;//运费加价
	private TextView shopAddress;//自提地址
	private TextView address; // 收货地址
	private TextView moneyPaid;// 实付金额
	private TextView surplus;//储蓄卡
	private TextView shippingName; // 送货方式
	private TextView mobile; // 联系电话
	private TextView payName; // 支付方式
	/**
	 * These layouts and the line views below are only ever set to VISIBLE, by the request
	 * listener; the layout file decides their starting state.
	 */
	private LinearLayout shopAddressLayout;//自提布局
	
	private LinearLayout fastMailAddressLayout;//快递地址布局
	private LinearLayout fastMailConsigneeLayout;//收货人布局
	private LinearLayout fastMailPhoneLayout;//联系电话布局
	
	private View shopaddressLine;//自提
	private View addressLine;//快递地址
	private View consigneeLine;//收货人
	private View phoneLine;//电话
	
	private MyOrderGoodsAdapter adapter;
	/**
	 * Filled by the request listener and shown by handler; it is created in onCreate.
	 */
	private List<Goods> goodsList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_detail_activity);
		
		init();
		// The extra is passed on to the request without a check.
		String orderId=this.getIntent().getStringExtra("orderId");
		getOrderDetail(orderId);
		goodsList=new ArrayList<Goods>();
		setTitleText(R.string.order_detail_title);	
	}
	
	/**
	 * Looks up every view the request listener writes to, so it runs before getOrderDetail.
	 */
	private void init() {
		orderNo = (TextView) findViewById(R.id.order_detail_no_text);
		orderTime = (TextView) findViewById(R.id.order_detail_date_text);
		payName = (TextView) findViewById(R.id.order_detail_pay_style_text);
		goodsAmount = (TextView) findViewById(R.id.order_detail_allMoney);
		consignee = (TextView) findViewById(R.id.order_detail_consign_text);
		couponMoney = (TextView) findViewById(R.id.order_detail_coupons_deduction);
		integralMoney = (TextView) findViewById(R.id.order_detail_points_deduction);
		shippingFee = (TextView) findViewById(R.id.order_detail_transportation_fee);
		shopAddress = (TextView) findViewById(R.id.order_detail_shop_address_txt);
		address = (TextView) findViewById(R.id.order_detail_address_txt);
		moneyPaid = (TextView) findViewById(R.id.order_detail_payMoneyAll);
		surplus = (TextView) findViewById(R.id.order_detail_chargeCard_deduction);
		shippingName = (TextView) findViewById(R.id.order_detail_distribution_style_text);
		mobile = (TextView) findViewById(R.id.order_detail_phone_txt);
		shopAddressLayout = (LinearLayout) findViewById(R.id.order_detail_shop_address_layout);
		
		fastMailAddressLayout = (LinearLayout) findViewById(R.id.fastmail_address_layout);
		fastMailConsigneeLayout = (LinearLayout) findViewById(R.id.fastmail_consignee_layout);
		fastMailPhoneLayout = (LinearLayout) findViewById(R.id.fastmail_phone_layout);
		
		orderGoodsListView=(ListView) findViewById(R.id.order_detail_shoplist);
		//线
		shopaddressLine = findViewById(R.id.shop_address_line_view);
		addressLine=findViewById(R.id.fastmail_address_line_view);
		consigneeLine=findViewById(R.id.fastmail_consignee_line_view);
		phoneLine=findViewById(R.id.fastmail_phone_line_view);
	}
	
	/**
	 * 获取订单详情
	 * 
	 */
	private void getOrderDetail(String orderId) {
		HttpParams params = new HttpParams();
		params.setMethod("getOrderDetail");
		JSONObject jsonObject=new JSONObject();		
		String userId=MyApplication.getAppContext().getCurrentUser().getUserId();
		// With no logged-in user the login screen opens and the task is never started, so the
		// detail views keep their layout defaults.
		if(StringUtils.isEmpty(userId)){
			//登录页面
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}else{
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("orderId", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> map=CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask=new BaseHttpTask(new BaseHttpTaskListener() {
				
				@Override
				public void onPreExecute(BaseHttpTask task) {
					
				}
				
				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					try {
						// A status other than OK shows the task's own message; a JSONException
						// anywhere in parsing shows a generic network-failure toast instead.
						if (result.getStatus()==TaskResultStatus.OK) {
							JSONObject datajson = new JSONObject(result.getResponse());
							JSONObject values=datajson.getJSONObject("values");
							JSONObject orderDetail=values.getJSONObject("orderDetail");
							Log.i("-OrderHandlingFragment-", values.toString());
							
							orderNo.setText(orderDetail.getString("orderSn"));
							orderTime.setText(orderDetail.getString("orderTime"));
							goodsAmount.setText(orderDetail.getString("goodsAmount"));//总金额
							//优惠券的处理
							if(Float.parseFloat(orderDetail.getString("couponMoney"))!=0){
								if(Float.parseFloat(orderDetail.getString("couponMoney"))>Float.parseFloat(orderDetail.getString("shippingFee"))+Float.parseFloat(orderDetail.getString("goodsAmount"))){
									couponMoney.setText("-"+(Float.parseFloat(orderDetail.getString("shippingFee"))+Float.parseFloat(orderDetail.getString("goodsAmount"))));
								}else{
									couponMoney.setText("-"+Float.parseFloat(orderDetail.getString("couponMoney")));
								}
							}else{
								// A zero coupon is shown as the server's string with a minus sign
								// prefixed, not reformatted as a float.
								couponMoney.setText("-"+orderDetail.getString("couponMoney"));
							}	
							// Deductions get a "-" prefix on the server's string, while shipping
							// fee and money paid are shown unsigned as received.
							integralMoney.setText("-"+orderDetail.getString("integralMoney"));
							shippingFee.setText(orderDetail.getString("shippingFee"));
							moneyPaid.setText(orderDetail.getString("moneyPaid"));
							surplus.setText("-"+orderDetail.getString("surplus"));
							shippingName.setText(orderDetail.getString("shippingName"));//送货方式
							payName.setText(orderDetail.getString("payName"));
																					
							// A shippingId of "1" means express delivery, which shows the address,
							// consignee and phone rows and their lines. Any other value means self
							// pickup, which shows only the shop address.
							if("1".equals(orderDetail.getString("shippingId"))){
								//快递方式
								fastMailAddressLayout.setVisibility(View.VISIBLE);
								fastMailConsigneeLayout.setVisibility(View.VISIBLE);
								fastMailPhoneLayout.setVisibility(View.VISIBLE);
								
								addressLine.setVisibility(View.VISIBLE);
								consigneeLine.setVisibility(View.VISIBLE);
								phoneLine.setVisibility(View.VISIBLE);
								
								address.setText(orderDetail.getString("address"));//快递街道地址
								mobile.setText(orderDetail.getString("mobile"));
								consignee.setText(orderDetail.getString("consignee"));
								
							}else {
								//自提
								shopAddressLayout.setVisibility(View.VISIBLE);
								shopaddressLine.setVisibility(View.VISIBLE);
								shopAddress.setText(orderDetail.getString("shopAddress"));
							}
							
							// Each goods entry maps to a Goods object; note that brandName is
							// stored as the product standard.
							JSONArray goodsjsonList=orderDetail.getJSONArray("goodsList");
							// An empty array adds nothing, but handler is still signalled below
							// and binds the list as it is.
							if (goodsjsonList.length()>0) {
								for (int i = 0; i < goodsjsonList.length(); i++) {
									JSONObject ja=goodsjsonList.getJSONObject(i);
									Goods goods=new Goods();
									goods.setGoodsId(ja.getString("goodsId"));
									goods.setGoodsName(ja.getString("goodsName"));
									goods.setProductStandard(ja.getString("brandName"));
									goods.setPrice(ja.getString("goodsPrice"));
									goods.setImageAddress(ja.getString("goodsThumb"));
									goods.setGoodsNum(ja.getString("goodsNumber"));
									goodsList.add(goods);
								}
							}
							// Message 1 asks handler to bind the collected goods to the list view.
							handler.sendEmptyMessage(1);
						}else{
							showToast(result.getMsg());
						}
					} catch (JSONException e) {
						showToast("网络连接失败！");
					}
					
					
				}
			});
			httpTask.execute(params);
		}
	}
	
	/**
	 *计算实付金额
	 **/
	private void calPayMoney(){
		Float orderRechargecardMoney=Float.valueOf(surplus.getText().toString());//储蓄卡金额
		Float orderPointMoney=Float.valueOf(integralMoney.getText().toString());//积分购买的金额
		Float orderCouponsMoney=Float.valueOf(couponMoney.getText().toString());//优惠券金额
		Float orderTransfanfeeMoney=Float.valueOf(shippingFee.getText().toString());//运费
		Float orderMoneys=Float.valueOf(goodsAmount.getText().toString());//商品总金额	
		Float orderLastPayMoney =orderPointMoney+ orderRechargecardMoney+orderCouponsMoney+orderTransfanfeeMoney+orderMoneys;
		if(orderLastPayMoney<0){
			orderLastPayMoney=Float.valueOf(0);
		}
		moneyPaid.setText(String.valueOf(orderLastPayMoney));
		
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that constructed the activity;
	 * each message 1 replaces the adapter with a new one over goodsList.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.d("van", goodsList.size()+"--------");
				adapter=new MyOrderGoodsAdapter(OrderDetailActivity.this, goodsList);
				orderGoodsListView.setAdapter(adapter);
			}
		}
	};
}
