/*
 * Shows a game page in a WebView, picking the title from the gameType extra and loading gameUrl by
 * POST with the current user's phone and password as form fields. Each page start restarts a
 * Timer; if no finish arrives within TIME_OUT, or an error comes before progress reaches 100,
 * mHandler receives what=1 and swaps the WebView for error_ll. Tapping error_ll hides it and posts
 * the same request again. Back moves through WebView history first, and onDestroy cancels the
 * timer and drops any queued timeout message.
 */
package com.jaldefen.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cm.jaldefen.R;

import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends BaseActivity {
	private static final String TAG = "GameActivity";
	/**
	 * Milliseconds a page may take between onPageStarted and onPageFinished before it counts as
	 * timed out.
	 */
	private static final int TIME_OUT = 10000; 
	private WebView webView;
	private String postData;
	private String gameUrl;
	private Timer mTimer;
	private LinearLayout error_ll;
	
	/**
	 * The Timer thread sends what=1 here so the view changes run on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.what==1) {
				closeProgressDialog();
				webView.stopLoading();
				webView.setVisibility(View.GONE);
				error_ll.setVisibility(View.VISIBLE);
				error_ll.setClickable(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.game_activity);
		Log
				.i(TAG, String.valueOf(getIntent().getIntExtra("gameName", 0)));
		// 判断Title内容
		if (getIntent().getIntExtra("gameType", 0) == 1) {
			// A missing gameType defaults to 0 and takes the second branch; any value other than
			// 0, 1 or 2 leaves the title unset.
			setTitleText(R.string.yi_game_dazhuanpan);
		} else if (getIntent().getIntExtra("gameType", 0) == 0) {
			setTitleText(R.string.yi_game_guaguaka);
		} else if (getIntent().getIntExtra("gameType", 0) == 2) {
			setTitleText(R.string.yi_game_touzi);
		}
		gameUrl = getIntent().getStringExtra("gameUrl");
		showProgressDialog("加载中。。。");
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Both values are URL-encoded so characters such as & or = in the password cannot split
		// the form body.
		postData = "mobilePhone=" + Uri.encode(MyApplication.getAppContext().getCurrentUser().getPhoneNum()) + "&password=" + Uri.encode(MyApplication.getAppContext().getCurrentUser().getPassword());

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			// Every link is loaded in this same WebView instead of being handed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				// 重定向时页面会再次开始, 先取消上一次的计时
				if (mTimer != null) {
					mTimer.cancel();
				}
				mTimer = new Timer();
				// 网页在10秒内无法加载则判定超时, 关闭WebView
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						if(webView != null){
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							mHandler.sendMessage(msg);
							mTimer.cancel();
							mTimer.purge();
							
						}
						
					}
				};
				// Waits TIME_OUT before the first run; when webView is set, that run cancels the
				// timer, so the timeout fires once.
				mTimer.schedule(task, TIME_OUT, 1);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgressDialog();
				mTimer.cancel();
				mTimer.purge();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d(TAG, description);
				Toast.makeText(GameActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				// Errors reported once progress reaches 100 leave the page showing; earlier ones
				// take the same path as a timeout.
				if (webView != null&&webView.getProgress() < 100) {
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					mHandler.sendMessage(msg);
					mTimer.cancel();
					mTimer.purge();
					
				}
			}

		});
		webView.postUrl(gameUrl, postData.getBytes());

		error_ll = (LinearLayout)findViewById(R.id.error_ll);
		error_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clickable is dropped so repeated taps cannot post the request twice; the next
				// failure sets it again.
				error_ll.setClickable(false);
				webView.setVisibility(View.VISIBLE);
				error_ll.setVisibility(View.GONE);
				showProgressDialog("加载中。。。");
				webView.postUrl(gameUrl, postData.getBytes());
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the activity only when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Removes a timeout message that may already be queued so it cannot reach the views after
		// destruction.
		mHandler.removeMessages(1);
	}

}
