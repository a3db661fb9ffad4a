package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the offer-wall SDK's dialog helpers; it keeps the alerts it shows so that
 * dismissDialogs can close them.
 */
public final class DialogUtils {
	private static final List<Dialog> SHOWN = new ArrayList<Dialog>();

	private DialogUtils() {
	}

	public static void showAlert(Activity activity, int icon, String title, String message) {
		Dialog dialog = new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(message)
			.setPositiveButton("OK", null).create();
		dialog.show();
		SHOWN.add(dialog);
	}

	public static void dismissDialogs() {
		for (Dialog dialog : SHOWN) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		SHOWN.clear();
	}
}
