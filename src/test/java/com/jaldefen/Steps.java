package com.jaldefen;

import static org.junit.Assert.assertTrue;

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
}
