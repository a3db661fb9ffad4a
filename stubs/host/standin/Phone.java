package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braviro.abppaid.Game;
import com.braviro.abppaid.GameActivity;
import com.braviro.abppaid.GameScreenGL;
import com.braviro.abppaid.R;
import com.braviro.android.ABPAccount;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone. It starts the game-server and offer-server stand-ins on loopback,
 * launches GameActivity under Robolectric and drives the Game renderer on a 320x480 surface with a
 * GL10 that draws nothing. Activities the app starts are launched in turn; ACTION_VIEW intents are
 * printed; a web page the WebView is asked for is fetched and its page-load callbacks are run.
 *
 * As a program it reads commands from standard input, one a line: frames N, tap ID, set ID VALUE,
 * key NAME, touch down|move|up X Y, trackball down|move|up X Y, show, pause, resume, restart, quit;
 * a toast that a command brings is printed after it. Tap and set act as a player's finger: only on
 * a view that is shown, enabled and on the screen, after scrolling it into view. Arguments such as
 * --upgrade BALLS=5 give the game server's account that upgrade (ABPAccount's UPGRADE_ names);
 * --offline starts no server.
 * Tests use the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	public static final int WIDTH = 320;
	public static final int HEIGHT = 480;
	private static final String UPGRADES_PROPERTY = "standin.upgrades";
	private static final String OFFLINE_PROPERTY = "standin.offline";

	public static GameServer gameServer;
	public static OfferServer offerServer;

	private final GL10 _gl = NullGL.create();
	private final List<ActivityController<? extends Activity>> _activities = new ArrayList<ActivityController<? extends Activity>>();
	private String _webUrl = null;
	private String _webPage = null;
	private int _toastsSeen = 0;
	public GameActivity activity;
	public Game game;
	public final List<String> viewed = new ArrayList<String>();

	public static void main(String[] args) {
		StringBuilder upgrades = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--upgrade") && i + 1 < args.length) {
				upgrades.append(args[++i]).append(',');
			} else if (args[i].equals("--offline")) {
				System.setProperty(OFFLINE_PROPERTY, "true");
			}
		}
		System.setProperty(UPGRADES_PROPERTY, upgrades.toString());
		boolean ok = JUnitCore.runClasses(Phone.class).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}

	/**
	 * The program: starts the servers and the game, then runs the commands of standard input.
	 */
	@Test
	public void session() throws Exception {
		if (!Boolean.getBoolean(OFFLINE_PROPERTY)) {
			startServers();
		}
		for (String upgrade : System.getProperty(UPGRADES_PROPERTY, "").split(",")) {
			if (upgrade.contains("=")) {
				String[] parts = upgrade.split("=");
				int id = ABPAccount.class.getField("UPGRADE_" + parts[0].toUpperCase()).getInt(null);
				if (gameServer != null) {
					gameServer.setUpgrade(id, Integer.parseInt(parts[1]));
				}
			}
		}
		start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			try {
				command(line.split("\\s+"));
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
		stopServers();
	}

	public static void startServers() throws Exception {
		if (gameServer == null) {
			gameServer = new GameServer();
			offerServer = new OfferServer();
		}
	}

	public static void stopServers() {
		if (gameServer != null) {
			gameServer.stop();
			offerServer.stop();
			gameServer = null;
			offerServer = null;
		}
	}

	public void command(String[] c) throws Exception {
		switch (c[0]) {
		case "frames": frames(Integer.parseInt(c[1])); break;
		case "tap": tap(String.join(" ", java.util.Arrays.copyOfRange(c, 1, c.length))); break;
		case "set": set(c[1], String.join(" ", java.util.Arrays.copyOfRange(c, 2, c.length))); break;
		case "key": key(c[1]); break;
		case "touch": touch(c[1], Float.parseFloat(c[2]), Float.parseFloat(c[3])); break;
		case "trackball": trackball(c[1], Float.parseFloat(c[2]), Float.parseFloat(c[3])); break;
		case "show": System.out.print(show()); break;
		case "pause": _activities.get(0).pause(); break;
		case "resume": _activities.get(0).resume(); break;
		case "restart": restart(); break;
		default: System.out.println("unknown command: " + c[0]);
		}
		settle();
		if (ShadowToast.shownToastCount() > _toastsSeen) {
			_toastsSeen = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Launches GameActivity and gives its renderer a surface.
	 */
	public void start() throws Exception {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		_activities.add(0, controller);
		activity = controller.get();
		Field field = GameScreenGL.class.getDeclaredField("_game");
		field.setAccessible(true);
		game = (Game) field.get(activity._screen);
		game.onSurfaceCreated(_gl, null);
		game.onSurfaceChanged(_gl, WIDTH, HEIGHT);
	}

	/**
	 * The activity is destroyed and launched again; files and preferences stay.
	 */
	public void restart() throws Exception {
		while (!_activities.isEmpty()) {
			_activities.remove(0).pause().stop().destroy();
		}
		start();
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.onDrawFrame(_gl);
			idle();
		}
	}

	/**
	 * Runs what the main thread has queued, launches activities the app started and loads a web
	 * page the WebView was asked for.
	 */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ComponentName component = intent.getComponent();
			if (component != null) {
				try {
					Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
					_activities.get(0).pause();
					_activities.add(0, Robolectric.buildActivity(cls, intent).setup());
					System.out.println("started " + cls.getSimpleName());
				} catch (ClassNotFoundException e) {
					System.out.println("no activity " + component.getClassName());
				}
			} else {
				viewed.add(String.valueOf(intent.getData()));
				System.out.println("view " + intent.getData());
			}
		}
		if (_activities.size() > 1 && current().isFinishing()) {
			_activities.remove(0).pause().stop().destroy();
			_activities.get(0).resume();
		}
		WebView webView = activity.findViewById(R.id.websiteView);
		String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
		if (url != null && !url.equals(_webUrl)) {
			_webUrl = url;
			android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
			client.onPageStarted(webView, url, null);
			shadowOf(Looper.getMainLooper()).idle();
			_webPage = fetch(url);
			client.onPageFinished(webView, url);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			String page = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		} catch (Exception e) {
			return "(not loaded: " + e + ")";
		}
	}

	/**
	 * Lets the background threads (sync, offer requests) answer and runs their replies.
	 */
	public void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(40);
			idle();
		}
	}

	public Activity current() {
		return _activities.get(0).get();
	}

	public View view(String idName) {
		int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
		return id == 0 ? null : current().findViewById(id);
	}

	/**
	 * Clicks the view with that id name, else the button with that text in a shown dialog or on the
	 * screen.
	 */
	public void tap(String name) {
		View view = view(name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (view == null && dialog instanceof AlertDialog && dialog.isShowing()) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && name.contentEquals(button.getText())) {
					view = button;
				}
			}
		}
		if (view == null) {
			for (View v : shownViews(current().getWindow().getDecorView(), new ArrayList<View>())) {
				if (v instanceof Button && name.contentEquals(((Button) v).getText())) {
					view = v;
				}
			}
		}
		if (view == null) {
			System.out.println("no view " + name);
		} else if (reachable(view, name)) {
			view.performClick();
		}
		idle();
	}

	public void set(String idName, String value) {
		View view = view(idName);
		if (!(view instanceof SeekBar || view instanceof EditText)) {
			System.out.println("no slider or text field " + idName);
		} else if (reachable(view, idName)) {
			if (view instanceof SeekBar) {
				((SeekBar) view).setProgress(Integer.parseInt(value));
			} else {
				((EditText) view).setText(value);
			}
		}
		idle();
	}

	/**
	 * Whether a player could touch the view: shown, enabled and, once each scrolling container
	 * above it has scrolled it into view, at least partly on the screen. Else prints why.
	 */
	private boolean reachable(View view, String name) {
		String why = null;
		if (!view.isShown()) {
			why = "hidden";
		} else if (!view.isEnabled()) {
			why = "disabled";
		} else {
			Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
			for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
				((ViewGroup) child.getParent()).requestChildRectangleOnScreen(child, new Rect(rect), true);
				rect.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
			}
			if (!view.getGlobalVisibleRect(new Rect())) {
				why = "off the screen";
			}
		}
		if (why != null) {
			System.out.println("can't reach " + name + ": " + why);
		}
		return why == null;
	}

	/**
	 * Down and up, to the activity's window, which hands them to the focused view.
	 */
	public void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	/**
	 * A touch to the activity's window; the event is then recycled, as the input dispatcher does.
	 */
	public void touch(String action, float x, float y) {
		MotionEvent event = motion(action, x, y);
		current().dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/**
	 * A motion event of that action (down, up, else move) at x, y, happening now.
	 */
	private static MotionEvent motion(String action, float x, float y) {
		int a = action.equals("down") ? MotionEvent.ACTION_DOWN : action.equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, a, x, y, 0);
	}

	/**
	 * A trackball event of that action and relative motion, to the activity's window.
	 */
	public void trackball(String action, float x, float y) {
		MotionEvent event = motion(action, x, y);
		event.setSource(InputDevice.SOURCE_TRACKBALL);
		current().dispatchTrackballEvent(event);
		idle();
	}

	/**
	 * The current overlay's layout name, then each shown text, button, checkbox and slider.
	 */
	public String show() throws Exception {
		StringBuilder out = new StringBuilder();
		Activity shown = current();
		if (shown == activity) {
			out.append("overlay: ").append(layoutName(activity._screen._CURRENT_OVERLAY)).append('\n');
			if (activity._screen._CURRENT_OVERLAY == R.layout.webscreen) {
				out.append("  web: ").append(_webUrl).append(" -> ").append(_webPage).append('\n');
			}
		} else {
			out.append("activity: ").append(shown.getClass().getSimpleName()).append('\n');
		}
		for (View v : shownViews(shown.getWindow().getDecorView(), new ArrayList<View>())) {
			String id = v.getId() > 0 ? shown.getResources().getResourceEntryName(v.getId()) : "-";
			String value;
			if (v instanceof SeekBar) {
				value = ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax();
			} else if (v instanceof CheckBox) {
				value = (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) v).getText();
			} else if (v instanceof TextView) {
				value = "\"" + ((TextView) v).getText() + "\"";
			} else {
				continue;
			}
			out.append("  ").append(id).append(" = ").append(value).append(v.isEnabled() ? "" : " (disabled)").append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			out.append("  dialog: ").append(shadowOf((AlertDialog) dialog).getTitle()).append(" / ")
				.append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
		}
		return out.toString();
	}

	private static String layoutName(int id) throws IllegalAccessException {
		for (Field f : R.layout.class.getFields()) {
			if (f.getInt(null) == id) {
				return f.getName();
			}
		}
		return "none";
	}

	private static List<View> shownViews(View v, List<View> into) {
		if (!v.isShown()) {
			return into;
		}
		into.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				shownViews(((ViewGroup) v).getChildAt(i), into);
			}
		}
		return into;
	}
}
