/*
 * Asks the server for membership privilege text with the "getVipInfo" method and an empty JSON
 * body, then shows the values.vipInfo string of the response in the content view. A failed status
 * shows the server's message as a toast.
 */
package com.jaldefen.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;

import java.util.Map;

import org.json.JSONObject;

public class MemberPrivilegeActivity extends BaseActivity {
	private TextView content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.member_privilege_activity);
		setTitleText(R.string.person_center_leaguerright);
		content = (TextView) findViewById(R.id.member_privilege_content);
		getVipInfo();
	}
	
	private void getVipInfo()
	{
		HttpParams params = new HttpParams();
		params.setMethod("getVipInfo");
		JSONObject jsonObject = new JSONObject();
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
			
			@Override
			public void onPreExecute(BaseHttpTask task) {
			}
			
			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				// Any exception, such as a missing values or vipInfo key, is swallowed, so content
				// keeps its layout text.
				try {
					if (result.getStatus()==TaskResultStatus.OK) {//请求成功
						JSONObject jsonObject ;
						jsonObject = new JSONObject(result.getResponse());
						jsonObject = jsonObject.getJSONObject("values");
						content.setText(jsonObject.getString("vipInfo"));
						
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
