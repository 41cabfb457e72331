/*
 * A thin ArrayAdapter of strings; the caller supplies the row layout resource and the list, and
 * nothing is added.
 */
package com.jaldefen.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 订单确认页的配送方式、配送时间下拉框，每行一个字符串
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}
}
