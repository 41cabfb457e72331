/*
 * Runs one SOAP web-service call, or a batch of them, off the main thread and hands a TaskResult
 * to a BaseHttpTaskListener. onPreExecute shows a progress dialog on the top activity and then
 * notifies the listener. doInBackground calls getResult once for params[0], or once for each
 * HttpParams in the TaskData post list when the task was built with the three-argument
 * constructor. getResult reads the JSON status and errMsg fields of each raw reply and marks it OK
 * or FAILED. onPostExecute closes the dialog and passes the result on.
 */
package com.jaldefen.task;

import android.os.AsyncTask;
import android.util.Log;

import com.jaldefen.activity.BaseActivity;
import com.jaldefen.utils.ActivityCollector;
import com.jaldefen.utils.CMHBConstants;
import com.jaldefen.utils.DataSyncUtil;
import com.jaldefen.utils.RequestStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http url后台任务基类 返回TaskResult结果
 */
public class BaseHttpTask extends AsyncTask<HttpParams, Object, TaskResult> {
	/**
	 * Source of the request list in batch mode. Only the three-argument constructor sets it.
	 */
	private TaskData data;//数据源
	// 监听器
	private BaseHttpTaskListener mListener = null;
	// 支持显示进度条
	private boolean hasProgressBar = true;
	// 是否单条请求
	private boolean isSingle = true;
	private HttpParams params;
	private static final String TAG = "BaseHttpTask";

	public BaseHttpTask(BaseHttpTaskListener listener) {
		mListener = listener;
	}

	public BaseHttpTask(BaseHttpTaskListener listener,
			boolean hasSimpleProgressBar) {
		hasProgressBar = hasSimpleProgressBar;
		mListener = listener;
	}

	public BaseHttpTask(BaseHttpTaskListener listener,
			boolean hasSimpleProgressBar, TaskData data) {
		hasProgressBar = hasSimpleProgressBar;
		mListener = listener;
		this.data = data;
		// Switches doInBackground to batch mode, where the arguments given to execute() are never
		// read.
		isSingle = false;
	}

	public void setListener(BaseHttpTaskListener listener) {
		mListener = listener;
	}

	public BaseHttpTaskListener getListener() {
		return mListener;
	}

	@Override
	protected TaskResult doInBackground(HttpParams... params) {
		TaskResult taskResult = new TaskResult();
		// In batch mode the calls run one after another on this worker thread, and the responses
		// keep the post-list order. One FAILED call marks the whole result FAILED and carries the
		// message of the last failure. Example: with three calls where only the second fails, the
		// result holds three responses, status FAILED and the second call's errMsg.
		if (!isSingle) {
			List<HttpParams> httpParams = data.getPostList();
			List<String> responses = new ArrayList<String>();
			String errorMsg = "";
			TaskResult result = new TaskResult();
			boolean isError = false;
			for (int i = 0; i < httpParams.size(); i++) {
				result = getResult(httpParams.get(i));
				responses.add(result.getResponse());
				if (result.getStatus().equals(TaskResultStatus.FAILED)) {
					isError = true;
					errorMsg = result.getMsg();
				}
			}
			taskResult.setResponseList(responses);
			taskResult.setMsg(errorMsg);
			if (isError) {
				taskResult.setStatus(TaskResultStatus.FAILED);
			} else {
				taskResult.setStatus(TaskResultStatus.OK);
			}
			return taskResult;
		} else {
			// Single mode reads only the first argument, so executing with no arguments throws
			// here.
			taskResult = getResult(params[0]);
			return taskResult;
		}

	}
	
	/**
	 * Sends one request to the endpoint built from the CMHBConstants prefix and path, then
	 * classifies the reply. A status equal to RequestStatus.SUCCESS_STATUS gives OK and any other
	 * status gives FAILED. Both cases keep the raw text and errMsg.
	 */
	private TaskResult getResult(HttpParams params) {
		TaskResult taskResult = new TaskResult();
		
			String responseData = DataSyncUtil .getWebServiceData(CMHBConstants.WATCH_WEB_SERVICE_URL_PREFIXTMP+ CMHBConstants.WATCH_WEB_SERVICE,
					CMHBConstants.WATCH_WEB_SERVICE_NAMESPACE, params.getMethod(), params.getRequestMap());
			// A preliminary status that every path below overwrites.
			taskResult.setStatus(TaskResultStatus.OK);

		Log.e("---BaseHttpTask----", responseData);
			
			
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseData);
				if(RequestStatus.SUCCESS_STATUS.equals(jsonObject.getString("status"))){
					taskResult.setStatus(TaskResultStatus.OK);
					taskResult.setResponse(responseData);
					taskResult.setMsg(jsonObject.getString("errMsg"));
				}else{
					taskResult.setStatus(TaskResultStatus.FAILED);
					taskResult.setResponse(responseData);
					taskResult.setMsg(jsonObject.getString("errMsg"));
				}
			} catch (JSONException e) {
				// Reached when the reply is not JSON or lacks status or errMsg. This includes the
				// literal "failed" that DataSyncUtil returns on any transport error. No response
				// text is stored in this case.
				taskResult.setStatus(TaskResultStatus.FAILED);
				taskResult.setMsg("网络连接失败！");
				e.printStackTrace();
			}
		return taskResult;
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		// Pairs with the dialog opened in onPreExecute. The cast requires the top activity to be a
		// BaseActivity.
		if (hasProgressBar) {
			((BaseActivity) ActivityCollector.getTopActivity()).closeProgressDialog();
		}
		if (mListener != null) {
			try {
				mListener.onPostExecute(this, result);
			} catch (Exception e) {
				// An exception thrown by the listener finishes every tracked activity and kills
				// the whole process.
				e.printStackTrace();
				ActivityCollector.finishAll();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * Public bridge to the protected publishProgress. onProgressUpdate adds nothing of its own.
	 */
	public void doPublishProgress(Object... progress) {
		super.publishProgress(progress);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (hasProgressBar) {
			((BaseActivity) ActivityCollector.getTopActivity()).showProgressDialog("加载中。。。");
		}
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		super.onProgressUpdate(progress);
	}
}
