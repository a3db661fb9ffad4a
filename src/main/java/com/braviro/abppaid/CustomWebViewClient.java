package com.braviro.abppaid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * The web overlay's client. While a page loads it asks the screen to check the WebView's progress
 * every quarter second (CHECK_WEBVIEW_PROGRESS), and it hands addresses that are not http(s), such
 * as market links, to the screen to open in another app. The game and activity its caller hands
 * in are not needed.
 */
public class CustomWebViewClient extends WebViewClient {
	private static final int CHECK_INTERVAL_MS = 250;

	private WebView _webView;
	private GameScreenGL _screen;
	private ProgressBar _progressBar;
	private boolean _bLoading = false;

	private final Runnable _checkProgress = new Runnable() {
		public void run() {
			_screen.sendMessageToUI(GameScreenGL.CHECK_WEBVIEW_PROGRESS, null);
			if (_bLoading) {
				_webView.postDelayed(this, CHECK_INTERVAL_MS);
			}
		}
	};

	public CustomWebViewClient(Game game, Activity activity, WebView webView, GameScreenGL screen, ProgressBar progressBar) {
		_webView = webView;
		_screen = screen;
		_progressBar = progressBar;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		_bLoading = true;
		_progressBar.setVisibility(View.VISIBLE);
		_webView.removeCallbacks(_checkProgress);
		_webView.post(_checkProgress);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		_bLoading = false;
		_webView.removeCallbacks(_checkProgress);
		_screen.sendMessageToUI(GameScreenGL.CHECK_WEBVIEW_PROGRESS, null);
		_progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		_screen.browseToLocation(url);
		return true;
	}
}
