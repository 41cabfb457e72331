package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jaldefen.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private AppHost host;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		login = (LoginActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(),
				LoginActivity.class));
	}

	private void submit(String phone, String password) {
		login.userName.setText(phone);
		login.passWord.setText(password);
		login.loginBtn.performClick();
	}

	@Test
	public void loginHoldsTheUserAndRememberedPasswordLogsInAtTheNextStart() throws Exception {
		login.rememberPassword.setChecked(true);
		submit("13800138000", "123456");
		assertTrue(host.runUntil(() -> login.isFinishing(), 10000, false));
		assertEquals("登录成功", AppHost.latestToast());
		User user = MyApplication.getAppContext().getUser_2();
		assertTrue(user.isLogin());
		assertEquals("1001", user.getUserId());
		SharedPreferences prefs = login.getSharedPreferences("CMLogin", Context.MODE_PRIVATE);
		assertEquals("123456", prefs.getString("passWord", null));

		MyApplication.getAppContext().clearUser();
		assertFalse(MyApplication.getAppContext().getUser_2().isLogin());
		host.launchApp();
		assertTrue(host.runUntil(() -> MyApplication.getAppContext().getUser_2().isLogin(),
				20000, false));
		assertEquals("1001", MyApplication.getAppContext().getUser_2().getUserId());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		submit("13800138000", "wrong");
		assertTrue(host.runUntil(() -> login.loginBtn.isEnabled(), 10000, false));
		assertEquals("密码错误", AppHost.latestToast());
		assertFalse(MyApplication.getAppContext().getUser_2().isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyOrMalformedFieldsAreRefusedBeforeAnyCall() {
		submit("", "123456");
		assertEquals("请输入手机号码！", AppHost.latestToast());
		submit("13800138000", "");
		assertEquals("请输入密码！", AppHost.latestToast());
		submit("12345", "123456");
		assertEquals("请输入正确的手机号！", AppHost.latestToast());
		assertTrue(login.loginBtn.isEnabled());
	}
}
