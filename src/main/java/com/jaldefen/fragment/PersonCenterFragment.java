/*
 * Turns each row of the personal-center layout into a launcher, using two parallel static arrays
 * that pair a row view id with the Activity class it opens. onCreateView registers the fragment as
 * click listener for every id. onClick finds the clicked id's index and starts the class at that
 * same index with a slide transition.
 */
package com.jaldefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.jaldefen.R;
import com.jaldefen.activity.AdvisoryMessagesActivity;
import com.jaldefen.activity.FindPasswordActivity;
import com.jaldefen.activity.MemberIntegralActivity;
import com.jaldefen.activity.MemberPrivilegeActivity;
import com.jaldefen.activity.ModifyPasswordActivity;
import com.jaldefen.activity.ModifyPayPasswordActivity;
import com.jaldefen.activity.ModifyRegisterActivity;
import com.jaldefen.activity.MyCouponsActivity;
import com.jaldefen.activity.MyDataActivity;
import com.jaldefen.activity.MyDeliveryJuanActivity;
import com.jaldefen.activity.MyOrderActivity;
import com.jaldefen.activity.NoticeActivity;
import com.jaldefen.activity.StoreDetailActivity;

/**
 * 个人中心：每一行打开一个个人相关的界面。
 */
public class PersonCenterFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * 各行的id，与rowActivities按下标对应
	 */
	private static final int[] ROW_IDS = { R.id.person_center_mydata,
			R.id.person_center_myorder, R.id.person_center_integral,
			R.id.person_center_leaguerright, R.id.person_center_mycharge,
			R.id.person_center_mydelivery, R.id.person_center_coupons,
			R.id.person_center_modifyregister, R.id.person_center_modifypassword,
			R.id.person_center_modifypaypassword, R.id.person_center_findpaypassword,
			R.id.person_center_advisory, R.id.person_center_notice };

	/**
	 * Must keep the same length and order as ROW_IDS, since index i of one pairs with index i of
	 * the other; for example, index 4, person_center_mycharge, opens StoreDetailActivity.
	 */
	private static final Class<?>[] ROW_ACTIVITIES = { MyDataActivity.class,
			MyOrderActivity.class, MemberIntegralActivity.class,
			MemberPrivilegeActivity.class, StoreDetailActivity.class,
			MyDeliveryJuanActivity.class, MyCouponsActivity.class,
			ModifyRegisterActivity.class, ModifyPasswordActivity.class,
			ModifyPayPasswordActivity.class, FindPasswordActivity.class,
			AdvisoryMessagesActivity.class, NoticeActivity.class };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.person_center_fragment, container,
				false);
		// Every listed id must exist in person_center_fragment, otherwise findViewById returns
		// null and setOnClickListener throws.
		for (int i = 0; i < ROW_IDS.length; i++) {
			view.findViewById(ROW_IDS[i]).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void setTitle() {
		setTitleText(R.string.person_center_title);
	}

	@Override
	public void onClick(View v) {
		// Linear search over the thirteen ids; a click whose id is not listed does nothing.
		for (int i = 0; i < ROW_IDS.length; i++) {
			if (v.getId() == ROW_IDS[i]) {
				// 这些界面都不需要额外参数：我的订单不带"page"，返回时回到"我的"页；
				// 提货券不带"orderId"，显示全部提货券
				Intent intent = new Intent();
				intent.setClass(getActivity(), ROW_ACTIVITIES[i]);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				// Stops at the first match, so one click starts at most one Activity.
				break;
			}
		}
	}
}
