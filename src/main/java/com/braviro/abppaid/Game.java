/*
 * Runs the GL frame loop and owns the state that every screen shares. Input setters set held flags
 * and OR in press flags. onDrawFrame hands those flags to each component's update once and then
 * clears them, under the same lock that stop and resume take, so a stopped game still drains
 * presses without updating. Drawing follows outside the lock for every component whose _bDraws is
 * set. Settings and progress live in one private SharedPreferences file, and the level layout is
 * parsed from an asset into flat per-cell arrays. When _bRefreshRequested is set, the next frame
 * starts a background sync whose results reach the fields under the renderer's lock.
 */
package com.braviro.abppaid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.braviro.android.ABPAccount;
import com.braviro.android.ABPScore;
import com.greystripe.android.sdk.GSSDK;

/**
 * The renderer. Each frame it updates, then draws, every component (a LoadingScreen first, then
 * the MenuScreen and the GameBoard). It also holds the settings, the progress, the level data, the
 * input state the board reads and the online state that a background sync brings.
 */
public class Game implements GLSurfaceView.Renderer {
	/**
	 * Name of the one private SharedPreferences file that holds settings, progress and the last
	 * synced rank and message count.
	 */
	private static final String PREFERENCES = "abppaid";
	private static final String SAVE_FILE = "levelsave.dat";
	private static final String LEVELS_FILE = "levels.txt";
	/**
	 * Cells per stored level row; loadLevels pads shorter rows with empty cells and ignores
	 * characters past this width.
	 */
	private static final int LEVEL_WIDTH = 13;
	private static final Random RANDOM = new Random();

	/**
	 * Static, so it outlives any one Game; sync resets _bDisplayedAnnouncement only when the
	 * server's text differs from this.
	 */
	public static String CURRENT_ANNOUNCEMENT = null;
	public static GSSDK _sdk = null;

	// input: held states and presses since the last frame
	public static boolean _bIsPushingFinger = false;
	public static boolean _bIsPushingLeft = false;
	public static boolean _bIsPushingRight = false;
	public static boolean _bIsPushingUp = false;
	public static boolean _bIsPushingDown = false;
	public static boolean _bIsPushingFire = false;
	/**
	 * Latched since the last frame: setters OR true into these and onDrawFrame clears them after
	 * the updates, so a press and release within one frame is still seen once.
	 */
	public static boolean _bPressedUp = false;
	public static boolean _bPressedDown = false;
	public static boolean _bPressedFire = false;
	public static boolean _bPressedFinger = false;
	public static boolean _bPressedAnything = false;
	/**
	 * Set by setMovedTrackball and cleared each frame like the press flags; the X and Y keep only
	 * the latest move, not a sum of moves.
	 */
	public static boolean _bTrackBallMoved = false;
	public static float _fTrackballMovedX = 0;
	public static float _fTrackballMovedY = 0;
	public static int _fingerCurrentX = 0;
	public static int _fingerCurrentY = 0;

	public Context _context;
	public GameScreenGL _screen;
	public Activity _activity;
	public GameBoard _gameBoard = null;
	/**
	 * Copy-on-write, so components may be added or removed while onDrawFrame iterates; each loop
	 * walks the list as it stood when that loop began.
	 */
	private List<InteractiveGameComponent> _components = new CopyOnWriteArrayList<InteractiveGameComponent>();
	/**
	 * Set by stop and cleared by resume under this object's lock; while it is set, onDrawFrame
	 * skips every update but still draws.
	 */
	private boolean _bStopped = false;

	// surface and textures
	public int _widthPix = 320;
	public int _heightPix = 480;
	/**
	 * Width is 1000 units in GLK fixed point; the height follows the aspect ratio once
	 * onSurfaceChanged runs, and the 320x480 defaults give 1500 until then.
	 */
	public int _widthGlK = InteractiveGameComponent.toGLK(1000);
	public int _heightGlK = InteractiveGameComponent.toGLK(1500);
	public Bitmap _textures;
	public int _iTextureWidth = 256;
	public int _iTextureHeight = 256;
	public int _iTextureWidthK;
	public int _iTextureHeightK;
	public int _iTextureGLInt = 0;
	/**
	 * Set again by onSurfaceCreated, since a new GL context drops the textures uploaded in the old
	 * one.
	 */
	public boolean _bNeedsTextureReload = true;

