/*
 * Shows product images as slides of the parent switch view, loading each asynchronously through
 * the Universal Image Loader singleton with one set of display options built per view.
 */
package com.jaldefen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cm.jaldefen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页上方的商品图片轮播插件
 * 
 */
public class ProductSwitchView extends MySwitchView {
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;

	public ProductSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Empty or failed URLs show empty_photo; images are cached in memory and on disk and
		// decoded as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Adds one slide per entry of the goods' "thumbList" and loads its "thumb" image, then starts
	 * the auto switch. Slides have no click action.
	 */
	public void setImageLoader(List<JSONObject> thumbList) {
		for (int i = 0; i < thumbList.size(); i++) {
			addImagesView(getContext(), null);
			// Reads back the slide just added as the last child; the cast needs it to be an
			// ImageView.
			ImageView imageView = (ImageView) getChildAt(getChildCount() - 1);
			try {
				imageLoader.displayImage("http://img.example/"
						+ thumbList.get(i).getString("thumb"), imageView,
						options);
			} catch (JSONException e) {
				// 没有图片地址的保留默认图片
				e.printStackTrace();
			}
		}
		// 图片多于一张时才轮播
		startAutoNext();
		refreshLayout();
	}
}
