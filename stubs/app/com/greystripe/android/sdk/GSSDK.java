package com.greystripe.android.sdk;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the Greystripe ad SDK, which no registry here serves: showing an ad is a toast and a
 * log line, and the ads shown are counted.
 */
public class GSSDK {
	private final String _appId;
	private int _iAdsShown = 0;

	private GSSDK(String appId) {
		_appId = appId;
	}

	public static GSSDK initialize(Activity activity, String appId) {
		return new GSSDK(appId);
	}

	public void displayAd(final Activity activity) {
		_iAdsShown++;
		System.out.println("GSSDK: ad shown for " + _appId);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, "Ad", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public int getAdsShown() {
		return _iAdsShown;
	}
}
