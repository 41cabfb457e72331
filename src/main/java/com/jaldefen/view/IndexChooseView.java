/*
 * Lays out its ImageView children side by side in one row, dividing the measured width equally
 * after reserving a 10 pixel gap between neighbours, with each child filling the full height.
 */
package com.jaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class IndexChooseView extends ViewGroup {
	private int mCount;
	private int mHeight;
	/**
	 * Static, so it holds the width of whichever instance was laid out last, for all instances and
	 * other classes.
	 */
	public static int mWidth;

	public IndexChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Positions are recomputed only when the view's bounds change.
		if (!changed) {
			return;
		}
		mCount = getChildCount();
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		int left = 0;
		int imagePadding = 10;// 每个子视图水平方向的间距
		// Example: width 330 with 3 children gives (330 - 20) / 3 = 103 each, placed at 0, 113 and
		// 226; integer division can leave a pixel or two at the right. At least one child is
		// needed.
		int childWidth = (mWidth - (mCount - 1) * imagePadding) / mCount;// 每个子视图的宽度
		for (int i = 0; i < mCount; i++) {
			ImageView view = (ImageView) getChildAt(i);
			if (i != 0) {
				view.layout(left, 0, left + childWidth, mHeight);
			} else {
				view.layout(left, 0, left + childWidth, mHeight);
			}
			left = left + childWidth + imagePadding;
		}
	}
}
