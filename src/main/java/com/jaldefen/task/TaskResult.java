/*
 * The four fields have independent setters and no constructor, so any of them stays null until
 * set; a reader checks status and then whichever of response or responseList the producing task
 * filled.
 */
package com.jaldefen.task;

import java.util.List;

/**
 * 后台任务结果：状态、提示信息、返回的json(多条请求时为列表)
 */
public class TaskResult {
	private TaskResultStatus status;
	private String msg;
	private String response;
	private List<String> responseList;

	public TaskResultStatus getStatus() {
		return status;
	}

	public void setStatus(TaskResultStatus status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public List<String> getResponseList() {
		return responseList;
	}

	public void setResponseList(List<String> responseList) {
		this.responseList = responseList;
	}
}
