package unnamed;

import android.util.Log;

/**
 * Stand-in for the offer-wall SDK's logger.
 */
public final class Logger {
	private Logger() {
	}

	public static void log(String format, Object... args) {
		Log.d("offers", String.format(format, args));
	}
}
