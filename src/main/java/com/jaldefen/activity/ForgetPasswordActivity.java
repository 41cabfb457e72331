/*
 * Lets a user request a verification code for a phone number and then submit the phone and code to
 * have a new password sent, both through BaseHttpTask requests built with
 * CMHBUtils.assembleRequest. onClick validates the input, disables the pressed button and starts
 * the request, and the listener callbacks enable it again on failure. After a code is sent, a
 * Timer posts a message to doActionHandler every second, which counts countdown down on the button
 * label and enables sending again at zero. mTimer is shared by sendCode, the handler and
 * onDestroy, which cancels it so no ticks arrive after the activity ends.
 */
package com.jaldefen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	public EditText phoneEdit;
	private Button sendValidationBtn;
	public EditText validationCodeEdit;
	public String validationData;
	public String result;
	public TextView title;
	public ImageButton backImageView;
	/**
	 * Seconds left before another code may be requested; the handler decrements before showing, so
	 * the first label reads 119, and it is reset to 120 when it reaches zero.
	 */
	private int countdown = 120;
	public ImageButton confirmBtn;
	private Timer mTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.forget_password_activity);
		phoneEdit = (EditText) findViewById(R.id.forget_userName);
		sendValidationBtn = (Button) findViewById(R.id.forget_send_validation_btn);
		validationCodeEdit = (EditText) findViewById(R.id.forget_validationCode);
		confirmBtn = (ImageButton) findViewById(R.id.forget_confirm);
		setTitleText(R.string.forget_password_title);
		sendValidationBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	/**
	 * Posts method sendCode with the phone and checkFlag "1"; an OK result keeps the button
	 * disabled and starts a fresh countdown, any other result enables it again and shows the
	 * server message.
	 */
	private void sendCode() {
		HttpParams params = new HttpParams();
		params.setMethod("sendCode");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobilePhone", phoneEdit.getText().toString());
			jsonObject.put("checkFlag", "1");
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
					if (result.getStatus() == TaskResultStatus.OK) {
						Toast.makeText(getApplicationContext(), "发送验证码成功！",
								Toast.LENGTH_SHORT).show();
						sendValidationBtn.setEnabled(false);
						// A new Timer is created each time because the handler cancels the
						// previous one at zero, and a cancelled java.util.Timer cannot accept new
						// tasks.
						mTimer = new Timer();
						setTimerTask();
					} else {
						sendValidationBtn.setEnabled(true);
						showToast(result.getMsg());
					}
				} catch (Exception e) {

				}
			}

		});
		httpTask.execute(params);

	}

	/**
	 * Posts the phone and the typed code under method forgetPassword; success closes the screen,
	 * failure enables confirmBtn again, which onClick disabled to block duplicate submits.
	 */
	private void forgetPassword() {
		HttpParams params = new HttpParams();
		params.setMethod("forgetPassword");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobilePhone", phoneEdit.getText().toString());
			jsonObject.put("validationCode", validationCodeEdit.getText()
					.toString());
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
					if (result.getStatus() == TaskResultStatus.OK) {
						showToast("新的密码已发送至您的手机，请注意查收！");
						finish();
					} else {
						showToast(result.getMsg());
						confirmBtn.setEnabled(true);
					}
				} catch (Exception e) {

				}
			}

		});
		httpTask.execute(params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_confirm:
			// The button is disabled only after validation passes, so rejected input leaves it
			// usable.
			if (checkResetInput()) {
				confirmBtn.setEnabled(false);
				forgetPassword();
			}
			break;
		case R.id.forget_send_validation_btn:
			if (checkInput()) {
				sendValidationBtn.setEnabled(false);
				sendCode();
			}
			break;
		default:
			break;
		}

	}

	private boolean checkInput() {
		boolean isValid = true;
		if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
			showToast("请输入手机号");
			isValid = false;
		} else if (!StringUtils.isMobileNO(phoneEdit.getText().toString())) {
			showToast("请正确填写您的手机号码");
			isValid = false;
		}
		return isValid;

	}

	/**
	 * Same phone checks as checkInput plus a non-empty code; only the first failing check shows a
	 * toast.
	 */
	private boolean checkResetInput() {
		boolean isValid = true;
		if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
			showToast("请输入手机号");
			isValid = false;
		} else if (!StringUtils.isMobileNO(phoneEdit.getText().toString())) {
			showToast("请正确填写您的手机号码");
			isValid = false;
		} else if (StringUtils.isEmpty(validationCodeEdit.getText().toString())) {
			showToast("请输入验证码");
			isValid = false;
		}
		return isValid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTimer!=null){
			mTimer.cancel();	
		}
		
	}
	
	/**
	 * Bound to the main thread, so the Timer thread sends messages here instead of touching the
	 * button itself. Example: after 120 ticks countdown reaches 0, the original label returns, the
	 * button is enabled and the timer is cancelled.
	 */
	private Handler doActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			countdown--;
			sendValidationBtn.setText("重新发送(" + countdown + ")");
			if (countdown == 0) {
				sendValidationBtn.setText("发送验证码");
				sendValidationBtn.setEnabled(true);
				countdown = 120;
				mTimer.cancel();
			}
		}
	};

	/**
	 * First tick after 100 ms, then one every 1000 ms, each sending what=1 to doActionHandler;
	 * mTimer must be assigned before this is called.
	 */
	private void setTimerTask() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				doActionHandler.sendMessage(message);
			}
		}, 100, 1000);

	}
}
