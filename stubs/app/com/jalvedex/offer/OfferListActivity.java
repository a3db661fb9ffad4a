package com.jalvedex.offer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Offer;
import unnamed.OfferUtils;
import unnamed.Request;
import unnamed.RequestManager;

/**
 * Stand-in for the offer-wall SDK's list screen: asks the offer server for the user's offers and
 * shows one button per offer, which opens OfferDetailActivity.
 */
public class OfferListActivity extends Activity implements Request.Delegate {
	public static final int LIST_ID = 1;
	public static String userId;

	private LinearLayout _list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_list = new LinearLayout(this);
		_list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(_list);
		setContentView(scroll);
		load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Boolean.TRUE.equals(PPYOffers.refreshNeeded.remove(LIST_ID))) {
			load();
		}
	}

	private void load() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("user_id", userId == null ? "" : userId);
		RequestManager.getInstance().send(this, OfferUtils.createRequest("list", args));
	}

	@Override
	public void onResponse(Request request, Object result) {
		JSONObject json = (JSONObject) result;
		if (!OfferUtils.checkResponse(this, json, "Failed to load the offers!")) {
			return;
		}
		_list.removeAllViews();
		TextView title = new TextView(this);
		title.setText("Offers");
		_list.addView(title);
		JSONArray offers = json.optJSONArray("offers");
		for (int i = 0; offers != null && i < offers.length(); i++) {
			JSONObject o = offers.optJSONObject(i);
			final Offer offer = new Offer();
			offer.offerKey = o.optString("offer_key");
			offer.type = o.optInt("type");
			offer.creditDelayType = o.optInt("credit_delay_type");
			offer.status = o.optInt("status", -1);
			offer.iconUrl = o.optString("icon_url");
			offer.title = o.optString("title");
			offer.rewardLabel = o.optString("reward_label");
			offer.reward = o.optString("reward");
			offer.description = o.optString("description");
			Button button = new Button(this);
			button.setText(offer.title);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(OfferListActivity.this, OfferDetailActivity.class);
					intent.putExtra("offer", offer);
					intent.putExtra("parent", LIST_ID);
					startActivity(intent);
				}
			});
			_list.addView(button);
		}
	}
}
