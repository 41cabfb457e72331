/*
 * Screen that asks the server to send the current user's pay password to an entered email address.
 * onClick checks that the email is non-empty and well formed, then findPassword sends a
 * getPayPassword request with the user id and email while the send button stays disabled. When the
 * request completes the button is enabled again. On success a long toast tells the user to check
 * the mailbox and the screen closes with a slide animation; otherwise the server message is shown.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	public EditText emailEdt;
	public ImageButton sendButton;
	public String emailinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.find_password_activity);
		
		setTitleText(R.string.paypassword_set_find);
		emailEdt = (EditText) findViewById(R.id.email_edittext);
		sendButton = (ImageButton) findViewById(R.id.send_button);

		sendButton.setOnClickListener(this);
	}
	
	/**
	 * 查找交易密码
	 */
	private void findPassword() {
		
		// Disabled first so repeated taps cannot send duplicate requests while one is pending.
		sendButton.setEnabled(false);
		
		HttpParams params = new HttpParams();
		params.setMethod("getPayPassword");
		JSONObject jsonObject = new JSONObject();
		
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		
		// With no logged-in user, the login screen opens and no request is sent, so the button is
		// usable again when the user comes back.
		if (StringUtils.isEmpty(userId)) {
			sendButton.setEnabled(true);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		} else {
			
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("email", emailEdt.getText().toString());
			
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
					// Request finished, allow another attempt
					sendButton.setEnabled(true);
					if (result.getStatus() == TaskResultStatus.OK) {
						
						Toast.makeText(getApplicationContext(), "请去邮箱查看新的密码！",Toast.LENGTH_LONG).show();
						FindPasswordActivity.this.finish();
						// The closing slide runs in the opposite direction to the pair used when
						// opening the login screen.
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					} else {
						showToast(result.getMsg());
					}
				} catch (Exception e) {
				}
			}
		});
		httpTask.execute(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.send_button:
			try {
				// An empty or malformed email shows a toast and sends nothing.
				if(!StringUtils.isEmpty(emailEdt.getText().toString())&&StringUtils.isEmail(emailEdt.getText().toString())){
					sendButton.setEnabled(true);
					findPassword();
				}else {
					Toast.makeText(getApplicationContext(), "请输入正确的邮箱！", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
