/*
 * Shows a list of notices loaded page by page from a web service. More pages load when the user
 * pulls the list footer. Each request runs the connectNet runnable on a new thread: it sends the
 * current beginNo/endNo range and posts the raw JSON reply to mHandler. mHandler parses the reply
 * on the thread that created the activity, appends notices to the list the adapter shows and moves
 * the range forward. The first load and every footer pull use that same runnable.
 */
package com.jaldefen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.NoticeListAdapter;
import com.jaldefen.model.Notice;
import com.jaldefen.utils.CMHBConstants;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.DataSyncUtil;
import com.jaldefen.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告列表
 */
public class NoticeActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Page size, and also the starting value of endNo, so the first request asks for items 1 to
	 * 10.
	 */
	private static final int LIST_PAGE_COUNT = 10; // 每次加载数据条数
	private PullToRefreshView mPullToRefreshView;
	
	private ListView listview;
	private List<Notice> noticeList = new ArrayList<Notice>();
	private NoticeListAdapter adapter;
	/**
	 * The range sent with the next request; only mHandler moves it, and only after a reply with
	 * status "1" and at least one notice.
	 */
	private int beginNo = 1;
	private int endNo = LIST_PAGE_COUNT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.notice_activity);
		listview = (ListView) findViewById(R.id.notice_listview);
		
		initView();
		initData();
		adapter = new NoticeListAdapter(this, noticeList);
		listview.setAdapter(adapter);
		
		// Only the footer pull is enabled, so loaded notices are never cleared, only appended to.
		mPullToRefreshView.setHeaderEnable(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}
	
	/**
     * 初始化界面
     */
    private void initView() {
        mPullToRefreshView = (PullToRefreshView) this
                .findViewById(R.id.notice_pull_refresh_view);
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        this.setTitleText(R.string.notice_title);
        new Thread(connectNet).start();
    }
	
	//处理公告列表结果的handler
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				//更新主UI
				JSONObject resultObject;
				try {	
					resultObject = new JSONObject(msg.obj.toString());
					String status = resultObject.getString("status");

					if ("1".equals(status)) { //数据获取成功
						JSONObject values = resultObject.getJSONObject("values");
						JSONArray jsonarray = values.getJSONArray("noticeList");
						for (int i = 0; i < jsonarray.length(); i++) {
							Notice notice = new Notice();
							JSONObject noticeJson = jsonarray.getJSONObject(i);
							notice.setDate(noticeJson.getString("noticeTime"));
							notice.setName(noticeJson.getString("noticeMessages"));
							noticeList.add(notice);
						}
						//按本次返回的条数移动下一页的区间
						if(jsonarray.length()!=0){
							if (jsonarray.length() == LIST_PAGE_COUNT) {
								beginNo = beginNo + LIST_PAGE_COUNT;
								endNo = endNo + LIST_PAGE_COUNT;
							} else {
								beginNo = beginNo + jsonarray.length();
								endNo = endNo + jsonarray.length();
							}
						} 
						adapter.notifyDataSetChanged();
					} else {
						//显示网络请求提示信息
						String errMessage = resultObject.getString("errMsg");
						showToast(errMessage);
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// Runs after success, an error status or a parse failure alike, so the footer
				// stops its refresh state in each case.
				mPullToRefreshView.onFooterRefreshComplete();
				
			};
		};
	/**
	 * 获取信息
	 */
	private Runnable connectNet = new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread and reads beginNo and endNo as they stand when the thread
			// starts, while mHandler changes them on the activity's thread.
			try {
				//组装要传输的json数据
	    		JSONObject jsonObject;
				jsonObject = new JSONObject();
				jsonObject.put("beginNo", String.valueOf(beginNo));
				jsonObject.put("endNo", String.valueOf(endNo));
				 Log.i("@@@@@@@@@@@@@@@", String.valueOf(beginNo));
				 Log.i("@@@@@@@@@@@@@@@", String.valueOf(endNo));
	    		//拿到request构造后的map
	    		Map<String, String> map = CMHBUtils.getInstance().assembleRequest(jsonObject.toString());

		        String resultJson = DataSyncUtil.getWebServiceData("http://webservice.example:8080/CMWebService/CMWebService",
		        		CMHBConstants.WATCH_WEB_SERVICE_NAMESPACE, "getNotice", map);
		        Log.i("-------------->", resultJson);
		        // The reply string goes to mHandler, so parsing and list changes happen on the
		        // handler's thread, not this one.
		        Message message = new Message();
		        message.obj = resultJson;
		        mHandler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	//加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(connectNet).start();
	}
}
