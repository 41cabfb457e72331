/*
 * Lets a user change the phone number they registered with. The send-code button checks the
 * current number, disables itself and sends a "sendCode" request; on success a Timer posts a
 * message every second to doActionHandler, which counts the button label down and re-enables it at
 * zero. The submit button runs isCheck and then resetPhone, which sends both numbers, the user id,
 * the code and the login password as "resetPhone" and finishes on success. mTimer is shared by the
 * success callback, the handler and onDestroy, which cancels it.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

public class ModifyRegisterActivity extends BaseActivity implements View.OnClickListener{
	private Button sendValidationBtn;
	private ImageView confirmBtn;
	private EditText phoneNum;
	private EditText loginPassword;
	private EditText validationCode;
	private EditText newPhoneNum;
	/**
	 * Created fresh for each successful code send, because a cancelled java.util.Timer cannot
	 * schedule new tasks.
	 */
	private Timer mTimer;
	/**
	 * Seconds left before the code can be requested again; only doActionHandler changes it, and it
	 * resets it to 120 at zero.
	 */
	private int countdown = 120; //定义time
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.modify_register_activity);
		setTitle();
		confirmBtn= (ImageView) findViewById(R.id.modifyRegister_submit_btn);
		sendValidationBtn=(Button) findViewById(R.id.modify_register_valiationcode);
		confirmBtn.setOnClickListener(this);
		sendValidationBtn.setOnClickListener(this);
		phoneNum=(EditText) findViewById(R.id.modify_register_phoneNum);
		validationCode=(EditText) findViewById(R.id.modifyRegister_valiationcode_input);
		loginPassword=(EditText) findViewById(R.id.modifyRegister_password_input);
		newPhoneNum=(EditText) findViewById(R.id.modifyRegister_newUserName);
	}
	
	@Override
	public void setTitle() {
		setTitleText(R.string.person_center_modifyregistername);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_register_valiationcode:
			// An empty number or one that fails isMobileNO sends nothing and leaves the button
			// enabled.
			if(StringUtils.isEmpty(phoneNum.getText().toString())|| !StringUtils.isMobileNO(phoneNum.getText().toString())){
				showToast("请输入正确的手机号码！");
			}else{
				// Stays disabled until the send fails or the countdown ends, so only one code
				// request or countdown runs at a time.
				sendValidationBtn.setEnabled(false);
				sendCode();
			}
			break;
		case R.id.modifyRegister_submit_btn:
			if(isCheck()){
				confirmBtn.setEnabled(false);
				resetPhone();
			}
			break;
		}
	}
	private void sendCode(){
		HttpParams params=new HttpParams();
		params.setMethod("sendCode");
		JSONObject  jsonObject=new JSONObject();
		try {
			jsonObject.put("mobilePhone", phoneNum.getText().toString());
			jsonObject.put("checkFlag", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map=CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask httpTask=new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {
							}
			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				try {
					if(result.getStatus()==TaskResultStatus.OK){
						showToast("发送验证码成功！");
						// setTimerTask schedules on mTimer, so the new Timer must be assigned
						// first.
						mTimer = new Timer();
						setTimerTask();
					}else{
						showToast(result.getMsg());
						// On failure no countdown starts, so the button is enabled at once for a
						// retry.
						sendValidationBtn.setEnabled(true);
					}
				} catch (Exception e) {
				}
				
			}
		});
		httpTask.execute(params);
	}
	private void resetPhone(){
		HttpParams params=new HttpParams();
		params.setMethod("resetPhone");
		JSONObject  jsonObject=new JSONObject();
		String userId=MyApplication.getAppContext().getCurrentUser().getUserId();
		// Without a user id no request is built; the user is sent to the login screen instead and
		// finds the button usable on coming back.
		if(StringUtils.isEmpty(userId)){
			confirmBtn.setEnabled(true);
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			 overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}else{
		try {
			// mobilePhone carries the current number and newPhone the replacement; the login
			// password is sent for the server to verify.
			jsonObject.put("mobilePhone",phoneNum.getText().toString());
			jsonObject.put("userId",userId);
			jsonObject.put("validationCode", validationCode.getText().toString());
			jsonObject.put("password", loginPassword.getText().toString());
			jsonObject.put("newPhone", newPhoneNum.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map=CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask httpTask=new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {
							}
			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				try {
					// Re-enabled before the status test so the user can resubmit after a failure.
					confirmBtn.setEnabled(true);
					if(result.getStatus()==TaskResultStatus.OK){
						showToast("修改注册名成功！");
						finish();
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
	/**
	 * Tests run in order and only the first failure shows a toast. The password must be 6 to 20
	 * characters inclusive: 5 characters fails, 20 passes, 21 fails. Both numbers must pass
	 * isMobileNO, but they are not compared with each other.
	 */
	private boolean isCheck(){
		boolean ischeck=true;
		if(StringUtils.isEmpty(phoneNum.getText().toString())|| !StringUtils.isMobileNO(phoneNum.getText().toString())){
			ischeck=false;
			showToast("请输入正确的手机号码");
		}else if(StringUtils.isEmpty(validationCode.getText().toString())){
			ischeck=false;
			showToast("请输入验证码");
		}else if(StringUtils.isEmpty(loginPassword.getText().toString())|| loginPassword.getText().toString().length() < 6 ||loginPassword.getText().toString().length() > 20){
			ischeck=false;
			showToast("请输入正确的密码");
		}else if(StringUtils.isEmpty(newPhoneNum.getText().toString())|| !StringUtils.isMobileNO(newPhoneNum.getText().toString())){
			ischeck=false;
			showToast("请输入正确的新手机号码");
		}
		return ischeck;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null if no code was ever sent successfully; cancelling stops further ticks from reaching
		// the handler after the screen is gone.
		if(mTimer != null){
			mTimer.cancel();
		}
		
	}
	private void setTimerTask(){
		// The first tick comes after 100 ms and then one every 1000 ms on the Timer's own thread;
		// each tick is passed to doActionHandler so the button is changed on the UI thread.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				doActionHandler.sendMessage(message);

			}
		},100,1000);
	}
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * its handleMessage runs where views may be changed. msg.what is not checked.
	 */
	private Handler doActionHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Decrements before drawing, so the first label shows 119. After 120 ticks, about two
			// minutes, countdown is 0, the label and button are restored, countdown returns to 120
			// and the timer stops.
			--countdown;
			sendValidationBtn.setText("重新发送("+countdown+")");
			if(countdown==0){
				sendValidationBtn.setText(R.string.send_code);
				sendValidationBtn.setEnabled(true);
				countdown=120;
				mTimer.cancel();
			}
		}
		
	};
}
