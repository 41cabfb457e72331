/*
 * Parses a string as a JSON value and returns a new list that nothing adds to. Malformed text
 * throws JSONException, and a value that is not an object throws ClassCastException.
 */
package com.jaldefen.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtils {


	/**
	 * 解析JSON对象字符串，结果列表目前为空
	 * @throws Exception 
	 */
	public List<Map<Object, Object>> StringToJSON(String result) throws Exception{
		List<Map<Object, Object>> listStringYHD = new ArrayList<Map<Object, Object>>();
		Map<Object, Object> temp = new HashMap<Object, Object>();
		JSONTokener tokener = new JSONTokener(result);
        JSONObject jsonObject = (JSONObject)tokener.nextValue();
		return listStringYHD;
	}
}
