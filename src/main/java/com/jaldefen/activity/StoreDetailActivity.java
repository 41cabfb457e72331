/*
 * Shows the current user's stored-value balance and change history. onCreate binds the views and
 * sends one "getMyMoney" request with userId and flag "0". If no userId is present, it opens
 * LoginActivity instead and sends nothing. The reply sets the balance text and fills list, which
 * backs the ListView. Tapping a row shows that entry's changeType in a dialog, and the intro label
 * opens ReChargeExplainActivity.
 */
package com.jaldefen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class StoreDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public TextView storeIntroduce;
	public TextView storeRemainTxt;
	public ListView storeDetailList;

	/**
	 * Each map holds list_date, list_detail and list_income. Row positions index it directly,
	 * because the adapter is built from this same list.
	 */
	List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.storedetail_activity);
		init();
		setTitleText(R.string.person_center_mycharge);
		getStoreDetail();
		storeIntroduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ReChargeExplainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		storeDetailList.setOnItemClickListener(this);
	}
	private void init() {
		storeIntroduce = (TextView) findViewById(R.id.charge_introduce);
		storeRemainTxt = (TextView) findViewById(R.id.account_remain_txt);
		storeDetailList = (ListView)findViewById(R.id.store_detail_list);
		list = new ArrayList<Map<String,String>>();
	}
	private void getStoreDetail() {
		// 网络请求数据
		HttpParams params = new HttpParams();
		params.setMethod("getMyMoney");
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		// This activity stays open underneath LoginActivity and does not request again when the
		// user returns.
		if(StringUtils.isEmpty(userId)){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}else{
			try {
				jsonObject.put("userId", userId);
				jsonObject.put("flag", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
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
							try {
								if (result.getStatus() == TaskResultStatus.OK) {
									JSONObject jsonObject = new JSONObject(
											result.getResponse());
									JSONObject js = jsonObject
											.getJSONObject("values");
									JSONArray jsonArray = js.getJSONArray("moneyList");
									// The balance is shown as the raw moneyTotal string at text
									// size 20.
									storeRemainTxt.setText(js.getString("moneyTotal"));
									storeRemainTxt.setTextSize(20);
									// An empty moneyList shows a toast, but an adapter over the
									// empty list is still set.
									if(jsonArray.length() > 0){
										for(int i = 0;i<jsonArray.length();i ++){
											JSONObject moneyJson = jsonArray.getJSONObject(i);
											Map<String, String> map = new HashMap<String, String>();
											map.put("list_date",moneyJson.getString("changeTime"));
											map.put("list_detail",moneyJson.getString("changeType"));
											map.put("list_income",moneyJson.getString("money"));
											// Rows are appended; getStoreDetail runs once per
											// onCreate, so the list starts empty.
											list.add(map);
										}
									}else{
										showToast("没有储存卡明细记录！");
									}
									// 创建适配器
									SimpleAdapter adapter = new SimpleAdapter(
											getApplicationContext(),
											list,
											R.layout.store_detail_list,
											new String[] { "list_date",
													"list_detail",
													"list_income" }, new int[] {
													R.id.list_date,
													R.id.list_detail,
													R.id.list_income });

									// 设置listview的适配器。
									storeDetailList.setAdapter(adapter);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // position indexes list, so the dialog shows that row's changeType text.
        builder.setMessage(list.get(position).get("list_detail").toString())
               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();
                   }
               });
        builder.create().show();
        
	}
}
