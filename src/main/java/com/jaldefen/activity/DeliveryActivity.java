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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送说明：确认订单页的配送信息按钮打开，显示服务器返回的配送说明文字。
 */
public class DeliveryActivity extends BaseActivity {

	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.delivery_activity);
		content = (TextView) findViewById(R.id.delivery_content);
		getDeliveryInfo();
	}

	@Override
	protected void setTitle() {
		setTitleText(R.string.delivery_title);
	}

	private void getDeliveryInfo() {
		HttpParams params = new HttpParams();
		params.setMethod("getDeliveryInfo");
		// 无业务参数，发送空的JSON对象
		JSONObject jsonObject = new JSONObject();
		Map<String, String> map = CMHBUtils.getIntance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				if (result.getStatus() == TaskResultStatus.OK) {
					try {
						JSONObject values = new JSONObject(result.getResponse())
								.getJSONObject("values");
						content.setText(values.getString("deliveryInfo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showToast(result.getMsg());
				}
			}
		});
		httpTask.execute(params);
	}
}
