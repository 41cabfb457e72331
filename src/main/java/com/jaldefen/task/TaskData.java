/*
 * Holds the request list by reference, so changes the caller makes afterwards are seen by whoever
 * reads it.
 */
package com.jaldefen.task;

import java.util.List;

/**
 * 多条请求的数据源，BaseHttpTask依次发送
 */
public class TaskData {
	private List<HttpParams> postList;

	public List<HttpParams> getPostList() {
		return postList;
	}

	public void setPostList(List<HttpParams> postList) {
		this.postList = postList;
	}
}
