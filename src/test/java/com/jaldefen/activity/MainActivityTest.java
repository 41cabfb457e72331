/*
 * Tests MainActivity's tabs, the home title's sign-in button, a broadcast that switches tabs and
 * the exit prompt. setUp starts the app past the splash screen. tab clicks a radio button and then
 * lets the app run for 300 ms. press sends a raw touch-down, so the activity's touch listener can
 * send a logged-out user to LoginActivity before the tab changes. Server state such as account
 * points and the goods list is read and changed directly through host.server.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import apphost.AppHost;
import shopstub.Accounts;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
	}

	private boolean shown(int id) {
		// isShown also needs every ancestor to be visible, so a view on a hidden tab counts as not
		// shown. A missing view gives false instead of throwing.
		return main.findViewById(id) != null && main.findViewById(id).isShown();
	}

	private void tab(int id) throws Exception {
		main.findViewById(id).performClick();
		// A condition that is never true makes runUntil simply run the app for the given time.
		host.runUntil(() -> false, 300, false);
	}

	/** A press on a tab as a finger gives it: MainActivity's touch listener sees it first. */
	private void press(int id) {
		main.findViewById(id).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void eachTabOpensItsScreenAndCartAndMeAskForALoginFirst() throws Exception {
		assertTrue(shown(R.id.index_scrollview));

		tab(R.id.radio_1);
		assertTrue(shown(R.id.product_category_list));
		assertFalse(shown(R.id.index_scrollview));
		ExpandableListView categories = (ExpandableListView) main.findViewById(R.id.product_category_list);
		// The categories load asynchronously, so the test waits for the adapter to hold more than
		// one group.
		assertTrue(host.runUntil(() -> categories.getExpandableListAdapter().getGroupCount() > 1, 10000, false));

		tab(R.id.radio_3);
		ListView stores = (ListView) main.findViewById(R.id.store_list);
		assertTrue(stores.isShown());
		assertTrue(host.runUntil(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 7, 10000, false));
		main.findViewById(1).performClick(); // the title's map button
		host.runUntil(() -> false, 300, false);
		assertTrue(shown(R.id.store_map_bmapView));
		assertFalse(stores.isShown());
		host.runUntil(() -> false, 1100, false); // title buttons ignore a second press within a second
		main.findViewById(1).performClick(); // and back to the list
		host.runUntil(() -> false, 300, false);
		assertTrue(stores.isShown());

		// For the cart and "me" tabs, the press starts LoginActivity with page extra 0.
		// getNextStartedActivity takes each recorded intent in turn, so each pass checks the
		// intent that its own press produced.
		for (int id : new int[] { R.id.radio_2, R.id.radio_4 }) {
			press(id);
			Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(0, login.getIntExtra("page", -1));
		}
		// The presses did not switch to the cart, because no one was logged in.
		assertFalse(shown(R.id.carts_shop_list));

		// The login screen is launched from an intent like the recorded one, with the same page
		// extra.
		LoginActivity login = (LoginActivity) host.launch(new Intent(main, LoginActivity.class).putExtra("page", 0));
		login.userName.setText("13800138000");
		login.passWord.setText("123456");
		login.loginBtn.performClick();
		assertTrue(host.runUntil(() -> login.isFinishing(), 10000, true));

		tab(R.id.radio_2);
		assertTrue(shown(R.id.carts_shop_list));
		tab(R.id.radio_4);
		assertTrue(shown(R.id.person_center_mydata));
		assertFalse(shown(R.id.carts_shop_list));
	}

	@Test
	public void theHomeSignButtonAsksForALoginThenAddsPointsOnceADay() throws Exception {
		// View 99 is the home title's sign button. When logged out, it opens the login screen.
		host.open(main.findViewById(99), LoginActivity.class);
		Steps.logIn(host, "13800138000", "123456");
		// After the login, the main screen is on top again.
		assertTrue(host.top() == main);

		host.runUntil(() -> false, 1100, false); // title buttons ignore a second press within a second
		JSONObject account = host.server.accounts.byId("1001");
		int points = account.getInt("payPointsTotal");
		assertEquals("签到成功！", host.tapForToast(main, 99));
		// Signing in adds SIGN_POINTS to the account the stub holds and appends a history row
		// marked 签到 with today's date.
		assertEquals(points + Accounts.SIGN_POINTS, account.getInt("payPointsTotal"));
		JSONArray history = account.getJSONArray("pointsHistory");
		int rows = history.length();
		JSONObject row = history.getJSONObject(rows - 1);
		assertEquals("签到", row.getString("changeType"));
		assertTrue(row.getString("changeTime").startsWith(
				new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

		host.runUntil(() -> false, 1100, false);
		// A second sign-in on the same day is refused, and neither the points nor the history
		// change.
		assertEquals("今天已经签到过了", host.tapForToast(main, 99));
		assertEquals(points + Accounts.SIGN_POINTS, account.getInt("payPointsTotal"));
		assertEquals(rows, history.length());
	}

	@Test
	public void theHomeTabTakesAnEmptyListOfRecommendedGoods() throws Exception {
		JSONArray goods = host.server.data.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			// Every good is flagged as not recommended, so the reply carries an empty list.
			goods.getJSONObject(i).put("recommend", false);
		}
		tab(R.id.radio_1);
		tab(R.id.radio_0); // showing the home tab again reloads the goods
		host.runUntil(() -> false, 1000, false);
		assertFalse(main.isFinishing()); // a fault in a reply ends every screen of the app
		assertTrue(shown(R.id.index_scrollview));
	}

	@Test
	public void repliesForTheHomeScreenThatComeAfterItIsMadeAnewOpenNothing() throws Exception {
		host.open(main.findViewById(99), LoginActivity.class);
		Steps.logIn(host, "13800138000", "123456");
		JSONObject account = host.server.accounts.byId("1001");
		int points = account.getInt("payPointsTotal");
		host.runUntil(() -> false, 1100, false); // title buttons ignore a second press within a second
		main.recreate(); // the phone turns: the screen is made anew before the replies come
		main.findViewById(R.id.image_choose_xitie).performClick();
		main.findViewById(99).performClick();
		// The stub's points rising shows that the sign-in request was served while the screen was
		// being made anew.
		assertTrue(host.runUntil(() -> account.optInt("payPointsTotal") > points, 10000, true));
		host.runUntil(() -> false, 500, true);
		// The top is still a MainActivity, but it is the recreated one, and the late replies
		// opened no other screen.
		assertTrue(host.top() instanceof MainActivity);
		assertTrue(host.top() != main);
	}

	@Test
	public void theBroadcastSwitchesTabsAndBackAsksBeforeQuitting() throws Exception {
		// A broadcast with num 1 selects the second tab, which shows the product categories.
		main.sendBroadcast(new Intent("com.cm.jaldefen_main_activity").putExtra("num", 1));
		host.runUntil(() -> false, 300, false);
		assertTrue(shown(R.id.product_category_list));

		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否确定退出系统!", shadowOf(dialog).getMessage().toString());
		// Choosing the negative button keeps the app running, so the main screen is not finishing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
	}
}
