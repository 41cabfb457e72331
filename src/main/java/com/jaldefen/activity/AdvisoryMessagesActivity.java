/*
 * Chat-style screen where a logged-in user posts advisory messages and reads them with their
 * replies, paging through history by pulling the list header. getMessage fetches a numbered range
 * of entries and merges it into advisoryList, either in front of the rows shown when loading older
 * entries or at the end after a post. leaveMessage posts the typed text and then fetches just the
 * newest entry. The two pairs of range fields and the addMoreList flag, shared by these callbacks
 * and onHeaderRefresh, decide which range is asked for and where the results go.
 */
package com.jaldefen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cm.jaldefen.R;
import com.jaldefen.adapter.AdvisoryMessagesAdapter;
import com.jaldefen.model.AdvisoryMessage;
import com.jaldefen.task.BaseHttpTask;
import com.jaldefen.task.BaseHttpTaskListener;
import com.jaldefen.task.HttpParams;
import com.jaldefen.task.TaskResult;
import com.jaldefen.task.TaskResultStatus;
import com.jaldefen.utils.CMHBUtils;
import com.jaldefen.utils.StringUtils;
import com.jaldefen.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvisoryMessagesActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener {
	private EditText editText;
	private ListView listview;
	private Button sendBtn;
	private PullToRefreshView mPullToRefreshView;
	private List<AdvisoryMessage> advisoryList = new ArrayList<AdvisoryMessage>();
	private AdvisoryMessagesAdapter adapter;
	/**
	 * Start and end of the range the next header refresh will request; each fetch advances both by
	 * the number of entries it returns.
	 */
	private int beginNo = 1;
	private int endNo = 10;
	/**
	 * Range actually sent by getMessage, copied from beginNo and endNo on refresh or set to 1 to 1
	 * after a post.
	 */
	private int beginNoForGet = 1;
	private int endNoForGet = 10;
	private static final int LIST_PAGE_COUNT = 10;
	/**
	 * True to merge fetched entries in front of the list, false to append them at the end and
	 * scroll to the bottom; starts true so the first page is laid out like an older page.
	 */
	private boolean addMoreList = true;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.advisory_messages_activity);

		initView();
		initData();
		adapter = new AdvisoryMessagesAdapter(this, advisoryList);
		listview.setAdapter(adapter);
		// Only header pulls are listened for, and they call onHeaderRefresh to load older entries.
		mPullToRefreshView.setFooterEnable(false);
		mPullToRefreshView.setHeaderLoadMode(true);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only exactly empty text is refused; text of only spaces is still sent.
				if (!editText.getText().toString().equals("")) {
					leaveMessage();
				} else {
					showToast("请输入留言咨询");
				}
			}
		});
	}

	private void initView() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.advisory_messages_pull_refresh_view);
		editText = (EditText) findViewById(R.id.advisory_messages_edittext);
		listview = (ListView) findViewById(R.id.advisory_messages_listview);
		sendBtn = (Button) findViewById(R.id.advisory_messages_sendButton);
		setTitleText(R.string.Advisory_title);
	}

	private void initData() {
		getMessage();
	}

	private void leaveMessage() {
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
				jsonObject.put("userId", userId);
				jsonObject.put("message", editText.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> requestMap = CMHBUtils.getInstance()
					.assembleRequest(jsonObject.toString());
			HttpParams httpParams = new HttpParams();
			httpParams.setMethod("leaveMessage");
			httpParams.setRequestMap(requestMap);
			BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

				@Override
				public void onPreExecute(BaseHttpTask task) {
				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					closeProgressDialog();
					if (result.getStatus().equals(TaskResultStatus.OK)) {
						// Requesting only the range 1 to 1 with addMoreList false fetches at most
						// one entry, appends it at the bottom and scrolls to it.
						beginNoForGet = 1;
						endNoForGet = 1;
						addMoreList = false;
						editText.setText("");
						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						getMessage();
					} else {
						showToast(result.getMsg());
					}
				}
			}, false);
			task.execute(httpParams);
		}
	}

	private void getMessage() {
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
				jsonObject.put("userId", userId);
				jsonObject.put("beginNo", String.valueOf(beginNoForGet));
				jsonObject.put("endNo", String.valueOf(endNoForGet));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> requestMap = CMHBUtils.getInstance()
					.assembleRequest(jsonObject.toString());
			HttpParams httpParams = new HttpParams();
			httpParams.setMethod("getMessage");
			httpParams.setRequestMap(requestMap);
			BaseHttpTask task = new BaseHttpTask(new BaseHttpTaskListener() {

				@Override
				public void onPreExecute(BaseHttpTask task) {
				}

				@Override
				public void onPostExecute(BaseHttpTask task, TaskResult result) {
					if (result.getStatus().equals(TaskResultStatus.OK)) {
						try {
							JSONObject jsonObject = new JSONObject(result
									.getResponse());
							JSONObject valuesObject = jsonObject
									.getJSONObject("values");
							JSONArray jsonarray = valuesObject
									.getJSONArray("messagelist");

							// when loading older messages, they go in front of the current list
							if (addMoreList) {
								// Example: shown rows [c, d] and a reply [b, a] become [d, c],
								// then [d, c, b, a], then [a, b, c, d] after the second reverse.
								Collections.reverse(advisoryList);
							}
							for (int i = 0; i < jsonarray.length(); i++) {
								AdvisoryMessage msg = new AdvisoryMessage();
								JSONObject messageJson = jsonarray
										.getJSONObject(i);
								// A field the entry lacks, such as the reply of an unanswered
								// message, is read as "".
								msg.setLeaveMessage(new AdvisoryMessage.LeaveMessage(
										messageJson
												.optString("leaveMessage"),
										messageJson
												.optString("leaveTime"),
										messageJson
												.optString("userName")));
								msg.setReciveMessage(new AdvisoryMessage.ReciveMessage(
										messageJson
												.optString("returnMessage"),
										messageJson
												.optString("returnTime")));
								advisoryList.add(msg);
							}

							if (addMoreList) {
								Collections.reverse(advisoryList);
							}

							// Advances the next-page range by the entries returned; both branches
							// add the count, so a full page of 10 moves 1 to 10 into 11 to 20, and
							// a later reply of 4 moves that to 15 to 24. An empty reply leaves the
							// range alone.
							if (jsonarray.length() != 0) {
								if (jsonarray.length() == LIST_PAGE_COUNT) {
									beginNo += LIST_PAGE_COUNT;
									endNo += LIST_PAGE_COUNT;
								} else {
									beginNo += jsonarray.length();
									endNo += jsonarray.length();
								}
							}

							adapter.notifyDataSetChanged();

							if (!addMoreList) {
								// Posting runs the scroll after this callback returns, once the
								// list has been told of the new rows.
								mHandler.post(new Runnable() {
									public void run() {
										listview.setSelection(advisoryList
												.size() - 1);
									}
								});
							}

							// Each branch of the reply ends the header refresh so the pull
							// indicator is released.
							mPullToRefreshView.onHeaderRefreshComplete();

						} catch (JSONException e1) {
							showToast("网络连接失败！");
							mPullToRefreshView.onHeaderRefreshComplete();
						}
					} else {
						showToast(result.getMsg());
						mPullToRefreshView.onHeaderRefreshComplete();
					}
				}
			}, false);
			task.execute(httpParams);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Asks for the range after what has already been loaded and merges it in front of the
		// current rows.
		beginNoForGet = beginNo;
		endNoForGet = endNo;
		addMoreList = true;
		getMessage();
	}
}
