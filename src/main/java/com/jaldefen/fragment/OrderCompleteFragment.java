/*
 * Lists the current user's orders that the server returns for order status "3", which this screen
 * reports as completed when none come back. onCreateView builds the adapter once over mOrderList,
 * and each time the fragment becomes visible again onHiddenChanged calls getMyOrders. That method
 * clears the list, sends a "getMyOrder" request through BaseHttpTask and refills the list from the
 * response. Tapping a row opens OrderDetailActivity for that order's id.
 */
package com.jaldefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.MyApplication;
import com.jaldefen.activity.OrderDetailActivity;
import com.jaldefen.adapter.OrderAdapter;
import com.jaldefen.model.Order;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCompleteFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Backed by mOrderList itself, so adding to the list and calling notifyDataSetChanged is all a
	 * refresh needs.
	 */
	private OrderAdapter adapter;
	
    private ListView myOrderListView;
    
    private List<Order> mOrderList;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.order_handling_fragment,
                container, false);
		myOrderListView = (ListView) view.findViewById(R.id.my_order_list);
		// A new empty list per view creation; getMyOrders and onItemClick both rely on it existing
		// before any fetch.
		mOrderList = new ArrayList<Order>();
		adapter = new OrderAdapter(getActivity(), mOrderList, 2);
		myOrderListView.setAdapter(adapter);
		myOrderListView.setOnItemClickListener(this);
		return view;
	}
	Handler handler = new Handler();
	/**
	 * The list is emptied before the request goes out, but the adapter is not notified until a
	 * successful response is parsed.
	 */
	private void getMyOrders(){
    	if(mOrderList != null && mOrderList.size() > 0){
    		mOrderList.clear();
    	}
    	HttpParams params = new HttpParams();
    	params.setMethod("getMyOrder");
    	 JSONObject jsonObject = new JSONObject();
    	String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
    	// Without a user id no request is made and the toast asks the user to log in again.
    	if(StringUtils.isEmpty(userId)){
    		showToast("请重新登录");
    	}else{
    		try {
				jsonObject.put("userId", userId);
				// "3" is the filter this fragment sends; the sibling order fragments send "1" and
				// "2".
				jsonObject.put("orderStatus","3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		Map<String, String> map = CMHBUtils.getInstance()
                    .assembleRequest(jsonObject.toString());
    		params.setRequestMap(map);
    		
    		// Only onPostExecute does work; it runs after the request and fills mOrderList from
    		// values.myOrderList.
    		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {
				
				@Override
				public void onPreExecute(BaseHttpTask task) {
					
				}
				
				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					try {
						if(result.getStatus() == TaskResultStatus.OK){
							JSONObject js = new JSONObject(result.getResponse());
							// Each element needs orderId, goodsNum, goodsAmount, orderSn,
							// orderTime, statusCode, statusName and a thumbList array; a missing
							// key throws JSONException, which is caught silently, leaving orders
							// parsed before it in the list without a notify.
							JSONArray myOrderList = js.getJSONObject("values").getJSONArray("myOrderList");
							Log.i("-OrderHandlingFragment-", myOrderList.toString());
							if(myOrderList.length() > 0){
								for(int i=0; i<myOrderList.length(); i++){
									Order order = new Order();
									JSONObject one = myOrderList.getJSONObject(i);
									order.setOrderId(one.getString("orderId"));
									order.setOrderGoodsNum(one.getString("goodsNum"));
									order.setOrderPayMoney(one.getString("goodsAmount"));
									order.setOrderSn(one.getString("orderSn"));
									order.setOrderTime(one.getString("orderTime"));
									order.setStatusCode(one.getString("statusCode"));
									order.setStatusName(one.getString("statusName"));
									
									// Collects each thumbList entry's goodsThumb string in order;
									// an empty array gives an empty list.
									List<String> thumb = new ArrayList<String>();
									JSONArray thumbListArray = one.getJSONArray("thumbList");
									if(thumbListArray.length() > 0){
										for(int j=0; j<thumbListArray.length(); j++){
											JSONObject goodObj = thumbListArray.getJSONObject(j);
											thumb.add(goodObj.getString("goodsThumb"));
										}
									}
									order.setThumbList(thumb);
									mOrderList.add(order);
								}
								// One notify after the whole array is parsed redraws the list.
								adapter.notifyDataSetChanged();
							}else{
								showToast("没有已完成的订单");
							}
						}else{
							// On any non-OK status the task's message is shown and the list stays
							// empty after the earlier clear.
							showToast(result.getMsg());
						}
					} catch (JSONException e) {
						
					}
					
				}
			});
    		httpTask.execute(params);
    	}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("----", position+"");
		Intent intent = new Intent();
		intent.setClass(getActivity(), OrderDetailActivity.class);
		intent.putExtra("orderId", mOrderList.get(position).getOrderId());
		startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.slide_right_in, R.anim.slide_left_out);
		
	}
	 
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			getMyOrders();
		}
	}
}
