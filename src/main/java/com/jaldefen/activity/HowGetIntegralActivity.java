/*
 * Fetches explanatory text from the server with method howtoGetPoints and shows it in a single
 * TextView. onCreate binds content before calling howGetPoints because the callback writes to it.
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

import org.json.JSONException;
import org.json.JSONObject;

public class HowGetIntegralActivity extends BaseActivity {

	private TextView content;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.how_getintegral_activity);
		content = (TextView)findViewById(R.id.getintegral_content);
		setTitleText(R.string.how_get_integral_title);
		howGetPoints();
	}
	
private void howGetPoints() {
		
		HttpParams params = new HttpParams();
		params.setMethod("howtoGetPoints");
		// The request carries no parameters, so an empty JSON object is wrapped.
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
				if (result.getStatus() == TaskResultStatus.OK) {
					JSONObject resultObject;
					try {
						// Reads values.howGetPoints from the response; malformed JSON or a missing
						// key is only logged, and the text keeps its layout value.
						resultObject = new JSONObject(result.getResponse());
						JSONObject values = resultObject.getJSONObject("values");
						content.setText(values.getString("howGetPoints"));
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
