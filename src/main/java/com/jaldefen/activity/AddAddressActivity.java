/*
 * Screen for adding a new consignee address, or editing and deleting an existing one, chosen by
 * the address id passed in the starting intent. In edit mode it loads the stored name, phone and
 * address from the server before the save button can be used. Saving, loading and deleting each
 * build a JSON body, wrap it with CMHBUtils.assembleRequest and run a BaseHttpTask whose callback
 * updates the UI. Save and load first require a logged-in user and otherwise open LoginActivity
 * without sending anything.
 */
package com.jaldefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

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

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	private static String ADDRESS_ID_KEY = "address_id_key";
	private EditText nameTxt, phoneTxt, addressTxt;
	private ImageButton saveButton, delButton;
	private String addressId;

	/**
	 * Pass an empty string to open the screen in add mode; any other id opens it in edit mode for
	 * that address.
	 */
	public static void startEditAddress(Activity activity, String addressId) {
		Intent intent = new Intent(activity, AddAddressActivity.class);
		intent.putExtra(ADDRESS_ID_KEY, addressId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.add_address_activity);

		nameTxt = (EditText) findViewById(R.id.add_ads_name_txt);
		phoneTxt = (EditText) findViewById(R.id.add_ads_phone_txt);
		addressTxt = (EditText) findViewById(R.id.add_ads_address_txt);
		saveButton = (ImageButton) findViewById(R.id.add_ads_save_btn);
		delButton = (ImageButton) findViewById(R.id.del_ads_save_btn);

		// Only an exact empty string selects add mode, where the delete button becomes a cancel
		// button; any other value, null included, is treated as an existing id and loaded.
		addressId = getIntent().getExtras().getString(ADDRESS_ID_KEY);
		if ("".equals(addressId)) {
			delButton.setImageResource(R.drawable.cancel_ads_btn);
		} else {
			// Save stays unclickable until getAddressInfo fills the fields, so an edit cannot send
			// blank input over the stored address; if the load fails it stays unclickable.
			saveButton.setClickable(false);
			getAddressInfo();
		}

		saveButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_ads_save_btn:
			// In add mode this button only closes the screen; in edit mode it deletes the address
			// on the server.
			if ("".equals(addressId)) {
				finish();
			} else {
				delAddress();
			}
			break;
		case R.id.add_ads_save_btn:
			if (checkInput()) {
				saveData();
			}
			break;
		}
	}

	/**
	 * Checks name, then phone, then address, and stops at the first failure with a toast naming
	 * that field, so only one message shows per tap.
	 */
	private boolean checkInput() {
		boolean isValid = true;
		if (StringUtils.isEmpty(nameTxt.getText().toString())) {// 姓名
			isValid = false;
			showToast("请输入姓名");
		} else if (!StringUtils.isMobileNO(phoneTxt.getText().toString())
				|| StringUtils.isEmpty(phoneTxt.getText().toString())) {// 电话号码
			isValid = false;
			showToast("请输入正确的手机号码");
		} else if (StringUtils.isEmpty(addressTxt.getText().toString())) {// 地址
			isValid = false;
			showToast("请输入收货人地址");
		}
		return isValid;
	}

	/**
	 * Sends setAddress with the current addressId, which is empty when adding; on success a toast
	 * shows and the screen closes, otherwise the server message is shown and the input is kept.
	 */
	private void saveData() {// 保存数据
		HttpParams params = new HttpParams();
		params.setMethod("setAddress");
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		// Without a logged-in user nothing is sent; the login screen opens with a slide animation
		// instead.
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("addressId", addressId);
				jsonObject.put("consignee", nameTxt.getText().toString());
				jsonObject.put("mobile", phoneTxt.getText().toString());
				jsonObject.put("address", addressTxt.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			params.setRequestMap(map);

			BaseHttpTask httpTask = new BaseHttpTask(
					new BaseHttpTaskListener() {

						@Override
						public void onPreExecute(BaseHttpTask task) {

						}

						@Override
						public void onPostExecute(BaseHttpTask task,
								TaskResult result) {
							if (result.getStatus() == TaskResultStatus.OK) {
								showToast(getString(R.string.editdata_save_ok));
								finish();
							} else {
								showToast(result.getMsg());
							}
						}
					});

			httpTask.execute(params);
		}
	}

	@Override
	public void setTitle() {
		setTitleText(R.string.consigneeaddress_title);
	}

	/**
	 * Fetches the address with getAddress and copies consignee, address and mobile from
	 * values.addressInfo of the response into the fields.
	 */
	private void getAddressInfo() {
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("addressId", addressId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> requestMap = CMHBUtils.getInstance()
					.assembleRequest(jsonObject.toString());

			HttpParams httpParams = new HttpParams();
			httpParams.setMethod("getAddress");
			httpParams.setRequestMap(requestMap);

			BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

				@Override
				public void onPreExecute(BaseHttpTask task) {
				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					if (result.getStatus().equals(TaskResultStatus.OK)) {
						// A missing key throws JSONException, which is only logged, so the fields
						// may be partly filled and save stays disabled.
						try {
							JSONObject jsonObject = new JSONObject(result
									.getResponse());
							JSONObject valuesObject = jsonObject
									.getJSONObject("values");
							JSONObject addressObj = valuesObject
									.getJSONObject("addressInfo");
							nameTxt.setText(addressObj
									.getString("consignee"));
							addressTxt
									.setText(addressObj.getString("address"));
							phoneTxt.setText(addressObj.getString("mobile"));
							saveButton.setClickable(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showToast(result.getMsg());
					}
				}
			});
			task.execute(httpParams);
		}
	}

	/**
	 * Sends only the addressId, with no user id and no login check, and closes the screen once the
	 * server reports OK.
	 */
	private void delAddress() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("addressId", addressId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> requestMap = CMHBUtils.getInstance()
				.assembleRequest(jsonObject.toString());

		HttpParams httpParams = new HttpParams();
		httpParams.setMethod("delAddress");
		httpParams.setRequestMap(requestMap);

		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					showToast("删除成功！");
					finish();
				} else {
					showToast(result.getMsg());
				}
			}
		});
		task.execute(httpParams);
	}

	/**
	 * Public way for other code to close this screen; it just calls finish.
	 */
	public void activityClose() {
		finish();
	}
}
