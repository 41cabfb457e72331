/*
 * Menu screen with three rows. Taps on the company introduction row and the product pictures row
 * open those screens, and a tap on a view with id back finishes this one.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.cm.jaldefen.R;

public class MoreActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout companyLayout;
	private RelativeLayout versionLayout;
	private RelativeLayout productPicLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.more_activity);
		companyLayout=(RelativeLayout) findViewById(R.id.more_companyIntr_layout);
		versionLayout=(RelativeLayout) findViewById(R.id.more_version_layout);
		productPicLayout=(RelativeLayout) findViewById(R.id.more_productPic_layout);
		setTitleText(R.string.more_title);
		companyLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		productPicLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// One Intent is built per tap; its target is set only in the case that matches the tapped
		// view.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.more_companyIntr_layout:
			intent.setClass(getApplicationContext(), CompanyIntructionActivity.class);
			startActivity(intent);
			
			break;
		case R.id.more_productPic_layout:
			intent.setClass(getApplicationContext(), ProductFlashActivity.class);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
