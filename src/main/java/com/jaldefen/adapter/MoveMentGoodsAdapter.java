/*
 * Binds a list of RushGoods into grid cells that show the name, standard and price, plus an image
 * loaded from a fixed host prefix joined to the item's image address. Tapping a cell opens
 * ProductDetailActivity with the goods id, the goods name, the adapter's adId and a "from" value
 * of 0. Inflated views are recycled through a holder stored as the view tag, so the view lookups
 * run once per inflated cell. The list is kept by reference, so callers that change it must call
 * notifyDataSetChanged for the grid to follow.
 */
package com.jaldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.ProductDetailActivity;
import com.jaldefen.model.RushGoods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class  MoveMentGoodsAdapter extends BaseAdapter{

	private List <RushGoods> mList;
	private LayoutInflater mInflater;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	private Context context;
	/**
	 * Passed unchanged into every detail-screen intent as the "adId" extra.
	 */
	private String adId;
	public  MoveMentGoodsAdapter(Context context, String adId, List <RushGoods> list){
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;   
		
		 // Missing or failed images show empty_photo, and bitmaps are cached in memory and on
		 // disk. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
		 // bitmap memory.
		 options = new DisplayImageOptions.Builder()
 		.showImageForEmptyUri(R.drawable.empty_photo)
 		.showImageOnFail(R.drawable.empty_photo)
 		.cacheInMemory(true)
 		.cacheOnDisc(true)
 		.bitmapConfig(Bitmap.Config.RGB_565)
 		.build();
		 // Universal Image Loader's singleton; it must have been initialised with a configuration
		 // before displayImage is first called.
		 imageLoader =ImageLoader.getInstance();
		 this.context = context;
		 this.adId = adId;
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
		
		// The id is just the position, so ids follow list order rather than the goods.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoveMentGoodsHolder holder;
		
		if(convertView == null){
			holder = new MoveMentGoodsHolder();
			// With a null parent, the root layout params of the inflated item are ignored, which
			// is why the lint warning is suppressed.
			convertView = mInflater.inflate(R.layout.rushgoods_grid_item, null);
			holder.goodsName = (TextView) convertView.findViewById(R.id.rush_shop_name);
			holder.goodsStandard = (TextView) convertView.findViewById(R.id.rush_shop_standard);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.rush_shop_exprice);
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.rush_shop_image);
			holder.goodsLayout = (LinearLayout) convertView.findViewById(R.id.rush_ll_item);
			
			convertView.setTag(holder);
		}else{
			holder = (MoveMentGoodsHolder) convertView.getTag();
		}
		// The item is final so the click listener can capture it. The listener is replaced on
		// every bind, so a recycled cell always opens the goods it currently shows.
		final RushGoods goods = mList.get(position);
		holder.goodsName.setText(goods.getGoodsName());
		holder.goodsStandard.setText(goods.getGoodsStandard());
		holder.goodsPrice.setText(goods.getGoodsPrice());
		imageLoader.displayImage("http://img.example/" +goods.getImageAddress(), holder.goodsImage, options);
		holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, ProductDetailActivity.class);
				intent.putExtra("goodsId", goods.getGoodsId());
				intent.putExtra("goodsName", goods.getGoodsName());
				intent.putExtra("adId", adId);
				intent.putExtra("from", 0);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class MoveMentGoodsHolder {
		TextView goodsName;
		TextView goodsStandard;
		TextView goodsPrice;
		ImageView goodsImage;
		LinearLayout goodsLayout;
	}
	

}
