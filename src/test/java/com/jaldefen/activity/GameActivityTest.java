/*
 * Tests a game opened from the home tab's entertainment entry. A fresh account is registered, and
 * the entry first opens the login screen, where that account logs in. The wheel game is then
 * opened, and its WebView's HostWebView shadow records the URL and form body it was posted. A page
 * that does not finish shows the error view, and a click on that view posts the page again.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.utils.CMHBConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import apphost.AppHost;
import apphost.HostWebView;

/** 娱乐 on the home tab: the games, whose pages belong to the shop's web site. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void aGameIsPostedTheUsersLoginAndAPageThatDoesNotFinishShowsTheErrorView() throws Exception {
		AppHost host = new AppHost();
		MainActivity main = Steps.start(host);
		// The password holds an "&" and a space, so the check below can show how the form body is
		// encoded.
		Steps.register(host, "13900139000", "cake&tea 1");
		host.open(main.findViewById(R.id.image_choose_yule), LoginActivity.class);
		Steps.logIn(host, "13900139000", "cake&tea 1");
		YiGameActivity games = host.open(main.findViewById(R.id.image_choose_yule), YiGameActivity.class);
		GameActivity game = host.open(games.findViewById(R.id.yi_game_dazhuanpan), GameActivity.class);
		assertEquals(game.getString(R.string.yi_game_dazhuanpan),
				((TextView) game.findViewById(R.id.top_title)).getText().toString());
		WebView page = (WebView) game.findViewById(R.id.webview);
		HostWebView web = Shadow.extract(page);
		assertEquals(CMHBConstants.DAZHUANPAN_URL, web.getPostedUrl());
		// The body is URL-encoded form data: "&" becomes %26 and the space becomes %20.
		assertEquals("mobilePhone=13900139000&password=cake%26tea%201", web.getPostedData());

		View error = game.findViewById(R.id.error_ll);
		// The wait allows 15 seconds for the page's load to give up and show the error view in
		// place of the WebView.
		assertTrue(host.runUntil(() -> error.getVisibility() == View.VISIBLE, 15000, false));
		assertEquals(View.GONE, page.getVisibility());
		// A click on the error view brings the WebView back and hides the error, and the page is
		// posted again.
		error.performClick();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, error.getVisibility());
		// posted again, the page starts and times out again
		assertTrue(host.runUntil(() -> error.getVisibility() == View.VISIBLE, 15000, false));
	}
}
