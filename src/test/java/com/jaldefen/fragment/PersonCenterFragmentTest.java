/*
 * Exercises the account screens reached from the rows of the me tab, with user 1001 logged in by
 * setUp. Each test opens a screen from its row, types into its fields with AppHost.type, taps and
 * compares the toast. It then checks the stub server's accounts store and the session in
 * MyApplication. Several flows feed each other. The pay password mailed by the find screen is read
 * back from accounts.sent and used as the old pay password. A changed registered phone must
 * replace the old number for login. tapLoggedOutAndLogIn drops the session partway through a
 * screen to check that the screen carries on after login.
 */
package com.jaldefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.activity.EditDataActivity;
import com.jaldefen.activity.FindPasswordActivity;
import com.jaldefen.activity.LoginActivity;
import com.jaldefen.activity.MainActivity;
import com.jaldefen.activity.ModifyPasswordActivity;
import com.jaldefen.activity.ModifyPayPasswordActivity;
import com.jaldefen.activity.ModifyRegisterActivity;
import com.jaldefen.activity.MyApplication;
import com.jaldefen.activity.MyDataActivity;
import com.jaldefen.model.City;
import com.jaldefen.model.Province;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** The account jobs of the "me" tab, each from its row, with the seeded user logged in. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
		Steps.openMe(host, main, "13800138000", "123456");
	}

	/**
	 * Taps the row with this id and returns the screen it opened, typed as the caller expects.
	 */
	private <T extends Activity> T row(int id, Class<T> type) throws Exception {
		return host.open(main.findViewById(id), type);
	}

	/**
	 * Both new-password fields get the same value, so these tests never try a mismatched
	 * confirmation.
	 */
	private void fill(Activity activity, String oldPassword, String newPassword) {
		AppHost.type(activity, R.id.old_password_edit, oldPassword);
		AppHost.type(activity, R.id.new_password_edit, newPassword);
		AppHost.type(activity, R.id.secNew_password_edit, newPassword);
	}

	@Test
	public void aChangedLoginPasswordNeedsTheOldOneThenLogsOutAndTheNewOneLogsIn() throws Exception {
		ModifyPasswordActivity modify = row(R.id.person_center_modifypassword, ModifyPasswordActivity.class);
		fill(modify, "wrong", "abc123");
		// A wrong old password is refused on the same screen, so the next attempt can refill and
		// tap again.
		assertEquals("原密码错误", host.tapForToast(modify, R.id.modifyPaypassword_confirm_btn));
		fill(modify, "123456", "abc123");
		assertEquals("修改密码成功！", host.tapForToast(modify, R.id.modifyPaypassword_confirm_btn));
		// A successful change logs the user out locally and opens login with page extra 1. Logging
		// in with abc123 at the end shows that the server stored the new password.
		assertFalse(MyApplication.getAppContext().getCurrentUser().isLogin());
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000, true));
		assertEquals(1, host.top().getIntent().getIntExtra("page", -1));
		Steps.logIn(host, "13800138000", "abc123");
	}

	@Test
	public void aChangedPayPasswordNeedsTheOldOne() throws Exception {
		ModifyPayPasswordActivity modify = row(R.id.person_center_modifypaypassword,
				ModifyPayPasswordActivity.class);
		// 123456 is the login password, not the pay password, so it is refused; the old pay
		// password that is accepted is 654321.
		fill(modify, "123456", "112233");
		assertEquals("原支付密码错误", host.tapForToast(modify, R.id.modifyPaypassword_confirm_btn));
		fill(modify, "654321", "112233");
		assertEquals("修改支付密码成功！", host.tapForToast(modify, R.id.modifyPaypassword_confirm_btn));
		assertTrue(modify.isFinishing());
		// The server's account record confirms that 112233 was stored.
		assertEquals("112233", host.server.accounts.byId("1001").getString("payPassword"));
	}

	@Test
	public void aNewPayPasswordIsMailedOnlyToTheAccountsAddress() throws Exception {
		FindPasswordActivity find = row(R.id.person_center_findpaypassword, FindPasswordActivity.class);
		AppHost.type(find, R.id.email_edittext, "other@example.com");
		assertEquals("邮箱与账户绑定的邮箱不一致", host.tapForToast(find, R.id.send_button));
		// A mismatched address is refused, and nothing may be recorded as sent to it.
		assertNull(host.server.accounts.sent.get("other@example.com"));
		AppHost.type(find, R.id.email_edittext, "liming@example.com");
		assertEquals("请去邮箱查看新的密码！", host.tapForToast(find, R.id.send_button));
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));

		ModifyPayPasswordActivity modify = row(R.id.person_center_modifypaypassword,
				ModifyPayPasswordActivity.class);
		// The new pay password is taken from the recorded mail by removing every non-digit
		// character.
		fill(modify, host.server.accounts.sent.get("liming@example.com").replaceAll("\\D", ""), "112233");
		assertEquals("修改支付密码成功！", host.tapForToast(modify, R.id.modifyPaypassword_confirm_btn));
	}

	@Test
	public void theRegisteredPhoneChangesWithTheCodeAndPassword() throws Exception {
		ModifyRegisterActivity modify = row(R.id.person_center_modifyregister, ModifyRegisterActivity.class);
		AppHost.type(modify, R.id.modify_register_phoneNum, "13800138000");
		// The code goes to the current registered phone, and the stub server records its text
		// under that number.
		assertEquals("发送验证码成功！", host.tapForToast(modify, R.id.modify_register_valiationcode));
		String code = host.server.accounts.sent.get("13800138000").replaceAll("\\D", "");
		AppHost.type(modify, R.id.modifyRegister_valiationcode_input, code);
		AppHost.type(modify, R.id.modifyRegister_password_input, "wrong1");
		AppHost.type(modify, R.id.modifyRegister_newUserName, "13700137000");
		// Every other field is valid, so the wrong password alone causes the refusal.
		assertEquals("密码错误", host.tapForToast(modify, R.id.modifyRegister_submit_btn));
		AppHost.type(modify, R.id.modifyRegister_password_input, "123456");
		assertEquals("修改注册名成功！", host.tapForToast(modify, R.id.modifyRegister_submit_btn));
		assertTrue(modify.isFinishing());

		// A fresh login screen shows that the old number no longer logs in at all.
		LoginActivity login = (LoginActivity) host.launch(new Intent(main, LoginActivity.class));
		AppHost.type(login, R.id.userNameEdt, "13800138000");
		AppHost.type(login, R.id.passWordEdt, "123456");
		assertEquals("该手机号未注册", host.tapForToast(login, R.id.login_btn));
		Steps.logIn(host, "13700137000", "123456");
		// The new number logs into the same user id 1001, so the account was renamed, not
		// replaced.
		assertEquals("1001", MyApplication.getAppContext().getCurrentUser().getUserId());
	}

	/**
	 * Logs the user out, as a password change does, taps the button, logs in on the screen it
	 * opens and comes back to find the button usable.
	 */
	private void tapLoggedOutAndLogIn(Activity screen, int button) throws Exception {
		// Clearing the user drops the session without visiting any screen, so the tap below finds
		// nobody logged in.
		MyApplication.getAppContext().clearUser();
		screen.findViewById(button).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 10000, true));
		Steps.logIn(host, "13800138000", "123456");
		assertTrue(host.runUntil(() -> host.top() == screen, 10000, true));
		// After coming back, the button has to be enabled again so the caller can tap it for the
		// real result.
		assertTrue(screen.findViewById(button).isEnabled());
	}

	@Test
	public void aLoggedOutUserLogsInFromTheScreenAndThenGoesOn() throws Exception {
		FindPasswordActivity find = row(R.id.person_center_findpaypassword, FindPasswordActivity.class);
		AppHost.type(find, R.id.email_edittext, "liming@example.com");
		// The address was typed before logging out and has to survive the trip through login.
		tapLoggedOutAndLogIn(find, R.id.send_button);
		assertEquals("请去邮箱查看新的密码！", host.tapForToast(find, R.id.send_button));
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));

		ModifyPayPasswordActivity pay = row(R.id.person_center_modifypaypassword,
				ModifyPayPasswordActivity.class);
		fill(pay, host.server.accounts.sent.get("liming@example.com").replaceAll("\\D", ""), "112233");
		tapLoggedOutAndLogIn(pay, R.id.modifyPaypassword_confirm_btn);
		assertEquals("修改支付密码成功！", host.tapForToast(pay, R.id.modifyPaypassword_confirm_btn));
		assertTrue(host.runUntil(() -> host.top() == main, 10000, true));

		ModifyRegisterActivity modify = row(R.id.person_center_modifyregister, ModifyRegisterActivity.class);
		AppHost.type(modify, R.id.modify_register_phoneNum, "13800138000");
		assertEquals("发送验证码成功！", host.tapForToast(modify, R.id.modify_register_valiationcode));
		AppHost.type(modify, R.id.modifyRegister_valiationcode_input,
				host.server.accounts.sent.get("13800138000").replaceAll("\\D", ""));
		AppHost.type(modify, R.id.modifyRegister_password_input, "123456");
		AppHost.type(modify, R.id.modifyRegister_newUserName, "13700137000");
		tapLoggedOutAndLogIn(modify, R.id.modifyRegister_submit_btn);
		assertEquals("修改注册名成功！", host.tapForToast(modify, R.id.modifyRegister_submit_btn));
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void myDataShowsTheProfileAndItsEditSavesANewNameAndArea() throws Exception {
		MyDataActivity data = row(R.id.person_center_mydata, MyDataActivity.class);
		assertTrue(host.runUntil(() -> text(data, R.id.area_txt).length() > 0, 10000, false));
		assertEquals("李明", text(data, R.id.name_txt));
		assertEquals("江苏省 南京市 玄武区", text(data, R.id.area_txt));

		EditDataActivity edit = host.open(data.findViewById(1), EditDataActivity.class);
		Spinner province = (Spinner) edit.findViewById(R.id.spinner_province);
		Spinner city = (Spinner) edit.findViewById(R.id.spinner_city);
		Spinner district = (Spinner) edit.findViewById(R.id.spinner_area);
		// The district spinner is filled last in the province, city, district chain. Its selected
		// id 320102 therefore shows the whole saved area has loaded before the city id 3201 is
		// checked.
		assertTrue(host.runUntil(() -> district.getSelectedItemId() == 320102, 10000, false));
		assertEquals("李明", text(edit, R.id.name_txt));
		assertEquals(3201, city.getSelectedItemId());

		// Province index 1 reloads the city and district lists. The first of its two cities is
		// selected, which makes the district 330106.
		province.setSelection(1);
		assertTrue(host.runUntil(() -> district.getSelectedItemId() == 330106, 10000, false));
		assertEquals("浙江省", ((Province) province.getSelectedItem()).getName());
		assertEquals(2, city.getCount());
		assertEquals("杭州市", ((City) city.getItemAtPosition(0)).getName());
		assertEquals("宁波市", ((City) city.getItemAtPosition(1)).getName());
		AppHost.type(edit, R.id.name_txt, "王芳");
		assertEquals("保存成功！", host.tapForToast(edit, R.id.storage_btn));
		// Saving returns to the data screen, which must show the new name and area without being
		// reopened.
		assertTrue(host.runUntil(() -> host.top() == data && text(data, R.id.name_txt).equals("王芳"),
				10000, true));
		assertEquals("浙江省 杭州市 西湖区", text(data, R.id.area_txt));
	}

	@Test
	public void theEditChecksItsFieldsBeforeSaving() throws Exception {
		MyDataActivity data = row(R.id.person_center_mydata, MyDataActivity.class);
		EditDataActivity edit = host.open(data.findViewById(1), EditDataActivity.class);
		assertTrue(host.runUntil(() -> text(edit, R.id.name_txt).length() > 0, 10000, false));
		// Each bad value is corrected before the next one is tried, so each tap reports a single
		// field: name, then mail, then phone.
		AppHost.type(edit, R.id.name_txt, "");
		assertEquals("请输入姓名", host.tapForToast(edit, R.id.storage_btn));
		AppHost.type(edit, R.id.name_txt, "王芳");
		AppHost.type(edit, R.id.mail_txt, "wangfang@");
		assertEquals("请输入正确格式的电子邮件", host.tapForToast(edit, R.id.storage_btn));
		AppHost.type(edit, R.id.mail_txt, "wangfang@example.com");
		AppHost.type(edit, R.id.telephone_txt, "0215551234");
		assertEquals("请输入正确的联系电话", host.tapForToast(edit, R.id.storage_btn));
		// None of the refused saves reached the server, so the stored name is unchanged.
		assertEquals("李明", host.server.accounts.byId("1001").getString("userName"));
	}

	@Test
	public void theEditKeepsAnUnsetSexAndSendsNothingWithoutAnArea() throws Exception {
		// Sex 0 is the unset value. A save has to send it back unchanged.
		host.server.accounts.byId("1001").put("sex", "0");
		MyDataActivity data = row(R.id.person_center_mydata, MyDataActivity.class);
		EditDataActivity edit = host.open(data.findViewById(1), EditDataActivity.class);
		Spinner district = (Spinner) edit.findViewById(R.id.spinner_area);
		assertTrue(host.runUntil(() -> district.getSelectedItemId() == 320102, 10000, false));
		assertEquals("保存成功！", host.tapForToast(edit, R.id.storage_btn));
		assertEquals("0", host.server.accounts.byId("1001").getString("sex"));
		assertTrue(host.runUntil(() -> host.top() == data, 10000, true));

		host.server.stop(); // the areas can't load now
		host.runUntil(() -> false, 1100, false); // the edit button takes a tap a second
		// With the server stopped, the area lists never load. Even with every other field filled,
		// the save is refused for the area.
		EditDataActivity again = host.open(data.findViewById(1), EditDataActivity.class);
		AppHost.type(again, R.id.name_txt, "王芳");
		AppHost.type(again, R.id.birthday_txt, "1990-05-20");
		AppHost.type(again, R.id.mail_txt, "wangfang@example.com");
		AppHost.type(again, R.id.telephone_txt, "13800138000");
		assertEquals("请选择所在地区", host.tapForToast(again, R.id.storage_btn));
	}
}
