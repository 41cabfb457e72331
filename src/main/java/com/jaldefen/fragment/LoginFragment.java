/*
 * Drives the login screen: it binds the views, refills the phone number and password that an
 * earlier login chose to remember, and checks the input when the login button is tapped. A valid
 * tap starts a worker thread that sends the credentials to the "userLogin" web-service method and
 * hands the raw response to mHandler as message 1. On status "1" the handler stores a logged-in
 * User in the application object and rewrites the remember-password preferences; any other status
 * shows the server's errMsg. The register and forget-password links each open their own activity
 * with the same slide animation.
 */
package com.jaldefen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.jaldefen.R;
import com.jaldefen.activity.ForgetPasswordActivity;
import com.jaldefen.activity.MyApplication;
import com.jaldefen.activity.RegisterActivity;
import com.jaldefen.model.User;
import com.jaldefen.utils.CMHBConstants;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.DataSyncUtil;
import com.jaldefen.utils.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

	public EditText userName;//用户名输入框
	
	public EditText passWord;//密码输入框
	
	public Button loginBtn;
	
	public Button registerBtn;
	
	public ImageButton backImageView;
	
	public TextView topTitle;
	
	/**
	 * Raw response of the last login call, written on the worker thread just before it is posted
	 * to mHandler.
	 */
	public String serviceData;
	
	/**
	 * When checked at a successful login, the phone number and locally encrypted password are kept
	 * in the "CMLogin" preferences for the next init().
	 */
	public CheckBox rememberPassword;
	
	public TextView forgetPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_activity, container,false);
		
		// init must run before the listeners below are attached, since it assigns every view field
		// they use.
		init(v);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				
				//检查输入内容
				if(!StringUtils.isEmpty(userName.getText().toString()) && !StringUtils.isEmpty(passWord.getText().toString()) && StringUtils.isMobileNO(userName.getText().toString())){
					
					// Reached only when both fields are filled and the number passes
					// StringUtils.isMobileNO; an exception while starting the request is printed
					// and the tap has no other effect.
					try {
						
						//从服务器拉取数据
						getServiceData();
						
					} catch (Exception e) {
						
						e.printStackTrace();
						
					}
				}else{
					// The checks below run independently, so one tap can show more than one toast;
					// e.g. number "123" with a filled password shows only the third message.
					if(StringUtils.isEmpty(userName.getText().toString())){
						
						Toast.makeText(getActivity(), "请输入手机号码！", Toast.LENGTH_LONG).show();
						
					}
					
					if(StringUtils.isEmpty(passWord.getText().toString())){
						
						Toast.makeText(getActivity(), "请输入密码！", Toast.LENGTH_LONG).show();
						
					}
					
					if(!StringUtils.isMobileNO(userName.getText().toString())){
						
						Toast.makeText(getActivity(), "请输入正确的手机号！", Toast.LENGTH_LONG).show();
						
					}
				}
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				
				Intent i = new Intent();
				i.setClass(getActivity(), RegisterActivity.class);
				startActivity(i);
				// Called right after startActivity so the new screen slides in from the right
				// while this one slides out to the left.
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
				
				Intent i = new Intent();
				i.setClass(getActivity(), ForgetPasswordActivity.class);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clicked) {
								
			}
		});
		
		return v;
	}
	/**
	 * 调用后台接口
	 * @throws Exception
	 */
	public void getServiceData() throws Exception{
		
		// The web-service call blocks, so it runs on a new thread and its result returns to the UI
		// only through mHandler.
		new Thread(new Runnable() {
            @Override
            public void run() {
            	
            	// JSONObject.quote escapes and wraps each value, so a password such as a"b still
            	// gives valid JSON: {"mobilePhone":"...","password":"a\"b"}.
            	String requestStr = "{\"mobilePhone\":"+JSONObject.quote(userName.getText().toString())+",\"password\":"+JSONObject.quote(passWord.getText().toString())+"}";
            	
            	// assembleRequest turns the JSON text into the parameter map that
            	// getWebServiceData sends.
            	Map<String, String> map = CMHBUtils.getInstance()
	                    .assembleRequest(requestStr);
            	
            	serviceData = DataSyncUtil.getWebServiceData("http://webservice.example:8080/CMWebService/CMWebService",
            			CMHBConstants.WATCH_WEB_SERVICE_NAMESPACE, "userLogin",map);
            	Log.v("LoginActivity", serviceData);
            	
            	// obtainMessage ties the message to mHandler, so sendToTarget delivers what=1 with
            	// the response string to handleMessage.
            	Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = serviceData;
                msg.sendToTarget();
                
            }
        }).start();
		
	}
	
	/**
	 * Built without a Looper argument, so it handles messages on the thread that created the
	 * fragment; only what==1 is acted on, and malformed JSON or a missing "status" is printed and
	 * ignored.
	 */
	Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                JSONObject jsonObject;
                try {
                	String result = msg.obj.toString();
					jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					
					// Any status other than "1" takes the error branch; on success the User is
					// published first, then the remember-password choice is saved.
					if("1".equals(status)){
						//登录成功，将用户信息保存到全局变量中
						storeLocal(jsonObject.getJSONObject("values"));
						
						//是否记住密码
						rememberPassword();
						
						getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}else{
						
						//显示登录错误信息
						Toast.makeText(getActivity(), jsonObject.getString("errMsg"), Toast.LENGTH_LONG).show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
            }
            
        }
    };
    
    /**
     * Rewrites all three keys on every successful login: isRemember mirrors the checkbox, and when
     * it is unchecked the saved name and password are blanked so a later init() has nothing to
     * refill.
     */
    public void rememberPassword(){
    	
		SharedPreferences shared = getActivity().getSharedPreferences("CMLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		
		editor.putBoolean("isRemember", rememberPassword.isChecked());
		//是否记住密码
		if(rememberPassword.isChecked()){
			editor.putString("userName", userName.getText().toString());
			// Stored through encryptLocal; init reverses it with decryptLocal, so both must use
			// the same scheme.
			editor.putString("passWord", CMHBUtils.encryptLocal(passWord.getText().toString()));
		}else{
			editor.putString("userName", "");
			editor.putString("passWord", "");
		}
		// commit writes synchronously on the calling thread, here the handler's thread.
		editor.commit();
	}
	
	/**
	 * Assigns every view field and restores remembered credentials from the same "CMLogin" keys
	 * that rememberPassword writes.
	 */
	public void init(View v){
		
		userName = (EditText)v.findViewById(R.id.userNameEdt);
		passWord = (EditText)v.findViewById(R.id.passWordEdt);
		loginBtn = (Button)v.findViewById(R.id.login_btn);
		registerBtn = (Button) v.findViewById(R.id.regiest_btn);
		
		rememberPassword = (CheckBox) v.findViewById(R.id.remeberPassword);
		
		forgetPassword = (TextView) v.findViewById(R.id.forgetPassword);
		
		backImageView = (ImageButton) v.findViewById(R.id.back);
		
		topTitle = (TextView) v.findViewById(R.id.top_title);
		
		topTitle.setText(getResources().getText(R.string.login_top_title));
		
		//自动填入记住的账号密码
		SharedPreferences shared = getActivity().getSharedPreferences("CMLogin", Context.MODE_PRIVATE);
		boolean isRemember = shared.getBoolean("isRemember", false);
		Log.v("-----------", isRemember+"");
		// Fields are filled only when isRemember is true, so a fresh install with no preferences
		// leaves the form empty.
		if(isRemember){
			
			userName.setText(shared.getString("userName", ""));
			passWord.setText(CMHBUtils.decryptLocal(shared.getString("passWord", "")));
			rememberPassword.setChecked(isRemember);
		}
	}
	
	/**
	 * getString throws on any missing key, which skips setUser, so the application keeps whatever
	 * user it had before.
	 */
	private void storeLocal(JSONObject js){
		try {
			
			User user = new User();
			user.setLogin(true);
			user.setCardNo(js.getString("cardNo"));
			user.setPhoneNum(js.getString("mobilePhone"));
			user.setUserId(js.getString("userId"));
			
			MyApplication.getAppContext().setUser(user);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
