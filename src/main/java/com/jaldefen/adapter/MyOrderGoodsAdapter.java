/*
 * Lists the goods of one order, showing each item's image, name, quantity, product standard and
 * price in a recycled row. Tapping the image opens ProductDetailActivity with the goods id, the
 * goods name and a "from" value of 0. The image is loaded through the shared ImageLoader from a
 * fixed host prefix joined to the item's image address, using the same cache and fallback options
 * as the other goods adapters.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.ProductDetailActivity;
import com.jaldefen.model.Goods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*****************
 * 
 *  订单中的商品
 *
 */
public class MyOrderGoodsAdapter extends BaseAdapter{

	private Context mContext;
	private List<Goods> mlist;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	public MyOrderGoodsAdapter(Context context,List<Goods> list){
		this.mContext = context;
		this.mlist = list;
		 // Empty or failed images fall back to empty_photo. Bitmaps are cached in memory and on
		 // disk and decoded as RGB_565 to halve their memory use.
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
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Ids are positions, not goods ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsHolder holder;
		if(convertView == null){
			// The row is inflated without a parent, and its widgets are looked up once and kept in
			// the holder set as the view tag.
			convertView = View.inflate(mContext, R.layout.my_goods_list, null);
			holder = new  GoodsHolder();
			holder.goodsName = (TextView) convertView.findViewById(R.id.myorder_goods_name);
			holder.goodsPic = (ImageView) convertView.findViewById(R.id.myorder_goods_img);
			holder.goodsNum = (TextView) convertView.findViewById(R.id.myorder_goods_num);
			holder.brandName = (TextView) convertView.findViewById(R.id.myorder_goods_standard);
			holder.price = (TextView) convertView.findViewById(R.id.myorder_goods_price);
			convertView.setTag(holder);
		}else{
			holder = (GoodsHolder) convertView.getTag();
		}
		final Goods goods = mlist.get(position);
		imageLoader.displayImage("http://img.example/" +goods.getImageAddress(), holder.goodsPic, options);
		holder.goodsName.setText(goods.getGoodsName());
		// The quantity is shown after a multiplication sign, so a count of 3 is displayed as "×3".
		holder.goodsNum.setText("×"+goods.getGoodsNum());
		holder.brandName.setText(goods.getProductStandard());
		holder.price.setText(goods.getPrice());
		// The listener is attached to the picture only, not the whole row. It is replaced on every
		// bind, so a recycled row opens the goods it currently shows.
		holder.goodsPic.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 跳转到商品详情页面
				Intent intent = new Intent();
				intent.setClass(mContext, ProductDetailActivity.class);
				intent.putExtra("goodsId", goods.getGoodsId());
				intent.putExtra("goodsName", goods.getGoodsName());
				intent.putExtra("from", 0);
				mContext.startActivity(intent);
		
			}
			
		});
		return convertView;
	}
	
	private class GoodsHolder{
		TextView goodsName;
		TextView goodsNum;
		TextView brandName;
		TextView price;
		ImageView goodsPic;
		ImageButton button;
	}

}
