package com.jaldefen.utils;

/*
 * 请求 topresult 成功失败标记
 */
public class RequestStatus {

//	"status":"1","errMsg":"OK"
//	status: 返回状态
//   1：成功， 0：失败
	
	public static final String SUCCESS_STATUS = "1";
	public static final String ERROR_STATUS = "0";
	
}
