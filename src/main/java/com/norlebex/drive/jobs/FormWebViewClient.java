/*
 * Wires a loaded form page to the native host. When a page under the bundled form folder finishes
 * loading, it injects script that parses host.getData() and calls the page's bind. bind gets a
 * function that returns each capture to host.callback as JSON. Other URLs and load errors are only
 * logged.
 */
package com.norlebex.drive.jobs;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norlebex.drive.lib.RemoteLog;

public class FormWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		if (url != null && url.startsWith("file:///android_asset/form/")) {
			view.loadUrl("javascript:var data = JSON.parse(host.getData());"+
					"bind(data, function(capture) {"+
					"host.callback(JSON.stringify(capture));"+
					"});");
		}
		else {
			Log.w("web","form navigated away to "+url);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		RemoteLog.e(this.getClass().getName(),description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