	// settings (the controls overlay)
	public int _iBounceMode = 0;
	public int _iSpinSpeed = 2;
	public int _iBallSize = 1;
	public int _iTrackSpeed = 4;
	public int _iDPadMinSpeed = 4;
	public int _iDPadMaxSpeed = 4;
	public int _iDPadAccell = 4;
	public int _iGlide = 4;
	public int _iLava = 0;
	public int _iTiltMode = 0;
	public boolean _bNotifyBestScore = true;
	public boolean _bNotifyInbox = true;
	public boolean _bNotifyUpdates = true;
	public boolean _bNotifyAnnouncements = true;
	/**
	 * Null until the player sets a name; sync sends "Anonymous" in its place.
	 */
	public String _sPlayerName = null;

	// progress
	public int _iBestLevelReached = 1;
	public int _iBestChallengeCompleted = 0;
	public int _iBestMultiballChallengeCompleted = 0;
	/**
	 * Marathon state written by saveProgress and read back at construction, so a run can be
	 * continued after a restart.
	 */
	public int _iContinueBalls = 0;
	public int _iContinueLevel = 0;
	public int _iContinueLevelsFinished = 0;
	public int _iContinueSkipsRemaining = 0;
	public long _lContinueTotalGameFrames = 0;
	public int _iLastLevelStarted = 0;
	/**
	 * The saved level, or null when loadSaveFromDisk found none or could not read it.
	 */
	public LevelSave _saveGame = null;

	// level data, index 0 is the menu background
	public int[] allLevelSizes;
	/**
	 * allLevelSizes and allLevelsBricksStartingRow have one entry per level; the starting row
	 * indexes file rows in the flat brick arrays, where cell (r, c) sits at r*13+c.
	 */
	public int[] allLevelsBricksStartingRow;
	public int[] allLevelsBricksTypes;
	public boolean[] allLevelsBricksVisible;

	// online
	public String _sServerURL;
	/**
	 * True after a sync succeeds; a failed sync clears it and asks for a screen refresh only if it
	 * was true, so repeated failures post one refresh.
	 */
	public boolean _bPingedServerSuccessfully = false;
	/**
	 * Starts true so the first frame syncs; saveProgress(true) sets it again.
	 */
	public boolean _bRefreshRequested = true;
	private boolean _bSyncing = false;
	public int _iNumMessages = 0;
	public boolean _bUpdateNeeded = false;
	/**
	 * Zero-based rank from the server, -1 until one is known; the rank toast shows it plus one.
	 */
	public int _iBestOnlineRank = -1;
	public int _iRankedBestNumLevelsCompleted = 0;
	public long _lRankedBestFrames = 0;
	public ABPAccount _onlineAccount = new ABPAccount();
	public ABPScore _onlineScore = new ABPScore(0, 0, null, -1);
	/**
	 * -1 until a sync returns the server's lid; it is saved, sent back on each sync and appended
	 * to the web page addresses.
	 */
	public long _lPlayerLid = -1;
	/**
	 * The score the next sync submits, copied from the continue state by saveProgress(true).
	 */
	public int _iSubmitLevelsComplete = 0;
	public long _lSubmitTotalFrames = 0;
	public boolean _bDisplayedAnnouncement = false;

	/**
	 * Set to ask for an ad; the next frame's maybeShowAd(true) shows it and clears the flag.
	 */
	public boolean _bTryToShowAd = false;

	/**
	 * Order matters: resetButtons clears the static input flags, which outlive any one Game,
	 * loadPreferences then overwrites the field defaults, and only then does the LoadingScreen
	 * become the first component.
	 */
	public Game(Context context, GameScreenGL screen, Activity activity) {
		_context = context;
		_screen = screen;
		_activity = activity;
		_sServerURL = context.getString(R.string.game_server_url);
		// _sdk is static, so each new Game replaces the instance that every Game shares.
		_sdk = GSSDK.initialize(activity, context.getString(R.string.app_name));
		resetButtons();
		loadPreferences();
		addComponent(new LoadingScreen(screen, this));
	}

	public void addComponent(InteractiveGameComponent component) {
		_components.add(component);
	}

