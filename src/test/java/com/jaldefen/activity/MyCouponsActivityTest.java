/*
 * Opens the coupon list from the "me" tab, pages through it and opens one coupon's pop-up. The
 * list loads 10 rows first. Scrolling to the end and pulling the refresh view up brings the other
 * 2, and a set of codes checks that the second page repeats none of the first. Tapping a row shows
 * its code followed by its password, plus an image holding a bitmap.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.model.Coupons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
import java.util.Set;

import apphost.AppHost;

/** 我的优惠券 from the "me" tab: the seeded user's 12 unused coupons. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponsActivityTest {

	@Test
	public void theCouponsLoadTenAtATimeAndARowShowsItsCodes() throws Exception {
		AppHost host = new AppHost();
		MainActivity main = Steps.start(host);
		Steps.openMe(host, main, "13800138000", "123456");
		MyCouponsActivity coupons = host.open(main.findViewById(R.id.person_center_coupons),
				MyCouponsActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupons_listview);
		assertTrue(host.runUntil(() -> list.getCount() == 10, 10000, false));
		TextView value = (TextView) list.getChildAt(0).findViewById(R.id.coupons_text_theprice);
		// The first row's value text begins with its amount, 20.
		assertTrue(value.getText().toString().startsWith("20"));

		host.scrollToEnd(list);
		host.drag(coupons.findViewById(R.id.coupons_pull_refresh_view), 0, -600);
		assertTrue(host.runUntil(() -> list.getCount() == 12, 10000, false));
		Set<String> codes = new LinkedHashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			codes.add(((Coupons) list.getItemAtPosition(i)).getCouponCode());
		}
		// A LinkedHashSet drops repeated codes, so 12 distinct codes among 12 rows means no row
		// came twice.
		assertEquals(12, codes.size());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The pop-up opens as its own activity, so the test waits for it to be on top.
		assertTrue(host.runUntil(() -> host.top() instanceof CouponsPopActivity, 10000, true));
		CouponsPopActivity pop = (CouponsPopActivity) host.top();
		Coupons first = (Coupons) list.getItemAtPosition(0);
		// Code and password are shown joined with nothing between them.
		assertEquals(first.getCouponCode() + first.getPassword(),
				((TextView) pop.findViewById(R.id.coupon_code_password)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) pop.findViewById(R.id.coupon_erweima)).getDrawable()).getBitmap());
	}
}
