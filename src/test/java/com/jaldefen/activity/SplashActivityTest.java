/*
 * Launches the app with a chosen version value on the stub server and checks each way
 * SplashActivity can end: an update dialog, a rejected download, no network, an unparsable version
 * and a stopped server. In every one of these tests the run has to end with MainActivity on top,
 * so no path may leave the user stuck on the splash.
 */
package com.jaldefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import apphost.AppHost;

/** The start: SplashActivity checks the shop's version (the app is 1.0) before MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	/** Launches the app and waits for the update dialog; returns it. */
	private AlertDialog updateOffered() throws Exception {
		// Any version above the app's 1.0 should bring up the dialog; 2.0 is the plain case.
		host.server.data.put("androidVersion", "2.0");
		host.launchApp();
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000, false));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("优享版本需要更新！", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void aNewerVersionOffersTheUpdateAndLaterGoesIntoTheApp() throws Exception {
		updateOffered().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 以后再说
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 20000, true));
	}

	@Test
	public void aDownloadedApkNotSignedAsTheAppIsDeletedAndNeverInstalled() throws Exception {
		updateOffered().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 下载
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 30000, true));
		// The downloaded package fails the signature check. It must be gone from the update
		// folder, and the loop drains every started intent to prove that no ACTION_VIEW install
		// was asked for.
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/update/JALDEFEN.apk").exists());
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
		}
	}

	@Test
	public void withoutANetworkTheToastShowsAndTheAppGoesOn() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		host.launchApp();
		// The toast is read without waiting, so it must already be showing when launchApp returns.
		assertEquals("连接失败，请检查网络!", AppHost.latestToast());
		assertTrue(host.runUntil(() -> host.top() instanceof MainActivity, 20000, true));
	}

	@Test
	public void anUnreadableVersionOrAnUnreachableShopStillGoesIntoTheApp() throws Exception {
		// 1.0.1 cannot be compared with the app's version. The splash still has to finish instead
		// of stopping on a dialog.
		host.server.data.put("androidVersion", "1.0.1");
		Activity splash = host.launchApp();
		assertTrue(host.runUntil(() -> splash.isFinishing(), 20000, true));

		// Once the server is stopped, the version request fails and must give the same toast as
		// having no network.
		host.server.stop();
		Activity again = host.launchApp();
		assertTrue(host.runUntil(() -> "连接失败，请检查网络!".equals(AppHost.latestToast()), 10000, false));
		assertTrue(host.runUntil(() -> again.isFinishing() && host.top() instanceof MainActivity,
				20000, true));
	}
}
