/*
 * Drives the pay screen that opens after an order is submitted, and also calls the server's order
 * methods directly. Each test starts the app in setUp, places an order through placeOrder, then
 * reads the screen with text and the newest server order with order(). call sends a raw request
 * assembled by CMHBUtils straight to the server. The payment SDK classes hold a paid-or-unpaid
 * answer set through static calls; a test may turn it on, and the @After method turns it back off.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.utils.CMHBUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** The pay screen as submitting an order opens it. */
@RunWith(RobolectricTestRunner.class)
public class OrderCreateActivityTest {
	/**
	 * Built fresh for each test in setUp; its server holds the orders, accounts and catalogue that
	 * the assertions read.
	 */
	private AppHost host;
	private MainActivity main;
	/**
	 * Set by placeOrder, and text reads from it, so text fails on a null pay until an order has
	 * been placed.
	 */
	private OrderCreateActivity pay;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
	}

	@After
	public void billingAnswersUnpaidAgain() {
		// answerPaidForTest is a static call, so a true set by one test would otherwise still
		// apply in the next test.
		AliPay.answerPaidForTest(false);
		UPPayAssistEx.answerPaidForTest(false);
		WXAPIFactory.answerPaidForTest(false);
	}

	private String text(int id) {
		// Casts to TextView, so id must name a TextView on the pay screen.
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	private JSONObject order() {
		// Takes the last entry of the server's order list as the order just placed; with no
		// orders, size() - 1 is -1.
		return host.server.orders.orders.get(host.server.orders.orders.size() - 1);
	}

	private void placeOrder(boolean byCard) throws Exception {
		pay = Steps.placeOrder(host, main, byCard);
		// The order number is filled in only once the pay screen has loaded the order, so a
		// non-empty number means the screen is ready.
		assertTrue(host.runUntil(() -> text(R.id.order_create_no_text).length() > 0, 10000, false));
	}

	@Test
	public void thePayScreenShowsTheOrderAndBillingLeftAloneLeavesItUnpaid() throws Exception {
		placeOrder(false);
		assertEquals(order().getString("orderSn"), text(R.id.order_create_no_text));
		assertEquals("李明", text(R.id.order_create_consign_text));
		// The pay total is 10.00 above the goods total: 178.00 against 168.00.
		assertEquals("168.00", text(R.id.order_create_allMoney));
		assertEquals("178.00", text(R.id.order_create_payMoneyAll));
		assertEquals(1, ((ListView) pay.findViewById(R.id.order_create_shoplist)).getChildCount());
		// With no pay method chosen, tapping pay only toasts a request to pick one.
		assertEquals("请选择支付方式", host.tapForToast(pay, R.id.liji_zhifu));

		pay.findViewById(R.id.zhifubao_pay_style).performClick();
		// With no paid answer set, each method fails in its own way: Alipay toasts that it could
		// not connect, and WeChat asks for its client to be installed.
		assertEquals("无法连接支付宝，订单未支付", host.tapForToast(pay, R.id.liji_zhifu));
		pay.findViewById(R.id.weixin_pay_style).performClick();
		assertEquals("请先安装微信客户端再进行支付。", host.tapForToast(pay, R.id.liji_zhifu));
		pay.findViewById(R.id.yinlian_pay_style).performClick();
		pay.findViewById(R.id.liji_zhifu).performClick();
		// UnionPay gives no toast. A condition that is never true makes runUntil run the host for
		// its whole time, and afterwards the order must still be unpaid, status 0.
		host.runUntil(() -> false, 1000, false);
		assertEquals("0", order().getString("statusCode"));
	}

	@Test
	public void aPaymentThatTheBillingStandInAnswersPaidMarksTheOrderPaid() throws Exception {
		placeOrder(false);
		// Set before the tap so the SDK answers paid.
		AliPay.answerPaidForTest(true);
		pay.findViewById(R.id.zhifubao_pay_style).performClick();
		pay.findViewById(R.id.liji_zhifu).performClick();
		// Status 1 marks the order paid on the server.
		assertTrue(host.runUntil(() -> "1".equals(order().optString("statusCode")), 10000, false));
		assertEquals("支付宝", order().getString("payName"));
		// Paying also gives the order a six-character password.
		assertEquals(6, order().getString("password").length());
	}

	/** WeChat tells the app the outcome, and the app passes it on in its own broadcast. */
	@Test
	public void weChatsResultPassedOnByTheAppMarksTheOrderPaid() throws Exception {
		placeOrder(false);
		WXAPIFactory.answerPaidForTest(true);
		pay.findViewById(R.id.weixin_pay_style).performClick();
		pay.findViewById(R.id.liji_zhifu).performClick();
		// The wait lets the tap finish before the result arrives; the broadcast carries
		// wxpay_result 0, which the app takes as paid.
		host.runUntil(() -> false, 1000, false);
		pay.sendBroadcast(new Intent(OrderCreateActivity.WXPAY_BROADCOST_RESULT).putExtra("wxpay_result", 0));
		assertTrue(host.runUntil(() -> "1".equals(order().optString("statusCode")), 10000, false));
		assertEquals("微信支付", order().getString("payName"));
	}

	@Test
	public void unionPayAnsweringPaidMarksTheOrderPaid() throws Exception {
		placeOrder(false);
		UPPayAssistEx.answerPaidForTest(true);
		pay.findViewById(R.id.yinlian_pay_style).performClick();
		pay.findViewById(R.id.liji_zhifu).performClick();
		assertTrue(host.runUntil(() -> "1".equals(order().optString("statusCode")), 10000, false));
		assertEquals("银联", order().getString("payName"));
	}

	@Test
	public void payTappedAfterTheOrderFailedToLoadKeepsTheScreen() throws Exception {
		placeOrder(false);
		// The order list is opened from the pay screen and must show three orders before the
		// network is cut.
		MyOrderActivity orders = host.open(pay.findViewById(99), MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.my_order_list);
		assertTrue(host.runUntil(() -> list.getChildCount() == 3, 10000, false));
		host.server.stop(); // the network goes down
		// Opening an order from the list makes the pay screen load it, and with the server stopped
		// that load fails.
		pay = host.open(list.getChildAt(0).findViewById(R.id.my_order_conditonBtn), OrderCreateActivity.class);
		assertTrue(host.runUntil(() -> "网络连接失败！".equals(AppHost.latestToast()), 10000, false));
		// Tapping pay with no loaded order must leave the screen open.
		pay.findViewById(R.id.liji_zhifu).performClick();
		assertFalse(pay.isFinishing());
	}

	@Test
	public void anOrderOfNothingIsPaidAtOnce() throws Exception {
		// With byCard the order is settled from the account. The remaining total is 0.00, the
		// pay-method layout is hidden, and one tap pays the order and returns to the order list.
		placeOrder(true);
		assertEquals("0.00", text(R.id.order_create_payMoneyAll));
		assertEquals(View.GONE, pay.findViewById(R.id.pay_layout).getVisibility());
		assertEquals("支付成功！", host.tapForToast(pay, R.id.liji_zhifu));
		assertTrue(host.runUntil(() -> host.top() instanceof MyOrderActivity, 10000, true));
		assertEquals("1", order().getString("statusCode"));
	}

	@Test
	public void cancellingGivesBackWhatTheOrderTook() throws Exception {
		placeOrder(true);
		// The same account object is read again after the cancel, so these checks depend on the
		// server changing it in place.
		JSONObject user = host.server.accounts.byId("1001");
		// The balance is 122.00 after the order, and the cancel must restore 300.00. The
		// difference of 178.00 is the order's total. Stock of goods 101 goes from 19 back to 20.
		assertEquals("122.00", user.getString("money"));
		assertEquals("19", host.server.catalogue.goods("101").getString("goodsNum"));
		// The control with id 1 cancels the order.
		assertEquals("订单取消成功！", host.tapForToast(pay, 1));
		assertTrue(host.runUntil(() -> host.top() instanceof MyOrderActivity, 10000, true));
		// Status 2 marks the order cancelled.
		assertEquals("2", order().getString("statusCode"));
		assertEquals("300.00", user.getString("money"));
		assertEquals("20", host.server.catalogue.goods("101").getString("goodsNum"));
	}

	private JSONObject call(String method, JSONObject request) throws Exception {
		// Goes straight to the named server method and skips the UI.
		return host.server.answer(method, CMHBUtils.getInstance().assembleRequest(request.toString()));
	}

	@Test
	public void onlyAnUnpaidOrderCanBePaidOrCancelledAndOnlyByItsUser() throws Exception {
		// Order 2 of account 1001 is taken as already paid, so prePay, modifyOrder and cancelOrder
		// all answer status 0.
		JSONObject paid = new JSONObject().put("orderId", "2").put("userId", "1001").put("payId", "1");
		assertEquals("0", call("prePay", paid).getString("status"));
		assertEquals("0", call("modifyOrder", paid).getString("status"));
		assertEquals("0", call("cancelOrder", paid).getString("status"));

		placeOrder(false);
		JSONObject unpaid = new JSONObject().put("orderId", order().getString("orderId"))
				.put("payId", "0");
		// With payId 0, prePay refuses and names the 178.00 still owed.
		assertEquals("订单需要支付178.00元", call("prePay", unpaid).getString("errMsg"));
		// A copy gets user 1002, so another account cannot cancel (status 0), and unpaid itself
		// never carries that user.
		assertEquals("0", call("cancelOrder", new JSONObject(unpaid.toString()).put("userId", "1002"))
				.getString("status"));
		// put returns the same object, so unpaid now carries user 1001 and the cancel succeeds.
		// The next line sets its payId to 1, and modifying the now cancelled order answers 0.
		assertEquals("1", call("cancelOrder", unpaid.put("userId", "1001")).getString("status"));
		assertEquals("0", call("modifyOrder", unpaid.put("payId", "1")).getString("status"));
	}

	@Test
	public void cancellingGivesBackThePointsAndTheCoupon() throws Exception {
		JSONObject request = new JSONObject().put("userId", "1001").put("fromPanic", "0")
				.put("shippingId", "2").put("shippingName", "门店自提").put("shopId", "1")
				.put("getgoodsTime", "20991231 09:00").put("surplus", "0").put("integralMoney", "10.00")
				.put("couponCode", "C001").put("couponMoney", "20").put("adId", "").put("cartFlag", "")
				.put("goodsList", new org.json.JSONArray().put(new JSONObject().put("goodsId", "101")
						.put("goodsNum", "1")));
		// The order is created directly through createOrder with 10.00 of points money and coupon
		// C001 worth 20.
		assertEquals("1", call("createOrder", request).getString("status"));
		JSONObject user = host.server.accounts.byId("1001");
		// The points total falls to 0 and one coupon is left for these goods. The cancel must
		// bring back 1000 points and the second coupon.
		assertEquals(0, user.getInt("payPointsTotal"));
		JSONObject coupons = new JSONObject().put("userId", "1001").put("goodsIds", request.get("goodsList"));
		assertEquals(1, call("getMyCoupons", coupons).getJSONObject("values").getJSONArray("couponlist").length());

		assertEquals("1", call("cancelOrder", new JSONObject().put("userId", "1001")
				.put("orderId", order().getString("orderId"))).getString("status"));
		assertEquals(1000, user.getInt("payPointsTotal"));
		assertEquals(2, call("getMyCoupons", coupons).getJSONObject("values").getJSONArray("couponlist").length());
	}
}
