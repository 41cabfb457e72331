/*
 * Shows flash-sale goods in a grid that loads one page at a time, and lets the user share a
 * promotion through ShareSDK's OnekeyShare dialog. getRushGoodsInfo requests the window of items
 * from beginNo to endNo, appends the parsed RushGoods to mList and moves the window forward.
 * Pulling the footer requests the next window. checkPanic asks the server about a single item and
 * opens ProductDetailActivity when the reply is OK. Share results arrive through the
 * PlatformActionListener methods and are forwarded as messages to shareHandler.
 */
package com.jaldefen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.RushGoodsAdapter;
import com.jaldefen.model.RushGoods;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.view.PullToRefreshView;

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

public class RushShopActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,Handler.Callback,PlatformActionListener{
	PullToRefreshView mPullToRefreshView;
	GridView mGridView;
	 /**
	  * This is the same list instance given to RushGoodsAdapter, so appending to it and then
	  * calling notifyDataSetChanged updates the grid.
	  */
	 List<RushGoods> mList;
	 private RushGoodsAdapter adapter;
	 
	 private static final int LIST_PAGE_COUNT = 10;
	    private static final int SHARE_SUCCESS = 1;
	    private static final int SHARE_ERROR = 2;
	    private static final int SHARE_CANCEL = 3;
	 String serviceData;
	 ImageButton shareBtn;
	private View rightview;
	 public OnekeyShare oks;
	private File file;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.rush_shop_activity);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView)findViewById(R.id.gridview);
		mList = new ArrayList<RushGoods>();
		
		getRushGoodsInfo();
		// Only the footer pull is enabled, so more pages load from the bottom and there is no
		// refresh from the top.
		mPullToRefreshView.setHeaderEnable(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		
		adapter = new RushGoodsAdapter(RushShopActivity.this,mList);
		mGridView.setAdapter(adapter);
		   // initSDK is also called in onResume and clickshare, and onDestroy pairs it with
		   // stopSDK.
		   ShareSDK.initSDK(this);

	}
	@Override
	protected void onResume(){
		ShareSDK.initSDK(RushShopActivity.this);
		
		// rightview stays null until the share button is first tapped. The button was disabled on
		// tap and is re-enabled when this screen comes back.
		if(rightview != null){
			rightview.setEnabled(true);
		}
		super.onResume();
	}
	@Override
	public void setTitle() {
		setImageButton(TO_RIGHT, R.drawable.share, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tapped view is kept so onResume can enable it again.
				rightview = view;
				rightview.setEnabled(false);
				clickshare();
			}
		});
		setTitleText(R.string.rush_shop_title);
	}
	
	
	/**
	 * beginNo and endNo mark the next page to request and start at 1 to 10. Each reply moves both
	 * values forward by the number of items it returned.
	 */
	private int beginNo = 1; 
	private int endNo = LIST_PAGE_COUNT;
	Handler handler = new Handler();

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getRushGoodsInfo();
	}
	
	/**
	 * goods is final because the reply callback reads it to fill the Intent.
	 */
	public void checkPanic(final RushGoods goods){
		HttpParams params = new HttpParams();
    	params.setMethod("checkPanic");
        JSONObject jsonObject = new JSONObject();
        try {
        	jsonObject.put("id",goods.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
        Map<String, String> map = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
		params.setRequestMap(map);
		BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult result) {
				if(result.getStatus().equals(TaskResultStatus.OK)){
					try {
						Intent intent = new Intent();
						intent.putExtra("goodsId", goods.getGoodsId());
						intent.putExtra("goodsName", goods.getGoodsName());
							// An isKill of "0" sends from=1 and "1" sends from=2. Any other value
							// adds no "from" extra.
							if(goods.getIsKill().equals("0")){
								intent.putExtra("from",1);
							}else if(goods.getIsKill().equals("1")){
								intent.putExtra("from",2);
							}
						intent.setClass(getApplicationContext(),ProductDetailActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// A reply that is not OK shows the server's message and does not open the
					// detail screen.
					showToast(result.getMsg());
				}
				
			}
		});
		task.execute(params);
	}
	
	private void getRushGoodsInfo() {
		 HttpParams params = new HttpParams();
	    	params.setMethod("getPanicBuy");
	        JSONObject jsonObject = new JSONObject();
	        try {
	            jsonObject.put("beginNo",String.valueOf(beginNo));
	            jsonObject.put("endNo", String.valueOf(endNo));
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        Map<String, String> map = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());
			params.setRequestMap(map);
			BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {
				@Override
				public void onPreExecute(BaseHttpTask task) {
				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					if(result.getStatus().equals(TaskResultStatus.OK)){
					try {
						JSONObject jObject = new JSONObject(result.getResponse());
						// Items are read from values.goodsList. A missing key throws
						// JSONException, which skips the rest of the page and the adapter refresh.
						JSONArray jsonArray  = jObject.getJSONObject("values").getJSONArray("goodsList");
						if(jsonArray.length() != 0 ){
							// For example, starting at 1 to 10, a full page of 10 moves the window
							// to 11 to 20, while 4 items move it to 5 to 14. An empty page leaves
							// the window unchanged, so the next pull asks for the same range.
							if(jsonArray.length() == LIST_PAGE_COUNT){
								beginNo+=LIST_PAGE_COUNT;
								endNo += LIST_PAGE_COUNT;
							}else{
								beginNo += jsonArray.length();
								endNo += jsonArray.length();
							}
						
						}
						for(int i = 0;i < jsonArray.length();i++){
							RushGoods rushGoods = new RushGoods();
							rushGoods.setId(jsonArray.getJSONObject(i).getString("id"));
							rushGoods.setGoodsExprice(jsonArray.getJSONObject(i).getString("promotePrice"));
							rushGoods.setGoodsId(jsonArray.getJSONObject(i).getString("goodsId"));
							rushGoods.setGoodsName(jsonArray.getJSONObject(i).getString("goodsName"));
							rushGoods.setGoodsPrice(jsonArray.getJSONObject(i).getString("price"));
							rushGoods.setGoodsStandard(jsonArray.getJSONObject(i).getString("brandName"));
							rushGoods.setImageAddress(jsonArray.getJSONObject(i).getString("imageAddress"));
							rushGoods.setIsKill(jsonArray.getJSONObject(i).getString("isKill"));
							
							mList.add(rushGoods);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					 }else{
						 showToast(result.getMsg());
					 }
					 // This runs on both the OK and failure paths, so the footer's loading state
					 // ends either way.
					 mPullToRefreshView.onFooterRefreshComplete();
				}
			});
			task.execute(params);
	    	
		
	}
		@Override
	    protected void onDestroy() {
	        // Pairs with the initSDK calls made while the screen was alive.
	        ShareSDK.stopSDK(this);
	        super.onDestroy();
	    }
		   @Override
		    public boolean handleMessage(Message msg) {
		        // No case takes any action. Returning false lets the Handler go on to its own
		        // handleMessage.
		        switch (msg.what) {
		        case SHARE_SUCCESS:
		        	break;
		            default:
		        }
		        return false;
		    }
		   /**
		    * Built with this activity as its callback, so share results are handled on the thread
		    * that created it, which is the main thread during construction.
		    */
		   private Handler shareHandler = new Handler(this);
		   
		   @Override
		    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		    	 // The outcome goes in arg1, ShareSDK's action code in arg2 and the platform in
		    	 // obj.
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
		        // The error's stack trace is printed before it is forwarded like the other
		        // outcomes.
		        t.printStackTrace();
		        Message msg = new Message();
		        msg.arg1 = SHARE_ERROR;
		        msg.arg2 = action;
		        msg.obj = plat;
		        shareHandler.sendMessage(msg);
		    }
		    private Context context = this;
		   /**
		     * 初始化分享参数
		     */
		    public void clickshare() {
				// A new OnekeyShare is built on every tap. setCallback(this) sends its results to
				// onComplete, onCancel or onError.
				ShareSDK.initSDK(RushShopActivity.this);
				file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"图片分享.jpg");
		    	oks = new OnekeyShare();
		        oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		        // address是接收人地址，仅在信息和邮件使用，否则可以不提供
		        oks.setAddress("");
		        oks.setTitle(context.getString(R.string.share));
		        // The share text is a string resource followed by a fixed link.
		        oks.setText(context.getString(R.string.myyiqianggou_text)+"http://wap.shop.example/wap2/home/panicbuy");
		        oks.setSilent(false);
		        
		        oks.setCallback(this);
		       oks.setShareContentCustomizeCallback(shareContentCustomizeDemo);
		        // 启动分享GUI
		        oks.show(context);
		    }

		/*
		 * ShareSDK的分享内容定制回调
		 */
		private ShareContentCustomizeCallback shareContentCustomizeDemo = new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		        // 可用platform.getName()判断分享到了哪个平台
		        if (platform.getName().equals("WechatMoments")) {
			        Log.i("@@@@@@@", "分享前。。。。。。");
		        }
		    }
		};
		/*
		 * 从raw里获得图片文件
		 */
		private void GetandSaveCurrentImage() {
			// Copies the raw resource R.raw.add into a PNG in the public DCIM folder, named with
			// the current user's id. Any exception is printed, and a partly written file is left
			// behind.
			int bytesum = 0;
			try {
				File dir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				file = new File(dir.getPath(), "sharePic"
						+ MyApplication.getAppContext().getCurrentUser().getUserId()
						+ ".png");
				// The directory has to exist before createNewFile, because createNewFile cannot
				// create missing parent folders.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				
				int byteread = 0; // 读取的字节数
				try (InputStream inStream = getResources().openRawResource(R.raw.add);
						FileOutputStream fs = new FileOutputStream(file)) {
					// Copied in 1444-byte chunks; bytesum is the running total, e.g. 1444 after the
					// first chunk, then 2888. Both streams close however the copy ends.
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread; // 字节数 文件大小
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				}
			} catch (Exception e) {
				System.out.println("复制单个文件操作出错");
				e.printStackTrace();

			}
		}
}
