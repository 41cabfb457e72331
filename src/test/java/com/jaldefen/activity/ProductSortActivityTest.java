/*
 * Checks the goods list of one category opened from the mall tab. It covers paging by a pulled
 * footer, a failed pull, the taste and use filters, and the sorts that reverse on a second tap.
 * setUp reaches the list through the category tree and waits for a first page of ten. ids turns
 * the rows into goods ids for comparison, pullFooter asks for the next page, and pick opens an
 * option list and taps one row.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.model.Goods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.AppHost;

/** The goods of 生日蛋糕 › 水果蛋糕, opened from the mall tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductSortActivityTest {
	private AppHost host;
	private ProductSortActivity sort;
	/**
	 * The product list that the helpers and tests all read.
	 */
	private ListView goods;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		MainActivity main = Steps.start(host);
		main.findViewById(R.id.radio_1).performClick();
		// The category list exists only after the mall tab has been built, so the test waits for
		// it.
		assertTrue(host.runUntil(() -> main.findViewById(R.id.product_category_list) != null, 10000, false));
		ExpandableListView categories = (ExpandableListView) main.findViewById(R.id.product_category_list);
		assertTrue(host.runUntil(() -> categories.getExpandableListAdapter().getGroupCount() > 1, 10000, false));
		// Position 1 is the group. Clicking it expands the group, so its first child then sits at
		// flat position 2.
		categories.performItemClick(null, 1, 1); // 生日蛋糕 opens its sub-categories
		// A condition that is never true makes runUntil wait its whole 300 while the expansion
		// settles.
		host.runUntil(() -> false, 300, false);
		categories.performItemClick(categories.getChildAt(2), 2, 0); // its first, 水果蛋糕
		assertTrue(host.runUntil(() -> host.top() instanceof ProductSortActivity, 10000, true));
		sort = (ProductSortActivity) host.top();
		goods = (ListView) sort.findViewById(R.id.product_list);
		// The first page holds ten goods.
		assertTrue(host.runUntil(() -> goods.getCount() == 10, 10000, false));
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < goods.getCount(); i++) {
			ids.add(((Goods) goods.getItemAtPosition(i)).getGoodsId());
		}
		return ids;
	}

	/** Scrolls the goods to the end and pulls the footer up. */
	private void pullFooter() throws Exception {
		host.scrollToEnd(goods);
		// Drags the pull view up by 600 at the end of the list, which asks for the next page.
		host.drag(sort.findViewById(R.id.sortproduct_pull_refresh_view), 0, -600);
	}

	/** Opens an option list from its header and taps the row at the position. */
	private void pick(int header, int position) throws Exception {
		sort.findViewById(header).performClick();
		ListView options = (ListView) sort.findViewById(R.id.type_list);
		ListAdapter adapter = options.getAdapter();
		// The row view is built from the adapter rather than read from the list's children.
		options.performItemClick(adapter.getView(position, null, options), position, position);
		// Waits the full time so the filtered or sorted page can load.
		host.runUntil(() -> false, 1000, false);
	}

	@Test
	public void theCategoryLoadsTenAtATimeAndARowOpensTheProduct() throws Exception {
		pullFooter();
		// There are twelve goods in all: the second page adds 111 and 112, and a third pull only
		// toasts that there are no more.
		assertTrue(host.runUntil(() -> goods.getCount() == 12, 10000, false));
		assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108", "109",
				"110", "111", "112"), ids());
		pullFooter();
		assertTrue(host.runUntil(() -> "没有更多的产品！".equals(AppHost.latestToast()), 10000, false));
		assertEquals(12, goods.getCount());

		// The fifth row, position 4, opens goods 105.
		goods.performItemClick(null, 4, 4);
		assertTrue(host.runUntil(() -> host.top() instanceof ProductDetailActivity, 10000, true));
		assertEquals("105", host.top().getIntent().getStringExtra("goodsId"));
	}

	@Test
	public void aPullThatFailsPutsTheFooterAway() throws Exception {
		host.server.stop(); // the connection is lost
		pullFooter();
		assertTrue(host.runUntil(() -> "网络连接失败！".equals(AppHost.latestToast()), 10000, false));
		// After the failure, the footer's loading text is gone from the screen.
		assertFalse(host.describe().contains("正在加载..."));
	}

	@Test
	public void tasteAndUseFilterTogetherAndAllClearsThem() throws Exception {
		pick(R.id.taste_sort_layout, 1); // 草莓
		assertEquals(Arrays.asList("101", "102", "103", "108", "111"), ids());
		pick(R.id.using_sort_layout, 1); // 生日
		// The two filters keep only goods in both sets: {101,102,103,108,111} for 草莓 and
		// {101,102,107,109,112} for 生日 leave 101 and 102.
		assertEquals(Arrays.asList("101", "102"), ids());
		pick(R.id.taste_sort_layout, 0); // 全部 tastes, still 生日
		assertEquals(Arrays.asList("101", "102", "107", "109", "112"), ids());
		// 全部 drops both filters and reloads ten goods starting from 101.
		sort.findViewById(R.id.all_sort_layout).performClick();
		assertTrue(host.runUntil(() -> goods.getCount() == 10, 10000, false));
		assertEquals("101", ids().get(0));
	}

	@Test
	public void eachSortGoesOneWayThenTheOther() throws Exception {
		// Each page is ten of the twelve goods taken after sorting. 106 and 111 appear only in the
		// most-first page, and 107 and 112 only in the fewest-first page.
		pick(R.id.sort_layout, 0); // by favourites, most first
		assertEquals(Arrays.asList("106", "111", "104", "102", "108", "101", "110", "105", "109",
				"103"), ids());
		pick(R.id.sort_layout, 0); // and fewest first
		assertEquals(Arrays.asList("107", "112", "103", "109", "105", "110", "101", "108", "102",
				"104"), ids());
		// Time sorting follows the same pattern: 112 and 109 appear only newest first, and 111 and
		// 110 only oldest first.
		pick(R.id.sort_layout, 1); // by time, newest first
		assertEquals(Arrays.asList("112", "109", "107", "105", "103", "102", "101", "104", "106",
				"108"), ids());
		pick(R.id.sort_layout, 1); // and oldest first
		assertEquals(Arrays.asList("111", "110", "108", "106", "104", "101", "102", "103", "105",
				"107"), ids());
	}
}
