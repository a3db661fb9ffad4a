package com.flurry.android;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which no registry here serves: each event becomes a log
 * line.
 */
public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		System.out.println("FlurryAgent event: " + eventId + (parameters == null ? "" : " " + parameters));
	}
}
