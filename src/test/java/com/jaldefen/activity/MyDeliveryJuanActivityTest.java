/*
 * Opens the pick-up coupon screen from the "me" tab and checks that each coupon shows its own
 * transfer number, image and goods as horizontal drags page between them. The open helper logs in
 * and keeps the screen in a field. The text and goods helpers read whichever coupon is shown at
 * that moment, and goods joins the shown list's names with single spaces. Dragging past either end
 * keeps the page and shows a toast instead.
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
import com.jaldefen.model.Goods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.onekeyshare.OnekeyShare;

import apphost.AppHost;

/** 我的提货券 from the "me" tab: the seeded paid orders 202612100002 and 202612120003. */
@RunWith(RobolectricTestRunner.class)
public class MyDeliveryJuanActivityTest {
	private AppHost host;
	private MainActivity main;
	private MyDeliveryJuanActivity coupons;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
	}

	private void open(String phone, String password) throws Exception {
		Steps.openMe(host, main, phone, password);
		// Kept in a field so the text and goods helpers read the coupon shown at each step.
		coupons = host.open(main.findViewById(R.id.person_center_mydelivery), MyDeliveryJuanActivity.class);
	}

	private String text(int id) {
		return ((TextView) coupons.findViewById(id)).getText().toString();
	}

	private String goods() {
		ListView list = (ListView) coupons.findViewById(R.id.myorder_shoplist);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			names.append(((Goods) list.getItemAtPosition(i)).getGoodsName()).append(' ');
		}
		// trim drops the space appended after the last name, so a single name compares equal to
		// itself alone.
		return names.toString().trim();
	}

	@Test
	public void eachCouponShowsItsOwnNumberCodesAndGoodsAndSwipingMovesBetweenThem() throws Exception {
		open("13800138000", "123456");
		// Page "1/2" means both seeded paid orders became coupons, with the first one shown.
		assertTrue(host.runUntil(() -> text(R.id.page_num).equals("1/2"), 10000, false));
		// The transfer number begins with the shown order's number.
		assertEquals("202612100002735102", text(R.id.transfer_no));
		assertNotNull(((BitmapDrawable) ((ImageView) coupons.findViewById(R.id.erweima)).getDrawable()).getBitmap());
		assertEquals("黑森林蛋糕", goods());

		// A leftward drag of 300 moves to the next coupon; a rightward one moves back.
		host.drag(coupons.findViewById(R.id.mydelivery_scrollview), -300, 0);
		assertEquals("2/2", text(R.id.page_num));
		assertEquals("202612120003519264", text(R.id.transfer_no));
		assertEquals("芒果千层蛋糕 生日蜡烛", goods());
		host.drag(coupons.findViewById(R.id.mydelivery_scrollview), -300, 0);
		// On the last coupon a further leftward drag stays put and only shows a toast.
		assertEquals("这是最后一张提货劵", AppHost.latestToast());
		host.drag(coupons.findViewById(R.id.mydelivery_scrollview), 300, 0);
		assertEquals("1/2", text(R.id.page_num));
		assertEquals("黑森林蛋糕", goods());
		host.drag(coupons.findViewById(R.id.mydelivery_scrollview), 300, 0);
		assertEquals("这是第一张提货劵", AppHost.latestToast());

		coupons.findViewById(1).performClick(); // 转赠
		// The share text is the app's fixed string and a link whose last id repeats the final six
		// digits of the first coupon's transfer number.
		assertEquals(coupons.getString(R.string.mydeliver_text)
				+ "http://share.example/wap2/user/mygoodsshare?id=2&id2=1001&id3=735102",
				OnekeyShare.lastShown.getText());
	}

	@Test
	public void aUserWithoutPaidOrdersGetsTheCodesToast() throws Exception {
		Steps.register(host, "13900139000", "abc123");
		open("13900139000", "abc123");
		// A new account has no paid orders, so the screen answers with a toast.
		assertTrue(host.runUntil(() -> "没有提货劵！".equals(AppHost.latestToast()), 10000, false));
	}
}
