/*
 * Callbacks that a BaseHttpTask makes before and after its request.
 */
package com.jaldefen.task;

/**
 * http url后台任务监听器 返回taskResult结果集
 */
public interface BaseHttpTaskListener {
	public void onPreExecute(BaseHttpTask task);
	public void onPostExecute(BaseHttpTask task, TaskResult result);
	
}
