/*
 * Plain ScrollView subclass adding only the constructor used when inflating from layout XML.
 */
package com.jaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
