/*
 * Shows the recharge explanation screen. On creation it fetches the explanation text from the
 * server with an empty request body and shows it indented. The store button gets its image only
 * after that text loads. Tapping the button returns to the main activity and broadcasts which page
 * it should show.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.ActivityCollector;
import com.jaldefen.utils.CMHBUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReChargeExplainActivity extends BaseActivity {

	public Thread getServiceThread;
	public TextView rechargeContent;
	public String serviceData;
	public ImageView gotoStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.recharge_explain_activity);
		rechargeContent = (TextView) findViewById(R.id.recharge_explain_content);
		gotoStore = (ImageView) findViewById(R.id.goto_store_btn);
		setTitle();
		getChargeInfo();
		gotoStore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the main activity first, then broadcasts the
				// "com.cm.jaldefen_main_activity" action with the "num" extra set to 3.
				ActivityCollector.backMainActivity();
				Intent mIntent = new Intent("com.cm.jaldefen_main_activity");
				mIntent.putExtra("num", 3);
				ReChargeExplainActivity.this.sendBroadcast(mIntent);
			}
		});
	}

	@Override
	public void setTitle() {
		super.setTitleText(R.string.recharge_explain_title);
	}

	/**
	 * Sends getChargeInfo with an empty JSON object. Success fills the text, an error status shows
	 * the server's message, and a JSON parse failure shows a fixed network-failure toast.
	 */
	private void getChargeInfo() {
		HttpParams params = new HttpParams();
		params.setMethod("getChargeInfo");
		JSONObject jsonObject = new JSONObject();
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
						JSONObject jsonResult = new JSONObject(result
								.getResponse());
						JSONObject values = jsonResult
								.getJSONObject("values");
						// Two full-width spaces are prepended to indent the first line of the
						// text.
						rechargeContent.setText("　　"+values.getString("chargeInfo"));
						// The store button gets its image only on a successful load, so after a
						// failure it stays without one.
						gotoStore.setBackgroundResource(R.drawable.goto_store);
					} else {
						showToast(result.getMsg());
					}
				} catch (JSONException e) {
					showToast("网络连接失败！");
				}
			}
		});
		httpTask.execute(params);
	}

}
