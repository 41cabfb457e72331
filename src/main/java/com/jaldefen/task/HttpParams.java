/*
 * Holds the method name and parameter map by reference exactly as set, with no null or content
 * checks on either.
 */
package com.jaldefen.task;

import java.util.Map;

/**
 * 一次web service请求：方法名与请求参数(p1,p2,p3)
 */
public class HttpParams {
	private String method;
	private Map<String, String> requestMap;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Map<String, String> getRequestMap() {
		return requestMap;
	}

	public void setRequestMap(Map<String, String> requestMap) {
		this.requestMap = requestMap;
	}
}
