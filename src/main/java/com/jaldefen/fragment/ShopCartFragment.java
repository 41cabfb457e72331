/*
 * Shows the signed-in user's shopping cart as a list with a running total, and lets the user
 * select items, delete them, open an item's detail page or submit a selection for checkout. The
 * server is reached through BaseHttpTask, whose onPostExecute callbacks refill the shared list,
 * recompute the total or start the next screen. The cart is loaded each time the fragment becomes
 * visible and again after a successful delete. Checkout runs in two steps: gotoOrderConfirm builds
 * the selection, then checkGoodsNumber asks the server before OrderConfirmActivity is opened.
 */
package com.jaldefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.jaldefen.R;
import com.jaldefen.activity.MyApplication;
import com.jaldefen.activity.OrderConfirmActivity;
import com.jaldefen.activity.ProductDetailActivity;
import com.jaldefen.adapter.CartsGoodsAdapter;
import com.jaldefen.model.Goods;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private ImageButton allChooseBtn;
	private ImageButton submitBtn;
	/**
	 * Last state the select-all button applied to the row checkboxes: true after it was switched
	 * to checked.
	 */
	private boolean isControl = false;

	/**
	 * Cart items backing the adapter; each Goods carries its own chosen flag, which the total,
	 * delete and checkout all read.
	 */
	private List<Goods> list;
	private ListView listView;
	private TextView totalMoney;
	private CartsGoodsAdapter adapter;
	/**
	 * Rebuilt on every delCartGoods call, holding one {"goodsId": ...} object per chosen item.
	 */
	private JSONArray goodsIds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.shop_cart_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.carts_shop_list);
		totalMoney = (TextView) view.findViewById(R.id.shop_goods_price);
		allChooseBtn = (ImageButton) view.findViewById(R.id.carts_all_choose);
		submitBtn = (ImageButton) view.findViewById(R.id.to_submit);
		list = new ArrayList<Goods>();

		// The adapter gets the same list instance and this fragment; later changes to list are
		// followed by notifyDataSetChanged.
		adapter = new CartsGoodsAdapter(getActivity(), list, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		allChooseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current state is read from the button image itself: if it shows the checked
				// drawable, this click unchecks everything, otherwise it checks everything.
				if (allChooseBtn
						.getDrawable()
						.getConstantState()
						.equals(getResources()
								.getDrawable(R.drawable.checkbox_checked)
								.getConstantState())) {
					isControl = false;
					allChooseBtn.setImageResource(R.drawable.checkbox_uncheck);
				} else {
					isControl = true;
					allChooseBtn.setImageResource(R.drawable.checkbox_checked);
				}
				int i;
				// First the row views currently on screen are updated, since getChildCount covers
				// only visible children.
				for (i = 0; i < listView.getChildCount(); i++) {
					CheckBox checkbox = (CheckBox) listView.getChildAt(i)
							.findViewById(R.id.carts_goods_ischoose);
					checkbox.setChecked(isControl);
				}
				// Then a view is requested from the adapter for every position, including rows
				// scrolled out of view.
				for (i = 0; i < listView.getCount(); i++) {
					CheckBox checkbox = (CheckBox) listView.getAdapter()
							.getView(i, null, null)
							.findViewById(R.id.carts_goods_ischoose);
					checkbox.setChecked(isControl);
				}
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until the checkout path finishes or stops early, so repeated taps do
				// not send several check requests.
				submitBtn.setEnabled(false);
				gotoOrderConfirm();
			}

		});
		return view;
	}

	/**
	 * 设置头信息
	 */
	@Override
	public void setTitle() {
		// The right title button deletes every item currently marked as chosen.
		setImageButton(TO_RIGHT, R.drawable.carts_detele,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delCartGoods();
					}
				});
		setTitleText(R.string.tabBar_shopCart_button);
	}

	/**
	 * Builds a getCartGoods request carrying only userId; with no userId it shows a toast and
	 * sends nothing.
	 */
	private void getCartGoods() {
		HttpParams params = new HttpParams(); // 请求参数对象

		// 向服务器传递字符串 这里传递的json串
		params.setMethod("getCartGoods");
		JSONObject jsonObject = new JSONObject(); // 生成JSONObject对象
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		if (StringUtils.isEmpty(userId)) {
			showToast("请重新登录");
		} else {
			try {
				jsonObject.put("userId", userId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString()); // 请求参数及请求值的集合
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
									JSONObject jsonObject = new JSONObject(
											result.getResponse());
									Log.i("ShopCartFragment-----",
											jsonObject.toString());
									JSONArray array = jsonObject
											.getJSONObject("values")
											.getJSONArray("cartList");
									// The list is cleared before refilling, so a reload replaces
									// the cart rather than appending to it; an empty cartList
									// leaves it empty.
									list.clear();
									if (array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject one = array
													.getJSONObject(i);
											Goods goods = new Goods();
											goods.setGoodsId(one
													.getString("goodsId"));
											goods.setGoodsName(one
													.getString("goodsName"));
											goods.setGoodsNum(one
													.getString("goodsNum"));
											goods.setImageAddress(one
													.getString("goodsThumb"));
											goods.setPrice(one
													.getString("goodsPrice"));
											goods.setProductStandard(one
													.getString("brandName"));
											// Every fetched item starts out chosen, so the total
											// right after loading covers the whole cart.
											goods.setIsChoose(true);
											list.add(goods);

										}
										allChooseBtn
												.setImageResource(R.drawable.checkbox_checked);

										allChooseBtn.setTag("true");
										calculateTotalMoney();
									} else {
										calculateTotalMoney();
									}
									adapter.notifyDataSetChanged();
								} else {
									showToast(result.getMsg());
								}
							} catch (Exception e) {

							}
						}
					});
			httpTask.execute(params); // 运行任务
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Index into list: rows and list entries must stay in the same order for the right goodsId
		// and goodsName to be sent.
		Toast.makeText(getActivity(), position + "", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.putExtra("from", 0);

		intent.putExtra("goodsId", list.get(position).getGoodsId());

		intent.putExtra("goodsName", list.get(position).getGoodsName());

		intent.setClass(getActivity(), ProductDetailActivity.class);

		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	/**
	 * Sums price times quantity for chosen items and sets the select-all image: checked only if
	 * the list is non-empty and every item is chosen.
	 */
	public void calculateTotalMoney() {
		Float total = 0.0F;
		boolean ischoose = true;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getIsChoose()) {
					// Quantity and price are strings; a value Float.parseFloat cannot read throws
					// NumberFormatException here.
					float count = Float.parseFloat(list.get(i).getGoodsNum());
					total = total + Float.parseFloat(list.get(i).getPrice()) * count;

				} else {
					ischoose = false;
				}

			}
		} else {
			// An empty cart shows the unchecked image and a total of 0.0.
			ischoose = false;
		}
		if (ischoose) {
			allChooseBtn.setImageResource(R.drawable.checkbox_checked);
		} else {
			allChooseBtn.setImageResource(R.drawable.checkbox_uncheck);
		}
		// Rounds half up to two decimals. Example: price "2.5" x "3" plus "1.10" x "2" gives about
		// 9.7 as a float, which rounds to 9.7 and is shown as "9.7", since String.valueOf drops
		// trailing zeros.
		Float f = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		totalMoney.setText(String.valueOf(f));
	}

	/**
	 * Collects the chosen goodsIds; with none it only shows a toast, otherwise it sends
	 * delCartGoods with userId and the id array.
	 */
	public void delCartGoods() {
		goodsIds = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIsChoose()) {
				JSONObject js = new JSONObject();
				try {
					js.put("goodsId", list.get(i).getGoodsId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				goodsIds.put(js);

			}
		}
		if (goodsIds.length() > 0) {
			
			HttpParams params = new HttpParams(); // 请求参数对象

			// 向服务器传递字符串 这里传递的json串
			params.setMethod("delCartGoods");
			JSONObject jsonObject = new JSONObject(); // 生成JSONObject对象
			String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
			if (StringUtils.isEmpty(userId)) {
				showToast("请重新登录");
			} else {
				
				try {
					jsonObject.put("userId", userId);
					jsonObject.put("goodsIds", goodsIds);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
						jsonObject.toString()); // 请求参数及请求值的集合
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
										showToast("删除成功！");
										// Reloads the cart from the server rather than removing
										// rows locally, so the list matches what the server kept.
										getCartGoods();
										
									} else {
										showToast(result.getMsg());
									}
								} catch (Exception e) {

								}
							}
						});
				httpTask.execute(params); // 运行任务
			}
			
		} else {
			showToast("没有删除的物件！");
		}
		
	}

	/**
	 * Keeps chosen items whose quantity string is not exactly "0", recording each as a map for the
	 * next screen and as a JSON object for the server check.
	 */
	private void gotoOrderConfirm() {
		if (list.size() > 0) {
			JSONObject js;
			Goods goods;
			List<Map<String, String>> buylist = new ArrayList<Map<String, String>>();
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				goods = list.get(i);
				if (goods.getIsChoose() && !goods.getGoodsNum().equals("0")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("goodsId", goods.getGoodsId());
					map.put("goodsNum", goods.getGoodsNum());
					js = new JSONObject();
					try {
						js.put("goodsId", goods.getGoodsId());
						js.put("goodsNum", goods.getGoodsNum());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array.put(js);
					buylist.add(map);
				}

			}
			// Called even when no item passes the filter; the callback then reports the empty
			// selection after the server answers.
			checkGoodsNumber(array, buylist);							
		} else {
			// Re-enabled here because no request is sent on this path.
			submitBtn.setEnabled(true);
			showToast("没有购买的物件！");
		}

	}

	/**
	 * Sends goodsList, userId and from="0" as checkGoodsNumber and opens OrderConfirmActivity only
	 * when the server answers OK and buylist is not empty.
	 */
	private void checkGoodsNumber(JSONArray array,
			final List<Map<String, String>> buylist) {
		HttpParams params = new HttpParams(); // 请求参数对象

		// 向服务器传递字符串 这里传递的json串
		params.setMethod("checkGoodsNumber");
		JSONObject jsonObject = new JSONObject(); // 生成JSONObject对象
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		if (StringUtils.isEmpty(userId)) {
			submitBtn.setEnabled(true);
			showToast("请重新登录");
		} else {
			
			try {
				jsonObject.put("goodsList", array);
				jsonObject.put("userId", userId);
				jsonObject.put("from", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString()); // 请求参数及请求值的集合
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
								// Re-enabled before the status check so the button works again
								// after success, failure or an empty selection.
								submitBtn.setEnabled(true);
								if (result.getStatus() == TaskResultStatus.OK) {
									if (buylist.size() > 0) {
										Intent intent = new Intent();
										intent.setClass(getActivity(),
												OrderConfirmActivity.class);

										Bundle bundle = new Bundle();// 创建Bundle对象
										// The whole buylist goes in as the single element of this
										// list, stored under "buylist".
										ArrayList bundlelist = new ArrayList();
										bundlelist.add(buylist);
										bundle.putParcelableArrayList(
												"buylist", bundlelist);
										intent.putExtras(bundle);
										intent.putExtra("from", 0);
										intent.putExtra("cartFlag", "0");
										startActivity(intent);
										getActivity().overridePendingTransition(
												R.anim.slide_right_in,
												R.anim.slide_left_out);
									} else {
										showToast("没有选择结算的物件！");
									}
								} else {
									showToast(result.getMsg());
								}
							} catch (Exception e) {

							}
						}
					});
			httpTask.execute(params); // 运行任务
		}
		
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads on every switch to visible, so changes made on other screens appear when the
		// cart tab is shown.
		if (!hidden) {
			Log.i("---", "step 2");
			getCartGoods();
		}

	}
}
