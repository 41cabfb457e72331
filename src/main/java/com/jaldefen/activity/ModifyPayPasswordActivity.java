/*
 * Lets a signed-in user change their payment password. A tap on the confirm button runs
 * checkPassword, which stops at the first empty field or at a mismatch between the new and
 * confirmation entries and shows a toast. If the check passes, the button is disabled and
 * resetPayPassword sends the user id with the old and new passwords as a "resetPayPassword"
 * request. The task's listener re-enables the button, then on OK shows success and closes the
 * screen; otherwise it shows the server message.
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

public class ModifyPayPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Bound once in onCreate and read only when the confirm button is tapped, so they always hold
	 * the current input.
	 */
	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;
	private ImageButton confirmBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.modify_paypassword_activity);
		oldPassword=(EditText) findViewById(R.id.old_password_edit);
		newPassword=(EditText) findViewById(R.id.new_password_edit);
		confirmPassword=(EditText) findViewById(R.id.secNew_password_edit);
		confirmBtn=(ImageButton) findViewById(R.id.modifyPaypassword_confirm_btn);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	protected void setTitle() {
		setTitleText(R.string.paypassword_set_modify_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyPaypassword_confirm_btn:
			if(checkPassword()){
				// Disabled before the request so repeated taps cannot send duplicates; it is
				// enabled again in the login branch of resetPayPassword and when the task reports
				// back.
				confirmBtn.setEnabled(false);
				resetPayPassword();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Tests run in order: old, new, confirm, then equality, and only the first failure gets a
	 * toast; e.g. old "a", new "b", confirm "c" shows the mismatch message and returns false. The
	 * old password is never compared with the new one.
	 */
	private boolean checkPassword(){
		boolean isCheck=true;
		if(StringUtils.isEmpty(oldPassword.getText().toString())){
			isCheck=false;
			Toast.makeText(getApplicationContext(), "请输入密码！", Toast.LENGTH_LONG).show();
		}else if(StringUtils.isEmpty(newPassword.getText().toString())){
			isCheck=false;
			Toast.makeText(getApplicationContext(), "请输入新的密码！", Toast.LENGTH_LONG).show();
		}else if(StringUtils.isEmpty(confirmPassword.getText().toString())){
			isCheck=false;
			Toast.makeText(getApplicationContext(), "请输入新的确认密码！", Toast.LENGTH_LONG).show();
		}else if(!StringUtils.isSame(confirmPassword.getText().toString(), newPassword.getText().toString())){
			isCheck=false;
			Toast.makeText(getApplicationContext(), "两次输入的新密码不一致！", Toast.LENGTH_LONG).show();
		}
		return isCheck;
	}
	private void resetPayPassword(){
		HttpParams params=new HttpParams();
		params.setMethod("resetPayPassword");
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
				jsonObject.put("userId",userId);
				// The old password goes as "payPassword" so the server can check it; the
				// confirmation entry is not sent because it was matched locally.
				jsonObject.put("payPassword",oldPassword.getText().toString());
				jsonObject.put("newPayPassword",newPassword.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The JSON text is handed whole to assembleRequest, and the map it returns becomes the
			// request parameters.
			Map<String, String> map=CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask=new BaseHttpTask(new BaseHttpTaskListener() {
				@Override
				public void onPreExecute(BaseHttpTask task) {
				}
				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					try {
						// Re-enabled before the status test so the button works again after a
						// failure too; any exception below is swallowed after this line has run.
						confirmBtn.setEnabled(true);
						if(result.getStatus()==TaskResultStatus.OK){
							Toast.makeText(getApplicationContext(), "修改支付密码成功！", Toast.LENGTH_SHORT).show();
							finish();
							// Called right after finish so the slide animation applies to closing
							// this screen.
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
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
