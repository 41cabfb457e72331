/*
 * Exercises the order list screen: three tabs, each a fragment holding its own order list, and the
 * row buttons that lead to details, pick-up coupons or payment. The shown helper finds the list of
 * the one visible tab. The orders helper waits until that list has a given row count, so a test
 * switches tabs by clicking and reads rows only after the reply. Some tests change the server's
 * seeded orders directly to see how reused row views behave, and one checks how a recreated screen
 * behaves.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.model.Order;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/**
 * 我的订单 with the seeded orders: in progress 202612120003 (paid, 3 goods) and 202612100002
 * (paid), completed 202612010001, none cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
	}

	private void me() throws Exception {
		// The seeded user owns the three seeded orders the tests expect.
		Steps.openMe(host, main, "13800138000", "123456");
	}

	/** The order list of the tab shown: each tab's fragment holds such a list. */
	private ListView shown(MyOrderActivity screen) {
		ViewGroup tabs = (ViewGroup) screen.findViewById(R.id.order_activity_fragment);
		// One tab's fragment is visible at a time, so the first shown child is the tab in use;
		// null means no tab is shown yet.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).isShown()) {
				return (ListView) tabs.getChildAt(i).findViewById(R.id.my_order_list);
			}
		}
		return null;
	}

	/** The order list of the tab shown, once it has that many rows. */
	private ListView orders(MyOrderActivity screen, int rows) throws Exception {
		// shown is looked up afresh on each check, since the visible list changes when another
		// tab's fragment appears.
		assertTrue(host.runUntil(() -> shown(screen) != null && shown(screen).getCount() == rows,
				10000, false));
		return shown(screen);
	}

	@Test
	public void eachTabListsItsOrdersNewestFirstAndARowOpensTheDetail() throws Exception {
		me();
		host.open(main.findViewById(R.id.person_center_myorder), MyOrderActivity.class);
		MyOrderActivity screen = (MyOrderActivity) host.top();
		ListView list = orders(screen, 2);
		// The in-progress tab lists the newer order first.
		assertEquals("202612120003", ((Order) list.getItemAtPosition(0)).getOrderSn());
		assertEquals("202612100002", ((Order) list.getItemAtPosition(1)).getOrderSn());
		assertEquals("共3件商品", ((TextView) list.getChildAt(0).findViewById(R.id.my_handling_order_goodsNum))
				.getText().toString());
		assertEquals("228.00", ((TextView) list.getChildAt(0).findViewById(R.id.my_handling_order_price))
				.getText().toString());

		// Tapping a row opens that order's detail; its paid total arrives later, so it is waited
		// for.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof OrderDetailActivity, 10000, true));
		OrderDetailActivity detail = (OrderDetailActivity) host.top();
		TextView paid = (TextView) detail.findViewById(R.id.order_detail_payMoneyAll);
		assertTrue(host.runUntil(() -> paid.getText().toString().equals("208.00"), 10000, false));
		assertEquals(2, ((ListView) detail.findViewById(R.id.order_detail_shoplist)).getCount());
		detail.finish();
		assertTrue(host.runUntil(() -> host.top() == screen, 10000, true));

		screen.findViewById(R.id.order_complete).performClick();
		// The completed tab holds one order.
		assertEquals("202612010001", ((Order) orders(screen, 1).getItemAtPosition(0)).getOrderSn());
		screen.findViewById(R.id.order_dismiss).performClick();
		// The cancelled tab is empty, so a toast appears and the list stays at zero rows.
		assertTrue(host.runUntil(() -> "没有已取消的订单".equals(AppHost.latestToast()), 10000, false));
		assertEquals(0, shown(screen).getCount());
	}

	@Test
	public void aRecreatedScreenShowsOneListOfTheTabPicked() throws Exception {
		me();
		MyOrderActivity screen = host.open(main.findViewById(R.id.person_center_myorder), MyOrderActivity.class);
		orders(screen, 2);
		screen.findViewById(R.id.order_complete).performClick();
		orders(screen, 1);
		screen.recreate(); // as after turning the phone
		// Recreation replaces the activity, so the test waits for a new instance to be on top.
		assertTrue(host.runUntil(() -> host.top() != screen, 10000, false));
		MyOrderActivity again = (MyOrderActivity) host.top();
		assertEquals("202612010001", ((Order) orders(again, 1).getItemAtPosition(0)).getOrderSn());
		ViewGroup tabs = (ViewGroup) again.findViewById(R.id.order_activity_fragment);
		// Counts the visible tab fragments after recreation; exactly one must be shown, and it
		// holds the completed order picked before.
		int shown = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown += tabs.getChildAt(i).isShown() ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void aRowReusedForAnotherOrderShowsOnlyThatOrdersPictures() throws Exception {
		me();
		MyOrderActivity screen = host.open(main.findViewById(R.id.person_center_myorder), MyOrderActivity.class);
		ListView list = orders(screen, 2);
		// The first row shows the three-goods order, which fills a second picture.
		ImageView second = (ImageView) list.getChildAt(0).findViewById(R.id.second_goods_pic);
		assertTrue(host.runUntil(() -> second.getDrawable() != null, 10000, false)); // three cakes
		for (JSONObject order : host.server.orders.orders) {
			// Changing this order's status on the server moves it on the next load: the completed
			// tab then holds 2 and the in-progress tab 1.
			if (order.getString("orderSn").equals("202612120003")) {
				order.put("statusCode", "3"); // picked up at the store meanwhile
			}
		}
		screen.findViewById(R.id.order_complete).performClick();
		orders(screen, 2);
		screen.findViewById(R.id.order_handling).performClick();
		assertEquals("202612100002", ((Order) orders(screen, 1).getItemAtPosition(0)).getOrderSn()); // one cake
		// Half a second lets any late picture load land before the check.
		host.runUntil(() -> false, 500, false);
		// The row view that first held the three-goods order now shows the one-goods order, so its
		// second picture must be empty.
		assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.second_goods_pic)).getDrawable());
	}

	@Test
	public void backReturnsToTheScreenItWasOpenedFrom() throws Exception {
		me();
		// Starting from the home tab, so back should show home.
		main.findViewById(R.id.radio_0).performClick();
		host.runUntil(() -> false, 300, false);
		MyOrderActivity screen = host.open(main.findViewById(R.id.image_choose_order), MyOrderActivity.class);
		screen.findViewById(99).performClick();
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));
		// After back, the home page is visible again.
		assertTrue(main.findViewById(R.id.index_scrollview).isShown());

		host.runUntil(() -> false, 1100, false); // title buttons ignore a second press within a second
		main.findViewById(R.id.radio_4).performClick();
		screen = host.open(main.findViewById(R.id.person_center_myorder), MyOrderActivity.class);
		main.findViewById(R.id.radio_0).performClick(); // the main screen behind goes to home
		host.runUntil(() -> false, 300, false);
		screen.findViewById(99).performClick();
		// Back restores the "me" tab the list was opened from, not the home tab that main switched
		// to meanwhile.
		assertTrue(host.runUntil(() -> host.top() == main
				&& main.findViewById(R.id.person_center_myorder).isShown(), 10000, true));
	}

	@Test
	public void aPaidRowOpensItsPickUpCouponAndAnUnpaidRowItsPayScreen() throws Exception {
		// placeOrder with false leaves the order unpaid and returns its pay screen, whose orderId
		// extra names the new order.
		OrderCreateActivity pay = Steps.placeOrder(host, main, false);
		String orderId = pay.getIntent().getStringExtra("orderId");
		// Opened from the pay screen, the list shows the new order above the two in progress: 3
		// rows.
		MyOrderActivity screen = host.open(pay.findViewById(99), MyOrderActivity.class);
		ListView list = orders(screen, 3);
		assertEquals(orderId, ((Order) list.getItemAtPosition(0)).getOrderId());

		// Row 1 is a paid order, so its button opens that order's pick-up coupon as a single page.
		MyDeliveryJuanActivity coupon = host.open(list.getChildAt(1).findViewById(R.id.my_order_conditonBtn),
				MyDeliveryJuanActivity.class);
		TextView page = (TextView) coupon.findViewById(R.id.page_num);
		assertTrue(host.runUntil(() -> page.getText().toString().equals("1/1"), 10000, false));
		assertEquals("3", coupon.getIntent().getStringExtra("orderId"));
		coupon.finish();
		assertTrue(host.runUntil(() -> host.top() == screen, 10000, true));

		// Row 0 is the unpaid new order; its button opens payment for it and finishes the order
		// list.
		pay = host.open(list.getChildAt(0).findViewById(R.id.my_order_conditonBtn), OrderCreateActivity.class);
		assertEquals(orderId, pay.getIntent().getStringExtra("orderId"));
		assertTrue(screen.isFinishing());
	}
}
