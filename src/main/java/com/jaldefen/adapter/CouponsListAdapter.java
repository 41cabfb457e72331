/*
 * Fills coupon list rows with the end time and coupon code, each prefixed by a string-resource
 * label, plus a description, the price and a fixed point label. Long descriptions are shortened
 * before display. Every field is set on each bind, so recycled rows keep nothing from the item
 * they showed before.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.model.Coupons;

import java.util.List;

public class CouponsListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Coupons> mList;

	public CouponsListAdapter(Context context, List<Coupons> list) {
		mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final NoticeViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.coupons_item, null);
			holder = new NoticeViewHolder();
			holder.textDate = (TextView) convertView
					.findViewById(R.id.coupons_text_endTime);
			holder.textCouponCode = (TextView) convertView
					.findViewById(R.id.coupons_text_couponCode);
			holder.textDescription = (TextView) convertView
					.findViewById(R.id.coupons_text_description);
			holder.theprice = (TextView) convertView.findViewById(R.id.coupons_text_theprice);
			holder.point = (TextView) convertView.findViewById(R.id.coupons_text_point);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}
		Coupons coupons = mList.get(position);
		// Each label comes from resources and is joined directly in front of its value, with no
		// separator added here.
		holder.textDate.setText(mContext.getString(R.string.coupons_item_endtime_label)
				+ coupons.getEndTime());
		holder.textCouponCode.setText(mContext.getString(R.string.coupons_item_couponsno_label)
				+ coupons.getCouponCode());
		String description = coupons.getDescription();
		// A description longer than 60 characters keeps its first 58 and gains "...". For example,
		// 75 characters become 61, while text of 60 characters or fewer is shown unchanged.
		if(description.length()>60){
			description = description.substring(0, 58) + "...";
		}
		holder.textDescription.setText(description);
		holder.theprice.setText(coupons.getTheprice());
		// The point view always shows the same resource string, whatever the coupon.
		holder.point.setText(mContext.getString(R.string.coupons_item_point));
		return convertView;
	}

	class NoticeViewHolder {
		TextView textDate;
		TextView textCouponCode;
		TextView textDescription;
		TextView theprice;
		TextView point;
	}

}
