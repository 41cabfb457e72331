/*
 * Shows a store picture page in a WebView. The "name" and "imgPath" extras build the query string
 * of a fixed URL, and name becomes the title. JavaScript is enabled, and links stay inside the
 * view.
 */
package com.jaldefen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm.jaldefen.R;

public class StoreBigPicActivity extends BaseActivity {
	private WebView picWebView;
	private String name;
	private String imgPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		imgPath = intent.getStringExtra("imgPath");
		super.onCreate(savedInstanceState, R.layout.shop_bigpic_activity);
		picWebView = (WebView) findViewById(R.id.pic_webView);
		WebSettings webSettings = picWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// imgPath keeps "/" unescaped, so "a b/c.jpg" becomes "a%20b/c.jpg". name is fully
		// encoded, and from=1 is fixed.
		String postData = "imgPath=" + Uri.encode(imgPath, "/") + "&name=" + Uri.encode(name) + "&from=1" ;  
		picWebView.setWebChromeClient(new WebChromeClient());
		picWebView.setWebViewClient(new WebViewClient() {

			// Loading the URL here and returning true keeps navigation inside this WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {  
				super.onPageFinished(view, url);
			}  
		});  
		picWebView.loadUrl("http://app.example/wap2/store/storepic?" + postData);
	}
	@Override
	protected void setTitle() {
		super.setTitleText(name);
	}
}
