/*
 * Opens the promotion behind the first of the home banner's two adverts and checks its click
 * count, description, paged goods grid, product link and share text. setUp waits for both banner
 * children and for the first 10 goods, so each test starts from a loaded promotion.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.model.RushGoods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.onekeyshare.OnekeyShare;

import apphost.AppHost;

/** The promotion behind the home banner's first advert, 鲜果蛋糕节. */
@RunWith(RobolectricTestRunner.class)
public class MovementActivityTest {
	private AppHost host;
	private MovementActivity movement;
	private GridView goods;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		MainActivity main = Steps.start(host);
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.image_switch_view);
		// The banner is filled from the server, so its two adverts are awaited before one is
		// tapped.
		assertTrue(host.runUntil(() -> banner.getChildCount() == 2, 10000, false));
		movement = host.open(banner.getChildAt(0), MovementActivity.class);
		goods = (GridView) movement.findViewById(R.id.movement_gridview);
		assertTrue(host.runUntil(() -> goods.getCount() == 10, 10000, false));
	}

	@Test
	public void theBannerCountsTheClickAndShowsThePromotionTenGoodsAtATime() throws Exception {
		// The server counts 1 click for advert "1", made by the tap in setUp that opened this
		// screen.
		assertEquals(Integer.valueOf(1), host.server.catalogue.advertClicks.get("1"));
		assertEquals("当季鲜果蛋糕全场八折，满199元免运费。",
				((TextView) movement.findViewById(R.id.movement_desc)).getText().toString());
		host.scrollToEnd(goods);
		// Scrolling the grid to its end and pulling the refresh view up loads the next page: 10
		// plus 2 gives 12.
		host.drag(movement.findViewById(R.id.movement_pull_refresh_view), 0, -600);
		assertTrue(host.runUntil(() -> goods.getCount() == 12, 10000, false));

		RushGoods first = (RushGoods) goods.getItemAtPosition(goods.getFirstVisiblePosition());
		ProductDetailActivity detail = host.open(goods.getChildAt(0), ProductDetailActivity.class);
		// The product screen receives the tapped goods' id as its "goodsId" extra.
		assertEquals(first.getGoodsId(), detail.getIntent().getStringExtra("goodsId"));
	}

	@Test
	public void theShareButtonSharesThePromotionPage() {
		movement.findViewById(1).performClick();
		// The expected text is the app's fixed recommendation string, then the promotion's name,
		// then a link carrying its advert and activity ids and its picture path.
		assertEquals(movement.getString(R.string.recommended_text) + "鲜果蛋糕节"
				+ "http://shop.example/wap2/home/activities?adId=1&actId=11&actImg=upload/ad/1.jpg",
				OnekeyShare.lastShown.getText());
	}
}
