/*
 * Checks the cart tab's total, ticking, quantity change, delete and checkout against the three
 * seeded rows named on the class. Rows are addressed by index in that order. The total is read
 * from text on MainActivity and is formatted like a double, such as 462.0.
 */
package com.jaldefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.activity.MainActivity;
import com.jaldefen.activity.OrderConfirmActivity;
import com.jaldefen.activity.ProductDetailActivity;
import com.jaldefen.model.Goods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apphost.AppHost;

/** The cart tab with the seeded cart: 草莓奶油蛋糕 168.00 ×1, 黑森林蛋糕 238.00 ×1, 牛角面包 28.00 ×2. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartFragmentTest {
	private AppHost host;
	private MainActivity main;
	private ListView cart;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
		cart = Steps.openCart(host, main);
	}

	private String total() {
		return ((TextView) main.findViewById(R.id.shop_goods_price)).getText().toString();
	}

	private void tick(int row) {
		cart.getChildAt(row).findViewById(R.id.carts_goods_ischoose).performClick();
	}

	@Test
	public void theTotalFollowsTheTickedGoodsAndTheirNumbers() throws Exception {
		// Every row starts ticked: 168 + 238 + 2 × 28 = 462.0. Unticking row 1 takes away 238 and
		// leaves 224.0.
		assertEquals("462.0", total());
		tick(1);
		assertEquals("224.0", total());
		// The select-all button toggles. The first press ticks every row again, and the second
		// unticks them all, bringing the total to 0.0.
		main.findViewById(R.id.carts_all_choose).performClick();
		assertEquals("462.0", total());
		main.findViewById(R.id.carts_all_choose).performClick();
		assertEquals("0.0", total());

		tick(0);
		cart.getChildAt(0).findViewById(R.id.shop_num_carts).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only row 0 is ticked. Adding one in the dialog raises its count to 2, so the total
		// becomes 2 × 168 = 336.0 once the server answers, and the server's cart holds 2 of goods
		// 101.
		dialog.findViewById(R.id.dialog_add_good_num).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确定
		assertTrue(host.runUntil(() -> total().equals("336.0"), 10000, false));
		assertEquals(Integer.valueOf(2), host.server.carts.carts.get("1001").get("101"));
	}

	@Test
	public void deletingRemovesTheTickedGoodsAndARowOpensTheProduct() throws Exception {
		main.findViewById(R.id.carts_all_choose).performClick(); // none ticked
		// View id 1 is the title's delete button.
		assertEquals("没有删除的物件！", host.tapForToast(main, 1));
		host.runUntil(() -> false, 1100, false); // title buttons ignore a second press within a second
		tick(2);
		assertEquals("删除成功！", host.tapForToast(main, 1));
		assertTrue(host.runUntil(() -> cart.getCount() == 2, 10000, false));
		// Only row 2, goods 301, was ticked, so goods 101 and 121 remain.
		assertEquals("[101, 121]", host.server.carts.carts.get("1001").keySet().toString());

		cart.performItemClick(cart.getChildAt(1), 1, 1);
		assertTrue(host.runUntil(() -> host.top() instanceof ProductDetailActivity, 10000, true));
		assertEquals("121", host.top().getIntent().getStringExtra("goodsId"));
	}

	@Test
	public void checkoutOpensTheOrderWithTheTickedGoods() throws Exception {
		tick(1);
		OrderConfirmActivity order = host.open(main.findViewById(R.id.to_submit), OrderConfirmActivity.class);
		// Row 1 is unticked, so the order gets goods 101 once and 301 twice, worth 168 + 2 × 28 =
		// 224.00. The first element of the buylist extra is the list of ticked goods.
		assertEquals("0", order.getIntent().getStringExtra("cartFlag"));
		@SuppressWarnings("unchecked")
		List<Map<String, String>> goods = (List<Map<String, String>>) order.getIntent()
				.getParcelableArrayListExtra("buylist").get(0);
		List<String> ids = new ArrayList<String>();
		for (Map<String, String> item : goods) {
			ids.add(item.get("goodsId") + "×" + item.get("goodsNum"));
		}
		assertEquals("[101×1, 301×2]", ids.toString());
		TextView amount = (TextView) order.findViewById(R.id.order_money);
		assertTrue(host.runUntil(() -> amount.getText().toString().equals("224.00"), 10000, false));
	}
}
