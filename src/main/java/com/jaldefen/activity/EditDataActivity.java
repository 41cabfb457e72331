/*
 * Edit screen for the current user's profile: on creation it loads the stored profile, fills the
 * name, sex, birthday, email and phone fields, then fills three linked spinners one level at a
 * time. getUserInfo calls getProvinceList, which calls getCityList, which calls getAreaList, and
 * each level uses the selection above it as parentCode. The fields provinceId, cityId and areaId
 * carry the profile's saved ids into those loads so each spinner can preselect the stored entry.
 * Picks on the province or city spinner rerun the lower levels through onItemSelected. Saving
 * validates the inputs, posts the fields with the three selected ids, and closes the screen on
 * success.
 */
package com.jaldefen.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.AreaAdapter;
import com.jaldefen.adapter.CityAdapter;
import com.jaldefen.adapter.ProvinceAdapter;
import com.jaldefen.model.Area;
import com.jaldefen.model.City;
import com.jaldefen.model.Province;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDataActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private RadioButton manButton;
	private RadioButton womenButton;
	private EditText nameText;
	private TextView birthdayText;
	private EditText mailText;
	private EditText telePhoneText;
	private ImageButton birthdayChoose;
	private RelativeLayout birthdayLayout;
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner areaSpinner;
	private ImageButton saveBtn;
	private DatePickerDialog dateDialog;
	private DatePickerDialog.OnDateSetListener dateListener;
	/**
	 * Today's date as yyyy-MM-dd, refreshed each time a date is picked; it is both the bound the
	 * pick is compared with and the text used when the pick is rejected.
	 */
	private String currentDate;

	private ProvinceAdapter provinceAdapter;
	private List<Province> provinceList;
	private CityAdapter cityAdapter;
	private List<City> cityList;
	private AreaAdapter areaAdapter;
	private List<Area> areaArrayList;

	/**
	 * These start as the ids saved in the profile; getCityList and getAreaList then overwrite
	 * provinceId and cityId with the selected item id the spinner reports, so after a province
	 * change the new city list is matched against the previously selected city and falls back to
	 * index 0 when it is absent. areaId is set only from the profile.
	 */
	private String provinceId;
	private String cityId;
	private String areaId;

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class's two-argument onCreate takes the layout; initView must run before
		// getUserInfo because the profile response writes into the views it looks up.
		super.onCreate(savedInstanceState, R.layout.edit_data_activity);
		initView();
		getUserInfo();
	}

	@Override
	public void setTitle() {
		setTitleText(R.string.editdata_title);
	}

	/**
	 * Looks up the views, builds the birthday dialog, and gives each spinner adapter an empty
	 * backing list; the loaders later clear and refill these same list objects and notify the
	 * adapters, so the lists must not be replaced.
	 */
	private void initView() {
		manButton = (RadioButton) findViewById(R.id.sex_radio_man);
		womenButton = (RadioButton) findViewById(R.id.sex_radio_women);
		nameText = (EditText) findViewById(R.id.name_txt);
		birthdayText = (TextView) findViewById(R.id.birthday_txt);
		mailText = (EditText) findViewById(R.id.mail_txt);
		telePhoneText = (EditText) findViewById(R.id.telephone_txt);
		birthdayChoose = (ImageButton) findViewById(R.id.birthday_choose);
		provinceSpinner = (Spinner) findViewById(R.id.spinner_province);
		citySpinner = (Spinner) findViewById(R.id.spinner_city);
		areaSpinner = (Spinner) findViewById(R.id.spinner_area);
		saveBtn = (ImageButton) findViewById(R.id.storage_btn);
		birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
		birthdayLayout.setOnClickListener(this);
		dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The formatter pads month and day to two digits, but the picked date below is
				// built without padding, so March 5, 2000 becomes "2000-3-5".
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				currentDate = sf.format(new Date());
				// DatePicker months are zero-based, hence the +1. When compareDate returns true
				// for the pick against today, the field is reset to today and the user is told a
				// birthday cannot be later than today; otherwise the pick is shown as built.
				if (CMHBUtils.compareDate(year + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth, currentDate)) {
					birthdayText.setText(currentDate);
					showToast("生日不能晚于当前日期，请重新选择");
				} else {
					birthdayText.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
				}

			}
		};
		// The dialog opens on today's date; Calendar.DATE is the day of the month.
		Calendar calendar = Calendar.getInstance();
		dateDialog = new DatePickerDialog(this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		// Created before the adapters so each adapter holds the instances the loaders fill.
		provinceList = new ArrayList<Province>();
		areaArrayList = new ArrayList<Area>();
		cityList = new ArrayList<City>();

		areaAdapter = new AreaAdapter(this, areaArrayList);
		areaSpinner.setAdapter(areaAdapter);

		provinceAdapter = new ProvinceAdapter(this, provinceList);
		provinceSpinner.setAdapter(provinceAdapter);

		cityAdapter = new CityAdapter(this, cityList);
		citySpinner.setAdapter(cityAdapter);

		saveBtn.setOnClickListener(this);

		// All three spinners share onItemSelected, which only reacts to the province and city
		// spinners; the loaders' setSelection calls can reach it as well.
		areaSpinner.setOnItemSelectedListener(this);
		provinceSpinner.setOnItemSelectedListener(this);
		citySpinner.setOnItemSelectedListener(this);

		nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nameText.setFocusable(true);
			}
		});
	}

	/**
	 * 获取用户基本信息
	 */
	private void getUserInfo() {
		HttpParams params = new HttpParams();
		params.setMethod("getUserInfo");
		JSONObject jsonObject = new JSONObject();

		// With no user id the login screen opens and nothing is requested, so the form stays
		// empty.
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
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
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
						// A non-OK status shows the server message; a response that is not JSON or
						// has no values object shows the network failure toast instead, and the
						// spinners are never loaded.
						if (result.getStatus() == TaskResultStatus.OK) {
							JSONObject o = new JSONObject(result.getResponse());
							JSONObject values = o.getJSONObject("values");
							nameText.setText(values.optString("userName"));
							// Sex "1" checks the man button and "2" the women button; "0", a
							// missing field or any other value leaves both buttons as they were.
							if (!"0".equals(values.optString("sex"))) {
								if ("1".equals(values.optString("sex"))) {
									manButton.setChecked(true);
								} else if ("2".equals(values.optString("sex"))) {
									womenButton.setChecked(true);
								}
							}
							birthdayText.setText(values.optString("birthday"));
							mailText.setText(values.optString("email"));
							telePhoneText.setText(values
									.optString("linkPhone"));
							provinceId = values.optString("province");
							cityId=values.optString("city");
							areaId=values.optString("district");
							// Starts the province, city, district chain. A missing field above
							// reads as "", so it only leaves that field blank.
							getProvinceList();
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

	/**
	 * 获取地区列表
	 */
	private void getAreaList() {
		HttpParams params = new HttpParams();
		params.setMethod("getAreaList");
		JSONObject jsonObject = new JSONObject();

		// The city comes from the spinner, not the profile, so this serves both the load chain and
		// a city picked by the user.
		cityId = String.valueOf(citySpinner.getSelectedItemId());

		try {
			// areaType picks the level: 1 for provinces with parentCode "1", 2 for cities under a
			// province id, 3 for districts under a city id.
			jsonObject.put("areaType", "3");
			jsonObject.put("parentCode", cityId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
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
						// A non-OK status does nothing, and a parse failure is swallowed before
						// the adapter is notified or a selection is made.
						if (result.getStatus() == TaskResultStatus.OK) {
							JSONObject o = new JSONObject(result.getResponse());
							JSONArray arealist = o.getJSONObject("values").getJSONArray("arealist");
							// Index 0 is the fallback when no entry matches the saved district id.
							int areaIndex = 0;
							// Cleared first because this runs again each time the city changes.
							areaArrayList.clear();
							if (arealist.length() != 0) {
								for (int i = 0; i < arealist.length(); i++) {
									JSONObject temp = arealist.getJSONObject(i);
									Area area = new Area();
									area.setId(temp.getString("areaId"));
									area.setName(temp.getString("areaName"));
									if(areaId.equals(temp.getString("areaId"))){
										areaIndex=i;
									}
									areaArrayList.add(area);
								}
							} else {
								// An empty result still gets one entry with id "0" and an empty
								// name, so the spinner has an item to select and saveData sends
								// "0" as the district.
								Area area = new Area();
								area.setId("0");
								area.setName("");
								areaArrayList.add(area);
							}
							areaAdapter.notifyDataSetChanged();
							areaSpinner.setSelection(areaIndex, true);
						}
					} catch (JSONException e) {
					}
			}
		},false);
		httpTask.execute(params);
	}

	/**
	 * 获取省份列表
	 */
	private void getProvinceList() {
		// Called only after the profile loads; the province list is appended to without being
		// cleared.
		HttpParams params = new HttpParams();
		params.setMethod("getAreaList");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("areaType", "1");
			jsonObject.put("parentCode", "1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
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
							JSONObject o = new JSONObject(result.getResponse());
							// provinceId still holds the profile's saved value here, so the stored
							// province is preselected, or index 0 when none matches.
							int provinceIndex = 0;
							JSONArray arealist = o.getJSONObject("values").getJSONArray("arealist");
							for (int i = 0; i < arealist.length(); i++) {
								JSONObject temp = arealist.getJSONObject(i);
								Province province = new Province();
								province.setId(temp.getString("areaId"));
								province.setName(temp.getString("areaName"));
								if(provinceId.equals(temp.getString("areaId"))){
									provinceIndex=i;
								}
								provinceList.add(province);
							}

							provinceAdapter.notifyDataSetChanged();
							provinceSpinner.setSelection(provinceIndex, true);
							// Requests cities for the province just selected; the province
							// spinner's onItemSelected can request them too.
							getCityList();
						}
					} catch (JSONException e) {
					}
				}
		},false);
		httpTask.execute(params);
	}

	/**
	 * 获取城市列表
	 */
	private void getCityList() {
		HttpParams params = new HttpParams();
		params.setMethod("getAreaList");
		JSONObject jsonObject = new JSONObject();
		// Takes the province from the spinner's selected item id and stores it back into
		// provinceId.
		provinceId = String.valueOf(provinceSpinner.getSelectedItemId());

		try {
			jsonObject.put("areaType", "2");
			jsonObject.put("parentCode", provinceId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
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
							JSONObject o = new JSONObject(result.getResponse());
							int cityIndex = 0;
							JSONArray arealist = o.getJSONObject("values").getJSONArray("arealist");
							// Cleared because a new province replaces the whole city list. Unlike
							// the district list, an empty result leaves this list empty, so
							// getSelectedItem returns null and saveData's city lookup falls into
							// its caught exception.
							cityList.clear();
							for (int i = 0; i < arealist.length(); i++) {
								JSONObject temp = arealist.getJSONObject(i);
								City city = new City();
								city.setId(temp.getString("areaId"));
								city.setName(temp.getString("areaName"));
								// cityId holds the profile value on the first load and the last
								// selected city afterwards.
								if(cityId.equals(temp.getString("areaId"))){
									cityIndex=i;
								}
								cityList.add(city);
							}

							cityAdapter.notifyDataSetChanged();
							citySpinner.setSelection(cityIndex, true);
							// Then loads the districts for the city just selected.
							getAreaList();
						}
					} catch (JSONException e) {
					}
				}
		},false);
		httpTask.execute(params);
	}

	/**
	 * 保存用户信息
	 */
	private void saveData() {
		HttpParams params = new HttpParams();
		params.setMethod("setUserInfo");
		JSONObject jsonObject = new JSONObject();

		// A missing user id sends the user to login instead of saving.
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
				jsonObject.put("userName", nameText.getText().toString());
				// Man checked is sent as "1", women as "2", and neither button checked keeps
				// "0" (保密).
				String sex = "0";
				if (manButton.isChecked()) {
					sex = "1";
				} else if (womenButton.isChecked()) {
					sex = "2";
				}
				jsonObject.put("sex", sex);
				jsonObject.put("birthday", birthdayText.getText().toString());
				jsonObject.put("email", mailText.getText().toString());
				// Any exception here, for example a spinner with no selected item, is caught, and
				// then no request is sent, so the profile keeps its fields.
				jsonObject.put("province",
						((Province) provinceSpinner.getSelectedItem()).getId());
				jsonObject.put("city", ((City) citySpinner.getSelectedItem()).getId());
				jsonObject.put("district", ((Area) areaSpinner.getSelectedItem()).getId());
				jsonObject.put("linkPhone", telePhoneText.getText().toString());

			} catch (Exception e1) {
				e1.printStackTrace();
				showToast("请选择所在地区");
				return;
			}
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
				@Override
				public void onPreExecute(BaseHttpTask task) {
				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					// On success the screen closes; on failure it stays open with the server
					// message so the user can try again.
					if (result.getStatus() == TaskResultStatus.OK) {
						showToast(getString(R.string.editdata_save_ok));
						EditDataActivity.this.finish();
					} else {
						showToast(result.getMsg());
					}
				}
			});
			httpTask.execute(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birthday_layout:
			dateDialog.show();
			break;
		case R.id.storage_btn:
			// checkInput shows its own toast when it fails, so a failed check just ends the click.
			if (checkInput()) {
				try {
					saveData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches on the spinner's view id; the district spinner has no lower level, so its
		// selection is only read when saving.
		switch (parent.getId()) {
		case R.id.spinner_province:
			getCityList();
			break;
		case R.id.spinner_city:
			getAreaList();
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast shows: name
	 * present and at most 20 characters (a 21-character name is rejected), birthday present, email
	 * present and well formed, phone present and accepted by isMobileNO. Returns true only when
	 * every check passes.
	 */
	private boolean checkInput() {
		boolean isValid = true;
		if (StringUtils.isEmpty(nameText.getText().toString())) {
			isValid = false;
			showToast("请输入姓名");
		} else if (nameText.getText().toString().length() > 20) {
			isValid = false;
			showToast("姓名不能超过20个字符");
		} else if (StringUtils.isEmpty(birthdayText.getText().toString())) {
			isValid = false;
			showToast("请输入生日");
		} else if (StringUtils.isEmpty(mailText.getText().toString())) {
			isValid = false;
			showToast("请输入邮箱");
		} else if (!StringUtils.isEmail(mailText.getText().toString())) {
			isValid = false;
			showToast("请输入正确格式的电子邮件");
		} else if (StringUtils.isEmpty(telePhoneText.getText().toString())) {
			isValid = false;
			showToast("请输入联系电话");
		} else if (!StringUtils.isMobileNO(telePhoneText.getText().toString())) {
			isValid = false;
			showToast("请输入正确的联系电话");
		}
		return isValid;
	}
}