	/**
	 * With bDiscard the component is also switched off, so the rest of the current frame skips it.
	 */
	public void removeComponent(InteractiveGameComponent component, boolean bDiscard) {
		_components.remove(component);
		if (bDiscard) {
			// A loop already under way iterates a snapshot that still holds this component;
			// clearing these flags is what makes it skip the component for the rest of the frame.
			component._bUpdates = false;
			component._bDraws = false;
		}
	}

	public synchronized void resume() {
		_bStopped = false;
	}

	public synchronized void stop() {
		_bStopped = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs for each new GL context, so state set here is lost with the context; the texture
		// reload flag records that the textures must be uploaded again.
		gl.glDisable(GL10.GL_DITHER);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		_bNeedsTextureReload = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		_widthPix = width;
		_heightPix = height;
		// Height is scaled to keep the pixel aspect ratio: a 480x800 surface gives
		// 65,536,000*800/480, about 1666.7 units. The long overload keeps the 65,536,000*800
		// product from overflowing an int.
		_widthGlK = toGLK(1000);
		_heightGlK = (int)(InteractiveGameComponent.toGLK(1000L) * height / width);
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps x from 0 to _widthGlK and y from 0 to _heightGlK onto the viewport in GL_FIXED
		// units, with y growing upward; depth runs from -100 to 100 units.
		gl.glOrthox(0, _widthGlK, 0, _heightGlK, -toGLK(100), toGLK(100));
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// _bSyncing is set before the thread starts, so later frames do not start a second sync
		// while one is running.
		if (_bRefreshRequested && !_bSyncing) {
			startSync();
		}
		// Shows an ad only if _bTryToShowAd was set since the last frame.
		maybeShowAd(true);
		synchronized (this) {
			// Sampled once, so every component in this frame sees the same value even if a press
			// lands during the loop.
			boolean bInterrupted = _bPressedAnything;
			if (!_bStopped) {
				for (InteractiveGameComponent component : _components) {
					if (component._bUpdates) {
						// Each component reads the clock itself, so the times passed within one
						// frame can differ slightly.
						component.update(System.currentTimeMillis(), bInterrupted);
					}
				}
			}
			// Cleared under the lock after the updates, even while stopped, so a press made during
			// a pause does not fire on resume.
			_bPressedAnything = false;
			_bPressedFinger = false;
			_bPressedFire = false;
			_bPressedUp = false;
			_bPressedDown = false;
			_bTrackBallMoved = false;
		}
		// Drawing runs outside the lock, so stop and resume never wait on GL calls; a component
		// switched off during the updates is already skipped here.
		for (InteractiveGameComponent component : _components) {
			if (component._bDraws) {
				component.draw(gl);
			}
		}
	}

	// ---- input ----

	public void setIsPushingUp(boolean b) {
		_bIsPushingUp = b;
		// The |= keeps a press latched until the frame clears it, even if the release arrives
		// before that frame.
		_bPressedUp |= b;
	}

	public void setIsPushingDown(boolean b) {
		_bIsPushingDown = b;
		_bPressedDown |= b;
	}

	public void setIsPushingLeft(boolean b) {
		// Left and right keep only the held state; no press is latched for them.
		_bIsPushingLeft = b;
	}

	public void setIsPushingRight(boolean b) {
		_bIsPushingRight = b;
	}

	public void setIsPushingFire(boolean b) {
		_bIsPushingFire = b;
		_bPressedFire |= b;
	}

	public void setIsPushingFinger(boolean b, int x, int y) {
		_bIsPushingFinger = b;
		_bPressedFinger |= b;
		// The position is stored with the press, so a component sees the press and its location
		// together.
		setMovingFinger(x, y);
	}

	public void setMovingFinger(int x, int y) {
		_fingerCurrentX = x;
		_fingerCurrentY = y;
	}

	public void setMovedTrackball(float x, float y) {
		_bTrackBallMoved = true;
		_fTrackballMovedX = x;
		_fTrackballMovedY = y;
	}

	public void setPressedAnything() {
		_bPressedAnything = true;
	}

	/**
	 * Only flags are cleared; the finger and trackball coordinates keep their last values.
	 */
	public void resetButtons() {
		_bIsPushingFinger = false;
		_bIsPushingLeft = false;
		_bIsPushingRight = false;
		_bIsPushingUp = false;
		_bIsPushingDown = false;
		_bIsPushingFire = false;
		_bPressedUp = false;
		_bPressedDown = false;
		_bPressedFire = false;
		_bPressedFinger = false;
		_bPressedAnything = false;
		_bTrackBallMoved = false;
	}

