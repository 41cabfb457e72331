/*
 * Shows nearby stores as markers on a Baidu map and lets the user open web navigation to one of
 * them. onCreateView starts a LocationClient, prepares the map and reads a target store id from
 * the host activity's intent. The first location that MyLocationListener accepts stops the client,
 * centers the map and calls getStoreList. getStoreList posts the current coordinates, then fills
 * storeList and markerList side by side, and zooms to and remembers the store whose id matches the
 * target. The marker click listener and startWebNavi read this shared state, so they have data
 * only after the request has returned.
 */
package com.jaldefen.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.cm.jaldefen.R;
import com.jaldefen.activity.MainActivity;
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
 * 门店列表地图显示
 */
public class StoreMapFragment extends BaseFragment {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyLocationConfigeration.LocationMode mCurrentMode;
	/**
	 * Filled in getStoreList in the same order as markerList, so index i of each list refers to
	 * the same store; the marker click listener relies on this pairing.
	 */
	private List<StoreInfo> storeList = new ArrayList<StoreInfo>();
	private LocationClient mLocationClient = null;
	/**
	 * Registered with mLocationClient in initLocation; its callback checks mMapView for null,
	 * which onDestroy sets, before touching the map.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Kept per fragment instance, so a newly created fragment starts at true and centers and
	 * requests stores again.
	 */
	boolean isFirstLoc = true;// 是否首次进入
	private BitmapDescriptor mCurrentMarker = null;// 定义自己位置图标对象
	private List<Marker> markerList=new ArrayList<Marker>();
	/**
	 * Read from the intent extra "storeInfo" and compared with StoreInfo ids built as lat followed
	 * by lng, so it must be in that same concatenated form to select a store.
	 */
	private String storeId;
	// 启动导航时使用的门店信息
	private StoreInfo selectStoreInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_map_fragment, container,
				false);
		mMapView = (MapView) view.findViewById(R.id.store_map_bmapView);
		initLocation();
		// initBaiduMap assigns mBaiduMap, which the lines below and the location listener use.
		initBaiduMap();
		// 设置自己位置图标
		mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.store_map_mylocal);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfigeration(
				mCurrentMode, true, mCurrentMarker));
		// 添加点击事件
		mBaiduMap.setOnMarkerClickListener(oClickListener);
		// Without extras storeId stays null, so no store is ever selected and startWebNavi does
		// nothing.
		if(getActivity().getIntent().getExtras()!=null){
			storeId=getActivity().getIntent().getExtras().getString("storeInfo");
		}
		return view;
	}

	@Override
	public void setTitle() {

		// The cast to MainActivity means this fragment must be hosted by that activity, or the
		// click throws ClassCastException.
		setImageButton(TO_RIGHT, R.drawable.store_toloclist,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 切换为门店列表样式
						((MainActivity) getActivity()).setStoreFragment(false);
					}
				});
		setTitleText(R.string.store_title);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mMapView is nulled after it is destroyed so that MyLocationListener drops any location
		// delivered afterwards.
		mMapView.onDestroy();
		mMapView = null;
		// 首次定位前离开时在此停止定位
		mLocationClient.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在activity执行onResume时必须调用mMapView. onResume ()
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 在activity执行onPause时必须调用mMapView. onPause ()
		mMapView.onPause();
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getActivity()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// The fix is requested in bd09ll, and its latitude and longitude go straight into LatLng
		// for the map and navigation with no conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// MyLocationListener stops the client after the first location it accepts, so the periodic
		// updates end there.
		option.setScanSpan(5000);// 每5秒进行一次定位
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式为高精度
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
	}

	/**
	 * 从服务器获取门店信息
	 */
	private void getStoreList() {
		HttpParams httpParams = new HttpParams();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// getStoreList is called only from MyLocationListener after a location has arrived,
			// which is what lets getLastKnownLocation supply these coordinates.
			jsonObject.put("lng", String.valueOf(mLocationClient
					.getLastKnownLocation().getLongitude()));
			jsonObject.put("lat", String.valueOf(mLocationClient
					.getLastKnownLocation().getLatitude()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON body is wrapped by CMHBUtils.assembleRequest into the request map that is sent
		// with the method name getStoreInfo.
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

				// Only an OK status is parsed; any other status shows the result's message as a
				// toast.
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					try {
						// The response must hold values.storeList as a JSON array; if it is
						// missing, the JSONException is caught below and no markers are added.
						JSONArray jsonarray = new JSONObject(
								result.getResponse()).getJSONObject("values")
								.getJSONArray("storeList");
						for (int i = 0; i < jsonarray.length(); i++) {
							StoreInfo storeInfo = new StoreInfo();
							JSONObject storeJson = jsonarray.getJSONObject(i);

							// 标记只需要经纬度, 缺少其他字段的门店也显示
							storeInfo.setShopAddress(storeJson
									.optString("shopAddress"));
							storeInfo
									.setDistance(storeJson.optString("distance"));
							storeInfo
									.setShopName(storeJson.optString("shopName"));
							storeInfo.setServicePhone(storeJson
									.optString("servicePhone"));
							// lat and lng use getString, so a store without them throws, and
							// because the catch sits outside the loop, every later store in the
							// array is skipped too.
							storeInfo.setLng(storeJson.getString("lng"));
							storeInfo
									.setShopPhone(storeJson.optString("shopPhone"));
							storeInfo.setShopPicturePath(storeJson
									.optString("shopPicturePath"));
							storeInfo.setLat(storeJson.getString("lat"));
							// The id is lat followed by lng as strings, e.g. lat "31.2" and lng
							// "121.5" give "31.2121.5"; this is the form storeId must match.
							storeInfo.setId(storeJson.getString("lat")
									+ storeJson.getString("lng"));
							storeList.add(storeInfo);

							// 显示门店位置标识地图
							LatLng point = new LatLng(Double.parseDouble(storeInfo.getLat()),Double.parseDouble(storeInfo.getLng()));
							// 构建Marker图标
							BitmapDescriptor bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.store_map_local);
							// 构建MarkerOption，用于在地图上添加Marker
							OverlayOptions option = new MarkerOptions()
									.position(point).icon(bitmap);
							// 在地图上添加Marker，并显示
							markerList.add((Marker)mBaiduMap.addOverlay(option));
							// If several stores share the same coordinates, each match reassigns
							// selectStoreInfo and restarts the animation, so the last one in the
							// array wins.
							if(storeInfo.getId().equals(storeId)){
							    // 选中该门店并缩放到其位置
								selectStoreInfo=storeInfo;
							    // Zoom level 20 is applied together with the store position, so
							    // the map focuses closely on the selected store.
							    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(storeInfo.getLat()),Double.parseDouble(storeInfo.getLng())),20);
							    mBaiduMap.animateMapStatus(u);
							}
						}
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
   
	
	/**
	 * 从当前位置网页导航到选中的门店
	 * 
	 * @param view
	 */
	public void startWebNavi(View view) {
		   // selectStoreInfo is set only when a store id matched storeId; without it the call does
		   // nothing.
		   if(selectStoreInfo!=null){
			// 构建 导航参数
			 LatLng pt1 = new LatLng(mLocationClient.getLastKnownLocation().getLatitude(), mLocationClient.getLastKnownLocation().getLongitude());
			 LatLng pt2 = new LatLng(Double.parseDouble(selectStoreInfo.getLat()), Double.parseDouble(selectStoreInfo.getLng()));
			// Start is the last known device location and end is the selected store;
			// openWebBaiduMapNavi gets the host activity as its context.
			NaviPara para = new NaviPara();
			para.startPoint = pt1;
			para.endPoint = pt2;
			BaiduMapNavigation.openWebBaiduMapNavi(para, getActivity());
			}
	}
	

	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The text records time, location type, coordinates and radius, plus speed and
			// satellite count for GPS fixes or the address for network fixes; it is only written
			// to the log.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
			}
			Log.i("BaiduLocationApiDem", sb.toString());
			// Stopping here means one location is handled per start, despite the 5 s scan span set
			// in initLocation.
			mLocationClient.stop();
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// isFirstLoc makes the centering and the store request run only on the first accepted
			// location.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				if (ll == null) {
					Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// newLatLng moves the center without changing the zoom; the store request is
				// issued only after this.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				// 动画的方式到地图上
				mBaiduMap.animateMapStatus(u);
				// 从服务器获取门店信息
				getStoreList();
			}
		}
	}


	/**
	 * marker点击事件
	 */
	private BaiduMap.OnMarkerClickListener oClickListener=new BaiduMap.OnMarkerClickListener(){

		@Override
		public boolean onMarkerClick(Marker marker) {
			// This is a linear search by reference against markerList; the matching index picks
			// the store from storeList, which only works because both lists were filled in the
			// same order.
			for(int i=0;i<markerList.size();i++){
				
				if(marker==markerList.get(i)){
					StoreInfo sInfo=storeList.get(i);
					 //获取自定义View布局
					View view= View.inflate(getActivity(), R.layout.store_map_overflow, null);
					TextView nameText=(TextView)view.findViewById(R.id.store_map_overflow_name);
					TextView phoneText=(TextView)view.findViewById(R.id.store_map_overflow_phone);
				    TextView addressText=(TextView)view.findViewById(R.id.store_map_overflow_address);
				    nameText.setText(sInfo.getShopName());
				    phoneText.setText(sInfo.getShopPhone());
				    addressText.setText(sInfo.getShopAddress());
				    //覆盖物获取坐标
			        LatLng ll = marker.getPosition();
			        //将坐标转换为点
				    Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				    // Screen y grows downward, so subtracting 47 pixels anchors the window above
				    // the marker; e.g. a marker at y=300 anchors it at y=253.
				    p.y -= 47;
				    LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				    //初始化InfoWindow监听
				    InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                        	// Tapping the window only hides it.
                        	mBaiduMap.hideInfoWindow();
                        }
                    };
					//创建InfoWindow, 点击监听器
					InfoWindow mInfoWindow = new InfoWindow(view,llInfo, listener);
					//显示InfoWindow
					mBaiduMap.showInfoWindow(mInfoWindow);
				    break;
				
				}
			}
			// true is returned for every marker, matched or not.
			return true;
		}
	} ;
}
