/*
 * Drives the "me" tab's points, privileges and stored-value card screens and checks what each
 * shows once its data arrives. setUp starts the main screen. Each test logs in through Steps and
 * then opens a row with the row helper, which waits until a chosen text view is filled, so no
 * assertion reads a screen that is still loading. List rows are read as string maps through
 * rowText, and row clicks are checked through the latest dialog. Tests that sign in or pay first
 * rely on the server keeping that change for the next screen.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import apphost.AppHost;

/** The "me" tab's member pages: 我的积分, 会员特权 and 我的储值. */
@RunWith(RobolectricTestRunner.class)
public class MemberIntegralActivityTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
	}

	/**
	 * Reads a text view by id from any activity, as a String that can be compared or measured.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens a row of the "me" tab and waits until the screen's text with this id is filled. */
	private <T extends android.app.Activity> T row(int row, Class<T> type, int filled) throws Exception {
		T screen = host.open(main.findViewById(row), type);
		// The length check fails while the text is empty, so the returned screen already holds its
		// data; if the wait ends without it, the test fails here.
		assertTrue(host.runUntil(() -> text(screen, filled).length() > 0, 10000, false));
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static String rowText(ListView list, int position, String key) {
		// Rows of these lists are maps from column key to text; the cast is unchecked, so a list
		// holding other items would throw a ClassCastException here.
		return ((Map<String, String>) list.getItemAtPosition(position)).get(key);
	}

	@Test
	public void pointsShowTheTotalAndTheHistoryWithTheSignInThatAddedTo() throws Exception {
		host.open(main.findViewById(99), LoginActivity.class); // 签到 asks for a login first
		Steps.logIn(host, "13800138000", "123456");
		host.runUntil(() -> false, 1100, false); // title buttons ignore a second press within a second
		// The sign-in comes before the points screen opens so that its history starts with it.
		assertEquals("签到成功！", host.tapForToast(main, 99));
		main.findViewById(R.id.radio_4).performClick();
		assertTrue(host.runUntil(() -> main.findViewById(R.id.person_center_integral) != null, 10000, false));

		MemberIntegralActivity points = row(R.id.person_center_integral, MemberIntegralActivity.class,
				R.id.member_remain_txt);
		// The total includes the points from the sign-in just made, shown as the newest of six
		// rows and worth 5.
		assertEquals("1005", text(points, R.id.member_remain_txt));
		ListView history = (ListView) points.findViewById(R.id.member_integral_list);
		assertEquals(6, history.getCount());
		assertEquals("签到", rowText(history, 0, "type"));
		assertEquals("5", rowText(history, 0, "point"));
		assertEquals("订单获得", rowText(history, 1, "type"));
		// Clicking a row opens a dialog whose message is that row's type, here for the second row.
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertEquals("订单获得", org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
				.getMessage().toString());

		// The how-to-earn text loads on its own, so it is waited for rather than read at once.
		HowGetIntegralActivity how = host.open(points.findViewById(R.id.get_integral), HowGetIntegralActivity.class);
		assertTrue(host.runUntil(() -> text(how, R.id.getintegral_content).startsWith("每消费1元积1分"),
				10000, false));
	}

	@Test
	public void vipPrivilegesShowTheShopsText() throws Exception {
		// openMe logs in and switches to the "me" tab in one step.
		Steps.openMe(host, main, "13800138000", "123456");
		MemberPrivilegeActivity vip = row(R.id.person_center_leaguerright, MemberPrivilegeActivity.class,
				R.id.member_privilege_content);
		assertTrue(text(vip, R.id.member_privilege_content).startsWith("会员凭储值卡"));
	}

	@Test
	public void theCardShowsItsBalanceAndHistoryAndTheRechargeNoteLeadsToTheStores() throws Exception {
		Steps.openMe(host, main, "13800138000", "123456");
		StoreDetailActivity card = row(R.id.person_center_mycharge, StoreDetailActivity.class,
				R.id.account_remain_txt);
		// The seeded card balance, untouched by any order in this test.
		assertEquals("300.00", text(card, R.id.account_remain_txt));
		ListView history = (ListView) card.findViewById(R.id.store_detail_list);
		assertEquals(2, history.getCount());
		assertEquals("-20.00", rowText(history, 0, "list_income"));
		// The first row is the newest, a spending of 20.00, and its dialog names it an order
		// payment.
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("订单消费", org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
				.getMessage().toString());

		ReChargeExplainActivity explain = host.open(card.findViewById(R.id.charge_introduce),
				ReChargeExplainActivity.class);
		assertTrue(host.runUntil(() -> text(explain, R.id.recharge_explain_content)
				.contains("储值卡可在任意门店充值"), 10000, false));
		// Going to the stores returns to the existing main screen; the wait asks for main on top
		// with its store list visible.
		explain.findViewById(R.id.goto_store_btn).performClick();
		assertTrue(host.runUntil(() -> host.top() == main && main.findViewById(R.id.store_list) != null
				&& main.findViewById(R.id.store_list).isShown(), 10000, true));
	}

	@Test
	public void aCardPaymentIsARowOfTheCardsHistory() throws Exception {
		// placeOrder with true pays the order; the returned screen is finished to get back to the
		// main screen.
		Steps.placeOrder(host, main, true).finish();
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));
		main.findViewById(R.id.radio_4).performClick();
		assertTrue(host.runUntil(() -> main.findViewById(R.id.person_center_mycharge) != null, 10000, false));
		StoreDetailActivity card = row(R.id.person_center_mycharge, StoreDetailActivity.class,
				R.id.account_remain_txt);
		// Worked value: the seeded 300.00 less the 178.00 paid leaves 122.00, and the same 178.00
		// is the newest row's negative amount.
		assertEquals("122.00", text(card, R.id.account_remain_txt));
		ListView history = (ListView) card.findViewById(R.id.store_detail_list);
		assertEquals("订单消费", rowText(history, 0, "list_detail"));
		assertEquals("-178.00", rowText(history, 0, "list_income"));
	}

	@Test
	public void aNewMemberHasNoPointsOrCardHistory() throws Exception {
		// A freshly registered account has no records, so both screens answer with a toast instead
		// of rows.
		Steps.register(host, "13900139000", "abc123");
		Steps.openMe(host, main, "13900139000", "abc123");
		host.open(main.findViewById(R.id.person_center_integral), MemberIntegralActivity.class);
		assertTrue(host.runUntil(() -> "没有积分明细记录！".equals(AppHost.latestToast()), 10000, false));
		// The points screen is closed and the main screen awaited before its card row is tapped.
		host.top().finish();
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));
		host.open(main.findViewById(R.id.person_center_mycharge), StoreDetailActivity.class);
		assertTrue(host.runUntil(() -> "没有储存卡明细记录！".equals(AppHost.latestToast()), 10000, false));
	}
}