	// ---- helpers ----

	public static int getRandomInt(int n) {
		// n must be positive, or Random.nextInt throws; results run from 0 to n-1.
		return RANDOM.nextInt(n);
	}

	public static int toGLK(int i) {
		return InteractiveGameComponent.toGLK(i);
	}

	/**
	 * Uploads the bitmap as an RGBA texture and returns its GL name.
	 */
	public static int loadTextureFromBitmap(GL10 gl, Bitmap bitmap) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// Nearest filtering without a mipmap min filter needs only level 0, which is all this
		// uploads.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getRowBytes() * bitmap.getHeight());
		bitmap.copyPixelsToBuffer(pixels);
		// copyPixelsToBuffer advances the position, so it is rewound for GL to read from the first
		// byte; the byte count assumes four bytes per pixel with no row padding.
		pixels.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		// The caller owns the returned name, and the texture is left bound.
		return textures[0];
	}

	// ---- purchased upgrades ----

	public int getStartingBalls() {
		// 125 base balls, plus one per Xtra Ball challenge completed, plus purchased balls: one
		// challenge done and none bought gives 126.
		return 125 + _iBestChallengeCompleted + _onlineAccount.getItemCount(ABPAccount.UPGRADE_BALLS);
	}

	public int getStartingLevel() {
		return _onlineAccount.getItemCount(ABPAccount.UPGRADE_STARTING_LEVELS);
	}

	public int getPaddleSize() {
		return _onlineAccount.getItemCount(ABPAccount.UPGRADE_PADDLE_SIZE);
	}

	public int getMultiShot() {
		// One ball per volley, plus one per purchase: two upgrades allow volleys of up to 3.
		return 1 + _onlineAccount.getItemCount(ABPAccount.UPGRADE_MULTI_SHOT);
	}

	public boolean getAdsDisabled() {
		return _onlineAccount.getItemCount(ABPAccount.UPGRADE_NO_ADS) > 0;
	}

	/**
	 * Shows an ad through the ad SDK unless the no-ads upgrade is owned. With bOnlyIfAsked it
	 * shows one only when _bTryToShowAd asks for it.
	 */
	public void maybeShowAd(boolean bOnlyIfAsked) {
		if (bOnlyIfAsked && !_bTryToShowAd) {
			return;
		}
		// The request is cleared even when ads are off, so it does not repeat each frame.
		_bTryToShowAd = false;
		if (!getAdsDisabled() && _sdk != null) {
			_sdk.displayAd(_activity);
		}
	}

	// ---- settings and progress ----

	private SharedPreferences preferences() {
		return _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private void loadPreferences() {
		// Each read falls back to the field's current value, so a missing key keeps the default
		// declared above.
		SharedPreferences p = preferences();
		_iBounceMode = p.getInt("bounce", _iBounceMode);
		_iSpinSpeed = p.getInt("spin", _iSpinSpeed);
		_iBallSize = p.getInt("ballsize", _iBallSize);
		_iTrackSpeed = p.getInt("track", _iTrackSpeed);
		_iDPadMinSpeed = p.getInt("dpadmin", _iDPadMinSpeed);
		_iDPadMaxSpeed = p.getInt("dpadmax", _iDPadMaxSpeed);
		_iDPadAccell = p.getInt("dpadaccell", _iDPadAccell);
		_iGlide = p.getInt("glide", _iGlide);
		_iLava = p.getInt("lava", _iLava);
		_bNotifyBestScore = p.getBoolean("notifybestscore", _bNotifyBestScore);
		_bNotifyInbox = p.getBoolean("notifyinbox", _bNotifyInbox);
		_bNotifyUpdates = p.getBoolean("notifyupdates", _bNotifyUpdates);
		_bNotifyAnnouncements = p.getBoolean("notifyannouncements", _bNotifyAnnouncements);
		_sPlayerName = p.getString("name", _sPlayerName);
		_lPlayerLid = p.getLong("lid", _lPlayerLid);
		_iBestLevelReached = p.getInt("bestlevel", _iBestLevelReached);
		_iBestChallengeCompleted = p.getInt("bestchallenge", _iBestChallengeCompleted);
		_iBestMultiballChallengeCompleted = p.getInt("bestmultiballchallenge", _iBestMultiballChallengeCompleted);
		_iContinueBalls = p.getInt("continueballs", _iContinueBalls);
		_iContinueLevel = p.getInt("continuelevel", _iContinueLevel);
		_iContinueLevelsFinished = p.getInt("continuelevelsfinished", _iContinueLevelsFinished);
		_iContinueSkipsRemaining = p.getInt("continueskips", _iContinueSkipsRemaining);
		_lContinueTotalGameFrames = p.getLong("continueframes", _lContinueTotalGameFrames);
		_iSubmitLevelsComplete = p.getInt("submitlevels", _iSubmitLevelsComplete);
		_lSubmitTotalFrames = p.getLong("submitframes", _lSubmitTotalFrames);
	}

	/**
	 * Writes settings and identity only; progress keys are written separately by saveProgress and
	 * saveChallengeProgress. commit blocks the calling thread, which is the sync thread when sync
	 * calls this.
	 */
	public void savePreferences() {
		preferences().edit()
			.putInt("bounce", _iBounceMode)
			.putInt("spin", _iSpinSpeed)
			.putInt("ballsize", _iBallSize)
			.putInt("track", _iTrackSpeed)
			.putInt("dpadmin", _iDPadMinSpeed)
			.putInt("dpadmax", _iDPadMaxSpeed)
			.putInt("dpadaccell", _iDPadAccell)
			.putInt("glide", _iGlide)
			.putInt("lava", _iLava)
			.putBoolean("notifybestscore", _bNotifyBestScore)
			.putBoolean("notifyinbox", _bNotifyInbox)
			.putBoolean("notifyupdates", _bNotifyUpdates)
			.putBoolean("notifyannouncements", _bNotifyAnnouncements)
			.putString("name", _sPlayerName)
			.putLong("lid", _lPlayerLid)
			.commit();
	}

	/**
	 * Keeps the best level reached and the marathon's continue state. With bSubmit the run's
	 * score becomes the one the next sync sends, and a sync is asked for.
	 */
	public void saveProgress(boolean bSubmit) {
		// The score comes from the continue fields, so callers must update
		// _iContinueLevelsFinished and _lContinueTotalGameFrames before calling with bSubmit.
		if (bSubmit) {
			_iSubmitLevelsComplete = _iContinueLevelsFinished;
			_lSubmitTotalFrames = _lContinueTotalGameFrames;
			_bRefreshRequested = true;
		}
		preferences().edit()
			.putInt("bestlevel", _iBestLevelReached)
			.putInt("continueballs", _iContinueBalls)
			.putInt("continuelevel", _iContinueLevel)
			.putInt("continuelevelsfinished", _iContinueLevelsFinished)
			.putInt("continueskips", _iContinueSkipsRemaining)
			.putLong("continueframes", _lContinueTotalGameFrames)
			.putInt("submitlevels", _iSubmitLevelsComplete)
			.putLong("submitframes", _lSubmitTotalFrames)
			.commit();
	}

	public void saveChallengeProgress() {
		preferences().edit()
			.putInt("bestchallenge", _iBestChallengeCompleted)
			.putInt("bestmultiballchallenge", _iBestMultiballChallengeCompleted)
			.commit();
	}

	public void saveSaveToDisk() {
		try {
			// MODE_PRIVATE replaces any earlier save file instead of appending to it.
			DataOutputStream dataOut = new DataOutputStream(_context.openFileOutput(SAVE_FILE, Context.MODE_PRIVATE));
			try {
				_saveGame.putIntoStream(dataOut);
			} finally {
				dataOut.close();
			}
		} catch (Exception e) {
			// A failed save is only printed; play goes on without the file being written.
			System.out.println("could not save the game: " + e);
		}
	}

	/**
	 * Leaves _saveGame null when there is no save or it cannot be read.
	 */
	public void loadSaveFromDisk() {
		try {
			DataInputStream dataIn = new DataInputStream(_context.openFileInput(SAVE_FILE));
			try {
				_saveGame = LevelSave.getFromStream(dataIn, null);
			} finally {
				dataIn.close();
			}
		} catch (Exception e) {
			// openFileInput throws when there is no save yet, so a missing file also ends here.
			_saveGame = null;
		}
	}

	/**
	 * Reads the levels from the app's level file: levels are separated by a blank line, each row is
	 * 13 characters from the top of the level down, '.' is empty, 1-8 a brick of that stored type
	 * and a-h a hidden brick of type 1-8. A level's recorded size is its row count plus one.
	 */
	public void loadLevels() {
		// rows collects every level row in file order; firstRows records where each level starts
		// in it, and sizes records each level's row count plus one.
		List<String> rows = new ArrayList<String>();
		List<Integer> sizes = new ArrayList<Integer>();
		List<Integer> firstRows = new ArrayList<Integer>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(_context.getAssets().open(LEVELS_FILE), "UTF-8"));
			try {
				int iRowsInLevel = 0;
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// Comment lines are skipped without ending a level, so they may sit between
					// its rows.
					if (line.startsWith("#")) {
						continue;
					}
					// A blank line closes the level; further blank lines add nothing, because the
					// count is already zero.
					if (line.length() == 0) {
						if (iRowsInLevel > 0) {
							sizes.add(iRowsInLevel + 1);
						}
						iRowsInLevel = 0;
						continue;
					}
					if (iRowsInLevel == 0) {
						// The start index is taken before the row is added: for levels of 3 and 4
						// rows the starts are 0 and 3.
						firstRows.add(rows.size());
					}
					rows.add(line);
					iRowsInLevel++;
				}
				// The last level needs no blank line after it.
				if (iRowsInLevel > 0) {
					sizes.add(iRowsInLevel + 1);
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// A read failure is rethrown unchecked, so the arrays are never filled from partial
			// data.
			throw new RuntimeException("cannot read " + LEVELS_FILE, e);
		}
		allLevelSizes = new int[sizes.size()];
		allLevelsBricksStartingRow = new int[sizes.size()];
		for (int i = 0; i < sizes.size(); i++) {
			allLevelSizes[i] = sizes.get(i);
			// Both lists gain one entry for each level that has rows, so they index the same
			// levels.
			allLevelsBricksStartingRow[i] = firstRows.get(i);
		}
		allLevelsBricksTypes = new int[rows.size() * LEVEL_WIDTH];
		allLevelsBricksVisible = new boolean[rows.size() * LEVEL_WIDTH];
		for (int r = 0; r < rows.size(); r++) {
			String row = rows.get(r);
			for (int c = 0; c < LEVEL_WIDTH; c++) {
				// Short rows are padded with '.', and characters past the 13th are ignored.
				char ch = c < row.length() ? row.charAt(c) : '.';
				int brk = r * LEVEL_WIDTH + c;
				// Every character outside a-h counts as visible, '.' included, and an empty cell
				// keeps type 0 from the new array. For example, '3' gives a visible type 3 and 'c'
				// a hidden type 3.
				allLevelsBricksVisible[brk] = !(ch >= 'a' && ch <= 'h');
				if (ch >= '1' && ch <= '8') {
					allLevelsBricksTypes[brk] = ch - '0';
				} else if (ch >= 'a' && ch <= 'h') {
					allLevelsBricksTypes[brk] = ch - 'a' + 1;
				}
			}
		}
	}

	// ---- online ----

	public String getScoresURL() {
		// Page addresses carry the lid, which is -1 until the first sync returns one.
		return _sServerURL + "scores?lid=" + _lPlayerLid;
	}

	public String getUpgradesURL() {
		return _sServerURL + "upgrades?lid=" + _lPlayerLid;
	}

	public String getOffersFrameURL() {
		return _sServerURL + "offers?lid=" + _lPlayerLid;
	}

	public String getChatURL() {
		return _sServerURL + "chat?lid=" + _lPlayerLid;
	}

	private void startSync() {
		// The request is cleared before the thread starts, so a request made during this sync
		// starts another on a later frame.
		_bRefreshRequested = false;
		_bSyncing = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					sync();
				} finally {
					// Cleared in finally, so a sync that throws still lets later frames start a
					// new one.
					_bSyncing = false;
				}
			}
		}, "sync").start();
	}

	/**
	 * Sends the player's score (lid, name, levels, frames) and reads back the ranked best score,
	 * the rank, the account, the message count, whether an update is needed and the announcement.
	 */
	private void sync() {
		// Results go into locals and reach the fields only after everything is read, so a failed
		// read leaves the old online state in place.
		ABPScore best;
		int rank;
		ABPAccount account;
		int messages;
		boolean bUpdate;
		String announcement;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(_sServerURL + "sync").openConnection();
			// A dead server holds the sync thread for at most 3 s to connect and 5 s per read.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			DataOutputStream dataOut = new DataOutputStream(conn.getOutputStream());
			String sName = (_sPlayerName == null) ? "Anonymous" : _sPlayerName;
			// The request body is one score, with levels, frames, name and lid, in ABPScore's
			// stream format.
			new ABPScore(_iSubmitLevelsComplete, _lSubmitTotalFrames, sName, _lPlayerLid).putIntoStream(dataOut);
			// Closing the output ends the request body before the response is read.
			dataOut.close();
			DataInputStream dataIn = new DataInputStream(conn.getInputStream());
			try {
				// The response must come in this order: best score, rank, account, message count,
				// update flag, then the announcement in DataInput's modified UTF-8.
				best = ABPScore.getFromStream(dataIn, null);
				rank = dataIn.readInt();
				account = ABPAccount.getFromStream(dataIn, null);
				messages = dataIn.readInt();
				bUpdate = dataIn.readBoolean();
				announcement = dataIn.readUTF();
			} finally {
				dataIn.close();
			}
			if (account == null) {
				// A null account is handled like a network failure.
				throw new Exception("unknown account version");
			}
		} catch (Exception e) {
			boolean bWasOnline = _bPingedServerSuccessfully;
			_bPingedServerSuccessfully = false;
			if (bWasOnline) {
				_screen.sendMessageToUI(GameScreenGL.REFRESH_SCREEN, null);
			}
			return;
		}
		// The rank and message count of the last sync, also from an earlier launch, so that the
		// toasts tell of a change only.
		SharedPreferences p = preferences();
		int iSyncedRank = p.getInt("syncedrank", -1);
		int iSyncedMessages = p.getInt("syncedmessages", 0);
		// The new values are stored before the toasts are chosen, so each change is told once,
		// even across launches.
		p.edit().putInt("syncedrank", rank).putInt("syncedmessages", messages).commit();
		// This is the lock onDrawFrame holds during updates, so components never see the online
		// fields half changed.
		synchronized (this) {
			// Rank is zero-based and lower is better: moving from stored rank 7 to 4 toasts "New
			// best rank: 5". With the notification on, a first known rank also toasts.
			if (_bNotifyBestScore && rank >= 0 && (iSyncedRank < 0 || rank < iSyncedRank)) {
				_screen.sendMessageToUI(GameScreenGL.TOAST_MESSAGE_FLAG, "New best rank: " + (rank + 1));
			}
			// Only a rise in the count toasts; a drop passes silently.
			if (_bNotifyInbox && messages > iSyncedMessages) {
				_screen.sendMessageToUI(GameScreenGL.TOAST_MESSAGE_FLAG, "Inbox: " + messages + " message(s)");
			}
			// _bUpdateNeeded still holds the previous sync's value here, so the toast comes only
			// when the flag turns on.
			if (_bNotifyUpdates && bUpdate && !_bUpdateNeeded) {
				_screen.sendMessageToUI(GameScreenGL.TOAST_MESSAGE_FLAG, "An update is available");
			}
			// readUTF always returns a string, so the comparison cannot fail on null.
			if (!announcement.equals(CURRENT_ANNOUNCEMENT)) {
				CURRENT_ANNOUNCEMENT = announcement;
				_bDisplayedAnnouncement = false;
			}
			_lPlayerLid = best.getLid();
			_iBestOnlineRank = rank;
			_iRankedBestNumLevelsCompleted = best.getLevelsCompleted();
			_lRankedBestFrames = best.getGameFrames();
			_onlineAccount = account;
			_iNumMessages = messages;
			_bUpdateNeeded = bUpdate;
			_bPingedServerSuccessfully = true;
		}
		// Saves the lid the server returned, along with the settings.
		savePreferences();
		// A refresh is asked for only while the menu overlay is up.
		if (_screen._CURRENT_OVERLAY == R.layout.menu) {
			_screen.sendMessageToUI(GameScreenGL.REFRESH_SCREEN, null);
		}
	}
}
