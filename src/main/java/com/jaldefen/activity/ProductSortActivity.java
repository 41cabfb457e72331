/*
 * Shows a paged product list for one category, filtered by taste, use and a sort choice. On
 * creation it requests the category's filter options and fills three option lists. It then loads
 * the first page of goods, and each footer pull appends the next page to the list the adapter
 * shows. Tapping a filter header toggles a shared option panel bound to that header's list.
 * Picking an option stores the choice, resets paging to rows 1–10 and reloads, with the open-panel
 * flags deciding which filter the pick applies to.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.ProductListAdapter;
import com.jaldefen.model.Goods;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSortActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener {

	private ListView listView;
	private LinearLayout tasteLayout;
	private LinearLayout sortLayout;
	private LinearLayout usingLayout;
	private LinearLayout allSortLayout;
	private LinearLayout typeLayout;
	private ListView productDataListView;
	private ProductListAdapter adapter;
	/**
	 * Backing list shared with the adapter; requests append to it, and filter changes clear it
	 * before reloading.
	 */
	private List<Goods> productsList = new ArrayList<Goods>();
	/**
	 * After any header click at most one of these three flags is true; onItemClick reads them to
	 * tell which panel the tapped option came from.
	 */
	private boolean isOpenOfTaste = false;
	private boolean isOpenOfUse = false;
	private boolean isOpenOfSort = false;
	private List<Map<String, String>> tasteList;
	private List<Map<String, String>> useList;
	private List<Map<String, String>> sortList;
	private ImageView tasteSortView;
	private ImageView usingSortView;
	private ImageView sortView;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * goodFlag and timeFlag switch between "1" and "2" each time their sort option is picked, and
	 * the current one is sent as sortFlag; an empty sortFlag sends no sort direction.
	 */
	private String goodFlag = "1";
	private String timeFlag = "1";
	private String sortFlag = "";
	private final static int LIST_PAGE_COUNT = 10;
	/**
	 * Inclusive row window sent with each goods request, starting at 1..10 and advanced by the
	 * number of rows each page returns.
	 */
	private int beginNo = 1;
	private int endNo = LIST_PAGE_COUNT;
	/**
	 * Current filter values; an empty string sends no filter for that dimension.
	 */
	private String taste = "";
	private String using = "";
	private String sort = "";
	private String catId;
	private String title = "";
	private TextView allSort;
	private TextView sortTitle;
	private View lineView;
	private ImageButton back;
	Handler handler = new Handler();

	@Override
	protected void setTitle() {
		clearTitle();
		setTitleText(title);
		setImageButton(TO_LEFT, R.drawable.back_btn,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProductSortActivity.this.finish();
						ProductSortActivity.this.overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// catId must be set before initData runs, because the first request sends it.
		Intent intent = getIntent();
		this.title = intent.getStringExtra("catName");
		this.catId = intent.getStringExtra("catId");
		super.onCreate(savedInstanceState, R.layout.product_sort_activity);
		initView();
		initData();
		// The adapter wraps productsList itself, so later add or clear followed by
		// notifyDataSetChanged updates the view.
		adapter = new ProductListAdapter(ProductSortActivity.this, productsList);
		productDataListView.setAdapter(adapter);
		// Only footer refresh is used; pulling the footer calls onFooterRefresh, which loads the
		// next page.
		this.mPullToRefreshView.setHeaderEnable(false);
		this.mPullToRefreshView.setOnFooterRefreshListener(this);
		this.back.setOnClickListener(this);
		this.tasteLayout.setOnClickListener(this);
		this.sortLayout.setOnClickListener(this);
		this.usingLayout.setOnClickListener(this);
		this.allSortLayout.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);
		this.productDataListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// position indexes productsList directly, in the adapter's order; any
							// exception is printed and the tap ignored.
							String goodsId = productsList.get(position)
									.getGoodsId();
							String goodsName = productsList.get(position)
									.getGoodsName();
							Intent intent = new Intent();
							intent.putExtra("goodsId", goodsId);
							intent.putExtra("goodsName", goodsName);
							intent.setClass(getApplicationContext(),
									ProductDetailActivity.class);
							startActivity(intent);
							ProductSortActivity.this.overridePendingTransition(
									R.anim.slide_right_in, R.anim.slide_left_out);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		allSort = (TextView) findViewById(R.id.product_all);
		sortTitle = (TextView) findViewById(R.id.product_sort_type_title);
		lineView = findViewById(R.id.view_line);
		this.back = (ImageButton) findViewById(R.id.back);
		this.typeLayout = (LinearLayout) findViewById(R.id.type_layout);
		this.tasteLayout = (LinearLayout) findViewById(R.id.taste_sort_layout);
		this.sortLayout = (LinearLayout) findViewById(R.id.sort_layout);
		this.usingLayout = (LinearLayout) findViewById(R.id.using_sort_layout);
		this.allSortLayout = (LinearLayout) findViewById(R.id.all_sort_layout);

		this.tasteSortView = (ImageView) findViewById(R.id.product_taste_img);
		this.usingSortView = (ImageView) findViewById(R.id.product_using_img);
		this.sortView = (ImageView) findViewById(R.id.product_sort_img);

		tasteList = new ArrayList<Map<String, String>>();
		useList = new ArrayList<Map<String, String>>();
		sortList = new ArrayList<Map<String, String>>();
		// The option panel starts hidden and is shown only when a filter header is tapped.
		this.typeLayout.setVisibility(View.GONE);
		this.listView = (ListView) findViewById(R.id.type_list);
		this.productDataListView = (ListView) findViewById(R.id.product_list);
		this.mPullToRefreshView = (PullToRefreshView) findViewById(R.id.sortproduct_pull_refresh_view);

	}

	private void initData() {
		getGoodsProperty();
	}

	/**
	 * Requests the taste, use and sort options for catId. Each option becomes a map with key
	 * "name", plus "sortId" for sort options, so a SimpleAdapter can bind it. The first goods page
	 * is fetched only after all three arrays are parsed.
	 */
	private void getGoodsProperty() {
		HttpParams params = new HttpParams();
		params.setMethod("getGoodsProperty");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("catId", catId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);

		BaseHttpTask httpTask = new BaseHttpTask(
				new BaseHttpTaskListener() {
					@Override
					public void onPreExecute(BaseHttpTask task) {
					}

					@Override
					public void onPostExecute(BaseHttpTask task,
							TaskResult result) {
						try {
							if (result.getStatus() == TaskResultStatus.OK) {
								JSONObject jsonResult = new JSONObject(result
										.getResponse());
								JSONObject values = jsonResult
										.getJSONObject("values");
								JSONArray tasteJsons = values
										.getJSONArray("tasteList");
								Log.v("ProductSortActivity",
										tasteJsons.length() + "");
								for (int i = 0; i < tasteJsons.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", tasteJsons.getJSONObject(i)
											.getString("tasteName"));
									tasteList.add(map);
								}
								JSONArray useJsons = values
										.getJSONArray("useList");
								for (int i = 0; i < useJsons.length(); i++) {
									JSONObject use = useJsons.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									Log.v("ProductSortActivity", use + "");
									map.put("name", use.getString("useName"));
									useList.add(map);
								}
								JSONArray sortJsons = values
										.getJSONArray("sortList");
								for (int i = 0; i < sortJsons.length(); i++) {
									JSONObject sorts = sortJsons
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									Log.v("ProductSortActivity", sorts + "");
									map.put("name", sorts.getString("sortName"));
									map.put("sortId", sorts.getString("sortId"));
									sortList.add(map);
								}
								// Goods are requested only after a successful property response,
								// so on failure the product list stays empty.
								getGoodsInfo();
							} else {
								showToast(result.getMsg());
							}
						} catch (Exception e) {
						}
					}
				}, false);
		httpTask.execute(params);
	}

	/**
	 * 商品列表
	 * */
	private void getGoodsInfo() {
		// Sends the current filters, row window and sortFlag. On success it appends the returned
		// goods to productsList and advances the window. On either status it ends the footer
		// refresh.
		HttpParams params = new HttpParams();
		params.setMethod("getGoodsInfo");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("catId", catId);
			jsonObject.put("tasteName", taste);
			jsonObject.put("useName", using);
			jsonObject.put("sortId", sort);
			// Row bounds are sent as strings.
			jsonObject.put("beginNo", beginNo + "");
			jsonObject.put("endNo", endNo + "");
			jsonObject.put("sortFlag", sortFlag);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);

		BaseHttpTask httpTask = new BaseHttpTask(
				new BaseHttpTaskListener() {
					@Override
					public void onPreExecute(BaseHttpTask task) {
					}

					@Override
					public void onPostExecute(BaseHttpTask task,
							TaskResult result) {
						try {
							if (result.getStatus() == TaskResultStatus.OK) {
								JSONObject jsonResult = new JSONObject(result
										.getResponse());
								JSONObject values = jsonResult
										.getJSONObject("values");
								JSONArray goodsListArray = values
										.getJSONArray("goodsList");
								// A full page of 10 moves window 1..10 to 11..20. A short page of
								// 4 moves it to 5..14. An empty page leaves it unchanged, so the
								// next pull asks for the same rows.
								if (goodsListArray.length() != 0) {
									if (goodsListArray.length() == LIST_PAGE_COUNT) {
										beginNo += LIST_PAGE_COUNT;
										endNo += LIST_PAGE_COUNT;
									} else {
										beginNo += goodsListArray.length();
										endNo += goodsListArray.length();
									}
								}
								if (goodsListArray.length() > 0) {
									for (int i = 0; i < goodsListArray.length(); i++) {
										JSONObject one = goodsListArray
												.getJSONObject(i);
										Goods goods = new Goods();
										goods.setIsGoodNum(one.getString("isGoodNum"));
										goods.setGoodsId(one
												.getString("goodsId"));
										goods.setGoodsName(one
												.getString("goodsName"));
										goods.setImageAddress(one
												.getString("goodsThumb"));
										goods.setPrice(one
												.getString("goodsPrice"));
										goods.setProductStandard(one
												.getString("brandName"));
										productsList.add(goods);
									}
								} else {
									// An empty page adds no rows and shows a toast instead.
									Toast.makeText(getApplicationContext(),
											"没有更多的产品！", Toast.LENGTH_SHORT)
											.show();
								}
								// Runs for empty pages too, so the footer refresh ends whenever
								// the response status is OK.
								adapter.notifyDataSetChanged();
								mPullToRefreshView.onFooterRefreshComplete();
							} else {
								showToast(result.getMsg());
								mPullToRefreshView.onFooterRefreshComplete();
							}
						} catch (Exception e) {
						}
					}
				});
		httpTask.execute(params);
	}

	@Override
	public void onClick(View v) {
		// Each click first resets all three header arrows to down; the matching branch sets its
		// own arrow up only when it opens the panel.
		tasteSortView.setImageResource(R.drawable.sort_arrow_down);
		sortView.setImageResource(R.drawable.sort_arrow_down);
		usingSortView.setImageResource(R.drawable.sort_arrow_down);
		switch (v.getId()) {
		case R.id.all_sort_layout:
			// Shows all goods for the category by clearing every filter and panel flag, emptying
			// the list and reloading from row 1.
			clearCondition();
			productsList.clear();
			this.typeLayout.setVisibility(View.GONE);
			beginNo = 1;
			endNo = LIST_PAGE_COUNT;
			getGoodsInfo();
			break;
		case R.id.taste_sort_layout:
			// Clearing the other two flags lets one tap switch the shared panel straight from
			// another option list to this one.
			isOpenOfSort = false;
			isOpenOfUse = false;
			if (!isOpenOfTaste) {
				this.tasteSortView.setImageResource(R.drawable.sort_arrow_up);
				// A new adapter is bound each time the panel opens, mapping the "name" key to the
				// row text.
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						getApplicationContext(), tasteList, R.layout.type_list,
						new String[] { "name" },
						new int[] { R.id.type_list_txt });
				this.listView.setAdapter(simpleAdapter);
				this.typeLayout.setVisibility(View.VISIBLE);
				this.sortTitle.setVisibility(View.VISIBLE);
				this.lineView.setVisibility(View.VISIBLE);
				sortTitle.setText(R.string.taste_selected);
				isOpenOfTaste = true;
			} else {
				this.typeLayout.setVisibility(View.GONE);
				this.tasteSortView.setImageResource(R.drawable.sort_arrow_down);
				isOpenOfTaste = false;
			}

			break;
		case R.id.using_sort_layout:
			isOpenOfSort = false;
			isOpenOfTaste = false;
			if (!isOpenOfUse) {
				this.usingSortView.setImageResource(R.drawable.sort_arrow_up);
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						getApplicationContext(), useList, R.layout.type_list,
						new String[] { "name" },
						new int[] { R.id.type_list_txt });
				this.listView.setAdapter(simpleAdapter);
				this.typeLayout.setVisibility(View.VISIBLE);
				this.sortTitle.setVisibility(View.VISIBLE);
				this.lineView.setVisibility(View.VISIBLE);
				sortTitle.setText(R.string.using_selected);
				isOpenOfUse = true;
			} else {
				this.typeLayout.setVisibility(View.GONE);
				this.usingSortView.setImageResource(R.drawable.sort_arrow_down);
				isOpenOfUse = false;
			}
			break;
		case R.id.sort_layout:
			isOpenOfTaste = false;
			isOpenOfUse = false;
			if (!isOpenOfSort) {
				this.sortView.setImageResource(R.drawable.sort_arrow_up);
				// Sort rows also bind sortId into a view so onItemClick can read it back from the
				// tapped row.
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						getApplicationContext(), sortList, R.layout.sort_list,
						new String[] { "name", "sortId" }, new int[] {
								R.id.sort_list_txt, R.id.type_sort_id });
				this.listView.setAdapter(simpleAdapter);
				// The sort panel hides the title and divider that the taste and use panels show.
				this.sortTitle.setVisibility(View.GONE);
				this.lineView.setVisibility(View.GONE);
				sortTitle.setText(R.string.product_sort_using);
				this.typeLayout.setVisibility(View.VISIBLE);
				isOpenOfSort = true;
			} else {
				this.typeLayout.setVisibility(View.GONE);
				this.sortView.setImageResource(R.drawable.sort_arrow_down);
				isOpenOfSort = false;
			}
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each pick of a sort option flips its direction. sortId "1" flips goodFlag and any other
		// id flips timeFlag, and the new value becomes sortFlag. For example, the first pick of
		// sortId "1" sends "2" and the next sends "1".
		if (isOpenOfSort) {
			TextView typeSortId = (TextView) view
					.findViewById(R.id.type_sort_id);
			sort = typeSortId.getText().toString();
			Log.i("--sort----", sort);
			if ("1".equals(sort)) {
				if ("1".equals(goodFlag)) {
					goodFlag = "2";
				} else {
					goodFlag = "1";
				}
				sortFlag = goodFlag;
			} else {
				if ("1".equals(timeFlag)) {
					timeFlag = "2";
				} else {
					timeFlag = "1";
				}
				sortFlag = timeFlag;
			}
		} else if (isOpenOfTaste) {
			TextView typeListTxt = (TextView) view
					.findViewById(R.id.type_list_txt);
			taste = typeListTxt.getText().toString();
			// The "全部" entry clears the taste filter, and choosing a taste drops any sort
			// direction.
			if ("全部".equals(taste)) {
				taste = "";
			}
			sortFlag = "";
		} else if (isOpenOfUse) {
			TextView typeListTxt = (TextView) view
					.findViewById(R.id.type_list_txt);
			using = typeListTxt.getText().toString();
			// The "全部" entry clears the use filter, and choosing a use drops any sort direction.
			if ("全部".equals(using)) {
				using = "";
			}
			sortFlag = "";
		}
		this.typeLayout.setVisibility(View.GONE);
		this.usingSortView.setImageResource(R.drawable.sort_arrow_down);
		this.sortView.setImageResource(R.drawable.sort_arrow_down);
		this.tasteSortView.setImageResource(R.drawable.sort_arrow_down);
		// Any pick reloads from row 1 with the new condition.
		productsList.clear();
		beginNo = 1;
		endNo = LIST_PAGE_COUNT;
		getGoodsInfo();
		// All panels are marked closed, so the next header tap opens its panel rather than closing
		// it.
		clearFlag();
	}

	/**
	 * 清除查询条件
	 */
	private void clearCondition() {
		// Resets filters, sort direction and row window; goodFlag and timeFlag keep their last
		// values, so the next sort pick still flips from them.
		taste = "";
		using = "";
		sort = "";
		sortFlag = "";
		beginNo = 1;
		endNo = LIST_PAGE_COUNT;
		clearFlag();
	}

	/**
	 * 清楚标志
	 */
	private void clearFlag() {
		// Only clears the open-state flags; panel visibility and arrow images are left unchanged
		// here.
		isOpenOfTaste = false;
		isOpenOfUse = false;
		isOpenOfSort = false;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads the rows after those already shown, using the current window and filters.
		getGoodsInfo();
	}

}
