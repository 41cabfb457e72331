/*
 * Lists add-on parts inside ProductDetailActivity, each row showing price, name, image, an
 * editable quantity reset to "1", and an add-to-cart button. The button parses the quantity: a
 * positive count goes to activity.setPartsGoods with the goods id and the count as a string, while
 * an empty or non-positive entry shows a toast. A TextWatcher created on each bind rewrites the
 * field when StringUtils.isFloathString returns 0. It replaces an empty field or "0" with "1",
 * cuts input to four characters and caps the value at 9999. The holder keeps that watcher so the
 * next bind of the same view can detach it.
 */
package com.jaldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.jaldefen.R;
import com.jaldefen.activity.ProductDetailActivity;
import com.jaldefen.model.Goods;
import com.jaldefen.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyPartsListAdapter extends BaseAdapter{
	
	private List<Goods> mList;
	private LayoutInflater mInflater;
	/**
	 * The concrete activity type is needed because the rows call its showToast and setPartsGoods.
	 */
	private ProductDetailActivity activity;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader; 
	public MyPartsListAdapter(ProductDetailActivity activity,
			List<Goods> list){
		this.activity = activity;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list; 
		
		 options = new DisplayImageOptions.Builder()
 		.showImageForEmptyUri(R.drawable.empty_photo)
 		.showImageOnFail(R.drawable.empty_photo)
 		.cacheInMemory(true)
 		.cacheOnDisc(true)
 		.bitmapConfig(Bitmap.Config.RGB_565)
 		.build();
		 imageLoader =ImageLoader.getInstance();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PartsHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.shop_parts_list, null);
			holder = new PartsHolder();
			holder.partsPrice = (TextView) convertView
					.findViewById(R.id.parts_price);
			holder.partsName = (TextView) convertView
					.findViewById(R.id.parts_name);
			holder.partsImg = (ImageView) convertView
					.findViewById(R.id.parts_img);
			holder.joinCart = (ImageButton) convertView
					.findViewById(R.id.parts_join_cart);
			holder.partsNum = (EditText) convertView
					.findViewById(R.id.parts_num);
			
			convertView.setTag(holder);
		} else {
			holder = (PartsHolder) convertView.getTag();
		}
		if(mList != null){
			Goods goods = mList.get(position);
			if(goods != null){
				holder.partsPrice.setText(goods.getPrice());
				holder.partsName.setText(goods.getGoodsName());
				imageLoader.displayImage("http://img.example/"+goods.getImageAddress(), holder.partsImg, options);
				// Resetting to "1" on every bind keeps a recycled row from showing the quantity
				// typed for another part.
				holder.partsNum.setText("1");
			}
		}
		
		// A final alias, so both anonymous listeners can reach this row's widgets.
		final PartsHolder itemHolder = holder;
		holder.joinCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field takes the activity's own toast. Otherwise the text is parsed, and
				// for example "3" sends setPartsGoods(id, "3") while "0" shows the Toast below.
				if(itemHolder.partsNum.getText().toString().equals("")){
					activity.showToast("请输入正确的购买数量！");
				}else{
					int num = Integer.parseInt(itemHolder.partsNum.getText().toString());
					if(num >0){
						// The goods is read from mList at click time by the captured position, not
						// from the goods bound above.
						activity.setPartsGoods(mList.get(position).getGoodsId(),String.valueOf(num));
					}else{
						Toast.makeText(activity, "请输入正确的购买数量！", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		// A reused row drops the watcher of its earlier bind, so each field has one.
		holder.partsNum.removeTextChangedListener(holder.numWatcher);
		holder.numWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Every setText in this block fires afterTextChanged again, and the cycle ends
				// once the text no longer changes. For example, typing "12345" is cut to "1234",
				// the nested call finds four digits and 1234 ≤ 9999, so nothing more is set.
				if (StringUtils.isFloathString(str) == 0) {

					if (itemHolder.partsNum.getText().toString()
							.equals("")
							|| itemHolder.partsNum.getText().toString()
									.equals("0")) {
						itemHolder.partsNum.setText("1");
					}
					String num = itemHolder.partsNum.getText().toString();
					if (num.length() > 4) {
						itemHolder.partsNum.setText(num.substring(0, 4));
					}
					// This parse reads the field after the rewrites above, so it sees the trimmed
					// text.
					Integer goodsNum = Integer.parseInt(itemHolder.partsNum.getText().toString());
				  	if(goodsNum > 9999){
				  		itemHolder.partsNum.setText("9999");
				  	}

				} 
				
				
			}
		};
		holder.partsNum.addTextChangedListener(holder.numWatcher);
		return convertView;
	}
	
	/**
	 * One holder per inflated row, stored as the view tag.
	 */
	public class PartsHolder{
		
		TextView partsName;
		TextView partsPrice;		
		EditText partsNum;
		ImageButton joinCart;
		ImageView partsImg;
		TextWatcher numWatcher;
		
	}

}
