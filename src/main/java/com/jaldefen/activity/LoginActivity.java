/*
 * Signs the user in with phone and password, keeps the session in MyApplication, and optionally
 * remembers the credentials in the CMLogin preferences. The login button validates input and calls
 * Login, whose callback enables the button again and on success hands the response to mHandler.
 * The handler builds the User, writes the remember-me preferences, registers the user id as a
 * JPush tag, then either returns to the main activity with a page broadcast or just finishes. init
 * restores saved credentials unless page is 1.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cm.jaldefen.R;
import com.jaldefen.model.User;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.ActivityCollector;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	public EditText userName;
	public EditText passWord;
	public ImageButton loginBtn;
	public ImageButton registerBtn;
	public ImageButton backImageView;
	public CheckBox rememberPassword;
	public TextView forgetPassword;
	public String serviceData;
	public TextView topTitle;
	private TextView rememberPasswordTxt;
	/**
	 * Page index from the launching Intent; 0 means just finish after login, any other value
	 * returns to the main activity and is broadcast as num.
	 */
	public int page;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// msg.obj is the raw response string; the user fields come from its values object.
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				storeLocal(jsonObject.getJSONObject("values"));
				// Runs after storeLocal but reads the text fields and checkbox, not the stored
				// user.
				rememberPassword();
				Set<String> set = new HashSet<String>();
				// The device is tagged with the user id alone, and a null alias is passed.
				set.add(String.valueOf(MyApplication.getAppContext().getCurrentUser().getUserId()));
				JPushInterface.setAliasAndTags(getApplicationContext(),null,set, new TagAliasCallback() {
				    @Override
				    public void gotResult(int code, String alias, Set<String> tags) {
				          Log.i("JPush", "Jpush status: "+code);
				    }					
			    });
				
				
				showToast("登录成功");	
			
				// Example: page 2 clears the stack back to the main activity and broadcasts num=2
				// on action com.cm.jaldefen_main_activity.
				if (page != 0) {
					ActivityCollector
							.backMainActivity();

					Intent mIntent = new Intent("com.cm.jaldefen_main_activity");
					mIntent.putExtra("num", page);
					sendBroadcast(mIntent);
					
					
				} else {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("网络连接失败！");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.login_activity);
		page = getIntent().getIntExtra("page", 0);
		init();
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login starts only when both fields are filled and the phone passes isMobileNO;
				// otherwise the first failing check, in the order empty phone, empty password, bad
				// phone, picks the toast.
				if (!StringUtils.isEmpty(userName.getText().toString())
						&& !StringUtils.isEmpty(passWord.getText().toString())
						&& StringUtils.isMobileNO(userName.getText().toString())) {
					// Disabled to block duplicate requests; the request callback and onBackPressed
					// enable it again.
					loginBtn.setEnabled(false);
					Login();
				} else if (StringUtils.isEmpty(userName.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入手机号码！",
							Toast.LENGTH_LONG).show();
				} else if (StringUtils.isEmpty(passWord.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入密码！",
							Toast.LENGTH_LONG).show();
				} else if (!StringUtils.isMobileNO(userName.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入正确的手机号！",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
			}
		});
		forgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ForgetPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
			}
		});
		rememberPasswordTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the label toggles the checkbox as if the box itself were tapped.
				if (rememberPassword.isChecked()) {
					rememberPassword.setChecked(false);
				} else {
					rememberPassword.setChecked(true);
				}

			}
		});
	}
	

	@Override
	protected void setTitle() {
		// Supplies the login title through the title hook inherited from BaseActivity.
		setTitleText(R.string.login_top_title);
	}

	private void Login() {
		HttpParams params = new HttpParams();
		params.setMethod("userLogin");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobilePhone", userName.getText().toString());
			jsonObject.put("password", passWord.getText().toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				try {
					// Enabled before the status check so both success and failure leave the button
					// usable.
					loginBtn.setEnabled(true);
					if (result.getStatus() == TaskResultStatus.OK) {
						// The response is forwarded to mHandler as a message instead of being
						// parsed in this callback.
						Message msg = mHandler.obtainMessage();
						msg.obj = result.getResponse();
						msg.sendToTarget();
					} else {
						showToast(result.getMsg());
					}
				} catch (Exception e) {
				}
			}
		});
		httpTask.execute(params);
	}

	/**
	 * isRemember is always written, but the name and encrypted password only when checked, so
	 * unchecking leaves old entries in place; init then fills the name but not the password.
	 */
	public void rememberPassword() {
		SharedPreferences sharedPreferences = getSharedPreferences("CMLogin",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isRemember", rememberPassword.isChecked());
		if (rememberPassword.isChecked()) {
			editor.putString("userName", userName.getText().toString());
			editor.putString("passWord", CMHBUtils.encryptLocal(passWord.getText().toString()));
		}
		editor.commit();
	}

	public void init() {
		userName = (EditText) findViewById(R.id.userNameEdt);
		passWord = (EditText) findViewById(R.id.passWordEdt);
		loginBtn = (ImageButton) findViewById(R.id.login_btn);
		registerBtn = (ImageButton) findViewById(R.id.regiest_btn);
		rememberPassword = (CheckBox) findViewById(R.id.remeberPassword);
		forgetPassword = (TextView) findViewById(R.id.forgetPassword);
		backImageView = (ImageButton) findViewById(R.id.back);
		rememberPasswordTxt = (TextView) findViewById(R.id.rememberPassword_txt);
		if (page != 1) { // 修改密码后（page 1）不填入保存的账号密码
			SharedPreferences sharedPreferences = getSharedPreferences(
					"CMLogin", MODE_PRIVATE);
			boolean isRemember = sharedPreferences.getBoolean("isRemember",
					false);
			// The saved name is filled whatever isRemember holds, and a missing key gives empty
			// text; only the password depends on the flag.
			userName
					.setText(sharedPreferences.getString("userName", ""));
			rememberPassword.setChecked(isRemember);
			if (isRemember) {
				passWord.setText(CMHBUtils.decryptLocal(sharedPreferences.getString("passWord", "")));
			}
		}
	}

	/**
	 * Builds the session User from the response's cardNo, mobilePhone and userId plus the typed
	 * password and makes it current; if any key is missing the exception skips setUser, so no user
	 * is set.
	 */
	private void storeLocal(JSONObject js) {
		try {
			User user = new User();
			user.setLogin(true);
			user.setCardNo(js.getString("cardNo"));
			user.setPhoneNum(js.getString("mobilePhone"));
			user.setUserId(js.getString("userId"));
			user.setPassword(passWord.getText().toString());
			MyApplication.getAppContext().setUser(user);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Enables the button again in case the screen is left while a login is still pending.
		loginBtn.setEnabled(true);
		super.onBackPressed();
	}
	

}
