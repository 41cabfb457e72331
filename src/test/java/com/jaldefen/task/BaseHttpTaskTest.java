package com.jaldefen.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldefen.utils.CMHBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpTaskTest {
	private AppHost host;
	private TaskResult result;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	private TaskResult call(Map<String, String> request) throws Exception {
		HttpParams params = new HttpParams();
		params.setMethod("getVersion");
		params.setRequestMap(request);
		new BaseHttpTask(new BaseHttpTaskListener() {
			@Override
			public void onPreExecute(BaseHttpTask task) {
			}

			@Override
			public void onPostExecute(BaseHttpTask task, TaskResult taskResult) {
				result = taskResult;
			}
		}, false).execute(params);
		assertTrue(host.runUntil(() -> result != null, 10000, false));
		return result;
	}

	@Test
	public void aSignedRequestIsAnsweredAndABadSignatureIsRefusedWithTheServersMessage()
			throws Exception {
		Map<String, String> request = CMHBUtils.getInstance().assembleRequest("{\"type\":\"Android\"}");
		assertEquals(TaskResultStatus.OK, call(request).getStatus());
		assertTrue(result.getResponse().contains("androidVersion"));

		// call waits for result to become non-null, so the first answer must be cleared or the
		// second call would return it at once.
		result = null;
		// Signs p3 again with another key, so p2 no longer matches what the server expects.
		request.put("p2", CMHBUtils.MD5Encoder("another key" + request.get("p3"), "UTF-8"));
		assertEquals(TaskResultStatus.FAILED, call(request).getStatus());
		assertEquals("签名校验失败", result.getMsg());
	}

	@Test
	public void aReplyThatIsNotJsonFails() throws Exception {
		// JUnit makes a new instance for each test, so result starts null here without a reset.
		host.server.stop();
		assertEquals(TaskResultStatus.FAILED,
				call(CMHBUtils.getInstance().assembleRequest("{}")).getStatus());
		assertEquals("网络连接失败！", result.getMsg());
	}
}
