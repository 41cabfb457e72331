/*
 * Fills a grid with JSONObject entries, labelling each cell with its brandName and marking the
 * entry whose goodsId equals the goods id given to the constructor. Cells are reused from
 * convertView but fully restyled on each bind.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.jaldefen.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<JSONObject> mList;
	private String currentGoodsId;
	private String type;
	public MyGridViewAdapter(Context context, String goodsId,List<JSONObject> list,String type) {
		currentGoodsId = goodsId;
		mContext = context;
		mList = list;
		this.type = type;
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
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.shop_standard_gridview, null);
		}
		TextView brandName = (TextView) convertView
				.findViewById(R.id.shop_grid_brand_id);
		// Black is set first because a reused cell may have been given white text. Without this
		// reset, a cell in the "#EEEEEE" branch would keep white text.
		brandName.setTextColor(Color.BLACK);
		if (mList != null) {
			JSONObject js = mList.get(position);
			try {
				// The cell whose goodsId matches the current goods is highlighted with white text.
				// When type is "1" or "2", every other cell gets the disabled background; else the
				// layout's plain one.
				if (currentGoodsId.equals(js.getString("goodsId"))) {
					brandName
							.setBackgroundResource(R.drawable.shop_brand_selected_background);
					brandName.setTextColor(Color.WHITE);
				} else {  
					if(type.equals("1")||type.equals("2")){
						brandName.setTextColor(Color.WHITE);
						brandName
						.setBackgroundResource(R.drawable.shop_brand_unenable_background);
					}else{
						brandName.setBackgroundColor(Color.parseColor("#EEEEEE"));
					}
				}
				// If either key is missing, getString throws JSONException, which is caught below.
				// In that case the cell keeps the background and text left by its previous
				// binding.
				brandName.setText(js.getString("brandName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}
}
