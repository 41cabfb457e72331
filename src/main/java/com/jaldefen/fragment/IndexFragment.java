/*
 * Home-screen fragment: an image banner with a dot indicator, four shortcut images, and a
 * horizontal list of recommended goods loaded from the server. The shortcuts open the shopping,
 * game, invitation and order screens, and send logged-out users to LoginActivity. Each server call
 * follows the same path: CMHBUtils.assembleRequest wraps a JSON body, HttpParams carries it with a
 * method name, and BaseHttpTask runs it and hands a TaskResult to onPostExecute. Shortcuts disable
 * themselves when tapped and onResume enables them again. recommendGoodslist is shared by the
 * fetch callback, the adapter and onItemClick.
 */
package com.jaldefen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cm.jaldefen.R;
import com.jaldefen.activity.LoginActivity;
import com.jaldefen.activity.MoreActivity;
import com.jaldefen.activity.MyApplication;
import com.jaldefen.activity.MyOrderActivity;
import com.jaldefen.activity.ProductDetailActivity;
import com.jaldefen.activity.RushShopActivity;
import com.jaldefen.activity.YiGameActivity;
import com.jaldefen.activity.YiXiTieCreateActivity;
import com.jaldefen.activity.YiXiTieShowActivity;
import com.jaldefen.adapter.RecommendGoodsAdapter;
import com.jaldefen.model.RecommendGoods;
import com.jaldefen.model.XiTieInfo;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;
import com.jaldefen.view.HorizontalListView;
import com.jaldefen.view.MyImageSwitchView;
import com.jaldefen.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private MyImageSwitchView mySwitchView;
	private LinearLayout mDotsLayout;
	private ImageView yiBuyImageView, yiGameView, yiXiTieView, yiOrderView;
	private HorizontalListView mHlvCustomList;
	private RecommendGoodsAdapter adapter;
	private boolean firstShow = true;
	/**
	 * This one list instance is given to the adapter and refilled in place by getRecommendGoods,
	 * so notifyDataSetChanged is enough to show new goods; onItemClick reads it by position.
	 */
	private List<RecommendGoods> recommendGoodslist = new ArrayList<RecommendGoods>();
	private ScrollView sv;
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("index", "onCreateView");
		View view = inflater.inflate(R.layout.index_fragment, container, false);
		mySwitchView = (MyImageSwitchView) view.findViewById(R.id.image_switch_view);
		// The banner calls back both when it needs its dots rebuilt and on every image switch, so
		// the dot row stays in step with the shown image.
		mySwitchView.setImageLoader(getActivity(),
				new MyImageSwitchView.OnDotsLayoutListener() {
					@Override
					public void onRefreshDotsLayout() {
						refreshDotsLayout();
					}
				});
		mDotsLayout = (LinearLayout) view.findViewById(R.id.dots_layout);
		mHlvCustomList = (HorizontalListView) view.findViewById(R.id.index_hscrollview);
		mySwitchView.setOnImageSwitchListener(new MySwitchView.OnImageSwitchListener() {
			@Override
			public void onImageSwitch(int currentImage) {
				refreshDotsLayout();
			}
		});
		firstShow = false;
		yiBuyImageView = (ImageView) view.findViewById(R.id.image_choose_qianggou);
		yiBuyImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling blocks a second tap from starting a second activity; onResume enables
				// the image again when the user comes back.
				yiBuyImageView.setEnabled(false);
				Intent intent = new Intent();
				intent.setClass(getActivity(), RushShopActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		yiGameView = (ImageView) view.findViewById(R.id.image_choose_yule);
		yiGameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				yiGameView.setEnabled(false);
				// The login check picks the target: logged-in users get the game screen, others
				// LoginActivity; in both cases the image stays disabled until onResume.
				if (MyApplication.getAppContext().getCurrentUser().isLogin()) {
					intent.setClass(getActivity(), YiGameActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		yiXiTieView = (ImageView) view.findViewById(R.id.image_choose_xitie);
		yiXiTieView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				yiXiTieView.setEnabled(false);
				// For a logged-in user the image is enabled again by getInvitation's reply or by
				// onResume; if getInvitation stops early on an empty user id, only onResume
				// enables it.
				if (MyApplication.getAppContext().getCurrentUser().isLogin()) {
					getInvitation();
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}

			}
		});
		yiOrderView = (ImageView) view.findViewById(R.id.image_choose_order);
		yiOrderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				yiOrderView.setEnabled(false);
				Intent intent = new Intent();
				if (MyApplication.getAppContext().getCurrentUser().isLogin()) {
					intent.setClass(getActivity(), MyOrderActivity.class);
					// Only the logged-in branch adds the "page" extra, with the value
					// "MainActivity".
					intent.putExtra("page", "MainActivity");
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		// 推荐商品
		getRecommendGoods();
		adapter = new RecommendGoodsAdapter(getActivity(), recommendGoodslist);
		mHlvCustomList.setAdapter(adapter);
		mHlvCustomList.setOnItemClickListener(this);

		sv= (ScrollView) view.findViewById(R.id.index_scrollview);

		mySwitchView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the banner stops the outer ScrollView from intercepting the gesture, so
				// horizontal swipes reach the banner; returning false leaves the event to the
				// banner's own handling.
				sv.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		return view;
	}
	private void getInvitation() {
		// Sends the user id under method "getInvitation". An OK status opens YiXiTieShowActivity
		// with an XiTieInfo read from values.invitationInfo; any other status opens
		// YiXiTieCreateActivity.
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		// An empty user id ends the call here with a toast, and no request is sent.
		if (StringUtils.isEmpty(userId)) {
			showToast("请重新登录");
			return;
		}
		try {
			jsonObject.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObject.toString();
		// 组装请求报文
		Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(
				requestBody);
		// 设置发送参数
		HttpParams httpParams = new HttpParams();
		httpParams.setMethod("getInvitation");
		// 接口名
		httpParams.setRequestMap(requestMap);// 请求报文map
		// 获取请求参数对象任务
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				// A screen made anew (e.g. on turning the phone) has its own fragment; this one is
				// detached then and opens nothing.
				if (getActivity() == null) {
					return;
				}
				// The image is enabled again before routing, so it can be tapped again once the
				// user returns.
				yiXiTieView.setEnabled(true);
				Intent intent = new Intent();
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					XiTieInfo info = new XiTieInfo();
					try {
						// getJSONObject and getString throw JSONException on a missing key;
						// filling then stops, and the partly filled info is still passed to the
						// show screen.
						JSONObject invitationInfo = new JSONObject(result.getResponse()).getJSONObject("values").getJSONObject("invitationInfo");
						if(invitationInfo!=null){
							info.setImageId(invitationInfo.getString("imageId"));
							info.setBabyName(invitationInfo.getString("babyName"));
							info.setDetails(invitationInfo.getString("details"));
							info.setGroomName(invitationInfo.getString("groomName"));
							info.setHotelName(invitationInfo.getString("hotelName"));
							info.setAddress(invitationInfo.getString("address"));
							info.setBrideName(invitationInfo.getString("brideName"));
							info.setMusicId(invitationInfo.getString("musicId"));
							info.setReceivePhone(invitationInfo.getString("receivePhone"));
							info.setDate(invitationInfo.getString("date"));
							info.setCardType(invitationInfo.getString("cardType"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Bundle bundle = new Bundle();
					// The target screen receives the info as a Serializable under the key "data".
					bundle.putSerializable("data", info);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), YiXiTieShowActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}else{
					intent.setClass(getActivity(), YiXiTieCreateActivity.class);	
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}
			}
		});

		// 获取数据
		task.execute(httpParams);

	}

	private void getAdd() {
		HttpParams httpParams = new HttpParams();
		httpParams.setMethod("getAdd");

		Map<String, String> map = CMHBUtils.getInstance().assembleRequest("");
		httpParams.setRequestMap(map);
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
			}
		});
	}

	@Override
	public void setTitle() {
		// Left button: sign in when logged in, else open LoginActivity with the "page" extra.
		// Right button: MoreActivity. Centre: the logo, with no click listener.
		setImageButton(TO_LEFT, R.drawable.sign, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.getAppContext().getCurrentUser().isLogin()) {
					setSign();
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					intent.putExtra("page", "MainActivity");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}
			}
		});
		
		setImageButton(TO_RIGHT, R.drawable.more_slot_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MoreActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		setIconTitle(R.drawable.logo, null);
	}
	/**
	 * 签到
	 */
	private void setSign() {
		// Sends the user id under method "userSign". OK shows a fixed success toast; any other
		// status shows the server's message through the shared showToast.
		JSONObject jsonObject = new JSONObject();
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		if (StringUtils.isEmpty(userId)) {
			showToast("请重新登录！");
			return;
		}
		try {
			jsonObject.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestBody = jsonObject.toString();
		// 组装请求报文
		Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(
				requestBody);
		// 设置发送参数
		HttpParams httpParams = new HttpParams();
		httpParams.setMethod("userSign");
		// 接口名
		httpParams.setRequestMap(requestMap);// 请求报文map
		// 获取请求参数对象任务
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				// If the reply arrives after the fragment has left its activity, nothing is shown.
				if (getActivity() == null) {
					return;
				}
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					// A new Toast is made here instead of the shared one from showToast, so it
					// does not replace text already on screen.
					Toast.makeText(getActivity(), "签到成功！", Toast.LENGTH_SHORT)
							.show();

				} else {
					showToast(result.getMsg());
				}
			}
		});
		// 获取数据
		task.execute(httpParams);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("index", "onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i("index", "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("index", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		Log.i("index", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i("index", "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.i("index", "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.i("index", "onPause");
		// Auto-switching stops while the fragment is paused; onResume starts it again with
		// startAutoNext.
		mySwitchView.stopAutoSwitch();
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i("index", "onResume");
		// These are the four shortcuts that disable themselves on tap; this makes them tappable
		// again.
		yiBuyImageView.setEnabled(true);
		yiGameView.setEnabled(true);
		yiXiTieView.setEnabled(true);
		yiOrderView.setEnabled(true);
		mySwitchView.startAutoNext();
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.i("index", "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i("index", "onStop");
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i("index", "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}

	private void refreshDotsLayout() {
		// The banner's reply or auto-advance may come after a screen made anew detached this one.
		if (getActivity() == null) {
			return;
		}
		// The dots are rebuilt from scratch, one per banner child. Each sits in a zero-width cell
		// of weight 1, so the cells split the row evenly and each dot is centred in its cell.
		mDotsLayout.removeAllViews();
		for (int i = 0; i < mySwitchView.getChildCount(); i++) {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			linearParams.weight = 1;
			RelativeLayout relativeLayout = new RelativeLayout(getActivity());
			ImageView image = new ImageView(getActivity());
			// A negative current index is wrapped by adding the child count once. For example,
			// with 4 children, -1 becomes 3 and the last dot is selected, while -5 becomes -1,
			// matches no i, and leaves every dot unselected.
			int j = mySwitchView.getCurrentIndex();
			if (j < 0) {
				j = j + mySwitchView.getChildCount();
			}
			if (i == j) {
				image.setBackgroundResource(R.drawable.banner_dot_selected);
			} else {
				image.setBackgroundResource(R.drawable.banner_dot_unselected);
			}

			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			relativeLayout.addView(image, relativeParams);
			mDotsLayout.addView(relativeLayout, linearParams);

		}

	}

	/**
	 * Fetches recommended goods with an empty business body. On OK the shared list is refilled and,
	 * when it holds goods, the list height set; otherwise the server message is shown.
	 */
	private void getRecommendGoods() {
		// 封装对象，业务报文
		String requestBody = "";
		// 组装请求报文
		Map<String, String> requestMap = CMHBUtils.getInstance().assembleRequest(
				requestBody);
		// 设置发送参数
		HttpParams httpParams = new HttpParams();
		httpParams.setMethod("getRecommendGoods");
		// 接口名
		httpParams.setRequestMap(requestMap);// 请求报文map
		// 获取请求参数对象任务
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				if (result.getStatus().equals(TaskResultStatus.OK)) {
					// The list is cleared before parsing, so a JSONException partway through
					// leaves only the goods parsed before it.
					recommendGoodslist.clear();
					try {
						JSONArray jsonarray = new JSONObject(result.getResponse()).getJSONObject("values").getJSONArray("goodsList");
						for (int i = 0; i < jsonarray.length(); i++) {
							RecommendGoods recommendGoods = new RecommendGoods();
							JSONObject goodsObject = jsonarray.getJSONObject(i);
							recommendGoods.setGoodsId(goodsObject.getString("goodsId"));
							recommendGoods.setGoodsName(goodsObject.getString("goodsName"));
							recommendGoods.setImageAddress(goodsObject.getString("imageAddress"));
							recommendGoods.setPrice(goodsObject.getString("price"));
							recommendGoodslist.add(recommendGoods);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The adapter is notified even after a parse error, so the list shows whatever
					// was parsed.
					adapter.notifyDataSetChanged();
					// 按第一个子视图动态设置列表高度
					// Height comes from measuring item 0 unconstrained (spec 0 is UNSPECIFIED), so
					// every item is taken to be that tall; an empty list keeps its height.
					if (!recommendGoodslist.isEmpty()) {
						ViewGroup.LayoutParams params = mHlvCustomList.getLayoutParams();
						View listItem = mHlvCustomList.getAdapter().getView(0, null,
								mHlvCustomList);
						listItem.measure(0, 0); // 计算子视图的宽高
						params.height = listItem.getMeasuredHeight(); // 子视图的高度
						mHlvCustomList.setLayoutParams(params);
					}

				} else {
					// On a non-OK status the list and its height stay as they were.
					showToast(result.getMsg());
				}
			}
		});
		// 获取数据
		task.execute(httpParams);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position indexes recommendGoodslist directly; goodsId and goodsName go to the
		// detail screen, which opens without the slide animation used by the other launches here.
		Intent intent = new Intent();
		intent.setClass(getActivity(), ProductDetailActivity.class);
		intent.putExtra("goodsId", recommendGoodslist.get(position).getGoodsId());
		intent.putExtra("goodsName", recommendGoodslist.get(position).getGoodsName());
		startActivity(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			Log.i("---------------------", "=======11===");
			// firstShow is false after the first onCreateView, so each time the fragment becomes
			// visible it reloads the goods and redraws the banner.
			if (!firstShow) {
				getRecommendGoods();
				// The banner is only asked to redraw here; its images are not reloaded.
				mySwitchView.postInvalidate();
			}

		}
	}
}
