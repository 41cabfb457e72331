/*
 * The host's WebView under Robolectric. The app's web pages belong to the shop's web site, which
 * can't be reached from here: a WebView starts loading what it is given (its client hears
 * onPageStarted), keeps the URL and the data posted, and never finishes, as with a site that
 * does not answer, so the app's own time-outs run. Registered in robolectric.properties.
 */
package apphost;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	@RealObject
	private WebView realWebView;
	private String postedUrl;
	private byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
		started(url);
	}

	@Override
	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		started(url);
	}

	private void started(String url) {
		if (getWebViewClient() != null) {
			getWebViewClient().onPageStarted(realWebView, url, null);
		}
	}

	/** The URL last posted to, or null. */
	public String getPostedUrl() {
		return postedUrl;
	}

	/** The data last posted, as text, or null. */
	public String getPostedData() {
		return postedData == null ? null : new String(postedData, StandardCharsets.UTF_8);
	}
}
