package unnamed;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stand-in for the offer-wall SDK's helpers. A reply is good when its "status" is "ok".
 */
public final class OfferUtils {
	private OfferUtils() {
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static Request createRequest(String action, HashMap args) {
		return new Request(action, args);
	}

	/**
	 * False, with an alert titled with message, when the reply is missing or says it failed.
	 */
	public static boolean checkResponse(Activity activity, JSONObject json, String message) {
		if (json != null && "ok".equals(json.optString("status"))) {
			return true;
		}
		String detail = json == null ? "The server did not answer." : json.optString("message", null);
		DialogUtils.showAlert(activity, android.R.drawable.ic_dialog_alert, message, detail);
		return false;
	}

	public static String getString(JSONObject json, String name) {
		return json.optString(name, null);
	}
}
