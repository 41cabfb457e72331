/*
 * Shows a Baidu map of stores around the user's position and lets the user see a store's details
 * or open web navigation. onCreate sets up the map and starts a location client on a background
 * thread. The first fix that MyLocationListener receives stops the client, centers the map and
 * calls getStoreList. getStoreList posts the position to the "getStoreInfo" service, then fills
 * storeList and markerList in step, one marker per store, and zooms to the store whose id matches
 * the "storeInfo" extra. Tapping a marker finds its index in markerList and shows that store's
 * details in an info window, and the optional right title button navigates to the matched store.
 */
package com.jaldefen.activity;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.jaldefen.model.StoreInfo;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.ActivityCollector;
import com.jaldefen.utils.CMHBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreMapActivity extends BaseActivity{
	  private MapView   mMapView ;
	  private BaiduMap  mBaiduMap ;
	  /**
	   * Filled only by getStoreList, where entry i holds the store drawn as entry i of markerList.
	   */
	  private List<StoreInfo> storeList = new ArrayList<StoreInfo>();
	
	 private MyLocationConfigeration.LocationMode mCurrentMode  ;
	
	/**
	 * Key of the store to focus on, taken from the "storeInfo" extra and compared with each loaded
	 * store's id, which is the lat string followed by the lng string.
	 */
	private String         storeId ;
	

	/**
	 * Set only when a loaded store's id equals storeId; startWebNavi does nothing while it is
	 * null.
	 */
	private StoreInfo  selectStoreInfo ;
	
	  // 定位相关
    private LocationClient    mLocationClient = null;
    
    public BDLocationListener myListener =    new MyLocationListener();
    
    /**
     * Makes only the first fix center the map and request the stores.
     */
    boolean    isFirstLoc =true;
    
    private BitmapDescriptor    mCurrentMarker = null  ;

	/**
	 * Runs parallel to storeList: both get one entry per parsed store in the same order, which the
	 * marker click handler relies on to map a marker back to its store.
	 */
	private List<Marker>    markerList = new ArrayList<Marker>() ;
	
	/**
	 * Comes from the "showNav" extra and decides whether setTitle adds the navigation button.
	 */
	private boolean  isShowNav = false ;
	
	private Activity activity;
	
	protected void onCreate(Bundle savedInstanceState) {

		isShowNav = getIntent().getBooleanExtra("showNav", false);
		
		super.onCreate(savedInstanceState, R.layout.store_map_fragment);

		mMapView = (MapView) findViewById(R.id.store_map_bmapView); 
		
		initBaiduMap();
		
		locationSetFlag();
		
		// 设定定位的状态
		mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;  
		
		// 通过资源文件的Id 获取bitmap
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.store_map_mylocal);
		
		// Draws the user's position with the store_map_mylocal icon in normal mode, so the map
		// does not follow the user.
		mBaiduMap.setMyLocationConfigeration(
			new MyLocationConfigeration(mCurrentMode, true, mCurrentMarker));
		
		// 设定标记点的事件监听器
		mBaiduMap.setOnMarkerClickListener(oClickListener); 
		
		// Only read here; it is compared when the store list response arrives.
		if (getIntent().getExtras() != null)
			storeId = getIntent().getExtras().getString("storeInfo");
		
		activity = StoreMapActivity.this;
		
		Log.i("-----------StoreMapActivity-----" 
				, "activity:" + activity );
	}

	@Override
	public void setTitle() {
		clearLeftBtn();
    	setImageButton(TO_LEFT, R.drawable.back_btn,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("-----------------", "" + ActivityCollector.getActivities().size());
				finish();
			}
		});
    	
		// The right-hand navigation button is added only when the caller passed showNav as true.
		if (isShowNav) {
			setImageButton(TO_RIGHT, R.drawable.daohang,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startWebNavi();
				}
			});
		}
    	setTitleText(R.string.store_map_title);
	}
    
    public void startWebNavi() {
    	
    	// The start point is the location client's last known fix, and the end point is the
    	// selected store's lat and lng strings parsed as doubles.
    	if(selectStoreInfo != null) {
    		LatLng  pt1 = new LatLng( mLocationClient.getLastKnownLocation().getLatitude()
    				, mLocationClient.getLastKnownLocation().getLongitude() );  //定位地址的经纬度
        	LatLng pt2 = new LatLng(Double.parseDouble(selectStoreInfo.getLat()) 
        			,  Double.parseDouble(selectStoreInfo.getLng()));  //门店的经纬度 
            NaviPara para = new NaviPara();
            para.startPoint = pt1;
            para.endPoint = pt2;
            
            // Hands both points to Baidu's web navigation.
            BaiduMapNavigation.openWebBaiduMapNavi(para,StoreMapActivity.this);
    	}
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The MapView must be destroyed with the activity to release its map resources.
		mMapView.onDestroy(); 
		
		// A screen left before the first fix stops locating here.
		mLocationClient.stop();
		
		Log.i("---StoreMapActivity---" , "=======onDestroy");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.i("---StoreMapActivity---" , "=======onResume");
		
		Log.i("-----------StoreMapActivity-----" 
				, "activity:" + activity );
		
		// The MapView is resumed and paused together with the activity.
		mMapView.onResume();  
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		mMapView.onPause(); 
		
		Log.i("---StoreMapActivity---" , "=======onDestroy");
	}
	
    private void initLocation() {
    	
      LocationClientOption option = new LocationClientOption();
      option.setOpenGps(true); // 打开GPS
     
      // bd09ll coordinates match the Baidu map, so fixes can be drawn and panned to without
      // conversion.
      option.setCoorType("bd09ll"); // 设置坐标类型
      // A fix is requested every 5000 ms, but MyLocationListener stops the client after the first
      // one it handles.
      option.setScanSpan(5000); // 定位请求间隔，毫秒
      option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度定位模式
      mLocationClient.setLocOption(option);
      mLocationClient.start();
    }
	
   private void initBaiduMap() {
	    // 获取 BaiduMap 实例
		mBaiduMap = mMapView.getMap();
		
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// Needed so that setMyLocationData in the listener draws the user's position.
		mBaiduMap.setMyLocationEnabled(true);
   }
   
    /**
	* 获取门店数据
	*/
	private void getStoreList(){
	
		HttpParams httpParams = new HttpParams();
		
		JSONObject jsonObject = null ;
		
		try {
			jsonObject = new JSONObject();
			// The last known position is sent as decimal strings under "lng" and "lat".
			jsonObject.put("lng", String.valueOf(mLocationClient.getLastKnownLocation().getLongitude()));
			jsonObject.put("lat", String.valueOf(mLocationClient.getLastKnownLocation().getLatitude()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			
		// CMHBUtils wraps the JSON text into the request map that is sent with the method
		// "getStoreInfo".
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
				// A result that is not OK only shows the server's message, and the map keeps
				// whatever markers it already has.
				if (result.getStatus().equals(TaskResultStatus.OK)) {
				
					try {
						
						// Stores are read from values.storeList in the response body.
						JSONArray  jsonarray = new JSONObject(result.getResponse())
							.getJSONObject("values")
								.getJSONArray("storeList");
						
						for (int i = 0; i < jsonarray.length(); i++) {
							
							StoreInfo  storeInfo = new StoreInfo();
							
							JSONObject storeJson = 
									jsonarray.getJSONObject(i);
							
							// Only lat and lng are needed for the marker; a store lacking another
							// field still gets one.
							storeInfo.setShopAddress(storeJson.optString("shopAddress"));
							storeInfo.setDistance(storeJson.optString("distance"));
							storeInfo.setShopName(storeJson.optString("shopName"));
							storeInfo.setServicePhone(storeJson.optString("servicePhone"));
							// getString makes lat and lng mandatory: a store missing either one
							// throws, which ends the loop, so later stores get no marker while
							// earlier ones stay on the map.
							storeInfo.setLng(storeJson.getString("lng"));
			
							storeInfo.setShopPhone(storeJson.optString("shopPhone"));
							storeInfo.setShopPicturePath(storeJson.optString("shopPicturePath"));
							storeInfo.setLat(storeJson.getString("lat"));

							// The id is the lat and lng text joined, so "31.23" and "121.47" give
							// "31.23121.47"; storeId must equal this exact string.
							storeInfo.setId(storeJson.getString("lat")
									+ storeJson.getString("lng"));
							
							storeList.add(storeInfo);
							
							LatLng point = new LatLng( Double.parseDouble(storeInfo.getLat()),
									Double.parseDouble(storeInfo.getLng()));
							
							 BitmapDescriptor bitmap = BitmapDescriptorFactory
				                     .fromResource(R.drawable.store_map_local);
							 
							 OverlayOptions option = new MarkerOptions() 
				                .position(point)  
				                .icon(bitmap);
							 
					    	markerList.add((Marker) mBaiduMap.addOverlay(option)); 
					    	
					    	
					    	// Only the matching store becomes the navigation target and is zoomed
					    	// to at level 20; with no match the map stays centered on the user.
					    	if (storeInfo.getId().equals(storeId) ) {
								selectStoreInfo = storeInfo;
								
								MapStatusUpdate u = MapStatusUpdateFactory
										.newLatLngZoom(
										new LatLng(Double.parseDouble(storeInfo.getLat())
										, Double.parseDouble(storeInfo.getLng())), 20) ;
								mBaiduMap.animateMapStatus(u);
					    	}
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					
				}else {
					
					showToast( result.getMsg());
				}
			}} );
		
		task.execute(httpParams); 
	}
   
   /**
	* 标记点信息
	*/
	private BaiduMap.OnMarkerClickListener  oClickListener = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			
			// Markers are compared by reference, and the index found picks the store at the same
			// position in storeList.
			for (int i = 0; i < markerList.size(); i++) {
				if (marker == markerList.get(i)) {
					
					StoreInfo sInfo = storeList.get(i);
					
					View view = View.inflate(getApplicationContext(), R.layout.store_map_overflow, null) ;
					
					TextView vName = (TextView) view.findViewById(R.id.store_map_overflow_name);
					TextView vPhone = (TextView) view.findViewById(R.id.store_map_overflow_phone);
					TextView vAddress = (TextView) view.findViewById(R.id.store_map_overflow_address);
					
					vName.setText( sInfo.getShopName());
					vPhone.setText( sInfo.getShopPhone());
					vAddress.setText( sInfo.getShopAddress());
					
					LatLng  ll = marker.getPosition(); 
					Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					// Moves the anchor 47 screen pixels up, so a marker drawn at (200, 500) gets
					// its window at (200, 453), placing the window above the icon rather than over
					// it.
					p.y -= 47;
					LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							// Tapping the window closes it.
							mBaiduMap.hideInfoWindow(); 
						}
					};
					
					InfoWindow mInfoWindow = new InfoWindow(view, llInfo, listener); 
					
					mBaiduMap.showInfoWindow(mInfoWindow); 
					
					break;
				}
			}
				
			// Returning true marks every marker tap as handled, whether or not a store matched.
			return true;
		}
    };  
   
    /**
	 * 定位
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// initLocation sets the options and starts the client, and then run calls start once
			// more.
			initLocation();
			mLocationClient.start(); 
		}
	};
	
    /**
	 * 创建定位客户端并开始定位
	 */
  private void locationSetFlag() {

	  // The client is built only when an application context exists; otherwise no location is
	  // requested and no stores load.
	  if (getApplicationContext() != null) {
		  mLocationClient = new LocationClient(this);
		  mLocationClient.registerLocationListener(myListener); 
	  }
	    
	  if (mLocationClient != null) {
		  new Thread(runnable).start(); 
	  }
  }
	
	/**
	 * Receives fixes from mLocationClient; each handled fix is logged and drawn as the user's
	 * position, and the first one also moves the map and triggers the store request.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
	    public void onReceiveLocation(BDLocation location) {
	        //Receive Location
	        double latitude = 0;
	        double longitude = 0;
	        
	        // A null fix or map is ignored before the client is stopped, so isFirstLoc stays set
	        // and a later fix can still load the stores.
	        if (location == null || mMapView == null)
	            return;
	        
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
	        // GPS fixes also log speed and satellite count, and network fixes log the address.
	        if (location.getLocType() == BDLocation.TypeGpsLocation){
	            sb.append("\nspeed : ");
	            sb.append(location.getSpeed());
	            sb.append("\nsatellite : ");
	            sb.append(location.getSatelliteNumber());
	        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
	            sb.append("\naddr : ");
	            sb.append(location.getAddrStr());
	        } 
	        Log.i("BaiduLocationApiDem", sb.toString());
	        
	        latitude= location.getLatitude();
	        longitude = location.getLongitude() ;
	        
	        // Stopping after one fix means the user's marker is not updated later, despite the
	        // 5000 ms scan span, and the heading drawn below is always fixed at 100 degrees.
	        mLocationClient.stop();

	        // 构造定位数据
	        MyLocationData locData = new MyLocationData.Builder()
	            .accuracy(location.getRadius())
	            // 此处设置开发者获取到的方向信息，顺时针0-360
	            .direction(100).latitude(location.getLatitude())
	            .longitude(location.getLongitude()).build();
	        
	        // 设置定位数据
	        mBaiduMap.setMyLocationData(locData);
	       
	        // Only the first fix gets here: it pans the map to the fix without changing the zoom,
	        // then requests the stores around it.
	        if (isFirstLoc) {

	            isFirstLoc = false;
	           
	            LatLng ll = new LatLng(latitude, longitude);
	       
	            if (ll == null) {
		            showToast("定位失败");
				}else {
					// 地图状态建议实例 记录地图的位置信息
		        	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		            
		            // 设置地图状态
		        	mBaiduMap.animateMapStatus(u);
		        	 
		        	// getStoreList reads the client's last known location rather than this fix's
		        	// coordinates.
		        	getStoreList();
				}
	            
	        }
	    }
	}
}
