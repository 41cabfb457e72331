/*
 * Hosts three order tabs, each a fragment in one container, switched by a radio group.
 * setTabSelection creates a tab's fragment on first use and tags it so it can be found again. It
 * hides the other tabs and shows the chosen one in a single transaction. It recolours the buttons
 * so only the chosen tab looks selected. The back button either closes this screen or returns to
 * the main activity and sends it a broadcast.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cm.jaldefen.R;
import com.jaldefen.fragment.OrderCompleteFragment;
import com.jaldefen.fragment.OrderDismissFragment;
import com.jaldefen.fragment.OrderHandlingFragment;
import com.jaldefen.utils.ActivityCollector;

public class MyOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private FragmentManager fragmentManager;
	private RadioGroup radioGroup;
	private RadioButton orderHandling;
	private RadioButton orderDismiss;
	private RadioButton orderComplete;
	private OrderHandlingFragment orderHandlingFragment;
	private OrderDismissFragment orderDismissFragment;
	private OrderCompleteFragment orderCompleteFragment;
	private String fromPage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.my_order_activity);
		//设置当前activity传来参数
		fromPage = getIntent().getStringExtra("page");
		fragmentManager = getSupportFragmentManager();
		// After a recreation the manager has put back the tabs' fragments, so the screen takes
		// them up again rather than adding new ones over them.
		orderHandlingFragment = (OrderHandlingFragment) fragmentManager.findFragmentByTag("handling");
		orderDismissFragment = (OrderDismissFragment) fragmentManager.findFragmentByTag("dismiss");
		orderCompleteFragment = (OrderCompleteFragment) fragmentManager.findFragmentByTag("complete");
		radioGroup = (RadioGroup) findViewById(R.id.order_radio_group);
		orderHandling = (RadioButton) findViewById(R.id.order_handling);
		orderDismiss = (RadioButton) findViewById(R.id.order_dismiss);
		orderComplete = (RadioButton) findViewById(R.id.order_complete);
		radioGroup.setOnCheckedChangeListener(this);
		// Every create, including a recreation, opens on the first tab.
		setTabSelection(0);
		 
	}

	@Override
	protected void setTitle() {
		clearTitle();
		setTitleText(R.string.my_order_title);
		setImageButton(TO_LEFT, R.drawable.back_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only a "MainActivity" page extra just finishes. Any other value calls
				// ActivityCollector.backMainActivity and broadcasts the action below with num set
				// to 4.
				if ("MainActivity".equals(fromPage)) {
					MyOrderActivity.this.finish();
				} else {
					ActivityCollector.backMainActivity();
					Intent mIntent = new Intent("com.cm.jaldefen_main_activity"); 
	                mIntent.putExtra("num", 4); 
	                MyOrderActivity.this.sendBroadcast(mIntent);  
				}

			}
		});
	}

	/**
	 * Hides every tab fragment that exists, including the one about to be shown. The show call
	 * comes after this in the same transaction, so the chosen fragment ends visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (orderHandlingFragment != null) {
			transaction.hide(orderHandlingFragment);
		}
		if (orderDismissFragment != null) {
			transaction.hide(orderDismissFragment);
		}
		if (orderCompleteFragment != null) {
			transaction.hide(orderCompleteFragment);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// An id other than the three tabs changes nothing.
		switch (checkId) {
		case R.id.order_handling:
			setTabSelection(0);
			break;
		case R.id.order_dismiss:
			setTabSelection(1);
			break;
		case R.id.order_complete:
			setTabSelection(2);
			break;

		}

	}

	private void setTabSelection(int index) {

		ChangeAllTab();
		// In each case setCustomAnimations comes after add, so the animations apply to the later
		// hide and show operations and not to the add.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (index) {
		case 0:

			changeTabColor(orderHandling, true);
			if (orderHandlingFragment == null) {
				orderHandlingFragment = new OrderHandlingFragment();
				transaction.add(R.id.order_activity_fragment, orderHandlingFragment, "handling");
			}
			transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			hideFragments(transaction);
			transaction.show(orderHandlingFragment);
			break;

		case 1:
			changeTabColor(orderDismiss, true);
			if (orderDismissFragment == null) {
				orderDismissFragment = new OrderDismissFragment();
				transaction.add(R.id.order_activity_fragment, orderDismissFragment, "dismiss");
			}
			transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			hideFragments(transaction);
			transaction.show(orderDismissFragment);
			break;
		case 2:

			changeTabColor(orderComplete, true);
			if (orderCompleteFragment == null) {
				orderCompleteFragment = new OrderCompleteFragment();
				transaction.add(R.id.order_activity_fragment, orderCompleteFragment, "complete");
			}
			transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			hideFragments(transaction);
			transaction.show(orderCompleteFragment);
			break;
		}

		// commit schedules the transaction to run later on the main thread rather than during this
		// call.
		transaction.commit();
	}

	/**
	 * 改变tab的颜色
	 */
	public void changeTabColor(RadioButton radioButton, boolean isSelected) {

		if (isSelected) {
			radioButton.setTextColor(Color.parseColor("#b28f3a"));
			radioButton.setBackgroundResource(R.drawable.my_order_selected);
		} else {
			radioButton.setTextColor(Color.parseColor("#535353"));
			radioButton.setBackgroundResource(R.drawable.my_order_unselected);
		}
	}

	/**
	 * 把所有的tab调整为未选中项
	 */
	public void ChangeAllTab() {
		changeTabColor(orderHandling, false);
		changeTabColor(orderDismiss, false);
		changeTabColor(orderComplete, false);
	}
}
