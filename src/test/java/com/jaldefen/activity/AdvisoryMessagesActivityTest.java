/*
 * Tests the "me" tab's advisory messages and its notices against the stub shop that AppHost
 * serves. Each test opens its screen from the logged-in "me" tab and waits on list counts, because
 * replies arrive asynchronously. Pulls are made with host.drag: a downward drag on the messages'
 * pull view loads older messages, and an upward drag at the end of the notice list loads the next
 * page. One test stops the stub server and starts it again in the middle.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.model.AdvisoryMessage;
import com.jaldefen.model.Notice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** The "me" tab's 咨询留言 with the seeded user's 12 answered messages, and 公告. */
@RunWith(RobolectricTestRunner.class)
public class AdvisoryMessagesActivityTest {
	/**
	 * Rebuilt before every test by setUp, so no test sees another's app or server state.
	 */
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
		// Every test therefore starts logged in as the seeded user, with the "me" tab showing its
		// entries.
		Steps.openMe(host, main, "13800138000", "123456");
	}

	/**
	 * The cast relies on the list's adapter holding AdvisoryMessage items; it returns the user's
	 * own text, not the reply.
	 */
	private static String message(ListView list, int position) {
		return ((AdvisoryMessage) list.getItemAtPosition(position)).getLeaveMessage().getLeaveContent();
	}

	@Test
	public void theMessagesShowNewestAtTheBottomOlderOnesByTheHeaderAndASentOneLast() throws Exception {
		AdvisoryMessagesActivity advisory = host.open(main.findViewById(R.id.person_center_advisory),
				AdvisoryMessagesActivity.class);
		ListView list = (ListView) advisory.findViewById(R.id.advisory_messages_listview);
		// The first load gives 10 of the 12 messages, with the oldest of them at position 0 and
		// the newest at position 9.
		assertTrue(host.runUntil(() -> list.getCount() == 10, 10000, false));
		assertEquals("蛋糕需要提前几天预订？", message(list, 0));
		assertEquals("订单能改时间吗？", message(list, 9));

		// A downward drag of 600 asks for older messages, which are inserted above: the two
		// earlier ones take positions 0 and 1, and the former first message moves to 2.
		host.drag(advisory.findViewById(R.id.advisory_messages_pull_refresh_view), 0, 600);
		assertTrue(host.runUntil(() -> list.getCount() == 12, 10000, false));
		assertEquals("生日蛋糕可以写字吗？", message(list, 0));
		assertEquals("配送范围有哪些？", message(list, 1));
		assertEquals("蛋糕需要提前几天预订？", message(list, 2));

		// An empty send is refused with a toast, so the count stays at 12 until text is typed.
		assertEquals("请输入留言咨询", host.tapForToast(advisory, R.id.advisory_messages_sendButton));
		AppHost.type(advisory, R.id.advisory_messages_edittext, "明天能送到吗？");
		advisory.findViewById(R.id.advisory_messages_sendButton).performClick();
		assertTrue(host.runUntil(() -> list.getCount() == 13, 10000, false)); // it has no reply yet
		// The sent message is appended after the 12 loaded ones, and its reply content is an empty
		// string, not null.
		assertEquals("明天能送到吗？", message(list, 12));
		assertEquals("", ((AdvisoryMessage) list.getItemAtPosition(12)).getReciveMessage().getReciveContent());
		assertEquals("订单能改时间吗？", message(list, 11));
	}

	@Test
	public void aPullThatFailsSaysWhyPutsItsBarAwayAndCanBePulledAgain() throws Exception {
		AdvisoryMessagesActivity advisory = host.open(main.findViewById(R.id.person_center_advisory),
				AdvisoryMessagesActivity.class);
		ListView list = (ListView) advisory.findViewById(R.id.advisory_messages_listview);
		assertTrue(host.runUntil(() -> list.getCount() == 10, 10000, false));
		// With the stub stopped, the next pull fails at the network level.
		host.server.stop();
		host.drag(advisory.findViewById(R.id.advisory_messages_pull_refresh_view), 0, 600);
		assertTrue(host.runUntil(() -> "网络连接失败！".equals(AppHost.latestToast()), 10000, false));
		// The loading label must be gone, which shows that the pull bar was put away after the
		// failure.
		assertFalse(host.describe().contains("正在加载..."));
		// The stub restarts on the port in the http.proxyPort system property, so the app's
		// requests reach it again.
		host.server.start(Integer.getInteger("http.proxyPort"));
		host.drag(advisory.findViewById(R.id.advisory_messages_pull_refresh_view), 0, 600);
		assertTrue(host.runUntil(() -> list.getCount() == 12, 10000, false));
	}

	@Test
	public void theNoticesLoadTenAtATimeNewestFirst() throws Exception {
		NoticeActivity notices = host.open(main.findViewById(R.id.person_center_notice), NoticeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.notice_listview);
		assertTrue(host.runUntil(() -> list.getCount() == 10, 10000, false));
		assertEquals("2026-12-15", ((Notice) list.getItemAtPosition(0)).getDate());
		// The list is scrolled to its end before the upward drag, because a pull-up there asks for
		// the next page of ten.
		host.scrollToEnd(list);
		host.drag(notices.findViewById(R.id.notice_pull_refresh_view), 0, -600);
		assertTrue(host.runUntil(() -> list.getCount() == 12, 10000, false));
		// The two extra notices are appended, so the oldest one ends up last, at position 11.
		assertEquals("2026-12-04", ((Notice) list.getItemAtPosition(11)).getDate());
	}
}
