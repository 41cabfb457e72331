/*
 * Backs a spinner of City items, showing each city name in a platform simple spinner row and
 * exposing the city id as a number.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldefen.model.City;

import java.util.List;

/**
 * 城市下拉列表。getItemId 返回城市的 id，作为下一级列表的 parentCode。
 */
public class CityAdapter extends BaseAdapter {

	private Context mContext;
	private List<City> mList;

	public CityAdapter(Context context, List<City> list) {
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
		// Parses the string id, so a non-numeric id throws NumberFormatException; "12" becomes
		// 12L.
		return Long.parseLong(mList.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused when convertView is given, and only the text is reset.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					android.R.layout.simple_spinner_item, null);
		}
		((TextView) convertView).setText(mList.get(position).getName());
		return convertView;
	}

}
