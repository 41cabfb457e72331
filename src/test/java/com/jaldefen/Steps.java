package com.jaldefen;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.LoginActivity;
import com.jaldefen.activity.MainActivity;
import com.jaldefen.activity.MyApplication;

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
		assertTrue(MyApplication.getAppContext().getUser_2().isLogin());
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
}
