package com.jaldefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.LoginActivity;
import com.jaldefen.activity.MainActivity;
import com.jaldefen.activity.MyApplication;
import com.jaldefen.activity.OrderConfirmActivity;
import com.jaldefen.activity.OrderCreateActivity;
import com.jaldefen.utils.CMHBUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import apphost.AppHost;

/** Steps that many tests take through the app. */
public final class Steps {
	private Steps() {
	}

	/** Launches the app and follows it past the splash screen to MainActivity. */
	public static MainActivity start(AppHost host) throws Exception {
		host.launchApp();
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 20000, true));
		return (MainActivity) host.top();
	}

	/** Logs in on the login screen on top and follows the app until that screen has closed. */
	public static void logIn(AppHost host, String phone, String password) throws Exception {
		LoginActivity login = (LoginActivity) host.top();
		login.userName.setText(phone);
		login.passWord.setText(password);
		login.loginBtn.performClick();
		assertTrue(host.runUntil(() -> host.top() != login, 10000, true));
		assertTrue(MyApplication.getAppContext().getCurrentUser().isLogin());
	}

	/** Registers a new account with the shop, as RegisterActivity does, for a test's setup. */
	public static void register(AppHost host, String phone, String password) throws Exception {
		JSONObject request = new JSONObject().put("mobilePhone", phone).put("checkFlag", "0");
		host.server.answer("sendCode", CMHBUtils.getInstance().assembleRequest(request.toString()));
		request.put("validationCode", host.server.accounts.sent.get(phone).replaceAll("\\D", ""))
				.put("password", password);
		assertEquals("1", host.server.answer("userRegist",
				CMHBUtils.getInstance().assembleRequest(request.toString())).getString("status"));
	}

	/** Presses the "me" tab, logs in on the screen it opens and shows the tab. */
	public static void openMe(AppHost host, MainActivity main, String phone, String password)
			throws Exception {
		main.findViewById(R.id.radio_4).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000, true));
		logIn(host, phone, password);
		main.findViewById(R.id.radio_4).performClick();
		assertTrue(host.runUntil(() -> main.findViewById(R.id.person_center_mydata) != null, 10000, false));
	}

	/** Presses the cart tab, logs in on the screen it opens and waits for the seeded cart. */
	public static ListView openCart(AppHost host, MainActivity main) throws Exception {
		main.findViewById(R.id.radio_2).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000, true));
		logIn(host, "13800138000", "123456");
		main.findViewById(R.id.radio_2).performClick();
		assertTrue(host.runUntil(() -> main.findViewById(R.id.carts_shop_list) != null, 10000, false));
		ListView cart = (ListView) main.findViewById(R.id.carts_shop_list);
		assertTrue(host.runUntil(() -> cart.getChildCount() == 3, 10000, false));
		return cart;
	}

	/**
	 * Orders the cart's 草莓奶油蛋糕 (168.00 and 10 for delivery) to the default consignee for
	 * tomorrow, paying it all with the card when asked, and returns the pay screen that opens.
	 */
	public static OrderCreateActivity placeOrder(AppHost host, MainActivity main, boolean byCard)
			throws Exception {
		ListView cart = openCart(host, main);
		cart.getChildAt(1).findViewById(R.id.carts_goods_ischoose).performClick();
		cart.getChildAt(2).findViewById(R.id.carts_goods_ischoose).performClick();
		OrderConfirmActivity order = host.open(main.findViewById(R.id.to_submit), OrderConfirmActivity.class);
		TextView consignee = (TextView) order.findViewById(R.id.order_confirm_consigneeinfo_name);
		assertTrue(host.runUntil(() -> ((TextView) order.findViewById(R.id.order_money)).length() > 0,
				10000, false));
		host.runUntil(() -> false, 300, false); // the methods are laid out before the user picks one
		((Spinner) order.findViewById(R.id.dispatching_spinner)).setSelection(1);
		assertTrue(host.runUntil(() -> consignee.length() > 0, 10000, false));
		order.findViewById(R.id.date_chose).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		dialog.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
				tomorrow.get(Calendar.DATE));
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(() -> false, 1000, false);
		if (byCard) {
			order.findViewById(R.id.selected_deduction_style).performClick();
			((Spinner) order.findViewById(R.id.deduction_spinner)).setSelection(1);
			TextView due = (TextView) order.findViewById(R.id.order_paymoney);
			assertTrue(host.runUntil(() -> due.getText().toString().equals("0.0"), 10000, false));
			host.runUntil(() -> false, 500, false);
			assertEquals("0.0", due.getText().toString());
		}
		return host.open(order.findViewById(R.id.order_confirm_submit_btn), OrderCreateActivity.class);
	}
}
