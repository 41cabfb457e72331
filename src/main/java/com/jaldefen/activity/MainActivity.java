/*
 * Hosts the app's five bottom tabs, showing one fragment at a time in the single
 * main_activity_fragment container. Each tab's fragment is created and added on its first
 * selection, then only hidden and shown, so it keeps its state for the life of the activity. Every
 * tab change goes through setTabSelection, reached from onCheckedChanged, the broadcast receiver
 * or setStoreFragment; it hides every created fragment, shows one, and slides left or right by
 * comparing the new index with lastIndex. Tabs 2 and 4 need a logged-in user: onTouch stops a
 * logged-out tap on those buttons, and setTabSelection sends other routes to the login screen.
 * Back asks before clearing the user and ending the process.
 */
package com.jaldefen.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cm.jaldefen.R;
import com.jaldefen.fragment.IndexFragment;
import com.jaldefen.fragment.PersonCenterFragment;
import com.jaldefen.fragment.ProductFragment;
import com.jaldefen.fragment.ShopCartFragment;
import com.jaldefen.fragment.StoreFragment;
import com.jaldefen.fragment.StoreMapFragment;

/**
 * 主界面，通过底部Tab切换各个Fragment
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

	/**
	 * 首页
	 */
	private RadioButton radioButton0;

	/**
	 * 商城
	 */
	private RadioButton radioButton1;

	/**
	 * 购物车
	 */
	private RadioButton radioButton2;

	/**
	 * 商圈
	 */
	private RadioButton radioButton3;

	/**
	 * 我的
	 */
	private RadioButton radioButton4;

	/**
	 * 底部栏
	 */
	public RadioGroup radioGroup;

	/**
	 * 首页Fragment
	 */
	private IndexFragment indexFragment;
	/**
	 * 商城Fragment
	 */
	private ProductFragment productFragment;
	/**
	 * 购物车Fragment
	 */
	private ShopCartFragment shopCartFragment;
	/**
	 * 商圈Fragment
	 */
	private StoreFragment storeFragment;
	
	/**
	 * 个人中心Fragment
	 */
	private PersonCenterFragment personCenterFragment;
	
	/**
	 * Fragment管理器
	 */
	private FragmentManager fragmentManager;
	
	/**
	 * 商圈地图Fragment
	 */
	private StoreMapFragment storeMapFragment;
	
	/**
	 * Chooses what tab 3 shows: false shows StoreFragment, true shows StoreMapFragment. Only
	 * setStoreFragment changes it.
	 */
	private boolean isMap = false;
	
	/**
	 * Index passed to the previous setTabSelection call, used to pick the slide direction. It is
	 * kept as it was when tab 2 or 4 opens the login screen instead of switching.
	 */
	private int lastIndex; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.main_activity);
		// Must be set before setTabSelection below, which starts its transaction from it.
		fragmentManager = getSupportFragmentManager();
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioButton0 = (RadioButton) findViewById(R.id.radio_0);
		radioButton1 = (RadioButton) findViewById(R.id.radio_1);
		radioButton2 = (RadioButton) findViewById(R.id.radio_2);
		radioButton3 = (RadioButton) findViewById(R.id.radio_3);
		radioButton4 = (RadioButton) findViewById(R.id.radio_4);
		// Only the two tabs that need a login get the touch listener.
		radioButton4.setOnTouchListener(this);
		radioButton2.setOnTouchListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		// Shows the home tab by calling setTabSelection directly, not through onCheckedChanged;
		// lastIndex still holds its default 0, so no earlier tab is assumed.
		setTabSelection(0);
		// The receiver is a field built with the activity, so it exists before this registration;
		// onDestroy unregisters it.
		registerBroadcastReceiver();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	

	/**
	 * 设置底部导航的点击事件监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Turns each button id into its position 0 to 4. setTabSelection reuses that index with
		// radioGroup.getChildAt, so the buttons must be the group's children in this order.
		switch (checkedId) {
		case R.id.radio_0:
			setTabSelection(0);
			break;

		case R.id.radio_1:
			setTabSelection(1);
			break;

		case R.id.radio_2:
			setTabSelection(2);
			break;

		case R.id.radio_3:
			setTabSelection(3);
			break;

		case R.id.radio_4:
			setTabSelection(4);
			break;
			
		default:
			break;
		}
	}

	/**
	 * 隐藏所有的Fragment
	 * @param  FragmentTransaction transaction 事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Each fragment is null until its tab is first chosen, so only created ones are hidden. A
		// fragment added earlier in the same transaction is hidden here too, then shown again by
		// the caller.
		if (indexFragment != null) {
			transaction.hide(indexFragment);
		}
		if (productFragment != null) {
			transaction.hide(productFragment);
		}
		if (personCenterFragment != null) {
			transaction.hide(personCenterFragment);
		}
		if (storeFragment != null) {
			transaction.hide(storeFragment);
		}
		
		if (storeMapFragment != null) {
			transaction.hide(storeMapFragment);
		}
		
		if (shopCartFragment != null) {
			transaction.hide(shopCartFragment);
		}

	}

	/**
	 * 设置选中的底部Tab的下标
	 * @param int index 下标
	 */
	private void setTabSelection(int index) {
		// Unhighlights all five tabs; each case then highlights its own. A case that opens the
		// login screen instead checks the tab shown before again, which highlights it.
		ChangeAllTab();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Intent intent = new Intent();
		switch (index) {
		
		case 0://首页
			if (indexFragment == null) {
				indexFragment = new IndexFragment();
				transaction.add(R.id.main_activity_fragment, indexFragment);
			}
			changeTabColor(radioButton0, true);
			// Set before the hide and show calls so those operations use these animations. Tab 0
			// has no lower index, so it always slides in from the left.
			transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			hideFragments(transaction);  
			transaction.show(indexFragment);
			resetFragmentTitle(indexFragment);
			break;

		case 1://商城
			if (productFragment == null) {
				productFragment = new ProductFragment();
				transaction.add(R.id.main_activity_fragment, productFragment);
			}
			// A move to a higher index slides in from the right. Example: from tab 0 to tab 1, 0 <
			// 1 gives slide_right_in; from tab 3 to tab 1, 3 is not < 1, so slide_left_in is used.
			if (lastIndex<1) {
				transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			}else{
				transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			changeTabColor(radioButton1, true);
			hideFragments(transaction);
			transaction.show(productFragment);
			resetFragmentTitle(productFragment);
			break;

		case 2://购物车
			// When logged out, the login screen opens with page 0 and the transaction, which has no
			// operations, is left uncommitted.
			if (MyApplication.getAppContext().getCurrentUser().isLogin()) {
				if (shopCartFragment == null) {
					shopCartFragment = new ShopCartFragment();
					transaction.add(R.id.main_activity_fragment, shopCartFragment);
				}
				if (lastIndex<2) {
					transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
				}else{
					transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
				}
				changeTabColor(radioButton2, true);
				hideFragments(transaction);
				transaction.show(shopCartFragment);
				resetFragmentTitle(shopCartFragment);
			}else {
				intent.setClass(getApplicationContext(), LoginActivity.class);
				intent.putExtra("page", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				// Checks the tab shown before again, so this button fires a change after a login.
				((RadioButton) radioGroup.getChildAt(lastIndex)).setChecked(true);
				return;
			}
			break;
		case 3://商圈
			// The animation is chosen before the branch, so the list and the map use the same
			// direction. Called again from tab 3 through setStoreFragment, lastIndex 3 is not < 3,
			// so it slides in from the left.
			if (lastIndex<3) {
				transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			}else{
				transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			if (!isMap) {
				if (storeFragment == null) {
					storeFragment = new StoreFragment();
					transaction.add(R.id.main_activity_fragment, storeFragment);
				}
				changeTabColor(radioButton3, true);
				// When button 3 is not checked yet, as when setStoreFragment is called from
				// another tab, this fires onCheckedChanged, which runs setTabSelection(3) again
				// before this call finishes. When it is already checked, nothing fires.
				radioButton3.setChecked(true);
				hideFragments(transaction);
				transaction.show(storeFragment);
				resetFragmentTitle(storeFragment);
			}else{
				if (storeMapFragment == null) {
					storeMapFragment = new StoreMapFragment();
					transaction.add(R.id.main_activity_fragment, storeMapFragment);
				}
				changeTabColor(radioButton3, true);
				radioButton3.setChecked(true);
				hideFragments(transaction);
				transaction.show(storeMapFragment);
				resetFragmentTitle(storeMapFragment);
			}
			break;

		case 4://我的
			Log.v("MainActivity", MyApplication.getAppContext().getCurrentUser().isLogin()+"");
			// Same login redirect as tab 2, for routes that bypass onTouch, such as a broadcast
			// with num 4.
			if (!MyApplication.getAppContext().getCurrentUser().isLogin()) {
				intent.setClass(getApplicationContext(), LoginActivity.class);
				intent.putExtra("page", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				((RadioButton) radioGroup.getChildAt(lastIndex)).setChecked(true);
				return;
			}else {
				if (personCenterFragment == null) {
					personCenterFragment = new PersonCenterFragment();
					transaction.add(R.id.main_activity_fragment, personCenterFragment);
				}
				changeTabColor(radioButton4, true);
				// Tab 4 has the highest index, so it always slides in from the right without
				// checking lastIndex.
				transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
				hideFragments(transaction);
				transaction.show(personCenterFragment);
				resetFragmentTitle(personCenterFragment);
			}
			break;
			
		default:
			break;
		}
		// Recorded for every index that gets here, unknown ones too; the login redirects return
		// above.
		lastIndex = index;
		
		// Unlike commit, this does not throw when the activity's state has already been saved, for
		// example on a broadcast received while the activity is stopped. In that case the change
		// may be lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 更改当前底部Tab的状态
	 * @param  RadioButton radioButton 底部按钮
	 * @param  boolean selected 是否被选中
	 */
	public void changeTabColor(RadioButton radioButton, boolean selected) {
		// Only text colour and background change here; whether the button is checked is left to
		// the RadioGroup.
		if (selected) {
			radioButton.setTextColor(Color.parseColor("#713e33"));
			radioButton.setBackgroundResource(R.drawable.tabbar_selected_background);
		} else {
			radioButton.setTextColor(Color.parseColor("#9e9c9c"));
			radioButton.setBackgroundResource(R.drawable.tabbar_unselected_background);
		}
	}
	
	/**
	 * 重置所有底部Tab
	 */
	public void ChangeAllTab() {
		changeTabColor(radioButton0, false);
		changeTabColor(radioButton1, false);
		changeTabColor(radioButton2, false);
		changeTabColor(radioButton3, false);
		changeTabColor(radioButton4, false);
	}

	/**
	 * 设置点击事件监听
	 * @param  View v
	 * @param  MotionEvent event
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A logged-out ACTION_DOWN on button 2 or 4 opens the login screen and returns true. This
		// consumes the touch, so the button is never checked and onCheckedChanged does not run.
		// Any other button or event returns false and gets normal handling.
		boolean isTouch =false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(v.equals(radioButton4)||v.equals(radioButton2)){
				if (!MyApplication.getAppContext().getCurrentUser().isLogin()) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					intent.putExtra("page", 0);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					isTouch =true;
				}
			}
			break;

		default:
			break;
		}
		return isTouch;
	}
	
	@Override
	public void onBackPressed()
	{
		// Replaces the default back behaviour, which would finish the activity, with the exit
		// confirmation.
		showDialog();
	}
	
	public void setStoreFragment(boolean isMap)
	{
		// Must be set before setTabSelection(3), which reads it. For example,
		// setStoreFragment(true) shows the map, creating StoreMapFragment on its first use.
		this.isMap = isMap;
		setTabSelection(3);
	}
	
	public void registerBroadcastReceiver(){  
		IntentFilter myIntentFilter = new IntentFilter();
		// This action string must match the one onReceive checks.
		myIntentFilter.addAction("com.cm.jaldefen_main_activity");
		//注册广播        
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	} 

	//接收广播，根据num切换底部Tab
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();
			// A missing num extra reads as 0, and any value outside 0 to 4 falls to the default
			// case, so both show the home tab.
			int num = intent.getIntExtra("num", 0);
			if(action.equals("com.cm.jaldefen_main_activity"))  
			{  
				// Checking a button goes through onCheckedChanged and setTabSelection, including
				// the login redirect for 2 and 4. Checking a button that is already checked fires
				// nothing.
				switch (num) {
				case 0:
					radioButton0.setChecked(true);
					break;
				case 1:
					radioButton1.setChecked(true);
					break;
				case 2:
					radioButton2.setChecked(true);
					break;
				case 3:
					radioButton3.setChecked(true);
					break;
				case 4:
					radioButton4.setChecked(true);
					break;
					

				default:
					radioButton0.setChecked(true);
					break;
				}
			}  
		} 
	};
	
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确定退出系统!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The stored user is cleared before finish, and System.exit(0) then ends the whole
				// process, not just this activity.
				MyApplication.getAppContext().clearUser();
				MainActivity.this.finish();
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
