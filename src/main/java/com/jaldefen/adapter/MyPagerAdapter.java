/*
 * Supplies one full-page ImageView per ProductPic to a ViewPager, loading each picture through the
 * shared image loader with a placeholder for empty or failed addresses. updateAdapter swaps the
 * list and calls notifyDataSetChanged.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cm.jaldefen.R;
import com.jaldefen.model.ProductPic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 大图浏览页的 ViewPager 适配器，每页一张商品大图
 */
public class MyPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<ProductPic> mList;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public MyPagerAdapter(Context context, List<ProductPic> list) {
		mContext = context;
		mList = list;
		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 加载更多图片后刷新页面
	 */
	public void updateAdapter(List<ProductPic> list) {
		// Stores the reference rather than a copy, so the caller's list becomes the adapter's
		// backing list.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageLoader.displayImage("http://images.example/"
				+ mList.get(position).getImageAddress(), imageView, options);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
