/*
 * Shows one product and turns the shopper's taps into server requests. onCreate reads the goods
 * id, title, ad id and source from the intent, finds the views, then productDetailInfo sends the
 * detail and free-shipping calls as one batch and fills the text fields, spec grid, parts list,
 * recommendations and image carousel from the reply. The fields fromSource, mygoodsId and
 * buyNumText are state shared by the request builders, and the text watcher and changeBuyNum both
 * rewrite the quantity. Buying chains checkGoodsNumber, then buyGoods, then OrderConfirmActivity.
 * Cart and favourite calls go to their own requests, and any action that needs a user sends them
 * to LoginActivity.
 */
package com.jaldefen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.MyGridViewAdapter;
import com.jaldefen.adapter.MyPartsListAdapter;
import com.jaldefen.adapter.RecommendGoodsAdapter;
import com.jaldefen.model.Goods;
import com.jaldefen.model.RecommendGoods;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskData;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.ActivityCollector;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;
import com.jaldefen.view.HorizontalListView;
import com.jaldefen.view.MySwitchView;
import com.jaldefen.view.ProductSwitchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详细页面
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,Handler.Callback, PlatformActionListener {

	private TextView goodsName;
	private TextView isGoodNum;
	private TextView goodsPrice;
	private TextView goodsNum;
	private TextView shippingMethod;
	private TextView rawMaterial;
	private GridView brandNameGridView;
	private ImageButton addBtn,reduceBtn,addToCarts,immediatePayBtn;
	private ImageButton isGoodBtn;
	private EditText buyNumText;
	/**
	 * Spec entries from the "goodsList" of the latest detail reply. Each load clears and refills
	 * it, and onItemClick indexes it by grid position, so its order must match the grid adapter's.
	 */
	private List<JSONObject> mList;
	/**
	 * Parts shown in partsView. It is filled only while empty, so after a spec reload it still
	 * holds the parts from the first load.
	 */
	private List<Goods> mpartsList;
	private ListView partsView;
	private RelativeLayout partsRelativeLayout,adRecommendRelativeLayout,yuanCaiLiaoLayout,shopDetailLayout;
	private HorizontalListView shopHscrollview;
	private TextView shopFriendPrompt;
	private ProductSwitchView mySwitchView;
	private ScrollView sView;
	/**
	 * The goods currently on screen. It starts from the intent and is replaced on a spec click.
	 * Buy, cart, favourite and share all read it.
	 */
	private String mygoodsId;
	/**
	 * 0 for ordinary goods; 1 and 2 for the rush-buy kinds. A spec click resets it to 0.
	 */
	private int fromSource;
	private RecommendGoodsAdapter recommendadapter;
	private MyPartsListAdapter mypartsAdapter;
	private TextView shopDetailIntro;
	//分享开始！
	private static final int SHARE_SUCCESS = 1;
    private static final int SHARE_ERROR = 2;
    private static final int SHARE_CANCEL = 3;
    /**
     * Built with this activity as its Handler.Callback, so the share callbacks' messages reach
     * handleMessage below first.
     */
    private Handler shareHandler = new Handler(this);
    public OnekeyShare oks;
    private Context context = this;
    /**
     * Backs recommendadapter. The same instance must stay in place, because the reply handler adds
     * to it and only calls notifyDataSetChanged.
     */
    private List<RecommendGoods> recommendGoodslist = new ArrayList<RecommendGoods>();
    private boolean isContinue = true;
    private File file;
    /**
     * Carousel images. Filled once on the first load; later loads leave it unchanged.
     */
    private List<JSONObject> thumbList = new ArrayList<JSONObject>();
    private Handler handler = new Handler();
    private RelativeLayout popupWinLayout;
    private PopupWindow popupWindow;
	RelativeLayout homeLayout;
	RelativeLayout shopCartLayout;
	RelativeLayout yiBuyLayout;
	RelativeLayout personLayout;
	/**
	 * title becomes the header text and part of the share text. adId is only forwarded to
	 * OrderConfirmActivity.
	 */
	private String title = "";
	private String adId = "";
    /**
     * Every message falls to the default branch and returns without doing anything.
     */
    private Handler mHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			default:
				return;
			}
    	}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the "from" extra is absent, the source reads as 0 and the page acts as ordinary
		// goods.
		Intent intent = getIntent();
		mygoodsId = intent.getStringExtra("goodsId");
		title = intent.getStringExtra("goodsName");
		adId = intent.getStringExtra("adId");
		fromSource = intent.getIntExtra("from", 0);
		// The lookups in initView rely on the layout passed to this call, so initView runs after
		// it.
		super.onCreate(savedInstanceState, R.layout.product_detail_activity);
		initView();
		
		// The lists exist before the request is sent, because the asynchronous reply handler adds
		// to them.
		mList = new ArrayList<JSONObject>();
		mpartsList = new ArrayList<Goods>();
		partsView =(ListView)findViewById(R.id.parts_list);
		ShareSDK.initSDK(this);
		productDetailInfo(mygoodsId);
		addBtn.setOnClickListener(this);
		reduceBtn.setOnClickListener(this);
		isGoodBtn.setOnClickListener(this);
		addToCarts.setOnClickListener(this);
		immediatePayBtn.setOnClickListener(this);

		// On rush-buy pages the spec grid gets no item listener, so a tap cannot switch to another
		// spec there.
		if(fromSource==1 || fromSource==2){
			brandNameGridView.setOnItemClickListener(null);
		}else{
			brandNameGridView.setOnItemClickListener(this);
		}
		
		shopHscrollview.setOnItemClickListener(this);

		// Both adapters wrap the list instances that productDetailInfo fills. Replacing a list
		// instead of changing it would stop the adapter from seeing new rows.
		recommendadapter = new RecommendGoodsAdapter(this, recommendGoodslist);
		shopHscrollview.setAdapter(recommendadapter);
		
		mypartsAdapter = new MyPartsListAdapter(this, mpartsList);
		partsView.setAdapter(mypartsAdapter);
		
		homeLayout.setOnClickListener(this);
		shopCartLayout.setOnClickListener(this);
		yiBuyLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
		//解决scrollView与自动滚动viewpager冲突的问题
        mySwitchView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the ScrollView from taking the swipe. Returning false lets the carousel
                // still handle the touch itself.
                sView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        buyNumText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				// Changes the text only when StringUtils.isFloathString returns 0. Every setText
				// below runs this watcher again, and the second pass leaves the text alone once it
				// is in range. For example, typing "12345" is cut to "1234", and the rerun keeps
				// it.
				if(StringUtils.isFloathString(s.toString())==0){
					// An empty or "0" quantity is replaced by "1", so the smallest quantity the
					// watcher leaves is 1.
					if (buyNumText.getText().toString().equals("")
							|| buyNumText.getText().toString().equals("0")) {
						buyNumText.setText("1");
					}
					String num = buyNumText.getText().toString();
					// Anything longer than four characters is cut to four, which caps the value at
					// 9999.
					if(num.length()>4){
						buyNumText.setText(num.substring(0,4));
					}
		
					Integer goodsNum = Integer.parseInt(buyNumText.getText()
							.toString());
		
					if (goodsNum>9999) {
						buyNumText.setText("9999");
					}
					
					// The minus button stays disabled only while the quantity is exactly 1.
					if (Integer.parseInt(buyNumText.getText().toString()) != 1) {
						reduceBtn.setEnabled(true);
					} else {
						reduceBtn.setEnabled(false);
					}
				}
			}
		});
	}
	/**
	 * Adds two right-side header buttons: "more" toggles the inline popup layout and "share" opens
	 * the share panel. It then shows the title from the intent.
	 */
	protected void setTitle() {
		setImageButton(TO_RIGHT, R.drawable.more_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWin();
			}
		});
		
		setImageButton(TO_RIGHT, R.drawable.share, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickshare();
			}
		});
		
		setTitleText(title);
	}

	private void popupWin(){
		// Switches popupWinLayout between GONE and VISIBLE. Any other state (INVISIBLE) is treated
		// as shown and is hidden.
		if(popupWinLayout.getVisibility()==View.GONE){
			popupWinLayout.setVisibility(View.VISIBLE);
		}else{
			popupWinLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化UI
	 */
	private void initView() {
		
		goodsName = (TextView) findViewById(R.id.detail_goods_name);
		isGoodNum = (TextView) findViewById(R.id.is_goodNum);
		goodsPrice = (TextView) findViewById(R.id.detail_shop_price);
		goodsNum = (TextView) findViewById(R.id.detail_shop_goodsNum);
		shippingMethod = (TextView) findViewById(R.id.detail_shop_shippingMethod);
		rawMaterial = (TextView) findViewById(R.id.yuancailiao_txt);
		brandNameGridView = (GridView) findViewById(R.id.detail_shop_standard_gridview);
		addBtn = (ImageButton) findViewById(R.id.detail_num_add);
		reduceBtn = (ImageButton) findViewById(R.id.detail_num_reduce);
		isGoodBtn = (ImageButton) findViewById(R.id.good_btn);
		buyNumText = (EditText) findViewById(R.id.detail_shop_buyNum);
		partsRelativeLayout=(RelativeLayout)findViewById(R.id.partsRelativeLayout);
		adRecommendRelativeLayout=(RelativeLayout)findViewById(R.id.ad_recommondRelativeLayout);
		shopHscrollview = (HorizontalListView) findViewById(R.id.shop_hscrollview);
		shopFriendPrompt = (TextView) findViewById(R.id.shop_friend_prompt);	
		mySwitchView=(ProductSwitchView)findViewById(R.id.product_image_switch_view);
		sView=(ScrollView)findViewById(R.id.product_detail_scrollview);
		addToCarts = (ImageButton)findViewById(R.id.to_shopCart);
		immediatePayBtn = (ImageButton)findViewById(R.id.to_buy);
		yuanCaiLiaoLayout = (RelativeLayout)findViewById(R.id.yuan_cailiao_Layout);
		shopDetailIntro = (TextView)findViewById(R.id.shop_detail_intro);
		shopDetailLayout = (RelativeLayout)findViewById(R.id.shop_detail_layout);
		popupWinLayout = (RelativeLayout)findViewById(R.id.popupWin);//popupWindow描述:弹出层
		//弹出框
		homeLayout = (RelativeLayout)findViewById(R.id.home_RelativeLayout);
		shopCartLayout = (RelativeLayout)findViewById(R.id.shopCart_RelativeLayout);
		yiBuyLayout = (RelativeLayout)findViewById(R.id.yibuy_RelativeLayout);
		personLayout = (RelativeLayout)findViewById(R.id.person_RelativeLayout);
	}

	/**
	 * 商品详细接口
	 * 
	 * @param goodsId
	 */
	private void productDetailInfo(String goodsId) {

		// Both calls go in one TaskData post list. The reply handler reads the response list by
		// position: index 0 is the detail and index 1 is the free-shipping data. The list order
		// here must match those indexes.
		TaskData data = new TaskData();
		List<HttpParams> httpParams = new ArrayList<HttpParams>();
		
		/* 商品详情接口 */
		HttpParams params = new HttpParams();
		params.setMethod("getGoodsDetailInfo");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("goodsId", goodsId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The request map is built by CMHBUtils.assembleRequest from the JSON text of the
		// parameters, as in every request in this class.
		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
				jsonObject.toString());
		params.setRequestMap(map);
		httpParams.add(params);

		/* 商品详情中的多买多免接口 */
		HttpParams params2 = new HttpParams();
		// The free-shipping call sends an empty JSON object.
		params2.setMethod("getFreeShipping");
		JSONObject jsonObject2 = new JSONObject();
		Map<String, String> map2 = CMHBUtils.getInstance().assembleRequest(
				jsonObject2.toString());
		params2.setRequestMap(map2);
		httpParams.add(params2);

		data.setPostList(httpParams);
		BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

			@Override
			public void onPreExecute(BaseHttpTask task) {

			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {

				try {
					if (result.getStatus() == TaskResultStatus.OK) {

						/* 邮费提示接口 */
						JSONObject js2 = new JSONObject(result
								.getResponseList().get(1));
						JSONObject values2 = js2.getJSONObject("values");
						Log.e("--------1--1---1-",values2.getString("nopostMoney"));
						// The prompt is the top string, then the "nopostMoney" value, then the
						// bottom string.
						shopFriendPrompt.setText(context.getString(R.string.shop_friend_prompt_top)+values2.getString("nopostMoney")+context.getString(R.string.shop_friend_prompt_bottom));

						/* 商品详情接口 */
						JSONObject js = new JSONObject(result.getResponseList()
								.get(0));
						
						mList.clear();
						JSONObject values = js.getJSONObject("values");
						JSONObject goodsInfo = values
								.getJSONObject("goodsInfo");
						
						goodsName.setText(goodsInfo.getString("goodsName"));
						
						// Counts longer than four characters show as "9999+". "876" is shown as it
						// is, and "12345" becomes "9999+".
						String goodNum = "9999+";
						
						if(goodsInfo.getString("isGoodNum").length() <= 4){
							goodNum = goodsInfo.getString("isGoodNum");
						}
						
						isGoodNum.setText(goodNum);
						
						// Sources 1 and 2 show "promotePrice", lock the quantity field, set the
						// one-item note and hide the cart button. Source 0 shows "goodsPrice" and
						// hides the note layout.
						if(fromSource == 1 || fromSource == 2){//抢购没有加入购物车按钮
							goodsPrice.setText(goodsInfo.getString("promotePrice"));
							buyNumText.setEnabled(false);
							shopDetailIntro.setText("（抢购商品只限购一件）");
							addToCarts.setVisibility(View.GONE);
						}else{
							goodsPrice.setText(goodsInfo.getString("goodsPrice"));
							buyNumText.setEnabled(true);
							shopDetailLayout.setVisibility(View.GONE);
							addToCarts.setVisibility(View.VISIBLE);
						}
						goodsNum.setText(goodsInfo.getString("goodsNum"));
						shippingMethod.setText(goodsInfo
								.getString("shippingMethod"));
						
						// An empty "goodsDes" hides the raw-material block. Otherwise its text
						// fills rawMaterial.
						if(goodsInfo.getString("goodsDes").equals("")){
							yuanCaiLiaoLayout.setVisibility(View.GONE);
						}else{
							rawMaterial.setText(goodsInfo
									.getString("goodsDes"));
						}
						

						JSONArray goodsList = values
								.getJSONArray("goodsList");
						// The spec list is rebuilt on every load. A new grid adapter gets the
						// requested goods id and the source as a string.
						for (int i = 0; i < goodsList.length(); i++) {
							mList.add(goodsList.getJSONObject(i));
						}
						brandNameGridView.setAdapter(new MyGridViewAdapter(
								getApplicationContext(), goodsId, mList, String.valueOf(fromSource)));

						/*配件列表*/
						JSONArray partsList=values.getJSONArray("partsList");
						Log.v("", partsList.toString());
						
						// Parts are only parsed into an empty list. An empty "partsList" on the
						// first load hides the whole parts section.
						if(mpartsList.size() == 0){
							if(partsList.length()>0){
							for (int i = 0; i < partsList.length(); i++) {
								Goods partsGoods=new Goods();
								partsGoods.setGoodsId(partsList.getJSONObject(i).getString("partsId"));
								partsGoods.setGoodsName(partsList.getJSONObject(i).getString("partsName"));
								partsGoods.setPrice(partsList.getJSONObject(i).getString("partsPrice"));
								partsGoods.setImageAddress(partsList.getJSONObject(i).getString("partsThumb"));
								mpartsList.add(partsGoods);
							}
							}else {
								partsRelativeLayout.setVisibility(View.GONE);
								
							}
						
						}
						mypartsAdapter.notifyDataSetChanged();

                         //广告链接商品列表（猜你喜欢）
						JSONArray recommendList=values.getJSONArray("recommendList");
						// Recommendations follow the same fill-once rule. An empty "recommendList"
						// hides the recommendation row.
						if(recommendGoodslist.size() == 0){
							if(recommendList.length()>0){
								for (int i = 0; i < recommendList.length(); i++) {
									RecommendGoods recommendGoods=new RecommendGoods();
									JSONObject jsonObject=recommendList.getJSONObject(i);
									recommendGoods.setGoodsId(jsonObject.getString("linkGoodsId"));
									recommendGoods.setGoodsName(jsonObject.getString("linkGoodsName"));
									recommendGoods.setImageAddress(jsonObject.getString("linkGoodsPic"));
									recommendGoods.setPrice(jsonObject.getString("linkGoodsPrice"));
									recommendGoodslist.add(recommendGoods);
									}
							}else {
								adRecommendRelativeLayout.setVisibility(View.GONE);
								
							}
						}
						recommendadapter.notifyDataSetChanged();
						 JSONArray goodsPicList = values.getJSONArray("thumbList");
						 // The carousel gets its images and an empty switch listener only on the
						 // first load.
						 if(thumbList.size() == 0){
							for (int i = 0; i < goodsPicList.length(); i++) {
								thumbList.add(goodsPicList.getJSONObject(i));
							}
							mySwitchView.setImageLoader(thumbList);
					        mySwitchView.setOnImageSwitchListener(new MySwitchView.OnImageSwitchListener() {
					            @Override
					            public void onImageSwitch(int currentImage) {
					            }
					        });
						 }
					} else {
						// A non-OK status shows the message carried in the result.
						showToast(result.getMsg());
					}
				} catch (Exception e) {

				}
			}
		}, true, data);
		httpTask.execute(params);
	}

	/**
	 * 收藏接口
	 * 
	 * @param goodsId
	 */
	private void isGood(String goodsId) {

		HttpParams params = new HttpParams();
		params.setMethod("isGood");
		JSONObject jsonObject = new JSONObject();

		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();

		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			try {
				jsonObject.put("goodsId", goodsId);
				jsonObject.put("userId", userId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			params.setRequestMap(map);
			// This task is built with false, while the detail task above passes true along with
			// its TaskData.
			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

				@Override
				public void onPreExecute(BaseHttpTask task) {

				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {

					try {
						if (result.getStatus() == TaskResultStatus.OK) {
							JSONObject js = new JSONObject(
									result.getResponse());

							JSONObject values = js.getJSONObject("values");
							
							isGoodNum.setText(values
									.getString("isgoodNum"));
						
						} else {
							showToast(result.getMsg());
						}
					} catch (Exception e) {
					}
				}
			}, false);
			httpTask.execute(params);
		}
	}

	/**
	 * 加入购物车接口
	 * 
	 * @param id
	 * @param goodsNum
	 * @param type 0为商品，1为配件
	 */
	private void setCartGoods(String id, String goodsNum,final int type) {
		HttpParams params = new HttpParams();
		params.setMethod("setCartGoods");
		JSONObject jsonObject = new JSONObject();

		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();

		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			try {
				jsonObject.put("goodsId", id);
				jsonObject.put("userId", userId);
				jsonObject.put("goodsNumber", goodsNum);
				jsonObject.put("partsList", new JSONArray());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

				@Override
				public void onPreExecute(BaseHttpTask task) {

				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {

					try {
						if (result.getStatus() == TaskResultStatus.OK) {
							
							Log.i("---ProductDetial-----", result.getResponse());
							
							if(type == 0){
								showAddedToCartDialog();
							}else{
								Toast.makeText(getApplicationContext(), "配件成功加入购物车！", Toast.LENGTH_SHORT).show();
							}
						} else {
							showToast(result.getMsg());
						}
					} catch (Exception e) {
					}
				}
			});
			httpTask.execute(params);
		}
	}
	
	/**
	 * Called only after checkGoodsNumber succeeds. It sends "from" as a string and a goodsList
	 * with one entry holding the id and the typed quantity.
	 */
	private void buyGoods(final String goodsId){
		HttpParams params = new HttpParams();
		params.setMethod("confirmOrders");
		JSONObject jsonObject = new JSONObject();
		
		JSONArray array = new JSONArray();
		JSONObject one = new JSONObject();
		
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			try {
				one.put("goodsId", goodsId);
				one.put("goodsNum", buyNumText.getText().toString());
				array.put(one);
				jsonObject.put("goodsList", array);
				
				jsonObject.put("userId", userId);
				jsonObject.put("from", String.valueOf(fromSource));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

				@Override
				public void onPreExecute(BaseHttpTask task) {

				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {

					try {
						// Runs before the status check, so success and failure both release the
						// button that onClick disabled.
						immediatePayBtn.setEnabled(true);
						if (result.getStatus() == TaskResultStatus.OK) {
							// The order screen gets a list of one map with goodsId and goodsNum.
							// That list is wrapped in another list under "buylist".
							List<Map<String, String>> buylist = new ArrayList<Map<String, String>>();
							Map<String, String> map = new HashMap<String, String>();
							map.put("goodsId", goodsId);
							map.put("goodsNum", buyNumText.getText().toString());
							
							buylist.add(map);
							
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), OrderConfirmActivity.class);
							intent.putExtra("from", fromSource);
							// An empty "cartFlag" extra is sent with the source and adId.
							intent.putExtra("cartFlag", "");
							intent.putExtra("adId", adId);
							Bundle bundle = new Bundle();
							ArrayList bundlelist = new ArrayList();
							bundlelist.add(buylist);
							
							bundle.putParcelableArrayList("buylist", bundlelist);
							
							intent.putExtras(bundle);
							
							startActivity(intent);
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);
							
						} else {
							showToast(result.getMsg());
						}
					} catch (Exception e) {
					}
				}
			});
			httpTask.execute(params);
		}
		
	}
	
	
	
	/**
	 * 检查商品库存是否可以购买
	 * @param goodsId
	 */
	private void checkGoodsNumber(final String goodsId){
		
		HttpParams params = new HttpParams();
		params.setMethod("checkGoodsNumber");
		JSONObject jsonObject = new JSONObject();
		
		JSONArray array = new JSONArray();
		JSONObject one = new JSONObject();
		
		String userId = MyApplication.getAppContext().getCurrentUser().getUserId();
		
		if (StringUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			try {
				one.put("goodsId", goodsId);
				one.put("goodsNum", buyNumText.getText().toString());
				array.put(one);
				jsonObject.put("goodsList", array);
				
				jsonObject.put("userId", userId);
				jsonObject.put("from", fromSource);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Map<String, String> map = CMHBUtils.getInstance().assembleRequest(
					jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask httpTask = new BaseHttpTask(new BaseHttpTaskListener() {

				@Override
				public void onPreExecute(BaseHttpTask task) {

				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {

					try {
						if (result.getStatus() == TaskResultStatus.OK) {
							buyGoods(goodsId);
						} else {
							immediatePayBtn.setEnabled(true);
							showToast(result.getMsg());
						}
					} catch (Exception e) {
					}
				}
			});
			httpTask.execute(params);
		}
		
	}

	/**
	 * 更改购买数量
	 * @param type
	 */
	private void changeBuyNum(int type){
		
		if(fromSource == 1 || fromSource == 2){
			return;
		}
		
		// An empty field is treated as "0" before the arithmetic.
		if(buyNumText.getText().toString().equals("")){
			buyNumText.setText("0");
			}
		
		if(type == 0){
			int buyNumReduce = Integer.parseInt(buyNumText.getText().toString()) - 1;
			// From 0 the result is -1, which is not written, so this method never sets a negative
			// value. From 1 it writes "0", which the watcher can turn back into "1".
			if(buyNumReduce != -1){
				buyNumText.setText(String.valueOf(buyNumReduce));
				}
		}else{
			int buyNumadd = 0;
			
			String nums = buyNumText.getText().toString();
			// Text is cut to four characters first, so the parse below sees at most 9999.
			if(nums.length()>4){
				buyNumText.setText(nums.substring(0,4));
			}
			
			Integer goodsNum =Integer.parseInt(buyNumText.getText().toString());
			// At 9999 the value stays at 9999. For example, "5" becomes "6", and "9999" stays
			// "9999".
			if(goodsNum >= 9999){
				buyNumText.setText("9999");
			}else{
				buyNumadd = goodsNum + 1;
				buyNumText.setText(String.valueOf(buyNumadd));
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Only the yibuy branch uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_RelativeLayout:
			// The number is sent as the "num" extra of the broadcast made by showMainActivity. The
			// cart (2) and person (4) choices first check login.
			showMainActivity(0);
			break;
		case R.id.shopCart_RelativeLayout:
			if(MyApplication.getAppContext().getCurrentUser().isLogin()){
				showMainActivity(2);
			}else{
				showLoginActivity();
			}
			break;
		case R.id.yibuy_RelativeLayout:
			// Goes back to the main activity first, then starts RushShopActivity on top.
			ActivityCollector.backMainActivity();
			intent.setClass(getApplicationContext(), RushShopActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_out,
					R.anim.slide_right_in);
			break;
		case R.id.person_RelativeLayout:
			if(MyApplication.getAppContext().getCurrentUser().isLogin()){
				showMainActivity(4);
			}else{
				showLoginActivity();
			}
			break;
		case R.id.to_buy://立即购买
			if(MyApplication.getAppContext().getCurrentUser().isLogin()){
			if (buyNumText.getText().toString().equals("")) {
				showToast("请输入购买的数量");
			} else if (Integer.parseInt(buyNumText.getText().toString()) == 0) {
				showToast("购买数量不能为0件！");
			} else {
				// The pay button is disabled before the stock check so repeat taps send no more
				// requests. It is re-enabled by a failed check or by the buyGoods reply.
				immediatePayBtn.setEnabled(false);
				
				checkGoodsNumber(mygoodsId);
				
			}
			}else{
				showLoginActivity();
			}
			break;
		case R.id.to_shopCart:
			if(MyApplication.getAppContext().getCurrentUser().isLogin()){
				// Sources 1 and 2 get their own refusal toasts. Ordinary goods need a non-empty,
				// non-zero quantity before setCartGoods runs with type 0.
				if (fromSource == 1) {
					showToast("该商品是伊抢购商品，不能加入购物车，请直接购买！");
				}else if (fromSource == 2) {
					showToast("该商品是秒杀商品，不能加入购物车，请直接购买！");
				} else {
					if (buyNumText.getText().toString().equals("")) {
						showToast("请输入购买的数量");
					} else if (Integer.parseInt(buyNumText.getText().toString()) == 0) {
						showToast("购买数量不能为0件！");
					} else {
						setCartGoods(mygoodsId, buyNumText.getText()
								.toString(),0);
					}
				}
			} else {
				showLoginActivity();
			}
			break;
		case R.id.good_btn:// 收藏
			addGoodNum();
			break;
		case R.id.detail_num_reduce:// 数量减
			changeBuyNum(0);
			break;
		case R.id.detail_num_add:// 数量加

			changeBuyNum(1);

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A spec picked from the grid drops the page to source 0 and reloads as ordinary goods,
		// with goodsPrice and the cart button. A recommended item opens a new page with no "from"
		// extra, which reads as 0, and this page keeps its source.
		switch (parent.getId()) {
		case R.id.detail_shop_standard_gridview:
			fromSource = 0;
			try {
				// The detail reload is requested before mygoodsId changes. Both read the same grid
				// entry, so they match.
				productDetailInfo(mList.get(position).getString("goodsId"));
				mygoodsId=mList.get(position).getString("goodsId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case R.id.shop_hscrollview:
			Intent intent = new Intent();
			intent.setClass(this,ProductDetailActivity.class);
			intent.putExtra("goodsId", recommendGoodslist.get(position).getGoodsId());
			intent.putExtra("goodsName",recommendGoodslist.get(position).getGoodsName());
			startActivity(intent);
			
			break;
		
		}
	}

	
	/**
	 * 添加商品到收藏夹
	 */
	private void addGoodNum() {
		// Favouriting needs a logged-in user. Otherwise the login screen opens with page 0.
		if(MyApplication.getAppContext().getCurrentUser().isLogin()){
			isGood(mygoodsId);
		}else{
			showLoginActivity();
		}
	}

	/**
	 * 创建PopWindow
	 */
	private void initmPopupWindowView() {

		View customView = getLayoutInflater().inflate(R.layout.popupwindow_view,
				null, false);
		popupWindow = new PopupWindow(customView, 
				CMHBUtils.getScreenWidth(this)*2/5,
				LayoutParams.WRAP_CONTENT);
		
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				return false;
			}


		});
		
		// These rows reuse the ids of the inline navigation rows, so onClick handles both sets the
		// same way.
		RelativeLayout homeLayout = (RelativeLayout) customView.findViewById(R.id.home_RelativeLayout);
		RelativeLayout shopCartLayout = (RelativeLayout) customView.findViewById(R.id.shopCart_RelativeLayout);
		RelativeLayout yiBuyLayout = (RelativeLayout) customView.findViewById(R.id.yibuy_RelativeLayout);
		RelativeLayout personLayout = (RelativeLayout) customView.findViewById(R.id.person_RelativeLayout);
		
		
		homeLayout.setOnClickListener(this);
		shopCartLayout.setOnClickListener(this);
		yiBuyLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
	}
	
	
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// arg2 holds the action and obj holds the platform. what is left at 0.
		Message msg = new Message();
        msg.arg1 = SHARE_SUCCESS;
        msg.arg2 = action;
        msg.obj = plat;
        shareHandler.sendMessage(msg);
	}
	
	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
        msg.arg1 = SHARE_CANCEL;
        msg.arg2 = action;
        msg.obj = plat;
        shareHandler.sendMessage(msg);	
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		 // The stack trace is printed before the error message is posted, in the same form as
		 // onComplete and onCancel.
		 t.printStackTrace();
	        Message msg = new Message();
	        msg.arg1 = SHARE_ERROR;
	        msg.arg2 = action;
	        msg.obj = plat;
	        shareHandler.sendMessage(msg);	
	}


	private ShareContentCustomizeCallback shareContentCustomizeDemo =
		new ShareContentCustomizeCallback() {
			// Only logs, with an extra line for the WechatMoments platform. paramsToShare is left
			// unchanged.
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				//分享之前
				Log.i("@@@@@@@","分享前。。。。。。");
				if(platform.getName().equals("WechatMoments")){
					Log.i("@@@=====@@@","分享前。。。我是朋友圈。。。");
				}
			}
	};


	/**
	 * Builds the one-key share panel. Its text is the product text string, the title, and a
	 * product page address ending in "?goodsId=" plus mygoodsId. This activity is set as the
	 * callback, so results reach onComplete, onCancel or onError.
	 */
	public void clickshare() {
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		
		oks.setAddress("");
		// 标题
		oks.setTitle(context.getString(R.string.share));
		oks.setText(context.getString(R.string.productdetail_text)+title+"http://mall.example/wap2/goods/gdetail"+"?goodsId="+mygoodsId);

		oks.setSilent(false);
		oks.setCallback(this);
		oks.setShareContentCustomizeCallback(shareContentCustomizeDemo);
		// 弹出分享栏
		oks.show(this);
	}
	/**
	 * 把raw中的图片保存到本地
	 */
	private void GetandSaveCurrentImage() {
	  try{
	   // The file sits in the public DCIM folder, named "sharePic" plus the user id plus ".png".
	   File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	   file = new File(dir.getPath(),
			      "sharePic"+MyApplication.getAppContext().getCurrentUser().getUserId()+".png");
	   // The folder is made before createNewFile, which needs its parent folder to exist.
	   if (!dir.exists()) {
	    dir.mkdirs();
	   }
	   if (!file.exists()) {
	    file.createNewFile();
	   }
	   try (InputStream inStream = getResources().openRawResource(R.raw.add);
	     FileOutputStream fs = new FileOutputStream(file)) {
	    // The raw resource is copied in 1444-byte chunks until read returns -1; both streams
	    // close however the copy ends.
	    byte[] buffer = new byte[1444];
	    int byteread = 0;
	    int bytesum = 0;
	    while ((byteread = inStream.read(buffer)) != -1) {
	     bytesum += byteread;
	     System.out.println(bytesum);
	     fs.write(buffer, 0, byteread);
	    }
	   }
	  }
	  catch (Exception e){
	   // Any failure in the copy is printed here and the method returns normally.
	   System.out.println("复制单个文件操作出错");
	   e.printStackTrace();
	  }
	}
	@Override
	protected void onDestroy() {
		// Stops the SDK that onCreate and clickshare started.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	@Override
	public boolean handleMessage(Message msg) {

        // Share messages always arrive with what 0. Returning false makes Handler pass them on to
        // its own handleMessage.
        switch (msg.what) {
            default:
                return false;
        }
	}
	
	/**
	 * 
	 * 显示加入购物车成功的dialog
	 * 
	 */
	private void showAddedToCartDialog() {
		

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		
		// "Go to cart" (positive) closes the dialog and broadcasts num 2. The other button closes
		// it and re-enables the cart button.
		builder.setTitle(R.string.product_detail_dialog_title)
				.setMessage(R.string.product_detail_dialog_content)
				.setPositiveButton("去购物车",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								showMainActivity(2);
							}
						})
				.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						addToCarts.setEnabled(true);
					}
				});
		builder.create().show();
	}

	/**
	 * Opens LoginActivity with "page" 0, unlike the redirects inside the request methods, which
	 * send no extra.
	 */
	private void showLoginActivity(){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		intent.putExtra("page", 0);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	
	
	private void showMainActivity(int num) {
		// Returns to the main activity, then tells it through a broadcast which number to show.
		ActivityCollector.backMainActivity();
		Intent mIntent = new Intent(
				"com.cm.jaldefen_main_activity");
		mIntent.putExtra("num", num);
		sendBroadcast(mIntent);
	}

	/**
	 * Public entry that adds a part to the cart (type 1), or opens login when no user is logged
	 * in.
	 */
	public void setPartsGoods(String goodsId, String goodsNum) {
		
		if(MyApplication.getAppContext().getCurrentUser().isLogin()){
			setCartGoods(goodsId, goodsNum,1);
		}else{
			showLoginActivity();
		}
		
	}
	
	@Override
	protected void onPause() {
		// Auto-switching stops while the page is paused, and onResume starts it again.
		mySwitchView.stopAutoSwitch();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mySwitchView.startAutoNext();
		super.onResume();
	}
}
