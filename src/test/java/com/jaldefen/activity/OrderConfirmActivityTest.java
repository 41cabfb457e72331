/*
 * Drives the order confirmation screen reached from the cart with one cake ticked. It checks
 * delivery method, date and slot, store paging, deductions, server-side refusals and the address
 * book. setUp unticks two cart rows so only the 168.00 cake remains, opens the screen, waits for
 * that amount and lets the methods be laid out. The helpers pick a method or a deduction kind
 * through their spinners and then let 1.5 seconds pass for the replies, and lastOrder reads the
 * newest order the server stored. Tests change server objects reached through host.server directly
 * to simulate bad data, outages or stock and balance checks.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.model.StoreInfo;
import com.jaldefen.utils.CMHBUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apphost.AppHost;

/** 确认订单 from the cart tab, with 草莓奶油蛋糕 168.00 ×1 ticked: under 199, so delivery costs 10. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmActivityTest {
	private AppHost host;
	private OrderConfirmActivity order;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		MainActivity main = Steps.start(host);
		ListView cart = Steps.openCart(host, main);
		// Rows 1 and 2 are unticked, leaving only row 0's goods on the order; a later test's
		// comments show row 0 is 101 and row 2 is 301.
		cart.getChildAt(1).findViewById(R.id.carts_goods_ischoose).performClick();
		cart.getChildAt(2).findViewById(R.id.carts_goods_ischoose).performClick();
		order = host.open(main.findViewById(R.id.to_submit), OrderConfirmActivity.class);
		assertTrue(host.runUntil(() -> text(R.id.order_money).equals("168.00"), 10000, false));
		host.runUntil(() -> false, 300, false); // the methods are laid out before the user picks one
	}

	private String text(int id) {
		return ((TextView) order.findViewById(id)).getText().toString();
	}

	/** Picks a delivery method: 1 delivery, 2 pick-up. */
	private void method(int position) throws Exception {
		((Spinner) order.findViewById(R.id.dispatching_spinner)).setSelection(position);
		// A condition that never holds makes the run last its whole 1.5 seconds, time for the
		// method's data to load.
		host.runUntil(() -> false, 1500, false);
	}

	/** Picks the day that many days from today in the date dialog; returns it as yyyy-MM-dd. */
	private String day(int fromToday) throws Exception {
		order.findViewById(R.id.date_chose).performClick();
		// The date control opens a dialog, taken here as the latest dialog shown.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, fromToday);
		// Calendar months are zero-based, as DatePickerDialog expects, so MONTH is passed
		// unchanged.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> false, 1500, false);
		// Formatted in the screen's own pattern so it compares directly with the date text.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** Picks tomorrow, so that every time slot can be booked. */
	private void tomorrow() throws Exception {
		day(1);
	}

	private ListView stores() {
		return (ListView) order.findViewById(R.id.order_carts_shop_list);
	}

	/** The names and distances of the stores on the page shown. */
	private List<StoreInfo> page() {
		List<StoreInfo> page = new ArrayList<StoreInfo>();
		for (int i = 0; i < stores().getCount(); i++) {
			// Rows are collected from the adapter rather than the views, so rows off screen count
			// too.
			page.add((StoreInfo) stores().getItemAtPosition(i));
		}
		return page;
	}

	private JSONObject lastOrder() {
		// The server appends orders, so the last element is the one just placed.
		return host.server.orders.orders.get(host.server.orders.orders.size() - 1);
	}

	@Test
	public void deliveryGoesToTheDefaultConsigneeAndIsSubmittedAsAnUnpaidOrder() throws Exception {
		// Submitting before any method is picked only shows a toast.
		assertEquals("请选择配送方式！", host.tapForToast(order, R.id.order_confirm_submit_btn));
		method(1);
		assertEquals("李明", text(R.id.order_confirm_consigneeinfo_name));
		assertEquals("10", text(R.id.order_transfanfee));
		// Worked sum: 168.00 goods plus 10 delivery gives 178.0.
		assertEquals("178.0", text(R.id.order_paymoney));
		String today = day(0);
		// A past day is refused, so the date stays at today.
		day(-1);
		assertEquals(today, text(R.id.dispatching_date_txt));
		tomorrow();
		// Tomorrow offers all 5 slots, since none of them has passed yet.
		assertEquals(5, ((Spinner) order.findViewById(R.id.dispatching_time_spinner)).getCount());

		OrderCreateActivity created = host.open(order.findViewById(R.id.order_confirm_submit_btn),
				OrderCreateActivity.class);
		// Submitting creates the order on the server and opens the pay screen with its id.
		JSONObject placed = lastOrder();
		assertEquals(placed.getString("orderId"), created.getIntent().getStringExtra("orderId"));
		assertEquals("178.00", placed.getString("moneyPaid"));
		assertEquals("李明", placed.getString("consignee"));
		// Status "0" marks the order as unpaid.
		assertEquals("0", placed.getString("statusCode"));
		// The order takes one unit from goods 101's stock.
		assertEquals("19", host.server.catalogue.goods("101").getString("goodsNum"));
		// Only the ordered goods leaves the cart; the unticked 121 and 301 stay.
		assertEquals("[121, 301]", host.server.carts.carts.get("1001").keySet().toString());
	}

	@Test
	public void pickUpPagesTheStoresNearestFirstAndNeedsOnePicked() throws Exception {
		method(2);
		// Pick-up carries no delivery fee.
		assertEquals("0", text(R.id.order_transfanfee));
		List<StoreInfo> first = page();
		assertEquals(5, first.size());
		order.findViewById(R.id.cartsshop_right).performClick();
		// The right arrow pages to the second page of stores, which holds 2.
		assertTrue(host.runUntil(() -> stores().getCount() == 2, 10000, false));
		List<StoreInfo> all = new ArrayList<StoreInfo>(first);
		all.addAll(page());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < all.size(); i++) {
			names.add(all.get(i).getShopName());
			if (i > 0) {
				// Distances must not decrease across both pages, so paging keeps the nearest-first
				// order.
				assertTrue(Long.parseLong(all.get(i - 1).getDistance()) <= Long.parseLong(all.get(i).getDistance()));
			}
		}
		// 7 distinct names over 5 plus 2 rows means no store appears on both pages.
		assertEquals(7, new java.util.HashSet<String>(names).size());
		order.findViewById(R.id.cartsshop_left).performClick();
		// The left arrow returns to the first page, recognised by its first store's name.
		assertTrue(host.runUntil(() -> stores().getCount() == 5
				&& page().get(0).getShopName().equals(first.get(0).getShopName()), 10000, false));

		tomorrow();
		// Pick-up needs a store chosen before submitting.
		assertEquals("请选择门店！", host.tapForToast(order, R.id.order_confirm_submit_btn));
		stores().performItemClick(stores().getChildAt(1), 1, 1);
		host.open(order.findViewById(R.id.order_confirm_submit_btn), OrderCreateActivity.class);
		// The order records the store clicked, the second on the first page.
		assertEquals(first.get(1).getShopId(), lastOrder().getString("shopId"));
		// Without delivery the order pays only the goods' 168.00.
		assertEquals("168.00", lastOrder().getString("moneyPaid"));
	}

	@Test
	public void aStoreRowShowsItsMapAndDialsAndTheInfoButtonExplainsDelivery() throws Exception {
		method(2);
		StoreInfo store = page().get(0);
		StoreMapActivity map = host.open(stores().getChildAt(0).findViewById(R.id.store_localtion),
				StoreMapActivity.class);
		// The map screen receives latitude and longitude joined as one string.
		assertEquals(store.getLat() + store.getLng(), map.getIntent().getStringExtra("storeInfo"));
		map.finish();
		assertTrue(host.runUntil(() -> host.top() == order, 10000, true));

		stores().getChildAt(0).findViewById(R.id.phone_call).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking the first item of the phone dialog starts a call to the store's number.
		ask.getListView().performItemClick(null, 0, 0);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + store.getShopPhone(), call.getData().toString());

		// The info button opens the delivery explanation screen.
		host.open(order.findViewById(R.id.dispatching_btn), DeliveryActivity.class);
	}

	/** Ticks 使用抵扣 and picks the kind: 1 card, 2 points, 3 coupon. */
	private void deduction(int kind) throws Exception {
		CheckBox use = (CheckBox) order.findViewById(R.id.selected_deduction_style);
		// Clicks only when unticked, since a second click would untick the box.
		if (!use.isChecked()) {
			use.performClick();
		}
		((Spinner) order.findViewById(R.id.deduction_spinner)).setSelection(kind);
		host.runUntil(() -> false, 1500, false);
	}

	private ListView coupons() {
		return (ListView) order.findViewById(R.id.order_coupons_list);
	}

	@Test
	public void eachDeductionIsCappedAndTheAmountDueNeverGoesBelowZero() throws Exception {
		method(1); // 168.00 and 10 for delivery
		deduction(1); // the card holds 300.00
		// The card field is capped at the 178.0 due rather than the 300.00 balance, so nothing
		// remains to pay.
		assertEquals("178.0", text(R.id.order_rechangecard_edit));
		assertEquals("0.0", text(R.id.order_paymoney));
		AppHost.type(order, R.id.order_rechangecard_edit, "50");
		// Typing 50 leaves 178 − 50 = 128 to pay.
		assertEquals("128.0", text(R.id.order_paymoney));

		deduction(2); // 1000 points at 0.01 each, at most 20% of the goods amount
		assertEquals("本单最多可用1000积分", text(R.id.deduction_desc_txt));
		order.findViewById(R.id.order_points_edit).requestFocus();
		AppHost.type(order, R.id.order_points_edit, "50000000000");
		// A touch on the top layout takes focus from the points field, which is when the typed
		// number is capped.
		order.findViewById(R.id.order_confirm_top_Layout).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Worked cap: 20% of 168 is 33.6, more than the 10.00 that 1000 points are worth, so the
		// 1000 points are the limit and pay falls to 178 − 10 = 168.
		assertEquals("1000", text(R.id.order_points_edit));
		assertEquals("168.0", text(R.id.order_paymoney));

		deduction(3); // 蛋糕券 20 and 水果蛋糕专享券 500 fit; 新人券 is used
		assertTrue(host.runUntil(() -> coupons().getCount() == 2, 10000, false));
		coupons().getChildAt(1).findViewById(R.id.order_coupons_radiobtn).performClick();
		// The 500 coupon is capped at the 178.0 due, so pay is 0.0.
		assertEquals("-178.0", text(R.id.order_coupons));
		assertEquals("0.0", text(R.id.order_paymoney));
		coupons().getChildAt(0).findViewById(R.id.order_coupons_radiobtn).performClick();
		// The 20 coupon leaves 178 − 20 = 158.
		assertEquals("158.0", text(R.id.order_paymoney));

		host.open(order.findViewById(R.id.order_confirm_submit_btn), OrderCreateActivity.class);
		// The order stores the same 158.00 and the coupon picked last.
		assertEquals("158.00", lastOrder().getString("moneyPaid"));
		assertEquals("C001", lastOrder().getString("couponCode"));
	}

	@Test
	public void goodsThatNoCouponFitsGetTheCodesToast() throws Exception {
		// The screen is closed so the cart selection can change before it is reopened.
		order.finish();
		MainActivity main = (MainActivity) host.top();
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));
		ListView cart = (ListView) main.findViewById(R.id.carts_shop_list);
		cart.getChildAt(0).findViewById(R.id.carts_goods_ischoose).performClick(); // 101 off
		cart.getChildAt(2).findViewById(R.id.carts_goods_ischoose).performClick(); // 301 on
		order = host.open(main.findViewById(R.id.to_submit), OrderConfirmActivity.class);
		// Only goods 301 is ticked now, worth 56.00.
		assertTrue(host.runUntil(() -> text(R.id.order_money).equals("56.00"), 10000, false));
		deduction(3);
		assertEquals("没有合适的优惠劵抵扣！", AppHost.latestToast());
		// No coupon fits this goods, so the list stays empty and a toast says so.
		assertEquals(0, coupons().getCount());
	}

	@Test
	public void changingTheMethodBeforeACouponIsPickedKeepsTheScreen() throws Exception {
		method(1);
		deduction(3);
		method(2);
		// Switching to pick-up while coupons are listed must leave the screen open and show the
		// first page of 5 stores.
		assertFalse(order.isFinishing());
		assertEquals(5, stores().getCount());
	}

	@Test
	public void changingTheMethodAfterTheCardBalanceFailedToLoadKeepsTheScreen() throws Exception {
		host.server.stop(); // the network goes down while the balance is asked for
		deduction(1);
		assertEquals("网络连接失败！", AppHost.latestToast());
		// Restarts the server on the port from the http.proxyPort system property, so later
		// requests reach it again.
		host.server.start(Integer.getInteger("http.proxyPort"));
		method(2);
		assertFalse(order.isFinishing());
		assertEquals(5, stores().getCount());
	}

	@Test
	public void withoutTheMethodsADateOrSubmitAsksForAMethod() throws Exception {
		order.finish();
		MainActivity main = (MainActivity) host.top();
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));
		host.server.data.getJSONArray("shippings").getJSONObject(0).remove("code"); // a malformed list
		order = host.open(main.findViewById(R.id.to_submit), OrderConfirmActivity.class);
		host.runUntil(() -> false, 1500, false);
		tomorrow();
		// Without a method the date can still be picked, but submitting asks for a method.
		assertEquals("请选择配送方式！", host.tapForToast(order, R.id.order_confirm_submit_btn));
	}

	@Test
	public void submittingWhenTheSlotsFailedToLoadAsksForASlot() throws Exception {
		host.server.data.getJSONObject("beforeTime").remove("1"); // delivery takes no bookings
		method(1);
		// Without slots for method 1, picking delivery shows a toast instead of listing times.
		assertEquals("配送方式不存在", AppHost.latestToast());
		host.open(order.findViewById(R.id.order_confirm_consignee_layout), ConsigneeAddressActivity.class)
				.finish();
		// Returning from the address book refreshes the consignee, still the default one.
		assertTrue(host.runUntil(() -> host.top() == order
				&& text(R.id.order_confirm_consigneeinfo_name).equals("李明"), 10000, true));
		// With no slot list loaded, submitting asks for a time slot.
		assertEquals("请选择配送的时间段！", host.tapForToast(order, R.id.order_confirm_submit_btn));
	}

	/** A delivery order of one 草莓奶油蛋糕 with the given deductions, as the screen sends it. */
	private JSONObject createOrder(String surplus, String integralMoney, String couponCode,
			String couponMoney) throws Exception {
		// Builds the request for goods 101 ×1 by delivery to address 1, leaving only the four
		// deduction fields to vary.
		JSONObject request = new JSONObject().put("userId", "1001").put("fromPanic", "0")
				.put("shippingId", "1").put("shippingName", "送货上门").put("addressId", "1")
				.put("shippingTime", "20991231 09:00").put("getgoodsTime", "").put("shopId", "")
				.put("surplus", surplus).put("integralMoney", integralMoney)
				.put("couponCode", couponCode).put("couponMoney", couponMoney)
				.put("goodsList", new JSONArray().put(new JSONObject().put("goodsId", "101")
						.put("goodsNum", "1")))
				.put("adId", "").put("cartFlag", "");
		// The request goes through the app's own request assembly and is answered by the server
		// directly, with no screen involved.
		return host.server.answer("createOrder", CMHBUtils.getInstance().assembleRequest(request.toString()));
	}

	@Test
	public void theServerRefusesDeductionsBeyondTheAccountsBalancePointsOrCoupons() throws Exception {
		// 300.01 is one cent over the 300.00 card balance.
		assertEquals("储值卡余额不足", createOrder("300.01", "0", "", "").getString("errMsg"));
		// 10.01 is one cent over the 10.00 that the 1000 points cover.
		assertEquals("积分不足或超过本单可用积分", createOrder("0", "10.01", "", "").getString("errMsg"));
		assertEquals("优惠券不可用", createOrder("0", "0", "C003", "10").getString("errMsg"));
		// 501 for C002 is refused like the unusable C003.
		assertEquals("优惠券不可用", createOrder("0", "0", "C002", "501").getString("errMsg"));
		// 178 from the card plus a 20 coupon comes to 198, over the 178 due.
		assertEquals("抵扣金额超过订单金额", createOrder("178", "0", "C001", "20").getString("errMsg"));
		// Refused requests leave the balance untouched.
		assertEquals("300.00", host.server.accounts.byId("1001").getString("money"));

		// Worked sum: 178 − 100 card − 10.00 points − 20 coupon leaves 48.00 to pay.
		assertEquals("1", createOrder("100", "10.00", "C001", "20").getString("status"));
		// 300 − 100 leaves 200.00 on the card, and 10.00 in points uses all 1000, leaving 0.
		assertEquals("200.00", host.server.accounts.byId("1001").getString("money"));
		assertEquals(0, host.server.accounts.byId("1001").getInt("payPointsTotal"));
		assertEquals("48.00", lastOrder().getString("moneyPaid"));
		// A coupon used once is refused the second time.
		assertEquals("优惠券不可用", createOrder("0", "0", "C001", "20").getString("errMsg"));
	}

	private ListView addressBook() {
		// Reads the address list of whichever screen is on top, since the book is opened and left
		// between steps.
		return (ListView) host.top().findViewById(R.id.address_list);
	}

	/** Adds an address on the book on top through its title button, as a user types it. */
	private void addAddress(String name, String phone, String address) throws Exception {
		host.runUntil(() -> false, 1100, false); // title buttons ignore a second press within a second
		// The book's title button opens an empty add form.
		AddAddressActivity add = host.open(host.top().findViewById(1), AddAddressActivity.class);
		AppHost.type(add, R.id.add_ads_name_txt, name);
		AppHost.type(add, R.id.add_ads_phone_txt, phone);
		AppHost.type(add, R.id.add_ads_address_txt, address);
		assertEquals("保存成功！", host.tapForToast(add, R.id.add_ads_save_btn));
		// Saving returns to the book.
		assertTrue(host.runUntil(() -> host.top() instanceof ConsigneeAddressActivity, 10000, true));
	}

	@Test
	public void theAddressBookAddsEditsAndDeletesAfterTheCodesChecks() throws Exception {
		method(1);
		ConsigneeAddressActivity book = host.open(order.findViewById(R.id.order_confirm_consignee_layout),
				ConsigneeAddressActivity.class);
		assertTrue(host.runUntil(() -> addressBook().getCount() == 1, 10000, false));
		AddAddressActivity add = host.open(book.findViewById(1), AddAddressActivity.class);
		// Checks run in order: name, then phone format, then address, each stopping the save with
		// its own toast.
		assertEquals("请输入姓名", host.tapForToast(add, R.id.add_ads_save_btn));
		AppHost.type(add, R.id.add_ads_name_txt, "王芳");
		AppHost.type(add, R.id.add_ads_phone_txt, "12345");
		assertEquals("请输入正确的手机号码", host.tapForToast(add, R.id.add_ads_save_btn));
		AppHost.type(add, R.id.add_ads_phone_txt, "13900139000");
		assertEquals("请输入收货人地址", host.tapForToast(add, R.id.add_ads_save_btn));
		add.finish();
		// addAddress first lets a second pass, since the title button was pressed moments ago to
		// open the form above.
		addAddress("王芳", "13900139000", "上海市徐汇区天钥桥路1号");
		assertTrue(host.runUntil(() -> addressBook().getCount() == 2, 10000, false));

		// Tapping a row's phone area opens the form filled with that address, for editing or
		// deleting.
		AddAddressActivity edit = host.open(addressBook().getChildAt(1)
				.findViewById(R.id.consignee_phone_layout), AddAddressActivity.class);
		TextView address = (TextView) edit.findViewById(R.id.add_ads_address_txt);
		assertTrue(host.runUntil(() -> address.getText().toString().equals("上海市徐汇区天钥桥路1号"),
				10000, false));
		AppHost.type(edit, R.id.add_ads_address_txt, "上海市徐汇区天钥桥路2号");
		assertEquals("保存成功！", host.tapForToast(edit, R.id.add_ads_save_btn));
		assertTrue(host.runUntil(() -> host.top() == book, 10000, true));
		TextView second = (TextView) addressBook().getChildAt(1).findViewById(R.id.consignee_adress_txt);
		assertTrue(host.runUntil(() -> second.getText().toString().equals("上海市徐汇区天钥桥路2号"),
				10000, false));

		AddAddressActivity delete = host.open(addressBook().getChildAt(1)
				.findViewById(R.id.consignee_phone_layout), AddAddressActivity.class);
		// The delete button on the filled form removes the address, and the book goes back to one
		// row.
		assertEquals("删除成功！", host.tapForToast(delete, R.id.del_ads_save_btn));
		assertTrue(host.runUntil(() -> host.top() == book && addressBook().getCount() == 1, 10000, true));
	}

	@Test
	public void backingOutOfTheLoginTheAddressBookAsksForLeadsBackToTheOrder() throws Exception {
		method(1);
		ConsigneeAddressActivity book = host.open(order.findViewById(R.id.order_confirm_consignee_layout),
				ConsigneeAddressActivity.class);
		MyApplication.getAppContext().clearUser(); // the login is lost, as when the app was killed
		// The add form is opened and closed at once; the login screens that follow come from the
		// lost login.
		host.open(book.findViewById(1), AddAddressActivity.class).finish();
		for (int i = 0; i < 2; i++) { // the book's login, then the one the order asks for on its return
			assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000, true));
			host.top().finish();
		}
		// Once both logins are backed out, the order screen is on top again.
		assertTrue(host.runUntil(() -> host.top() == order, 10000, true));
	}

	@Test
	public void theRadioMakesAnAddressTheDefaultAndTakesItBackToTheOrder() throws Exception {
		method(1);
		host.open(order.findViewById(R.id.order_confirm_consignee_layout), ConsigneeAddressActivity.class);
		addAddress("王芳", "13900139000", "上海市徐汇区天钥桥路1号");
		assertTrue(host.runUntil(() -> addressBook().getCount() == 2, 10000, false));
		// The radio button on a row makes that address the default and closes the book.
		addressBook().getChildAt(1).findViewById(R.id.address_radioButton).performClick();
		assertTrue(host.runUntil(() -> host.top() == order
				&& text(R.id.order_confirm_consigneeinfo_name).equals("王芳"), 10000, true));
		// The order screen now shows the new default's address.
		assertEquals("上海市徐汇区天钥桥路1号", text(R.id.order_confirm_consigneeinfo_address));
	}
}
