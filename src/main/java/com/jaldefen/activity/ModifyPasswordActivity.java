/*
 * Lets a logged-in user change the login password. A tap on the confirm button runs checkPassword;
 * if it passes, the button is disabled and changeLoginPassword sends the user id, old password and
 * new password with the "getLoginPassword" method. A successful reply clears the current user and
 * opens the login screen with page 1. A failed one shows the server message as a toast, and either
 * outcome enables the button again.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.jaldefen.R;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码的界面
 */
public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 标题
	 */
	private TextView title;

	/**
	 * 旧密码输入框
	 */
	private EditText oldPassword;

	/**
	 * 新密码输入框
	 */
	private EditText newPassword;

	/**
	 * 确认新密码的输入框
	 */
	private EditText confirmPassword;

	/**
	 * 返回按钮
	 */
	private ImageButton back;

	/**
	 * 确定按钮
	 */
	private ImageButton confirmBtn;

	/**
	 * 网络传输的值
	 */
	private String serviceData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.modify_paypassword_activity);
		oldPassword = (EditText) findViewById(R.id.old_password_edit);
		newPassword = (EditText) findViewById(R.id.new_password_edit);
		confirmPassword = (EditText) findViewById(R.id.secNew_password_edit);
		confirmBtn = (ImageButton) findViewById(R.id.modifyPaypassword_confirm_btn);
		confirmBtn.setOnClickListener(this);
		setTitleText(R.string.paypassword_set_modify);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyPaypassword_confirm_btn://确定按钮
			if (checkPassword()) {//检测输入是否有效
				// Disabled so a second tap cannot send a duplicate request; onPostExecute enables
				// it again, and so does changeLoginPassword when it opens the login screen
				// instead.
				confirmBtn.setEnabled(false);
				//更改密码
				changeLoginPassword();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测密码是否匹配
	 * @return true 成功
	 */
	private boolean checkPassword() {
		// Checks run in order, and only the first failure shows its toast. Example: old "a", new
		// "b", confirm empty gives "请输入新的确认密码！". The old password is not compared with the new
		// one, so an unchanged password passes.
		boolean isCheck = true;
		//检测是否为空
		if (StringUtils.isEmpty(oldPassword.getText().toString())) {
			isCheck = false;
			Toast.makeText(getApplicationContext(), "请输入密码！", Toast.LENGTH_LONG)
					.show();
		} else if (StringUtils.isEmpty(newPassword.getText().toString())) {
			isCheck = false;
			Toast.makeText(getApplicationContext(), "请输入新的密码！",
					Toast.LENGTH_LONG).show();
		} else if (StringUtils.isEmpty(confirmPassword.getText().toString())) {
			isCheck = false;
			Toast.makeText(getApplicationContext(), "请输入新的确认密码！",
					Toast.LENGTH_LONG).show();
		} else if (!StringUtils.isSame(confirmPassword.getText().toString(),
				newPassword.getText().toString())) {
			isCheck = false;
			Toast.makeText(getApplicationContext(), "两次输入的新密码不一致！",
					Toast.LENGTH_LONG).show();
		}
		return isCheck;
	}

	/**
	 * 
	 * 方法用途: 更改密码<br>
	 */
	private void changeLoginPassword() {
		// With no user id, the button is enabled and the login screen opens with no page extra; no
		// request is sent.
		HttpParams params = new HttpParams();
		params.setMethod("getLoginPassword");
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		if (StringUtils.isEmpty(userId)) {
			confirmBtn.setEnabled(true);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			try {
				jsonObject.put("userId", userId);
				// The fields are read again here at send time, after checkPassword has passed.
				jsonObject.put("password", oldPassword.getText().toString());
				jsonObject.put("newPassword", newPassword.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
				
				@Override
				public void onPreExecute(BaseHttpTask task) {
					
				}
				
				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					try {
						// Enabled before the status is checked, so the button works again after
						// both a success and a failure reply.
						confirmBtn.setEnabled(true);
						if (result.getStatus() == TaskResultStatus.OK) {//请求成功
							// On success the current user is cleared before login opens, with page
							// 1 rather than the 0 that MainActivity sends.
							MyApplication.getAppContext().clearUser();
							Toast.makeText(getApplicationContext(),"修改密码成功！", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),LoginActivity.class);
							intent.putExtra("page", 1);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						}else{
							showToast(result.getMsg());
						}
					} catch (Exception e) {
					}
				}
			});
			httpTask.execute(params);
		}
	}
}
