/*
 * Binds Goods objects to list rows, inflating product_list_item once per recycled view and keeping
 * its five views in a holder. Each bind loads the goods image through the shared image loader with
 * cached RGB_565 options. It also sets name, standard and price, plus a like count capped for
 * display.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.model.Goods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分类商品列表，每行显示图片、名称、品牌、价格和点赞数
 */
public class ProductListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Goods> mList;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public ProductListAdapter(Context context, List<Goods> list) {
		mContext = context;
		mList = list;
		// The placeholder shows when the image address is empty or loading fails; memory and disk
		// caching avoid refetching as rows scroll back.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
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
		// Row ids are list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.product_list_item, null);
			holder = new ProductViewHolder();
			holder.productImage = (ImageView) convertView
					.findViewById(R.id.product_item_img);
			holder.productName = (TextView) convertView
					.findViewById(R.id.product_item_name);
			holder.productStandard = (TextView) convertView
					.findViewById(R.id.product_item_standard);
			holder.productPrice = (TextView) convertView
					.findViewById(R.id.product_item_price);
			holder.productGoodNum = (TextView) convertView
					.findViewById(R.id.product_item_good_num);
			convertView.setTag(holder);
		} else {
			holder = (ProductViewHolder) convertView.getTag();
		}
		Goods goods = mList.get(position);
		// Recycled rows reuse the same ImageView, so every bind issues a new image request for the
		// current goods.
		imageLoader.displayImage("http://img.example/" + goods.getImageAddress(),
				holder.productImage, options);
		holder.productName.setText(goods.getGoodsName());
		holder.productStandard.setText(goods.getProductStandard());
		holder.productPrice.setText(goods.getPrice());
		// 点赞数超过四位时显示 9999+，与商品详情页一致
		String goodNum = goods.getIsGoodNum();
		// This checks the string length: "12345" has five characters and shows as 9999+, while
		// "9999" stays. The count must be non-null, since length() is called directly.
		if (goodNum.length() > 4) {
			goodNum = "9999+";
		}
		holder.productGoodNum.setText(goodNum);
		return convertView;
	}

	/**
	 * Caches the row's image and four text views so lookups happen once per inflated row.
	 */
	class ProductViewHolder {
		ImageView productImage;
		TextView productName;
		TextView productStandard;
		TextView productPrice;
		TextView productGoodNum;
	}

}
