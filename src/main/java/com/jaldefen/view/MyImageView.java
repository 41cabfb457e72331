/*
 * An ImageView with only the code constructor, so it cannot be inflated from XML.
 */
package com.jaldefen.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 轮播插件中的单张图片，由 MySwitchView.addImagesView 创建
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}
}
