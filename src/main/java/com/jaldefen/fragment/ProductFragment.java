/*
 * Builds a two-level category list. onCreateView attaches an adapter that shares the name lists
 * and requests categories; the HTTP callback rebuilds four parallel lists in place and then
 * notifies the adapter. Group clicks either toggle the group or open the category screen, and
 * child clicks always open it. Showing the tab again while the list is still empty repeats the
 * request.
 */
package com.jaldefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cm.jaldefen.R;
import com.jaldefen.activity.ProductSortActivity;
import com.jaldefen.adapter.MyExpandableListAdapter;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBConstants;
import com.jaldefen.utils.CMHBUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城：商品分类列表。一级分类可展开显示二级分类，点击没有子分类的一级分类或任一二级分类，
 * 以"catId"、"catName"打开ProductSortActivity。第一行"全部"的catId为空串，即全部商品。
 */
public class ProductFragment extends BaseFragment implements
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	private ExpandableListView categoryListView;
	private MyExpandableListAdapter adapter;
	/**
	 * groupNames/groupIds 按一级分类下标对齐，childNames/childIds 按[一级][二级]下标对齐。
	 * 适配器持有groupNames和childNames本身，刷新时原地清空再填充。
	 */
	private List<String> groupNames = new ArrayList<String>();
	/**
	 * Not handed to the adapter; only the click handlers read the ids.
	 */
	private List<String> groupIds = new ArrayList<String>();
	private List<List<String>> childNames = new ArrayList<List<String>>();
	private List<List<String>> childIds = new ArrayList<List<String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_fragment, container, false);
		categoryListView = (ExpandableListView) view
				.findViewById(R.id.product_category_list);
		adapter = new MyExpandableListAdapter(getActivity(), groupNames,
				childNames);
		categoryListView.setAdapter(adapter);
		categoryListView.setOnGroupClickListener(this);
		categoryListView.setOnChildClickListener(this);
		getGoodsCategory();
		return view;
	}

	@Override
	public void setTitle() {
		setTitleText(R.string.tabBar_product_button);
	}

	/**
	 * 从服务器获取商品分类，成功后整表替换
	 */
	private void getGoodsCategory() {
		HttpParams params = new HttpParams();
		params.setMethod("getGoodsCategory");
		// 无业务参数，发送空的JSON对象
		JSONObject jsonObject = new JSONObject();
		// assembleRequest turns the JSON text, here "{}", into the parameter map the task sends.
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				if (result.getStatus() == TaskResultStatus.OK) {
					try {
						// 期望 {"values":{"catList":[{"catId","catName","childList":[{"catId","catName"}]}]}}
						JSONArray catArray = new JSONObject(result.getResponse())
								.getJSONObject("values").getJSONArray("catList");
						// Clearing happens only after the response parsed down to catList, so a
						// response without it keeps the old lists, while a failure inside the loop
						// leaves them partly rebuilt.
						groupNames.clear();
						groupIds.clear();
						childNames.clear();
						childIds.clear();
						// 第一行为全部商品，不带子分类
						groupNames.add(CMHBConstants.ALL_PRODUCT_TYPE);
						groupIds.add("");
						childNames.add(new ArrayList<String>());
						childIds.add(new ArrayList<String>());
						// For each category the children are collected first, then the group and
						// both child lists are appended together, so all four lists grow in step
						// even if a later category lacks "childList" and throws.
						for (int i = 0; i < catArray.length(); i++) {
							JSONObject cat = catArray.getJSONObject(i);
							List<String> names = new ArrayList<String>();
							List<String> ids = new ArrayList<String>();
							JSONArray childArray = cat.getJSONArray("childList");
							for (int j = 0; j < childArray.length(); j++) {
								JSONObject child = childArray.getJSONObject(j);
								names.add(child.getString("catName"));
								ids.add(child.getString("catId"));
							}
							groupNames.add(cat.getString("catName"));
							groupIds.add(cat.getString("catId"));
							childNames.add(names);
							childIds.add(ids);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after success even if parsing threw, so the list shows whatever was
					// rebuilt.
					adapter.notifyDataSetChanged();
				} else {
					// On failure the lists are untouched and only the server message is shown.
					showToast(result.getMsg());
				}
			}
		});
		httpTask.execute(params);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// 有子分类的一级分类交给列表展开/收起
		if (childIds.get(groupPosition).size() > 0) {
			// Returning false lets ExpandableListView handle the click by expanding or collapsing
			// the group.
			return false;
		}
		// Childless groups, including the all-products row, open the category screen directly; for
		// example, group 0 sends catId "" and the all-products label.
		openProductSort(groupIds.get(groupPosition), groupNames.get(groupPosition));
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Both indices come from the clicked row, so they select the same entry in childIds and
		// childNames.
		openProductSort(childIds.get(groupPosition).get(childPosition),
				childNames.get(groupPosition).get(childPosition));
		return true;
	}

	private void openProductSort(String catId, String catName) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ProductSortActivity.class);
		intent.putExtra("catId", catId);
		intent.putExtra("catName", catName);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 上次加载失败时（列表为空），再次切换到本页重新加载
		if (!hidden && groupNames.isEmpty()) {
			getGoodsCategory();
		}
	}
}
