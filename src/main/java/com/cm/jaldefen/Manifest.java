/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.cm.jaldefen;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.cm.jaldefen.permission.JPUSH_MESSAGE";
		public static final java.lang.String WXPAY_RESULT = "com.cm.jaldefen.permission.WXPAY_RESULT";
	}
}
