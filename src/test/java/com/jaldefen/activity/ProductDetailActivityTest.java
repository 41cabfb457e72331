/*
 * Checks the goods detail screen opened from the home tab's first recommended goods. It covers
 * what the screen shows, the spec reload, limits on the quantity field, favourites, the cart,
 * buying now and sharing. setUp leaves detail loaded, and text and list read its views. Actions
 * that need an account go through logInThrough first, which expects the app to come back to the
 * same detail instance after login. addToCart waits for the cart confirmation before answering it.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.model.Goods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.onekeyshare.OnekeyShare;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {
	private AppHost host;
	private MainActivity main;
	/**
	 * Taken from host.top() once the stock count is filled in; every helper reads from it.
	 */
	private ProductDetailActivity detail;

	/** Starts the app and taps the home tab's first recommended goods, 草莓奶油蛋糕 6寸. */
	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.index_hscrollview);
		// Waits until the recommended list's adapter has items, then clicks its first row.
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() > 0, 10000, false));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof ProductDetailActivity, 10000, true));
		detail = (ProductDetailActivity) host.top();
		// The stock text is filled in by the load, so a non-empty value means the screen has its
		// goods.
		assertTrue(host.runUntil(() -> text(R.id.detail_shop_goodsNum).length() > 0, 10000, false));
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private AdapterView<?> list(int id) {
		return (AdapterView<?>) detail.findViewById(id);
	}

	/** Taps the button while logged out, logs in on the screen it opens and comes back. */
	private void logInThrough(int id) throws Exception {
		host.open(detail.findViewById(id), LoginActivity.class);
		Steps.logIn(host, "13800138000", "123456");
		// It must be the same instance, so detail and the views found on it stay valid after the
		// login.
		assertTrue(host.top() == detail);
	}

	@Test
	public void theDetailShowsTheGoodsAndASpecTapReloadsThatSpec() throws Exception {
		assertEquals("草莓奶油蛋糕", text(R.id.detail_goods_name));
		assertEquals("168.00", text(R.id.detail_shop_price));
		assertEquals("20", text(R.id.detail_shop_goodsNum));
		assertEquals("35", text(R.id.is_goodNum));
		assertEquals("新鲜草莓，动物奶油，蛋糕胚为戚风。", text(R.id.yuancailiao_txt));
		assertEquals("温馨提示：购物满199元即可免运费", text(R.id.shop_friend_prompt));
		// The screen shows three specs, two parts, two related goods and two images in the
		// switcher.
		assertEquals(3, list(R.id.detail_shop_standard_gridview).getAdapter().getCount());
		assertEquals(2, list(R.id.parts_list).getChildCount());
		assertEquals(2, list(R.id.shop_hscrollview).getChildCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.product_image_switch_view)).getChildCount());

		AdapterView<?> specs = list(R.id.detail_shop_standard_gridview);
		// The second spec replaces price 168.00 and stock 20 with 228.00 and 5.
		specs.performItemClick(specs.getChildAt(1), 1, 1);
		assertTrue(host.runUntil(() -> text(R.id.detail_shop_price).equals("228.00"), 10000, false));
		assertEquals("5", text(R.id.detail_shop_goodsNum));
	}

	@Test
	public void theQuantityStaysWithinOneTo9999() {
		detail.findViewById(R.id.detail_num_add).performClick();
		assertEquals("2", text(R.id.detail_shop_buyNum));
		detail.findViewById(R.id.detail_num_reduce).performClick();
		assertEquals("1", text(R.id.detail_shop_buyNum));
		// At 1 the minus button is disabled.
		assertFalse(detail.findViewById(R.id.detail_num_reduce).isEnabled());
		// Emptying the field or typing 0 both set it back to 1.
		for (String typed : new String[] { "", "0" }) {
			AppHost.type(detail, R.id.detail_shop_buyNum, typed);
			assertEquals("1", text(R.id.detail_shop_buyNum));
		}
		AppHost.type(detail, R.id.detail_shop_buyNum, "12345");
		// Five digits are cut to the first four, so 12345 becomes 1234.
		assertEquals("1234", text(R.id.detail_shop_buyNum));
		AppHost.type(detail, R.id.detail_shop_buyNum, "9999");
		// At 9999 the plus button leaves the value unchanged.
		detail.findViewById(R.id.detail_num_add).performClick();
		assertEquals("9999", text(R.id.detail_shop_buyNum));
	}

	@Test
	public void aFavouriteAsksForALoginAndCountsEachUserOnce() throws Exception {
		logInThrough(R.id.good_btn);
		// The login alone leaves the count at 35. The first tap raises it to 36, and a second tap
		// only toasts and keeps 36.
		assertEquals("35", text(R.id.is_goodNum));
		detail.findViewById(R.id.good_btn).performClick();
		assertTrue(host.runUntil(() -> text(R.id.is_goodNum).equals("36"), 10000, false));
		assertEquals("您已经收藏过该商品", host.tapForToast(detail, R.id.good_btn));
		assertEquals("36", text(R.id.is_goodNum));
	}

	/** Taps 加入购物车 and answers the dialog that says the goods are in the cart. */
	private void addToCart(int answer) throws Exception {
		// Remembers the dialog shown before the tap, so the wait can tell a new one apart.
		Dialog before = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.to_shopCart).performClick();
		// A loading ProgressDialog may appear first, so only a new dialog that is not a progress
		// dialog counts as the cart confirmation.
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != before
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 10000, false));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
	}

	@Test
	public void goodsAndPartsGoIntoTheCartWhereTheirNumbersAddUp() throws Exception {
		logInThrough(R.id.to_shopCart);
		AppHost.type(detail, R.id.detail_shop_buyNum, "2");
		// After the negative answer the detail screen stays, so the part can be added and the
		// goods added again. After the positive answer the test expects main with its cart shown.
		addToCart(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("配件成功加入购物车！", host.tapForToast(detail, R.id.parts_join_cart));
		addToCart(AlertDialog.BUTTON_POSITIVE);

		assertTrue(host.runUntil(() -> host.top() == main
				&& main.findViewById(R.id.carts_shop_list) != null
				&& main.findViewById(R.id.carts_shop_list).isShown(), 10000, true));
		AdapterView<?> cart = (AdapterView<?>) main.findViewById(R.id.carts_shop_list);
		// Four rows, counting the cart as seeded.
		assertTrue(host.runUntil(() -> cart.getCount() == 4, 10000, false)); // with the seeded cart
		Goods cake = (Goods) cart.getItemAtPosition(0);
		Goods candles = (Goods) cart.getItemAtPosition(3);
		assertEquals("101", cake.getGoodsId());
		// Two adds of quantity 2 give 4, so the expected 5 includes cake already in the seeded
		// cart. Part 401 is added once.
		assertEquals("5", cake.getGoodsNum());
		assertEquals("401", candles.getGoodsId());
		assertEquals("1", candles.getGoodsNum());
	}

	@Test
	public void buyingNowChecksTheStockAndOpensTheOrderWithItsAmount() throws Exception {
		logInThrough(R.id.to_buy);
		AppHost.type(detail, R.id.detail_shop_buyNum, "21");
		// 21 is above the stock of 20, so buying is refused with a toast and the button stays
		// enabled.
		assertEquals("草莓奶油蛋糕库存不足，仅剩20件", host.tapForToast(detail, R.id.to_buy));
		assertTrue(detail.findViewById(R.id.to_buy).isEnabled());

		AppHost.type(detail, R.id.detail_shop_buyNum, "2");
		OrderConfirmActivity order = host.open(detail.findViewById(R.id.to_buy), OrderConfirmActivity.class);
		TextView amount = (TextView) order.findViewById(R.id.order_money);
		// 2 × 168.00 gives the order amount of 336.00.
		assertTrue(host.runUntil(() -> amount.getText().toString().equals("336.00"), 10000, false));
	}

	@Test
	public void theShareButtonSharesTheGoodsLink() throws Exception {
		// The control with id 2 shares. The text is the string resource followed by the goods name
		// and a link built on goods id 101.
		detail.findViewById(2).performClick();
		assertEquals(detail.getString(R.string.productdetail_text) + "草莓奶油蛋糕"
				+ "http://mall.example/wap2/goods/gdetail?goodsId=101", OnekeyShare.lastShown.getText());
	}
}
