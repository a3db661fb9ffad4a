package com.jalvedex.offer;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import unnamed.RequestManager;

/**
 * Stand-in for the offer-wall SDK's entry point, which no registry here serves. show opens the
 * offer list for a user; refreshNeeded marks the lists that must reload when they come back.
 */
public final class PPYOffers {
	public static final HashMap<Integer, Boolean> refreshNeeded = new HashMap<Integer, Boolean>();

	private PPYOffers() {
	}

	/**
	 * The offer server's address is the app's string setting "offer_server_url".
	 */
	public static void show(Activity activity, String userId) {
		int id = activity.getResources().getIdentifier("offer_server_url", "string", activity.getPackageName());
		RequestManager.getInstance().setServerUrl(activity.getString(id));
		OfferListActivity.userId = userId;
		activity.startActivity(new Intent(activity, OfferListActivity.class));
	}
}
