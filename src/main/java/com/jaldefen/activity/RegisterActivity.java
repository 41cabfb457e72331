/*
 * Runs the sign-up screen, where one button asks the server to text a verification code to the
 * entered phone number and another submits the registration once the form passes local checks.
 * Both requests are built as a JSON object, turned into a request map by CMHBUtils.assembleRequest
 * and sent through a BaseHttpTask, whose onPostExecute handles the reply. After a code is sent, a
 * Timer ticks once a second into doActionHandler, which counts the send button's label down from
 * 120 and re-enables the button at zero. A touch outside the focused EditText hides the soft
 * keyboard.
 */
package com.jaldefen.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private Button sendValidationButton;
	private ImageButton registerBtn;
	private EditText phoneNum;
	private EditText validationCode,password, passwordConfirm, payPassword, payPasswordConfirm;
	
	private InputMethodManager manager;
	/**
	 * Created anew on each successful code send. A cancelled java.util.Timer cannot be scheduled
	 * again, so it is never reused.
	 */
	private Timer mTimer;
	/**
	 * Seconds left before another code may be requested. It drops by one per tick and is set back
	 * to 120 when it reaches zero.
	 */
	private int countdown = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.register_activity);
		initView();
		manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		setTitleText(R.string.register_title);
		sendValidationButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				// An empty or malformed number only shows a toast and leaves the button usable.
				if(phoneNum.getText().toString().equals("") || !StringUtils.isMobileNO(phoneNum.getText().toString())){
					Toast.makeText(getApplicationContext(), "请输入正确的手机号码！", Toast.LENGTH_LONG).show();	
				}else{
				// The button is disabled before the request goes out, so repeated taps cannot send
				// a second request. It comes back when the send fails or the countdown ends.
				sendValidationButton.setEnabled(false);
				sendCode();
				}
			}
		});
		
		registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!hasInvalidInput()){
					userRegist();
				}
			}
		});
	}

	private void initView() {

		sendValidationButton = (Button)findViewById(R.id.register_valiationcode);
		registerBtn = (ImageButton)findViewById(R.id.register_btn);
		phoneNum = (EditText) findViewById(R.id.register_phoneNum);
		validationCode = (EditText) findViewById(R.id.register_valiationcode_input);
		
		password = (EditText) findViewById(R.id.register_password_input);
		passwordConfirm = (EditText) findViewById(R.id.register_password_confirm);
		
	}

	
	
	 private void sendCode() {
	        HttpParams params = new HttpParams();
	        params.setMethod("sendCode");
	        JSONObject jsonObject = new JSONObject();
	        try {
	            jsonObject.put("mobilePhone", phoneNum.getText().toString());
	            jsonObject.put("checkFlag", "0");
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        // The serialized JSON is handed to assembleRequest, and the map it returns becomes the
	        // request body.
	        Map<String, String> map = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
	        params.setRequestMap(map);
	        BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {
	            @Override
	            public void onPreExecute(BaseHttpTask task) {
	            }

	            @Override
	            public void onPostExecute(BaseHttpTask task, TaskResult result) {
	                try {
	                    // On success the countdown starts. On failure the server's message is
	                    // shown and the button is re-enabled so the user can try again.
	                    if (result.getStatus() == TaskResultStatus.OK) {
	                  
	                    	Toast.makeText(getApplicationContext(), "发送验证码成功！", Toast.LENGTH_SHORT).show();
	                    	mTimer = new Timer();
	                    	setTimerTask();
	                    }else{
	                    	showToast(result.getMsg());
	                    	sendValidationButton.setEnabled(true);
	                    }
	                } catch (Exception e) {
	                }
	            }
	        });
	        task.execute(params);
	    }
	 
	 private void setTimerTask() {
            // The first tick comes after 100 ms and then one every 1000 ms. run executes on the
            // Timer's own thread, so it posts a message rather than touching the button.
            mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                    Message message = new Message();
                    message.what = 1;
                    doActionHandler.sendMessage(message);
            }
    }, 100, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown's ticks once the screen is gone; mTimer is null if no code was sent.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	   /**
	    * Created during construction on the main thread, so ticks are handled there. Each tick
	    * decrements first and then shows the count, so the first tick shows 119. The 120th tick
	    * reaches 0, restores the label, enables the button, resets countdown to 120 and cancels
	    * the Timer.
	    */
	   private Handler doActionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	countdown--;
			sendValidationButton.setText("重新发送(" + countdown + ")");
			if(countdown == 0){
				sendValidationButton.setText("发送验证码");
				sendValidationButton.setEnabled(true);
				countdown = 120;
				mTimer.cancel();
			}
        }
    };

	// 用户注册请求
	private void userRegist() {
		// Sends the phone number, code and password, with payPassword as an empty string.
		HttpParams params = new HttpParams();
		params.setMethod("userRegist");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobilePhone", phoneNum.getText().toString());
			jsonObject.put("validationCode", validationCode.getText().toString());
			jsonObject.put("password", password.getText().toString());
			jsonObject.put("payPassword", "");
	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				try {
					// finish closes this screen, and the following overridePendingTransition sets
					// the slide animation for leaving it.
					if (result.getStatus() == TaskResultStatus.OK) {

						Toast.makeText(getApplicationContext(), "注册成功！", Toast.LENGTH_LONG).show();
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);

					} else {
						showToast(result.getMsg());
						
					}
				} catch (Exception e) {
				}
			}
		});
		task.execute(params);
	}

	// 吐丝显示
	private void ToastShow(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG).show();
	}

	/**
	 * The checks run in order and stop at the first failure, so at most one toast appears. Returns
	 * true if any check failed.
	 */
	private boolean hasInvalidInput() {
		boolean invalid = false;
		
		if(StringUtils.isEmpty(phoneNum.getText().toString())){
			invalid = true;
			ToastShow("请输入手机号码！");
		}else if(!StringUtils.isMobileNO(phoneNum.getText().toString())){
			invalid = true;
			ToastShow("请输入正确的手机号码！");
		}else if(StringUtils.isEmpty(validationCode.getText().toString())){
			invalid = true;
			ToastShow("请输入验证码！");
		}else if((password.getText().toString().length() > 20 || password.getText().toString().length() < 6)){
			invalid = true;
			ToastShow("登录密码必须介于6位与20位之间！");
		}else if(!StringUtils.isSame(password.getText().toString(), passwordConfirm.getText().toString())){
			invalid = true;
			ToastShow("两次输入的手机登录密码不一致！");
		}
		
		return invalid;
	}

	/*
	 * 隐藏键盘
	 * 
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press-down is examined. The event is always passed on to super, so normal touch
		// handling still happens.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window rectangle. Because the comparisons are strict, a touch exactly on an edge counts as
	 * outside. Any other focused view, or no focus at all, returns false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if ((event.getX() > left) && (event.getX() < right)
					&& (event.getY() > top) && (event.getY() < bottom)) {

				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token means the view has no window, so there is nothing to hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}
}
