/*
 * Binds consignee addresses into list rows that show a name, a phone number, an address and a
 * radio button for choosing the default delivery address. The checked state of each row lives in
 * `states`, keyed by position. Rows whose server flag is 1 are marked there during binding. A
 * radio click rewrites that map and every address's flag, then calls setDefaultAddress. That
 * method posts the current user and the chosen address id through BaseHttpTask. It closes the
 * activity on success and shows the server message otherwise. Tapping a row's phone area opens the
 * edit screen for that address.
 */
package com.jaldefen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.jaldefen.R;
import com.jaldefen.activity.AddAddressActivity;
import com.jaldefen.activity.ConsigneeAddressActivity;
import com.jaldefen.activity.MyApplication;
import com.jaldefen.model.Address;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线购物--地址列表 - 页卡适配器
 *
 */
public class AddressAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Address> mList;
	private ConsigneeAddressActivity mContext;
	/**
	 * Keys are row positions written as strings, and true means that row's radio is drawn checked.
	 * A key that is missing counts as unchecked and is stored as false the first time its row is
	 * bound.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public AddressAdapter(ConsigneeAddressActivity context, List<Address> list) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AddressViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.consignee_address_list, null);
			holder = new AddressViewHolder();
			holder.consigneeName = (TextView) convertView
					.findViewById(R.id.consignee_name_txt);
			holder.consigneePhone = (TextView) convertView
					.findViewById(R.id.consignee_phone_txt);
			holder.consigneeAddress = (TextView) convertView
					.findViewById(R.id.consignee_adress_txt);
			holder.consigneePhoneLayout = (RelativeLayout) convertView
					.findViewById(R.id.consignee_phone_layout);
			convertView.setTag(holder);
		} else {
			holder = (AddressViewHolder) convertView.getTag();
		}
		// The radio is looked up on every bind and then put into the holder, so the holder always
		// refers to the radio inside this convertView.
		final RadioButton radio = (RadioButton) convertView
				.findViewById(R.id.address_radioButton);
		holder.isChoice = radio;
		boolean res = false;
		if (mList.size() > 0) {
			final Address address = mList.get(position);
			if (address != null) {
				try {
					holder.consigneeName.setText(address.getUserName());
					holder.consigneePhone.setText(address.getTelPhoneNo());
					holder.consigneeAddress.setText(address.getConsignAddress());
					
					// A flag of "1" puts true for this position, and the entry stays true until a
					// radio click clears the map. A flag that is missing or not numeric throws,
					// and the catch below swallows it after the three texts are already set.
					if(Integer.parseInt(address.getFlag())==1){
						states.put(String.valueOf(position), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The listener is set again on every bind so it captures this row's position and
			// radio. It drops the server's default flags, which would check their rows again,
			// stores the radio's state after the click, redraws the list, then sends this
			// address as the default.
			holder.isChoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					states.clear();
					for (String key : states.keySet()) {
						states.put(key, false);
					}
					for (Address one : mList) {
						one.setFlag("0");
					}
					states.put(String.valueOf(position), radio.isChecked());
					AddressAdapter.this.notifyDataSetChanged();
					setDefaultAddress(mList.get(position).getAddressId());
				}
			});
			// Both branches set the radio explicitly, so a recycled view never keeps the check
			// state of the row it showed before.
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);
			} else {
				res = true;
			}
			holder.isChoice.setChecked(res);
			holder.consigneePhoneLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the address captured for this bind, so the edit screen opens for this
					// row's address id.
					AddAddressActivity.startEditAddress(mContext,address.getAddressId());
				}
			});
		}
		return convertView;
	}

	/**
	 * 页面ViewHolder对象
	 * 
	 */
	private class AddressViewHolder {
		TextView consigneeName;
		TextView consigneePhone;
		TextView consigneeAddress;
		RelativeLayout consigneePhoneLayout;
		RadioButton isChoice;
	}

	/**
	 * 设置默认配送地址
	 * @param addressId
	 */
	private void setDefaultAddress(String addressId){
		// The body carries the logged-in user's id and the chosen address id.
		// CMHBUtils.assembleRequest turns it into the request map.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", MyApplication.getAppContext().getCurrentUser().getUserId());
			json.put("addressId", addressId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> assembleRequest = CMHBUtils.getInstance().assembleRequest(json.toString());
		HttpParams httpParams = new HttpParams();
		httpParams.setMethod("setDefaultAddress");
		httpParams.setRequestMap(assembleRequest);
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {
			
			@Override
			public void onPreExecute(BaseHttpTask task) {
				
			}
			
			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				TaskResultStatus status = result.getStatus();
				// Only an OK status closes the screen. Any other status leaves the list open and
				// shows the server's message.
				if (status.equals(TaskResultStatus.OK)) {
					mContext.activityClose();
				} else {
					Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
        task.execute(httpParams);
	}
}
