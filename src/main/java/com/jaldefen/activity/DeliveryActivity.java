/*
 * Shows a static delivery-information page from a layout resource and sets its title; it holds no
 * state or logic.
 */
package com.jaldefen.activity;

import android.os.Bundle;

import com.cm.jaldefen.R;

/**
 * 配送说明：确认订单页的配送信息按钮打开
 */
public class DeliveryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.delivery_activity);
	}

	@Override
	protected void setTitle() {
		setTitleText(R.string.delivery_title);
	}
}
