/*
 * Displays one offer, passed in the launching Intent, on a screen built entirely in code, and lets
 * the user accept it. Tapping the action button either sends the accept request at once or first
 * asks for confirmation through dialog 1. That dialog's Accept button leads to the same request.
 * Progress dialog 0 shows while the request runs; onResponse closes it, opens the returned URL,
 * flags offer lists for refresh and hides the button.
 */
package com.jalvedex.offer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.Logger;
import unnamed.Offer;
import unnamed.OfferUtils;
import unnamed.Request;
import unnamed.RequestManager;
import unnamed.UrlImageView;

public class OfferDetailActivity extends Activity implements View.OnClickListener, Request.Delegate, DialogInterface.OnClickListener {
  /**
   * Set in onCreate from the Intent; every other method reads it, so it must be present before any
   * click or response.
   */
  private Offer offer;
  /**
   * Defaults to 0 when the "parent" extra is absent. It is used as a key into
   * PPYOffers.refreshNeeded.
   */
  private int parentId;
  private Button actionButton;

  private void sendAcceptRequest() {
    // onCreateDialog builds dialog 0 as a progress dialog on first use, and onResponse dismisses
    // it.
    showDialog(0);
    HashMap args = new HashMap();
    args.put("offer_key", offer.offerKey);
    // An empty string stands in when no user id is known, so the map never holds null for this
    // key.
    args.put("user_id", OfferListActivity.userId == null ? "" : OfferListActivity.userId);
    RequestManager.getInstance().send(this, OfferUtils.createRequest("accept", args));
  }

  @Override
  public final void onResponse(Request request, Object result) {
    JSONObject json = (JSONObject) result;
    // Dismissing before the check closes the progress dialog on the failure path too.
    dismissDialog(0);
    // The failure title depends on the offer type: 0 means an application and anything else an
    // offer.
    if (OfferUtils.checkResponse(this, json, offer.type == 0 ? "Failed to open the application!" : "Failed to open the offer!")) {
      String offerUrl = OfferUtils.getString(json, "url");
      try {
        // If no installed app handles the URL, startActivity throws and the catch shows an alert
        // instead.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offerUrl)));
      } catch (Exception e) {
        if (offer.type == 0) {
          DialogUtils.showAlert(OfferDetailActivity.this, android.R.drawable.ic_dialog_alert, "Failed to open the application!", "Please verify that your device has Android Market.");
        } else {
          DialogUtils.showAlert(OfferDetailActivity.this, android.R.drawable.ic_dialog_alert, "Failed to open the offer!", null);
        }
      }
      // These run after the try/catch, so the parent list and list 2 are flagged even when
      // launching the URL failed.
      PPYOffers.refreshNeeded.put(parentId, true);
      PPYOffers.refreshNeeded.put(2, true);
      // Hiding the button keeps the offer from being accepted again from this screen.
      actionButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only Accept reaches here; Cancel has a null listener and just closes the dialog.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      sendAcceptRequest();
    }
  }

  @Override
  public void onClick(View v) {
    // offers with delayed crediting ask for confirmation first
    if (offer.creditDelayType == 0) {
      sendAcceptRequest();
    } else {
      // Dialog 1's Accept button routes back through onClick(DialogInterface, int).
      showDialog(1);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    offer = (Offer) getIntent().getSerializableExtra("offer");
    parentId = getIntent().getIntExtra("parent", 0);

    LinearLayout feature = new LinearLayout(this);
    feature.setPadding(0, 10, 0, 0);
    feature.setOrientation(LinearLayout.VERTICAL);

    LinearLayout fTitle = new LinearLayout(this);
    fTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    fTitle.setOrientation(LinearLayout.HORIZONTAL);
    feature.addView(fTitle);

    UrlImageView iconView = new UrlImageView(this);
    iconView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    iconView.setMinimumHeight(60);
    iconView.setMinimumWidth(60);
    iconView.setImageUrl(offer.iconUrl);
    fTitle.addView(iconView);

    TextView fDesc = new TextView(this);
    // Weight 1 lets the title fill the space left between the icon and the reward.
    fDesc.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
    fDesc.setGravity(Gravity.CENTER_VERTICAL);
    fDesc.setPadding(10, 0, 0, 0);
    fDesc.setTextColor(Color.WHITE);
    fDesc.setTypeface(Typeface.DEFAULT_BOLD);
    fDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
    fDesc.setText(offer.title);
    fTitle.addView(fDesc);

    TextView fReward = new TextView(this);
    fReward.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    fReward.setTextColor(Color.WHITE);
    fReward.setTypeface(Typeface.DEFAULT_BOLD);
    fReward.setPadding(0, 0, 6, 0);
    // Shows the reward label above the amount.
    fReward.setText(offer.rewardLabel + "\n" + offer.reward);
    fTitle.addView(fReward);

    actionButton = new Button(this);
    LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    lps.leftMargin = 10;
    lps.topMargin = 10;
    lps.rightMargin = 10;
    lps.bottomMargin = 10;
    actionButton.setLayoutParams(lps);
    // Status -1 or 0 shows the button and 1 hides it. Any other status leaves the Button's default
    // visibility, which is visible.
    if (offer.status == -1 || offer.status == 0) {
      if (offer.type == 0) {
        actionButton.setText("Open in Android Market");
      } else {
        actionButton.setText("Open in Browser");
      }
      actionButton.setVisibility(View.VISIBLE);
    } else if (offer.status == 1) {
      actionButton.setVisibility(View.GONE);
    }
    // The listener is attached even when the button starts hidden.
    actionButton.setOnClickListener(this);
    feature.addView(actionButton);

    TextView lDesc = new TextView(this);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.bottomMargin = 4;
    lDesc.setLayoutParams(lp);
    lDesc.setTypeface(Typeface.DEFAULT_BOLD);
    lDesc.setText("Description:");
    feature.addView(lDesc);

    ScrollView scroll = new ScrollView(this);
    scroll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    TextView dDesc = new TextView(this);
    // ScrollView is a FrameLayout, so its child takes FrameLayout parameters.
    dDesc.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    dDesc.setText(offer.description);
    scroll.addView(dDesc);

    feature.addView(scroll);
    setContentView(feature);

    // Types 0 and 1 get a reminder toast, and other types get none.
    if (offer.type == 0) {
      if (offer.creditDelayType == 0) {
        Toast.makeText(this, "Please remember to LAUNCH the app to get your " + offer.reward, Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(this, "To avoid spam, we will credit you " + offer.reward + " only when you use the app that you downloaded after 24 hours since the downloading.", Toast.LENGTH_LONG).show();
      }
    } else if (offer.type == 1) {
      Toast.makeText(this, "Please finish the offer to get your " + offer.reward, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 0:
      ProgressDialog pd = new ProgressDialog(this);
      pd.setMessage(offer.type == 0 ? "Opening the application..." : "Opening the offer...");
      dialog = pd;
      break;
    case 1:
      // The activity itself is the positive-button listener, which ties Accept to
      // sendAcceptRequest.
      dialog = new AlertDialog.Builder(this).setMessage("To avoid spam, you will be credited the " + offer.reward + " only when you use the app after 24 hours since the downloading.").setTitle("Do you want to continue?").setPositiveButton("Accept", this).setNegativeButton("Cancel", null).create();
      break;
    default:
      // An unknown id is only logged, and null is returned.
      Logger.log("unknown dialog id %d", id);
    }
    return dialog;
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Closes dialogs tracked by DialogUtils when the screen stops being visible.
    DialogUtils.dismissDialogs();
  }

}
