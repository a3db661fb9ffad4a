package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the offer-wall SDK's request queue: each request is an HTTP GET of
 * server + action + arguments, run off the main thread; the JSON reply, or null when the request
 * fails, goes to the delegate on the main thread.
 */
public class RequestManager {
	private static final RequestManager INSTANCE = new RequestManager();

	private final ExecutorService _executor = Executors.newSingleThreadExecutor();
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private String _serverUrl = "";

	public static RequestManager getInstance() {
		return INSTANCE;
	}

	public void setServerUrl(String serverUrl) {
		_serverUrl = serverUrl;
	}

	public void send(final Request.Delegate delegate, final Request request) {
		_executor.execute(new Runnable() {
			public void run() {
				final JSONObject result = fetch(request);
				_mainHandler.post(new Runnable() {
					public void run() {
						delegate.onResponse(request, result);
					}
				});
			}
		});
	}

	private JSONObject fetch(Request request) {
		try {
			StringBuilder url = new StringBuilder(_serverUrl).append(request.action);
			char separator = '?';
			for (Map.Entry<String, String> arg : request.args.entrySet()) {
				url.append(separator).append(URLEncoder.encode(arg.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(String.valueOf(arg.getValue()), "UTF-8"));
				separator = '&';
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Logger.log("request %s failed: %s", request.action, e);
			return null;
		}
	}
}
