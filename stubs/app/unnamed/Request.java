package unnamed;

import java.util.Map;

/**
 * Stand-in for the offer-wall SDK's request: an action of the offer server and its arguments.
 */
public class Request {
	public interface Delegate {
		void onResponse(Request request, Object result);
	}

	public final String action;
	public final Map<String, String> args;

	public Request(String action, Map<String, String> args) {
		this.action = action;
		this.args = args;
	}
}
