/*
 * Drives the rush-sale screen opened from the home tab. Every test starts from the same setUp,
 * which reaches RushShopActivity and waits for its grid to show four items. Tests then address
 * items by grid position, in the order the class comment gives: 0 is the running rush, 1 the flash
 * kill, 2 sold out and 3 ended. Changing the order of the seeded sales would shift every
 * assertion.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.onekeyshare.OnekeyShare;

import apphost.AppHost;

/** 抢购 from the home tab: a running rush, a running flash kill, one sold out, one ended. */
@RunWith(RobolectricTestRunner.class)
public class RushShopActivityTest {
	private AppHost host;
	private RushShopActivity rush;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		MainActivity main = Steps.start(host);
		rush = host.open(main.findViewById(R.id.image_choose_qianggou), RushShopActivity.class);
		grid = (GridView) rush.findViewById(R.id.gridview);
		// Grid children exist only once the list has loaded and been laid out. getChildAt returns
		// null for a missing index, so later taps depend on this wait.
		assertTrue(host.runUntil(() -> grid.getChildCount() == 4, 10000, false));
	}

	/** Taps the rush item and returns the product it opens. */
	private ProductDetailActivity buy(int position) throws Exception {
		ProductDetailActivity detail = host.open(grid.getChildAt(position), ProductDetailActivity.class);
		TextView price = (TextView) detail.findViewById(R.id.detail_shop_price);
		// An empty price means the detail is still loading. Waiting here lets every caller read
		// the price and the intent extras straight away.
		assertTrue(host.runUntil(() -> price.getText().length() > 0, 10000, false));
		return detail;
	}

	@Test
	public void aRunningSaleOpensTheProductInRushModeAtThePromotionPrice() throws Exception {
		ProductDetailActivity detail = buy(0);
		// The from extra records how the detail was reached: 1 for the running rush at position 0
		// and, below, 2 for the flash kill at position 1.
		assertEquals(1, detail.getIntent().getIntExtra("from", 0));
		assertEquals("99.00", ((TextView) detail.findViewById(R.id.detail_shop_price)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.to_shopCart).getVisibility());
		assertEquals("（抢购商品只限购一件）",
				((TextView) detail.findViewById(R.id.shop_detail_intro)).getText().toString());
		// Finishing this detail brings the grid back, so position 1 can be tapped.
		detail.finish();

		detail = buy(1);
		assertEquals(2, detail.getIntent().getIntExtra("from", 0));
		assertEquals("1.00", ((TextView) detail.findViewById(R.id.detail_shop_price)).getText().toString());
	}

	@Test
	public void aRushProductStaysARushBuyAfterARecommendationWasOpened() throws Exception {
		ProductDetailActivity detail = buy(0);
		AdapterView<?> recommends = (AdapterView<?>) detail.findViewById(R.id.shop_hscrollview);
		assertTrue(host.runUntil(() -> recommends.getChildCount() > 0, 10000, false));
		recommends.performItemClick(recommends.getChildAt(0), 0, 0);
		// The back press must land on the same detail instance, so the rush state checked below
		// belongs to that instance.
		assertTrue(host.runUntil(() -> host.top() != detail, 10000, true));
		host.top().onBackPressed();
		assertTrue(host.runUntil(() -> host.top() == detail, 10000, true));

		// No user is logged in, so the buy button leads to login first. Only the second tap
		// reaches the order, which must still carry from=1 and the 99.00 rush price.
		host.open(detail.findViewById(R.id.to_buy), LoginActivity.class);
		Steps.logIn(host, "13800138000", "123456");
		OrderConfirmActivity order = host.open(detail.findViewById(R.id.to_buy), OrderConfirmActivity.class);
		assertEquals(1, order.getIntent().getIntExtra("from", 0));
		TextView amount = (TextView) order.findViewById(R.id.order_money);
		assertTrue(host.runUntil(() -> amount.getText().toString().equals("99.00"), 10000, false));
	}

	@Test
	public void aSoldOutOrEndedSaleIsRefusedWithTheServersMessage() throws Exception {
		grid.getChildAt(2).performClick();
		assertTrue(host.runUntil(() -> "已抢光".equals(AppHost.latestToast()), 10000, false));
		grid.getChildAt(3).performClick();
		assertTrue(host.runUntil(() -> "抢购已结束".equals(AppHost.latestToast()), 10000, true));
		// Neither refused sale may open another screen.
		assertTrue(host.top() == rush);
	}

	@Test
	public void theShareButtonSharesTheRushPage() {
		// View id 1 is the title's share button. The shared text is the string resource followed
		// directly by the rush page address, with no separator.
		rush.findViewById(1).performClick();
		assertEquals(rush.getString(R.string.myyiqianggou_text)
				+ "http://wap.shop.example/wap2/home/panicbuy", OnekeyShare.lastShown.getText());
	}
}
