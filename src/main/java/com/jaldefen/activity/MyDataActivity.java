/*
 * Shows the signed-in user's profile fetched from the server and puts an edit button in the title
 * bar. The data is requested again on every onResume, so coming back from the edit screen shows
 * the changed values. With no user id, the login screen opens instead.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

public class MyDataActivity extends BaseActivity {
	private TextView sexText, nameText, birthdayText, addressText, mailText, telePhoneText, areaText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.mydata_activity);
		sexText = (TextView) findViewById(R.id.sex_txt);
		nameText = (TextView) findViewById(R.id.name_txt);
		birthdayText = (TextView) findViewById(R.id.birthday_txt);
		mailText = (TextView) findViewById(R.id.mail_txt);
		telePhoneText = (TextView) findViewById(R.id.telephone_txt);
		areaText = (TextView) findViewById(R.id.area_txt);
	}

	@Override
	public void setTitle() {
		setImageButton(TO_RIGHT, R.drawable.edit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDataActivity.this, EditDataActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		setTitleText(R.string.mydata_title);

	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate and each return from
		// editing or login.
		getMyData();
		super.onResume();
	}

	private void getMyData() {
		HttpParams params = new HttpParams();
		params.setMethod("getUserInfo");

		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		// With no user id, login opens; when the user comes back, onResume runs again and the
		// fetch is tried once more.
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		} else {

			try {
				jsonObject.put("userId", userId);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

				@Override
				public void onPreExecute(BaseHttpTask task) {

				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					if (result.getStatus() == TaskResultStatus.OK) {
						try {
							// A missing key throws and stops filling at that field, so later
							// fields keep their earlier text; the error is only printed.
							JSONObject values = new JSONObject(result.getResponse()).getJSONObject("values");
							nameText.setText(values.getString("userName"));
							// The sex codes "0", "1" and "2" pick editdata_sex_sercet,
							// editdata_sex_man and editdata_sex_women; any other value leaves the
							// text unchanged.
							if ("0".equals(values.getString("sex"))) {
								sexText.setText(R.string.editdata_sex_sercet);
							} else if ("1".equals(values.getString("sex"))) {
								sexText.setText(R.string.editdata_sex_man);
							} else if ("2".equals(values.getString("sex"))) {
								sexText.setText(R.string.editdata_sex_women);
							}
							birthdayText.setText(values.getString("birthday"));
							mailText.setText(values.getString("email"));
							telePhoneText.setText(values.getString("linkPhone"));
							areaText.setText(values.getString("area"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A non-OK status shows the server message as a toast and leaves all
						// fields unchanged.
						showToast(result.getMsg());
					}

				}
			});

			httpTask.execute(params);
		}

	}
}
