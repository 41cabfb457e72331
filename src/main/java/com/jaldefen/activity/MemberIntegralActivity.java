/*
 * Shows the logged-in user's points total and history in a list, and opens HowGetIntegralActivity
 * from the get_integral link. onCreate starts one "getMyPoints" request. Its callback fills the
 * shared list field and binds it to the ListView, and onItemClick reads the same list by position
 * to show a row's change type in a dialog.
 */
package com.jaldefen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberIntegralActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private TextView title;
	
	private ImageButton back;
	
	private TextView linkMemberIntegral;
	
	private TextView account;//积分总数
	
	private List<Map<String ,String>> list = new ArrayList<Map<String,String>>();//列表信息
	
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.member_integral_activity);
		account = (TextView) findViewById(R.id.member_remain_txt);
		linkMemberIntegral = (TextView)findViewById(R.id.get_integral);
		listView = (ListView) findViewById(R.id.member_integral_list);
		setTitleText(R.string.integral_title);
		account.setTextSize(20f);
		getIntegral();
		linkMemberIntegral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),HowGetIntegralActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * 
	 * 方法用途: 获取积分<br>
	 * 
	 */
	private void getIntegral()
	{
		// With no user id, it opens the login screen and sends no request; this activity stays
		// open with an empty list.
		HttpParams params = new HttpParams();
		params.setMethod("getMyPoints");
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		if(StringUtils.isEmpty(userId)){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}else{
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("flag", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request fields travel as the JSON string, which CMHBUtils turns into the request
			// parameter map.
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
				
				@Override
				public void onPreExecute(BaseHttpTask task) {
				}
				
				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					try {
						// The response must hold a values object with pointslist and
						// payPointsTotal. A missing key throws JSONException, which the empty
						// catch swallows, leaving the screen unchanged. The total is set before
						// the loop, so it can show even if a later entry fails.
						if (result.getStatus()==TaskResultStatus.OK) {//请求成功
							JSONObject  resultObject = new JSONObject(result.getResponse());
							JSONObject jsonObject = resultObject.getJSONObject("values");
							JSONArray jsonArray = jsonObject.getJSONArray("pointslist");
							account.setText(jsonObject.getString("payPointsTotal"));
							// An empty history only shows a toast; the adapter below is still set,
							// with the empty list.
							if ((jsonArray.length())>0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject pointJson = jsonArray.getJSONObject(i);
									// These keys must match the from array of the adapter below.
									Map<String, String> map = new HashMap<String, String>();
									map.put("date", pointJson.getString("changeTime"));
									map.put("type", pointJson.getString("changeType"));
									map.put("point", pointJson.getString("payPoints"));
									list.add(map);
								}
							}else{
								showToast("没有积分明细记录！");
							}
							// Binds by position: date to list_date, type to list_detail, point to
							// list_income, one store_detail_list row per map.
							SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), 
									list, R.layout.store_detail_list, new String []{"date","type","point"}, 
									new int[]{R.id.list_date,R.id.list_detail,R.id.list_income});
							listView.setAdapter(adapter);
						}else{
							showToast(result.getMsg());
						}
					} catch (JSONException e) {
					}
				}
			});
			httpTask.execute(params); 
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The position indexes list directly. This works because the adapter was built over this
		// same list, which getIntegral only appends to and onCreate calls once.
		builder.setMessage(list.get(position).get("type").toString())
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
