/*
 * Checks the More screen's company text and the photo wall, whose grid and full-screen pager page
 * through one shared cached list of pictures. Each wall test waits for the first 10 pictures. It
 * then reaches the end, either by scrolling the wall and lifting a finger or by swiping past the
 * pager's last picture, and expects the next 5 to arrive once. The cache read at the end must hold
 * ids 1 to 15 with no repeats. That shows neither a second trigger nor the other view asked for
 * the same page again.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.model.ProductPic;
import com.jaldefen.utils.ProductFlashCache;
import com.jaldefen.view.MyFlashView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

import apphost.AppHost;

/** The home tab's More button: the company introduction and the photo wall. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private AppHost host;
	private MoreActivity more;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		MainActivity main = Steps.start(host);
		// setUp opens More from the main screen, so every test starts there.
		more = host.open(main.findViewById(1), MoreActivity.class);
	}

	@Test
	public void theCompanyIntroductionShowsTheShopsText() throws Exception {
		CompanyIntructionActivity company = host.open(more.findViewById(R.id.more_companyIntr_layout),
				CompanyIntructionActivity.class);
		TextView text = (TextView) company.findViewById(R.id.company_intruction_content);
		assertTrue(host.runUntil(() -> text.getText().toString().startsWith("示例商城是一家"), 10000, false));
	}

	/** The wall's pictures in the order they were added, read from the two columns. */
	private int pictures(MyFlashView wall) {
		// The wall splits its pictures across two columns, so the two child counts added together
		// give the number shown.
		return ((ViewGroup) wall.findViewById(R.id.first_column)).getChildCount()
				+ ((ViewGroup) wall.findViewById(R.id.second_column)).getChildCount();
	}

	private List<String> cachedIds() {
		List<String> ids = new ArrayList<String>();
		// Reads the ids from the singleton cache that the wall and the pager both fill, in cache
		// order.
		for (ProductPic pic : ProductFlashCache.getInstance().getProductPics()) {
			ids.add(pic.getId());
		}
		return ids;
	}

	/** Swipes the big pictures one step on. */
	private static void swipeOn(ViewPager pager) {
		// A fake drag lets the pager settle as after a real swipe; the negative offset moves the
		// content left, toward the next picture.
		pager.beginFakeDrag();
		pager.fakeDragBy(-100);
		pager.endFakeDrag();
	}

	private static List<String> ids(int from, int to) {
		List<String> ids = new ArrayList<String>();
		// Builds the ids from..to inclusive as strings, e.g. ids(1, 3) gives "1", "2", "3".
		for (int i = from; i <= to; i++) {
			ids.add(String.valueOf(i));
		}
		return ids;
	}

	@Test
	public void thePhotoWallAndItsBigPicturesShareOneListWithNoRepeats() throws Exception {
		ProductFlashActivity flash = host.open(more.findViewById(R.id.more_productPic_layout),
				ProductFlashActivity.class);
		MyFlashView wall = (MyFlashView) flash.findViewById(R.id.my_flash_view);
		assertTrue(host.runUntil(() -> pictures(wall) == 10, 10000, false));

		ViewGroup column = (ViewGroup) wall.findViewById(R.id.first_column);
		// Tapping the first picture opens the pager at picture 1 of the 10 loaded so far.
		ProductBigPicsActivity big = host.open(column.getChildAt(0).findViewById(R.id.myswitch_child_img),
				ProductBigPicsActivity.class);
		TextView page = (TextView) big.findViewById(R.id.product_big_pics_pager_text);
		assertEquals("1/10", page.getText().toString());
		ViewPager pager = (ViewPager) big.findViewById(R.id.product_big_pics_pager);
		// Jumps straight to the tenth picture, index 9; the second that follows lets the page
		// label update.
		pager.setCurrentItem(9);
		host.runUntil(() -> false, 1000, false);
		assertEquals("10/10", page.getText().toString());
		swipeOn(pager); // past the last picture
		// The swipe past the end loads the next page, so the label turns to picture 11 of the new
		// total of 15.
		assertTrue(host.runUntil(() -> page.getText().toString().equals("11/15"), 10000, false));
		big.findViewById(1).performClick();
		// The share text is the app's fixed string followed by a link naming the picture shown, id
		// 11.
		assertEquals(big.getString(R.string.productbig_text)
				+ "http://wap.shop.example/wap2/home/photoinfo?id=11", OnekeyShare.lastShown.getText());
		big.onBackPressed();

		assertTrue(host.runUntil(() -> host.top() == flash, 10000, true));
		// Scrolling by the first child's height puts the wall at its end, where the lift asks for
		// the next page.
		wall.scrollTo(0, wall.getChildAt(0).getHeight());
		wall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The pager already loaded the second page into the shared list, so the wall reaches 15;
		// the extra second then checks that no further page arrives.
		assertTrue(host.runUntil(() -> pictures(wall) == 15, 10000, false));
		host.runUntil(() -> false, 1000, false);
		assertEquals(15, pictures(wall));
		assertEquals(ids(1, 15), cachedIds());
	}

	@Test
	public void aSecondLiftAtTheWallsEndBeforeTheReplyAsksForNothing() throws Exception {
		ProductFlashActivity flash = host.open(more.findViewById(R.id.more_productPic_layout),
				ProductFlashActivity.class);
		MyFlashView wall = (MyFlashView) flash.findViewById(R.id.my_flash_view);
		assertTrue(host.runUntil(() -> pictures(wall) == 10, 10000, false));
		// Same scroll to the end as above, this time with the second page not yet loaded.
		wall.scrollTo(0, wall.getChildAt(0).getHeight());
		// Two lifts before the wall settles: each one waits for it to stop at the end.
		wall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		wall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Both lifts together bring only one page: 10 plus 5.
		assertTrue(host.runUntil(() -> pictures(wall) == 15, 10000, false));
		host.runUntil(() -> false, 1000, false);
		assertEquals(15, pictures(wall));
		assertEquals(ids(1, 15), cachedIds());
	}

	@Test
	public void aSecondSwipePastTheLastBigPictureBeforeTheReplyAsksForNothing() throws Exception {
		ProductFlashActivity flash = host.open(more.findViewById(R.id.more_productPic_layout),
				ProductFlashActivity.class);
		MyFlashView wall = (MyFlashView) flash.findViewById(R.id.my_flash_view);
		assertTrue(host.runUntil(() -> pictures(wall) == 10, 10000, false));
		ViewGroup column = (ViewGroup) wall.findViewById(R.id.first_column);
		ProductBigPicsActivity big = host.open(column.getChildAt(0).findViewById(R.id.myswitch_child_img),
				ProductBigPicsActivity.class);
		ViewPager pager = (ViewPager) big.findViewById(R.id.product_big_pics_pager);
		pager.setCurrentItem(9);
		host.runUntil(() -> false, 1000, false);
		swipeOn(pager);
		ShadowDialog.getLatestDialog().onBackPressed(); // puts the loading dialog away
		// This swipe comes while the first page request is still out, and it must not send
		// another.
		swipeOn(pager);
		TextView page = (TextView) big.findViewById(R.id.product_big_pics_pager_text);
		assertTrue(host.runUntil(() -> page.getText().toString().equals("11/15"), 10000, false));
		host.runUntil(() -> false, 1000, false);
		// Exactly ids 1 to 15, so the second swipe added no duplicate page.
		assertEquals(ids(1, 15), cachedIds());
	}
}
