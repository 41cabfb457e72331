/*
 * Tests LoginActivity and the register and forgotten-password screens it opens, all against the
 * stub shop in AppHost. setUp launches the login screen directly. submit fills the two fields and
 * clicks the button without waiting, so each test then waits on isFinishing, on the button's
 * enabled state or on a toast. Codes and new passwords are read from the stub's record of texts
 * sent to each phone, so registration and password reset run end to end. forgetScreen is set only
 * by sendForgetCode, so tests must call that before using it.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cm.jaldefen.R;
import com.jaldefen.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Rebuilt before every test, together with a new login screen.
	 */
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
		// Checking the remember box is what makes the password stored in the CMLogin preferences.
		login.rememberPassword.setChecked(true);
		submit("13800138000", "123456");
		assertTrue(host.runUntil(() -> login.isFinishing(), 10000, false));
		assertEquals("登录成功", AppHost.latestToast());
		User user = MyApplication.getAppContext().getCurrentUser();
		assertTrue(user.isLogin());
		assertEquals("1001", user.getUserId());
		SharedPreferences prefs = login.getSharedPreferences("CMLogin", Context.MODE_PRIVATE);
		// The stored value must not contain the plain password. The default value also contains
		// it, so a missing entry fails the check as well.
		assertFalse(prefs.getString("passWord", "123456").contains("123456"));
		// A second login screen fills the password field from the preferences, and the stored form
		// comes back as the plain password.
		LoginActivity again = (LoginActivity) host.launch(new Intent(login, LoginActivity.class));
		assertEquals("123456", again.passWord.getText().toString());

		MyApplication.getAppContext().clearUser();
		assertFalse(MyApplication.getAppContext().getCurrentUser().isLogin());
		// With the user cleared, a fresh app launch must log in on its own from the remembered
		// values within 20 seconds.
		host.launchApp();
		assertTrue(host.runUntil(() -> MyApplication.getAppContext().getCurrentUser().isLogin(),
				20000, false));
		assertEquals("1001", MyApplication.getAppContext().getCurrentUser().getUserId());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		submit("13800138000", "wrong");
		// The button being enabled again is taken as the point where the failed reply has been
		// handled.
		assertTrue(host.runUntil(() -> login.loginBtn.isEnabled(), 10000, false));
		assertEquals("密码错误", AppHost.latestToast());
		assertFalse(MyApplication.getAppContext().getCurrentUser().isLogin());
		assertFalse(login.isFinishing());
	}

	/** The digits of the last text the shop sent to the phone: a code or a new password. */
	private String texted(String phone) {
		// Every non-digit is removed, so a text such as "验证码 123456。" yields 123456.
		return host.server.accounts.sent.get(phone).replaceAll("\\D", "");
	}

	private void loggedInAs(String userId) throws Exception {
		// The login screen finishing marks a successful login, and only then is the current user's
		// id compared.
		assertTrue(host.runUntil(() -> login.isFinishing(), 10000, false));
		assertEquals(userId, MyApplication.getAppContext().getCurrentUser().getUserId());
	}

	/** The 忘记密码？ screen that sendForgetCode opened last. */
	private ForgetPasswordActivity forgetScreen;

	/** Opens 忘记密码？ and asks for a code for the phone; returns the toast. */
	private String sendForgetCode(String phone) throws Exception {
		// Each call opens a new forget screen and overwrites forgetScreen, so later steps act on
		// the latest screen.
		forgetScreen = host.open(login.forgetPassword, ForgetPasswordActivity.class);
		AppHost.type(forgetScreen, R.id.forget_userName, phone);
		return host.tapForToast(forgetScreen, R.id.forget_send_validation_btn);
	}

	@Test
	public void aNewPhoneRegistersWithTheTextedCodeAndThenLogsIn() throws Exception {
		RegisterActivity register = host.open(login.registerBtn, RegisterActivity.class);
		AppHost.type(register, R.id.register_phoneNum, "13900139000");
		assertEquals("发送验证码成功！", host.tapForToast(register, R.id.register_valiationcode));
		AppHost.type(register, R.id.register_valiationcode_input, texted("13900139000"));
		AppHost.type(register, R.id.register_password_input, "abc123");
		AppHost.type(register, R.id.register_password_confirm, "abc123");
		assertEquals("注册成功！", host.tapForToast(register, R.id.register_btn));
		// A successful registration closes the register screen and returns to the login screen,
		// where submit can be used.
		assertTrue(register.isFinishing());

		submit("13900139000", "abc123");
		// The new phone logs in as user 1002, while the seeded account is 1001.
		loggedInAs("1002");
	}

	@Test
	public void aForgottenPasswordIsReplacedByOneTextedToThePhone() throws Exception {
		assertEquals("发送验证码成功！", sendForgetCode("13800138000"));
		AppHost.type(forgetScreen, R.id.forget_validationCode, texted("13800138000"));
		assertEquals("新的密码已发送至您的手机，请注意查收！", host.tapForToast(forgetScreen, R.id.forget_confirm));
		assertTrue(forgetScreen.isFinishing());

		AppHost.type(login, R.id.userNameEdt, "13800138000");
		AppHost.type(login, R.id.passWordEdt, "123456");
		// The old password is now refused, which shows that the reset really replaced it.
		assertEquals("密码错误", host.tapForToast(login, R.id.login_btn));
		// The new password is the digits of the last text sent to the phone.
		submit("13800138000", texted("13800138000"));
		loggedInAs("1001");
	}

	@Test
	public void codesGoOnlyToPhonesInTheRightStateAndOnlyTheLastOneSentCounts() throws Exception {
		RegisterActivity register = host.open(login.registerBtn, RegisterActivity.class);
		AppHost.type(register, R.id.register_phoneNum, "13800138000");
		assertEquals("该手机号已注册", host.tapForToast(register, R.id.register_valiationcode));
		// After a refused send the code button stays enabled, so the user can try again.
		assertTrue(register.findViewById(R.id.register_valiationcode).isEnabled());
		register.finish();

		// A forgotten-password code is refused for a phone that has no account.
		assertEquals("该手机号未注册", sendForgetCode("13900139000"));
		forgetScreen.finish();
		assertEquals("发送验证码成功！", sendForgetCode("13800138000"));
		String first = texted("13800138000");
		forgetScreen.finish();
		assertEquals("发送验证码成功！", sendForgetCode("13800138000"));
		String second = texted("13800138000");
		// Both a made-up code and the first, superseded code must fail. A candidate equal to the
		// second code is skipped, since it would be accepted.
		for (String code : new String[] { "1", first }) {
			if (!code.equals(second)) { // a new code may, rarely, repeat the last one
				AppHost.type(forgetScreen, R.id.forget_validationCode, code);
				assertEquals("验证码错误", host.tapForToast(forgetScreen, R.id.forget_confirm));
			}
		}
		AppHost.type(forgetScreen, R.id.forget_validationCode, second);
		assertEquals("新的密码已发送至您的手机，请注意查收！", host.tapForToast(forgetScreen, R.id.forget_confirm));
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
