/*
 * Shows nearby stores in a list. onCreateView binds an adapter to a shared list and starts the
 * location client. The listener stops the client on its first usable fix and, guarded by
 * isFirstLoc, sends that position to the server once. The HTTP callback refills the shared list in
 * place and notifies the adapter, or shows the server message on failure. A right-hand title
 * button asks MainActivity to switch to the map view.
 */
package com.jaldefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cm.jaldefen.R;
import com.jaldefen.activity.MainActivity;
import com.jaldefen.adapter.StoreListAdapter;
import com.jaldefen.model.StoreInfo;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店列表显示。首次定位成功后按当前位置向服务器取门店（与StoreMapFragment同一接口），
 * 标题右侧按钮切换为地图样式。
 */
public class StoreFragment extends BaseFragment {
	private ListView storeListView;
	/**
	 * 适配器持有此列表本身，刷新时原地清空再填充。
	 */
	private List<StoreInfo> storeList = new ArrayList<StoreInfo>();
	private StoreListAdapter adapter;
	/**
	 * Created in initLocation and stopped by the listener once a non-null fix arrives after the
	 * view exists.
	 */
	private LocationClient mLocationClient = null;
	/**
	 * Registered in initLocation and receives each location fix until the client is stopped.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * 首次定位前为true，只在首次定位时请求一次门店
	 */
	boolean isFirstLoc = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_fragment, container, false);
		storeListView = (ListView) view.findViewById(R.id.store_list);
		// 类型"0"：列表中的门店图片可点击查看大图
		adapter = new StoreListAdapter(getActivity(), storeList, "0");
		storeListView.setAdapter(adapter);
		initLocation();
		return view;
	}

	@Override
	public void setTitle() {
		setImageButton(TO_RIGHT, R.drawable.store_map_local,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 切换为门店地图样式
						((MainActivity) getActivity()).setStoreFragment(true);
					}
				});
		setTitleText(R.string.store_title);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Coordinates come back in the bd09ll system and are sent to the server as they are.
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms, though the listener stops the client after the first
		// usable one.
		option.setScanSpan(5000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 从服务器获取当前位置附近的门店
	 */
	private void getStoreList(BDLocation location) {
		HttpParams httpParams = new HttpParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// Both coordinates are sent as decimal strings, for example 121.47 becomes "121.47".
			jsonObject.put("lng", String.valueOf(location.getLongitude()));
			jsonObject.put("lat", String.valueOf(location.getLatitude()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> requestMap = CMHBUtils.getInstance()
				.assembleRequest(jsonObject.toString());
		httpParams.setMethod("getStoreInfo");
		httpParams.setRequestMap(requestMap);
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {

			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					try {
						// 期望 {"values":{"storeList":[...]}}，字段同StoreMapFragment
						JSONArray jsonarray = new JSONObject(
								result.getResponse()).getJSONObject("values")
								.getJSONArray("storeList");
						// Cleared only after the response parsed down to storeList, so a response
						// without it keeps the previous stores.
						storeList.clear();
						for (int i = 0; i < jsonarray.length(); i++) {
							StoreInfo storeInfo = new StoreInfo();
							JSONObject storeJson = jsonarray.getJSONObject(i);
							storeInfo.setShopAddress(storeJson
									.getString("shopAddress"));
							storeInfo.setDistance(storeJson.getString("distance"));
							storeInfo.setShopName(storeJson.getString("shopName"));
							storeInfo.setServicePhone(storeJson
									.getString("servicePhone"));
							storeInfo.setLng(storeJson.getString("lng"));
							storeInfo.setShopPhone(storeJson.getString("shopPhone"));
							storeInfo.setShopPicturePath(storeJson
									.getString("shopPicturePath"));
							// The same picture path fills both image fields.
							storeInfo.setImagePath(storeJson.getString("shopPicturePath"));
							storeInfo.setLat(storeJson.getString("lat"));
							// 门店标识为纬度与经度拼接，门店地图页按此查找门店
							storeInfo.setId(storeJson.getString("lat")
									+ storeJson.getString("lng"));
							storeList.add(storeInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Notified even after a parse error, so the stores added before it are shown.
					adapter.notifyDataSetChanged();
				} else {
					showToast(result.getMsg());
				}
			}
		});
		task.execute(httpParams);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes arriving before the list view exists are ignored and the client keeps running,
			// so a later fix is used.
			if (location == null || storeListView == null)
				return;
			// 只需一次定位
			mLocationClient.stop();
			// Only the first accepted fix triggers a request, and isFirstLoc is never reset in
			// this class.
			if (isFirstLoc) {
				isFirstLoc = false;
				getStoreList(location);
			}
		}
	}
}
