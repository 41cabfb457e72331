/*
 * Outcome of a task. BaseHttpTask sets only OK and FAILED.
 */
package com.jaldefen.task;

public enum TaskResultStatus {

	OK,

	FAILED,

	CANCELLED,

	/**
	 * http链接错误
	 */
	
	IO_ERROR;
}
