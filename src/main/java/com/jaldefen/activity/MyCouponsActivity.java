/*
 * Shows the signed-in user's coupons in a list that grows by one page each time the footer is
 * pulled. Each load posts a getMyCoupons request with the current inclusive beginNo/endNo window.
 * The response's couponlist is parsed and appended to couponsList, the same list the adapter
 * shows, and the window then moves on by the number of items received. With no user id, the login
 * screen opens instead of a request. Tapping a row opens a popup screen with that coupon's code
 * and password.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.CouponsListAdapter;
import com.jaldefen.model.Coupons;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;
import com.jaldefen.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Page size, and also the first endNo, so the first request asks for items 1 to 10.
	 */
	private static final int LIST_PAGE_COUNT = 10;
	private ListView listview;
	private CouponsListAdapter adapter;
	/**
	 * Same list object the adapter holds, so appending to it and calling notifyDataSetChanged is
	 * enough to show new rows.
	 */
	private List<Coupons> couponsList = new ArrayList<Coupons>();
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Window ends start at 1 and LIST_PAGE_COUNT and always move together.
	 */
	private int beginNo = 1;
	private int endNo = LIST_PAGE_COUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.coupons_activity);
		listview = (ListView) findViewById(R.id.coupons_listview);
		initView();
		initData();

		adapter = new CouponsListAdapter(this, couponsList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Only the footer can be pulled, so pulling loads the next page and there is no refresh
		// from the top.
		mPullToRefreshView.setHeaderEnable(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void initView() {
		setTitleText(R.string.coupons_title);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.coupons_pull_refresh_view);
	}

	private void initData() {
		getMyCoupons();
	}

	private void getMyCoupons() {
		HttpParams params = new HttpParams();
		params.setMethod("getMyCoupons");

		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		// No logged-in user: open login and send no request, which leaves the list as it is.
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		} else {

			try {
				jsonObject.put("userId", userId);
				// Both window ends are sent as strings, along with an empty goodsIds array.
				jsonObject.put("beginNo", String.valueOf(beginNo));
				jsonObject.put("endNo", String.valueOf(endNo));
				jsonObject.put("goodsIds", new JSONArray());
				Log.i("@@@@@@@@@@@@@@@", String.valueOf(beginNo));
				Log.i("@@@@@@@@@@@@@@@", String.valueOf(endNo));
			} catch (JSONException e1) {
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
					try {
						if (result.getStatus() == TaskResultStatus.OK) {
							JSONArray jsonarray;

							// A missing values, couponlist or coupon field throws JSONException
							// and goes to the toast branch, and that whole page is dropped.
							JSONObject jsonObject = new JSONObject(result.getResponse()).getJSONObject("values");
							jsonarray = jsonObject.getJSONArray("couponlist");
							// The page joins the list only once every coupon on it has parsed.
							List<Coupons> page = new ArrayList<Coupons>();
							for (int i = 0; i < jsonarray.length(); i++) {
								Coupons coupons = new Coupons();
								JSONObject couponJson = jsonarray.getJSONObject(i);
								coupons.setEndTime(couponJson.getString("endTime"));
								coupons.setCouponCode(couponJson.getString("couponCode"));
								coupons.setDescription(couponJson.getString("description"));
								coupons.setTheprice(couponJson.getString("theprice"));
								coupons.setPassword(couponJson.getString("password"));
								coupons.setCouponName(couponJson.getString("couponName"));
								page.add(coupons);
							}
							couponsList.addAll(page);
							// Example: from window 1..10, a full page of 10 moves it to 11..20,
							// and a page of 4 moves it to 5..14. An empty page leaves it as it is,
							// so the next pull asks for the same range.
							if (jsonarray.length() != 0) {
								if (jsonarray.length() == LIST_PAGE_COUNT) {
									beginNo += LIST_PAGE_COUNT;
									endNo += LIST_PAGE_COUNT;
								} else {
									beginNo += jsonarray.length();
									endNo += jsonarray.length();
								}
							}
							adapter.notifyDataSetChanged();
						} else {
							showToast(result.getMsg());
						}
						// Runs after both the OK branch and the server-error branch, so the footer
						// indicator stops either way.
						mPullToRefreshView.onFooterRefreshComplete();
					} catch (JSONException e) {
						showToast("网络连接失败！");
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}
			});

			httpTask.execute(params);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getMyCoupons();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("----------", "onClick");
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), CouponsPopActivity.class);
		intent.putExtra("Id", couponsList.get(position).getCouponCode());
		intent.putExtra("password", couponsList.get(position).getPassword());
		startActivity(intent);
	}
}
