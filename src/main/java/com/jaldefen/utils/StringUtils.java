/*
 * Static checks on user input: emptiness, phone, email, equality and plain decimal format, with
 * the patterns compiled once.
 */
package com.jaldefen.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验工具类
 */
public class StringUtils {

	/**
	 * Matches exactly eleven digits: 1, then 3 to 9, then nine more.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern NUMBER = Pattern.compile("^(\\d+(\\.\\d+)?)?$");

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 11位手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isSame(String str1, String str2) {
		// Two nulls give false.
		return str1 != null && str1.equals(str2);
	}

	/**
	 * @return 0：空或数字(可带小数)，1：其他
	 */
	public static int isFloathString(String str) {
		// str must not be null; "12.5" and "" give 0, while ".5" and "12." give 1.
		return NUMBER.matcher(str).matches() ? 0 : 1;
	}
}
