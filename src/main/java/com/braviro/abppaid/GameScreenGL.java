/*
 * Hosts the game's OpenGL renderer and passes touch, key and trackball input to a Game object. It
 * also swaps the Android overlay layouts drawn above the GL surface. Any thread asks for a screen
 * change through sendMessageToUI, which records the requested overlay in _CURRENT_OVERLAY at once
 * and posts a Message to a handler built around this view. handleMessage then shows a toast,
 * updates the web page's progress bar, or rebuilds the overlay through
 * changeContentViewFromCurrentThread. The click, key, slider and checkbox listeners change Game
 * state and then ask for the next overlay the same way. Input events and posted messages are held
 * in _garbageCan until dumpGarbage runs on each overlay change, pause and resume.
 */
package com.braviro.abppaid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braviro.android.ABPAccount;
import com.flurry.android.FlurryAgent;
import com.jalvedex.offer.PPYOffers;

/**
 * One instance serves as the listener for its own keys and for the buttons, sliders and checkboxes
 * of every overlay, so each callback tells its source apart by view id or key code.
 */
public class GameScreenGL extends GLSurfaceView  implements View.OnClickListener,
	 View.OnKeyListener,  SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {   
	/**
	 * Upper bound on the references _garbageCan can hold. Once it is reached, addGarbage drops new
	 * objects until dumpGarbage empties the array.
	 */
	public final static int MAX_GARBAGE = 60000;
	 //Please note, set any incoming parameter to "Object obj" to garbage collect (see sendMessageToUI)
    public static final int CHECK_WEBVIEW_PROGRESS = -111111;
	/**
	 * The obj of a toast message is cast to String in handleMessage, so it must be the text to
	 * show.
	 */
	public static final int TOAST_MESSAGE_FLAG = -75;
	/**
	 * handleMessage replaces this code with _CURRENT_OVERLAY before rebuilding, so it redraws the
	 * overlay already showing without choosing a new one.
	 */
	public static final int REFRESH_SCREEN=-222222;
	/**
	 * Overlay value meaning that no layout shows. changeContentViewFromCurrentThread then removes
	 * every overlay and gives focus back to this GL view.
	 */
	public static final int OVERLAY_NONE = -12131234;
	/**
	 * Number of filled slots in _garbageCan. Slots 0 to _iGarbageCount-1 hold references, and both
	 * fields are changed only while holding the lock on _garbageCan.
	 */
	public int _iGarbageCount = 0;
	/**
	 * The array object itself is the lock used by addGarbage and dumpGarbage.
	 */
	public Object[] _garbageCan = new Object[MAX_GARBAGE];
	/**
	 * Written on the caller's thread by sendMessageToUI before the message is handled. The input
	 * handlers and the rebuild step therefore always see the most recent request, even while
	 * earlier messages are still queued.
	 */
	public int _CURRENT_OVERLAY = OVERLAY_NONE;	
	/**
	 * Page that the web-screen overlay loads. It changes only when a web-screen request carries a
	 * String, so a request without a URL reloads the previous page.
	 */
	public String _sCurrentURL=null;
	/**
	 * Last WebView progress seen by the progress check. The progress bar is redrawn only when the
	 * WebView reports a different value.
	 */
	public int _webProgress = 0;
	/**
	 * Never assigned in this class, yet every overlay, click and key path calls findViewById or
	 * _layout on it, so it has to be set before any of those run.
	 */
	public GameActivity _activity = null;
	/**
	 * Receives every Message posted by sendMessageToUI. It is created once in the constructor.
	 */
	private Handler _UIThreadHandler = null;	 
	private Context _context = null;
    /**
     * Shared with the render thread through setRenderer. Input handlers lock on it while changing
     * press and movement state.
     */
    private Game _game = null;
    /**
     * Boxed visibility values passed as the obj of overlay requests. sendMessageToUI treats an
     * Integer equal to View.INVISIBLE as "close the overlay", whatever layout id comes with it.
     */
    public static Integer INVISIBLE_INT = new Integer(View.INVISIBLE);
    public static Integer VISIBLE_INT = new Integer(View.VISIBLE);
    /**
     * Holder of this view's surface. The constructor registers this view as a callback on it.
     */
    public SurfaceHolder _surfaceHolder;
    
    /**
     * Holds references to events and messages until the next dumpGarbage. It is synchronized
     * because sendMessageToUI may be called from any thread. Once MAX_GARBAGE entries are held,
     * further objects are not stored.
     */
    public void addGarbage(Object obj) {
    	synchronized (_garbageCan) {
    		if (_iGarbageCount < MAX_GARBAGE) {
        		_garbageCan[_iGarbageCount] = obj;
        		_iGarbageCount++;
        	}
    	}//end sync
    }
    /**
     * Releases every held event and message, then asks for a collection. It runs after each
     * overlay rebuild and in onPause and onResume, so the array only holds objects gathered since
     * the last screen change or lifecycle step.
     */
    public void dumpGarbage() {
    	synchronized (_garbageCan) {
    		// Nulls each filled slot from the top down, so no reference outlives the reset of the
    		// count below.
    		for (int ii = _iGarbageCount-1; ii >= 0; ii--) {
    			_garbageCan[ii] = null;
    			_iGarbageCount--;
        	}
    		_iGarbageCount = 0;
    	}//end sync
    	// Called after the lock is released, so threads in addGarbage do not wait for the
    	// collection to finish.
    	Runtime.getRuntime().gc();
    }
    /**
     * Builds the Game with this view and the activity, and installs it as the GL renderer before
     * any input arrives. Touch, key and trackball handlers all check _game before use.
     */
    public GameScreenGL(Context context, RelativeLayout baseLayout, Activity activity)
    {
	    super(context);
	    _context = context;
	    // The Game receives this view, which gives it a way to call sendMessageToUI.
	    _game = new Game(context, this, activity);
	    setRenderer(_game);
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	
	    // Keys reach the GL view through onKey as well as onKeyDown. onKey forwards only BACK.
	    setOnKeyListener(this);
	
	    // All overlay changes and toasts go through this handler, so the UI is touched only from
	    // the handler's side.
	    _UIThreadHandler = new GameUIThreadHandler(this);
	    _surfaceHolder = getHolder();
	    _surfaceHolder.addCallback(this);
	}
   
    
    /**
     * Returns false when there is no game or board, so the touch is left to the other views.
     * Otherwise it resumes the game and maps down, move and up or cancel onto the Game's finger
     * state. Any exception is swallowed, and the result stays at whatever bToReturn held when it
     * was thrown.
     */
    @Override 
    public boolean dispatchTouchEvent(MotionEvent event) {
   	// Starts as true, so an exception thrown after the board checks, such as an interrupted sleep,
   	// still reports the event as consumed.
   	boolean bToReturn= true;
	try {
    	// The event is kept in the garbage can until the next dumpGarbage.
    	addGarbage(event);	    	

	    if (_game == null) {
	    	bToReturn = false;
	    } else if (_game._gameBoard == null) {
	    	bToReturn = false;
		} else {    	    
	    	// A touch wakes a stopped game before its position is recorded.
	    	_game.resume();
	    	switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The lock on _game keeps the press flag and finger position from being seen
				// half-updated by the render thread. Coordinates are cut to whole pixels by the
				// int casts.
				synchronized(_game) {
					_game.setPressedAnything();
					_game.setIsPushingFinger(true, (int)event.getX(), (int)event.getY());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				synchronized(_game) {
					_game.setPressedAnything();
					_game.setMovingFinger((int)event.getX(), (int)event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture is treated like a lift, so the game never keeps a finger marked
			// as down after the system takes the gesture away.
			case MotionEvent.ACTION_CANCEL:
				synchronized(_game) {
					_game.setPressedAnything();
					_game.setIsPushingFinger(false, (int)event.getX(), (int)event.getY());
				}
				break;
			default:
				//unrecognized event
				// Other actions are reported as not consumed. The event belongs to the caller,
				// which recycles it.
				return false;
	    	}
	    	// Blocks the calling thread for 20 ms after each handled touch, which limits how often
	    	// touch updates reach the game.
	    	Thread.sleep(20);
	    bToReturn= true;
		}
	} catch (Exception e) {}
	return bToReturn;
    }
    //called frm any thread
    public void sendMessageToUI(int what, Object obj) {
    	// The overlay bookkeeping runs on the caller's thread, so the change is visible at once
    	// even before the handler runs. For example, (R.layout.menu, INVISIBLE_INT) sets
    	// OVERLAY_NONE, while (R.layout.menu, VISIBLE_INT) sets the menu. Any exception, including
    	// one thrown while posting, is swallowed.
    	try {
    		// Toast, progress-check and refresh codes leave _CURRENT_OVERLAY unchanged.
    		if ((what != TOAST_MESSAGE_FLAG) && (what != CHECK_WEBVIEW_PROGRESS) && (what != REFRESH_SCREEN)) {
	    		if (what == R.layout.webscreen)
	    		{
	    			// The web screen becomes the overlay whatever obj is. Only a String obj
	    			// replaces the stored URL.
	    			if (obj instanceof String) {
	    				_sCurrentURL = (String)obj; 
	    			}
	    			_CURRENT_OVERLAY = what;    
	    		}
	    		else
	    		{
	    			// For every other layout id, an INVISIBLE Integer closes the overlay, and any
	    			// other obj, including a bare int boxed by the caller, selects that layout.
	    			if ((obj instanceof Integer) && (((Integer)obj).intValue() == View.INVISIBLE)) {
	    				_CURRENT_OVERLAY = OVERLAY_NONE;
	    			} else {
	    				_CURRENT_OVERLAY = what;
	    			}    			
	    		}
    		}
	    	// The message takes its object from the Message pool and carries the original what and
	    	// obj to handleMessage.
	    	Message msg = Message.obtain(_UIThreadHandler, what, obj);
	    	_UIThreadHandler.sendMessage(msg);
	    	// Holding the posted message here keeps it referenced until the next dumpGarbage.
	    	addGarbage(msg);
    	} catch (Exception e) {
    	}
    }
    //only this routine should be allowed to mess with the UI directly
    public void handleMessage(Message msg)//called from the UI thread
{    
    	// Because changeContentViewFromCurrentThread builds whatever _CURRENT_OVERLAY holds when
    	// it runs, several queued overlay messages each rebuild the screen requested last, not the
    	// one each carried. A toast needs a String obj. Exceptions from missing views or bad casts
    	// are dropped.
    	try {
	    	if (msg.what == TOAST_MESSAGE_FLAG) {
	    		Toast.makeText(_context, (String)(msg.obj), Toast.LENGTH_LONG).show();
	    	} else if (msg.what == CHECK_WEBVIEW_PROGRESS) {
	    		// Progress checks are ignored unless the web screen is the current overlay,
	    		// because the WebView and progress bar exist only inside that layout.
	    		if (_CURRENT_OVERLAY == R.layout.webscreen) {
	    			WebView webView = (WebView) _activity.findViewById(R.id.websiteView);
		
		    		// The bar is switched from indeterminate to a 0–100 scale the first time a new
		    		// progress value appears. Primary and secondary progress both take the
		    		// WebView's value.
		    		if (webView.getProgress() != _webProgress) {
			
		    			ProgressBar bar = (ProgressBar)_activity.findViewById(R.id.webProgress);
		    			bar.setIndeterminate(false);
		    			//tell the world we have done some work
		    			bar.setSecondaryProgress(webView.getProgress());
		    			bar.setMax(100);
		    			bar.setProgress(webView.getProgress());		
		    		}
		    		_webProgress = webView.getProgress();
		    		webView.refreshDrawableState();
	    		}
	    	} else {
	    		if (msg.what == REFRESH_SCREEN) {
	    			// Rewriting what makes a refresh rebuild the current overlay.
	    			msg.what = _CURRENT_OVERLAY;
	    		}
	    		changeContentViewFromCurrentThread(msg.what, msg.obj);
	    	}
	} catch (Exception e) {}        
}
/**
 * super.onPause suspends the GL rendering thread first. Held events are then released and the game
 * is stopped.
 */
@Override
public void onPause() {
	System.out.println("pause");
	super.onPause();
	dumpGarbage();
	_game.stop();
}
/**
 * The game resumes before super.onResume restarts GL rendering. onKeyDown also calls this directly
 * when leaving the web screen.
 */
@Override
public void onResume() {
	dumpGarbage();
	_game.resume();
	super.onResume();
}


  /**
   * Rebuilds the overlay named by _CURRENT_OVERLAY. It first removes every overlay layout whose id
   * differs from it, then finds or inflates the wanted layout into _activity._layout, fills its
   * texts and wires this view as its listener. Last, it decides whether this GL view or the
   * overlay holds focus. The CHANGES_SYNC lock stops two rebuilds from overlapping. Held garbage
   * is dumped after the lock is released.
   */
  private void changeContentViewFromCurrentThread(int iViewId, Object obj) throws Exception {
		//current thread
		synchronized (CHANGES_SYNC) {
			// A single read of the shared field, so removal, build and focus steps all act on the
			// same overlay even if another thread changes the field meanwhile.
			int iNewOverlay = _CURRENT_OVERLAY;
			// Every overlay except the web screen shows the GL view. The web-screen branch hides
			// it.
			if (iNewOverlay != R.layout.webscreen) {
				this.setVisibility(View.VISIBLE);
			}
			LayoutInflater inflater = null;
			RelativeLayout completelayout = null;
			RelativeLayout challengestartlayout= null;
			RelativeLayout multiballchallengestartlayout = null;
			RelativeLayout multiballchallengecompletelayout = null;
			RelativeLayout controlslayout = null;
			RelativeLayout warninglayout = null;
			RelativeLayout webscreenlayout= null;
			RelativeLayout menulayout = null;
			RelativeLayout startlayout = null;
			RelativeLayout multilayout = null;
			//removeViews...
			if (iNewOverlay != R.layout.menu) {
				//if we are changing to another overlay
				menulayout = (RelativeLayout)_activity.findViewById(R.id.menulayout);
				// Each remove step looks up a layout by its root id and removes it only when it is
				// present. An overlay already on screen as the target is left in place and reused
				// by the switch below.
				if (menulayout != null) _activity._layout.removeView(menulayout);
			}
			if (iNewOverlay != R.layout.start) {
				//if we are changing to another overlay
				startlayout = (RelativeLayout)_activity.findViewById(R.id.startlayout);
				if (startlayout != null) _activity._layout.removeView(startlayout);
			}		
			if (iNewOverlay != R.layout.complete) {
				//if we are changing to another overlay
				completelayout = (RelativeLayout)_activity.findViewById(R.id.completelayout);
				if (completelayout != null) _activity._layout.removeView(completelayout);
			}		
			if (iNewOverlay != R.layout.challengecomplete) {
				//if we are changing to another overlay
				completelayout = (RelativeLayout)_activity.findViewById(R.id.challengecompletelayout);
				if (completelayout != null) _activity._layout.removeView(completelayout);
			}
			if (iNewOverlay != R.layout.challengstart) {
				//if we are changing to another overlay
				completelayout = (RelativeLayout)_activity.findViewById(R.id.challengestartlayout);
				if (completelayout != null) _activity._layout.removeView(completelayout);
			}
			if (iNewOverlay != R.layout.miltiballchallengestart) {
				//if we are changing to another overlay
				completelayout = (RelativeLayout)_activity.findViewById(R.id.multiballchallengestartlayout);
				if (completelayout != null) _activity._layout.removeView(completelayout);
			}
			if (iNewOverlay != R.layout.multiballchallengecomplete) {
				//if we are changing to another overlay
				completelayout = (RelativeLayout)_activity.findViewById(R.id.multiballchallengecompletelayout);
				if (completelayout != null) _activity._layout.removeView(completelayout);
			}
			if (iNewOverlay != R.layout.warning) { 
				//if we are changing to another overlay
				warninglayout = (RelativeLayout)_activity.findViewById(R.id.warninglayout);
				if (warninglayout != null) _activity._layout.removeView(warninglayout);
			}
			if (iNewOverlay != R.layout.controls) { 
				//if we are changing to another overlay
				controlslayout = (RelativeLayout)_activity.findViewById(R.id.controlslayout);
				if (controlslayout != null) _activity._layout.removeView(controlslayout);
			}		
			if (iNewOverlay != R.layout.webscreen){
				//if we are changing to another overlay
				webscreenlayout = (RelativeLayout)_activity.findViewById(R.id.webscreenlayout);
				if (webscreenlayout != null) _activity._layout.removeView(webscreenlayout);
			}		
			if (iNewOverlay != R.layout.multishot){
				//if we are changing to another overlay
				multilayout = (RelativeLayout)_activity.findViewById(R.id.multishotlayout);
				if (multilayout != null) _activity._layout.removeView(multilayout);
			}		
			// Each case looks its layout up first and inflates it only when absent, so a refresh
			// of a showing overlay does not add a second copy.
			switch (iNewOverlay) {
				// Extra-ball challenge result. Zero balls left means the challenge failed and the
				// button retries it. Otherwise the button advances, unless this was the last
				// challenge.
				case R.layout.challengecomplete:
					completelayout = (RelativeLayout)_activity.findViewById(R.id.challengecompletelayout);
					if (completelayout == null) {
						inflater = _activity.getLayoutInflater();
						completelayout = (RelativeLayout)inflater.inflate(R.layout.challengecomplete, _activity._layout);
					}
					completelayout.setFocusable(true);
					completelayout.setFocusableInTouchMode(true);  
				    completelayout.setOnKeyListener(this);
				    Button nextChallengeButton = (Button)_activity.findViewById(R.id.nextchallenge);
				    nextChallengeButton.setOnClickListener(this);
				    TextView challengeCompleteText = (TextView)_activity.findViewById(R.id.challengecompletetext);
				    TextView challengeSavedText = (TextView)_activity.findViewById(R.id.challengesaved);
				    if (_game._gameBoard._paddleConfig._iBallsRemaining == 0) {
				    	challengeCompleteText.setText("Challenge " + _game._gameBoard._iCurrentLevelNum  + " Failed");
				    	challengeSavedText.setText("Please try again!");		    
				    	//set the text
				    	nextChallengeButton.setText("Retry");
				    	nextChallengeButton.setVisibility(View.VISIBLE);
				    } else {
				    	nextChallengeButton.setText("Next Challenge");				    	
				    	// The last challenge is the final index of allLevelsBricksStartingRow.
				    	// With 31 entries, finishing challenge 30 shows the all-complete text and
				    	// hides the button.
				    	if (_game._gameBoard._iCurrentLevelNum  >= (_game.allLevelsBricksStartingRow.length - 1)) {
				    		//set the text
				    		challengeCompleteText.setText("All Challenges complete!");
				    		nextChallengeButton.setVisibility(View.INVISIBLE);
				    	} else {
				    		challengeCompleteText.setText("Challenge " + _game._gameBoard._iCurrentLevelNum  + " Complete!");
				    		nextChallengeButton.setVisibility(View.VISIBLE);
				    	}			    	
					}
			    break;
				// Challenge intro: shows the challenge number and focuses the layout so key and
				// BACK events reach this view through onKey.
				case R.layout.challengstart:
					challengestartlayout = (RelativeLayout)_activity.findViewById(R.id.challengestartlayout);
					if (challengestartlayout == null) {
						inflater = _activity.getLayoutInflater();
						challengestartlayout = (RelativeLayout)inflater.inflate(R.layout.challengstart, _activity._layout);
					}
					challengestartlayout.setFocusable(true);
					challengestartlayout.setFocusableInTouchMode(true);  
					challengestartlayout.setOnKeyListener(this);
					//set the text
				    TextView challengeLevelNumText = (TextView)_activity.findViewById(R.id.challengelevelnum);
				    challengeLevelNumText.setText("Challenge: " + _game._gameBoard._iCurrentLevelNum);		  
			
				    Button challengeAffirmButton = (Button)_activity.findViewById(R.id.challengeaffirmative);
				    challengeAffirmButton.setOnClickListener(this);
				    challengestartlayout.setOnKeyListener(this);			
				    challengestartlayout.setFocusable(true);
				    challengestartlayout.setFocusableInTouchMode(true);
				    _activity._layout.setFocusable(true);
				    //and give it some focus
				challengestartlayout.requestFocus();	
				    break;
				// Marathon level result. No balls left ends the run with the run's total.
				// Otherwise it shows this level's score and the running total.
				case R.layout.complete:
					completelayout = (RelativeLayout)_activity.findViewById(R.id.completelayout);
					if (completelayout == null) {
						inflater = _activity.getLayoutInflater();
						completelayout = (RelativeLayout)inflater.inflate(R.layout.complete, _activity._layout);
					}
					completelayout.setFocusable(true);
					completelayout.setFocusableInTouchMode(true);  
				    completelayout.setOnKeyListener(this);
				    Button nextLevelButton = (Button)_activity.findViewById(R.id.nextlevel);
				    nextLevelButton.setOnClickListener(this);
				    TextView completeText = (TextView)_activity.findViewById(R.id.completetext);
				    TextView savedText = (TextView)_activity.findViewById(R.id.saved);
				    TextView thisLevelScoreText = (TextView)_activity.findViewById(R.id.thislevelscore);
				    // A game over reports the score built from the run's finished-level count and
				    // total frames.
				    if (_game._gameBoard._paddleConfig._iBallsRemaining == 0) {
				    	completeText.setText("Game Over");
				    	_game._onlineScore.setScore(_game._iContinueLevelsFinished, _game._lContinueTotalGameFrames, _game._sPlayerName, -1);
				    	savedText.setText("Final score: " + _game._onlineScore.toString());
				    	nextLevelButton.setVisibility(View.INVISIBLE);
				    } else {
				    	//Game frames only (level length does NOT matter)
				    	//number is out of 10,000 and score is determined by game frames
				    	_game._onlineScore.setScore(1, _game._gameBoard._lTotalFramesThisLevel, _game._sPlayerName, -1);
				    	// The setScore call just before this line scored this level alone (one
				    	// level, this level's frames), and this text shows that value. The next
				    	// call overwrites _onlineScore with the run totals for the saved-score
				    	// text. The order of the two calls decides which number each label shows.
				    	completeText.setText("Level " + _game._gameBoard._iCurrentLevelNum  + " Complete! +" + _game._onlineScore.toString());
				    	_game._onlineScore.setScore(_game._iContinueLevelsFinished, _game._lContinueTotalGameFrames, _game._sPlayerName, -1);
				    	savedText.setText("Current score: " + _game._onlineScore.toString());
				    	thisLevelScoreText.setText("Level Score = 10K - (" + _game._gameBoard._lTotalFramesThisLevel + " game frames)");
				    	nextLevelButton.setVisibility(View.VISIBLE);
					}
				    break;
				// Multi-shot chooser. The GL view keeps focus for this overlay (see the focus step
				// after the switch), so it can show while play goes on.
				case R.layout.multishot:
					multilayout = (RelativeLayout)_activity.findViewById(R.id.multishotlayout);
					if (multilayout == null) {
						inflater = _activity.getLayoutInflater();
						multilayout = (RelativeLayout)inflater.inflate(R.layout.multishot, _activity._layout);
					}
					multilayout.setFocusable(true);
					multilayout.setFocusableInTouchMode(true);  
					multilayout.setOnKeyListener(this);
			
					TextView multiText = (TextView)_activity.findViewById(R.id.multitext);
					multiText.setText("Multi-Shot: " + _game._gameBoard._paddleConfig._iMultiShot + " / " + _game.getMultiShot() + ", (balls x " + _game._gameBoard._paddleConfig._iBallsRemaining + ")");
				    
					Button fewerButton = (Button)_activity.findViewById(R.id.lessmulti);
					Button moreButton = (Button)_activity.findViewById(R.id.moremulti);
					fewerButton.setOnClickListener(this);fewerButton.setOnKeyListener(this);
					moreButton.setOnClickListener(this);moreButton.setOnKeyListener(this);
				    
				    // "More" is allowed only while the chosen multi-shot is below both the upgrade
				    // limit from getMultiShot and the balls remaining. With limit 3, chosen 2 and
				    // one ball left, 2 is not below 1, so "more" is disabled. "Fewer" needs a
				    // value above 1.
				    if ((_game.getMultiShot() > _game._gameBoard._paddleConfig._iMultiShot) &&
				    		(_game._gameBoard._paddleConfig._iMultiShot < _game._gameBoard._paddleConfig._iBallsRemaining)) {
				    	moreButton.setEnabled(true);
				    } else {
				    	moreButton.setEnabled(false);
				    }
				    if (_game._gameBoard._paddleConfig._iMultiShot > 1) {
				    	fewerButton.setEnabled(true);
				    } else {
				    	fewerButton.setEnabled(false);
				    }
				break;
				// Multi-ball challenge intro, set up like the extra-ball intro but with its own
				// ids and text.
				case R.layout.miltiballchallengestart:
					multiballchallengestartlayout = (RelativeLayout)_activity.findViewById(R.id.multiballchallengestartlayout);
					if (multiballchallengestartlayout == null) {
						inflater = _activity.getLayoutInflater();
						multiballchallengestartlayout = (RelativeLayout)inflater.inflate(R.layout.miltiballchallengestart, _activity._layout);
					}
					multiballchallengestartlayout.setFocusable(true);
					multiballchallengestartlayout.setFocusableInTouchMode(true);  
					multiballchallengestartlayout.setOnKeyListener(this);
					//set the text
				    TextView multiballLevelNumText = (TextView)_activity.findViewById(R.id.multiballchallengelevelnum);
				    multiballLevelNumText.setText("Multi-Ball Challenge: " + _game._gameBoard._iCurrentLevelNum);		  
				    
				    Button multiballAffirmButton = (Button)_activity.findViewById(R.id.multiballchallengeaffirmative);
				    multiballAffirmButton.setOnClickListener(this);
				    multiballchallengestartlayout.setOnKeyListener(this);			
				    multiballchallengestartlayout.setFocusable(true);
				    multiballchallengestartlayout.setFocusableInTouchMode(true);
				    _activity._layout.setFocusable(true);
				    //and give it some focus
				multiballchallengestartlayout.requestFocus();	
				break;
				// Multi-ball challenge result. Challenge N starts with N balls (see onClick), so
				// it counts as failed when fewer than N balls are still live.
				case R.layout.multiballchallengecomplete:
					multiballchallengecompletelayout = (RelativeLayout)_activity.findViewById(R.id.multiballchallengecompletelayout);
					if (multiballchallengecompletelayout == null) {
						inflater = _activity.getLayoutInflater();
						multiballchallengecompletelayout = (RelativeLayout)inflater.inflate(R.layout.multiballchallengecomplete, _activity._layout);
					}
					multiballchallengecompletelayout.setFocusable(true);
					multiballchallengecompletelayout.setFocusableInTouchMode(true);  
					multiballchallengecompletelayout.setOnKeyListener(this);
				    Button multiballNextChallengeButton = (Button)_activity.findViewById(R.id.multiballnextchallenge);
				    multiballNextChallengeButton.setOnClickListener(this);
				    TextView multiballCompleteText = (TextView)_activity.findViewById(R.id.multiballchallengecompletetext);
				    TextView multiballSavedText = (TextView)_activity.findViewById(R.id.multiballchallengesaved);
				    // For example, challenge 5 ending with 4 live balls shows "Failed" and a Retry
				    // button.
				    if (_game._gameBoard._iNumLiveBalls < _game._gameBoard._iCurrentLevelNum) {
				    	multiballCompleteText.setText("Multi-Ball Challenge " + _game._gameBoard._iCurrentLevelNum  + " Failed");
				    	multiballSavedText.setText("Please try again!");		    
				    	//set the text
				    	multiballNextChallengeButton.setText("Retry");
				    	multiballNextChallengeButton.setVisibility(View.VISIBLE);
				    } else {
				    	multiballNextChallengeButton.setText("Next Multi-Ball Challenge");				    	
				    	// Challenge 50 is treated as the last multi-ball challenge, matching the
				    	// limit the menu uses.
				    	if (_game._gameBoard._iCurrentLevelNum  >= 50) {
				    		//set the text
				    		multiballCompleteText.setText("All Multi-Ball Challenges complete!");
				    		multiballNextChallengeButton.setVisibility(View.INVISIBLE);
				    	} else {
				    		multiballCompleteText.setText("Multi-Ball Challenge " + _game._gameBoard._iCurrentLevelNum  + " Complete!");
				    		multiballNextChallengeButton.setVisibility(View.VISIBLE);
				    	}			    	
					}
					break;
				// Settings screen. Each slider and checkbox is set from the Game's stored value
				// and labelled before this view is attached as its listener, so filling a newly
				// inflated control does not run the save logic in onProgressChanged or
				// onCheckedChanged.
				case R.layout.controls:
					controlslayout = (RelativeLayout)_activity.findViewById(R.id.controlslayout);
					if (controlslayout == null) {
						inflater = _activity.getLayoutInflater();
						controlslayout = (RelativeLayout)inflater.inflate(R.layout.controls, _activity._layout);
					}
				    TextView bounceLabel = (TextView)_activity.findViewById(R.id.bouncelabel);
				    SeekBar bounceSlider = (SeekBar)_activity.findViewById(R.id.bounceslider);
				    bounceSlider.setProgress(_game._iBounceMode);
				    bounceSlider.setOnSeekBarChangeListener(this);
				    bounceSlider.setOnKeyListener(this);
				    
				    switch (_game._iBounceMode) {
					    case 0:
					    	bounceLabel.setText("Bounce: Flat(flat surface)");
					    break;
					    case 1:
					    	bounceLabel.setText("Bounce: Arkanoid(sides=angles)");
					    break;				    
				    }
				    // Tilt mode is forced to 0 every time the settings screen opens. No control on
				    // this screen changes it.
				    _game._iTiltMode = 0;
				    TextView spinLabel = (TextView)_activity.findViewById(R.id.spinspeedlabel);
				    SeekBar spinSlider = (SeekBar)_activity.findViewById(R.id.spinspeedslider);
				    spinSlider.setProgress(_game._iSpinSpeed);
				    spinSlider.setOnSeekBarChangeListener(this);
				    spinSlider.setOnKeyListener(this);
				    
				    switch (_game._iSpinSpeed) {
					    case 0:
					    	spinLabel.setText("Spin Speed: No Spin");
					    break;
					    case 1:
					    	spinLabel.setText("Spin Speed: Low");
					    break;
					    case 2:
					    	spinLabel.setText("Spin Speed: Medium");
					    break;
					    case 3:
					    	spinLabel.setText("Spin Speed: High");
					    break;				    
				    }
				    
				    TextView ballsizeLabel = (TextView)_activity.findViewById(R.id.ballsizelabel);
				    SeekBar ballsizeSlider = (SeekBar)_activity.findViewById(R.id.ballsizeslider);
				    ballsizeSlider.setProgress(_game._iBallSize);
				    ballsizeSlider.setOnSeekBarChangeListener(this);
				    ballsizeSlider.setOnKeyListener(this);
				    
				    switch (_game._iBallSize) {
					    case 0:
					    	ballsizeLabel.setText("Ball Size: Small");
					    break;
					    case 1:
					    	ballsizeLabel.setText("Ball Size: Normal");
					    break;
					    case 2:
					    	ballsizeLabel.setText("Ball Size: Large");
					    break;				    
				    }			    
				    TextView label = (TextView)_activity.findViewById(R.id.trackspeedlabel);
				    SeekBar slider = (SeekBar)_activity.findViewById(R.id.trackslider);
				    slider.setProgress(_game._iTrackSpeed);
				    slider.setOnSeekBarChangeListener(this);
				    slider.setOnKeyListener(this);
				    
				    // The 0–8 speed sliders are shown as 1–9. A progress of 4, for example, is
				    // labelled "(5)".
				    switch (_game._iTrackSpeed) {
					    case 0:
					    	label.setText("Trackball Speed: (1) slowest");
					    break;
					    case 8:
					    	label.setText("Trackball Speed: (9) fastest");
					    break;
					    default:
					    	label.setText("Trackball Speed: (" + (_game._iTrackSpeed + 1) + ")");
				    }
				    
				    label = (TextView)_activity.findViewById(R.id.dpadminspeedlabel);
				    slider = (SeekBar)_activity.findViewById(R.id.dpadminspeedslider);
				    slider.setProgress(_game._iDPadMinSpeed);
				    slider.setOnSeekBarChangeListener(this);
				    slider.setOnKeyListener(this);
				    
				    switch (_game._iDPadMinSpeed) {
					    case 0:
					    	label.setText("D-Pad Minimum Speed: (1) lowest");
					    break;
					    case 8:
					    	label.setText("D-Pad Minimum Speed: (9) highest");
					    break;
					    default:
					    	label.setText("D-Pad Minimum Speed: (" + (_game._iDPadMinSpeed + 1) + ")");
				    }
				    label = (TextView)_activity.findViewById(R.id.dpadmaxspeedlabel);
				    slider = (SeekBar)_activity.findViewById(R.id.dpadmaxspeedslider);
				    slider.setProgress(_game._iDPadMaxSpeed);
				    slider.setOnSeekBarChangeListener(this);
				    slider.setOnKeyListener(this);
				    
				    switch (_game._iDPadMaxSpeed) {
					    case 0:
					    	label.setText("D-Pad Maximum Speed: (1) lowest");
					    break;
					    case 8:
					    	label.setText("D-Pad Maximum Speed: (9) highest");
					    break;
					    default:
					    	label.setText("D-Pad Maximum Speed: (" + (_game._iDPadMaxSpeed + 1) + ")");
				    }
				    
				    label = (TextView)_activity.findViewById(R.id.dpadaccelllabel);
				    slider = (SeekBar)_activity.findViewById(R.id.dpadaccellslider);
				    slider.setProgress(_game._iDPadAccell);
				    slider.setOnSeekBarChangeListener(this);
				    slider.setOnKeyListener(this);
				    
				    switch (_game._iDPadAccell) {
					    case 0:
					    	label.setText("D-Pad Acceleration: (1) lowest");
					    break;
					    case 8:
					    	label.setText("D-Pad Acceleration: (9) highest");
					    break;
					    default:
					    	label.setText("D-Pad Acceleration: (" + (_game._iDPadAccell + 1) + ")");
				    }
				    
				    label = (TextView)_activity.findViewById(R.id.glidelabel);
				    slider = (SeekBar)_activity.findViewById(R.id.glideslider);
				    slider.setProgress(_game._iGlide);
				    slider.setOnSeekBarChangeListener(this);
				    slider.setOnKeyListener(this);
				    
				    switch (_game._iGlide) {
					    case 0:
					    	label.setText("Paddle Glide: (1) lowest");
					    break;
					    case 8:
					    	label.setText("Paddle Glide: (9) highest");
					    break;
					    default:
					    	label.setText("Paddle Glide: (" + (_game._iGlide + 1) + ")");
				    }
				    
				    label = (TextView)_activity.findViewById(R.id.lavalabel);
				    slider = (SeekBar)_activity.findViewById(R.id.lavaslider);
				    slider.setProgress(_game._iLava);
				    slider.setOnSeekBarChangeListener(this);
				    slider.setOnKeyListener(this);
				    
				    // Lava slider: 0 means the strobe is on, and any other value is labelled off.
				    switch (_game._iLava) {
				    	case 0:
				    	    label.setText("Lava strobe: ON");
							break;
					    case 1:
					    	label.setText("Lava strobe: OFF");
					    break;
					    default:
					    	label.setText("Lava stroble: OFF");					    
				    }
				    
				    CheckBox checkBox = (CheckBox)_activity.findViewById(R.id.notifybestscore);
				    checkBox.setChecked(_game._bNotifyBestScore);
				    checkBox.setOnCheckedChangeListener(this);
				    checkBox.setOnKeyListener(this);
				    
				    checkBox = (CheckBox)_activity.findViewById(R.id.notifyinbox);
				    checkBox.setChecked(_game._bNotifyInbox);
				    checkBox.setOnCheckedChangeListener(this);
				    checkBox.setOnKeyListener(this);
				    
				    checkBox = (CheckBox)_activity.findViewById(R.id.notifyupdates);
				    checkBox.setChecked(_game._bNotifyUpdates);
				    checkBox.setOnCheckedChangeListener(this);
				    checkBox.setOnKeyListener(this);		    
			
				    // The layout itself takes focus and listens for keys, so BACK from anywhere on
				    // the screen reaches onKeyDown through onKey.
				    controlslayout.setOnKeyListener(this);
				    controlslayout.setFocusable(true);
				    controlslayout.setFocusableInTouchMode(true);
				    _activity._layout.setFocusable(true);
				    //and give it some focus
				controlslayout.requestFocus();	
				    break;
				// Warning screen with a single OK button that leads to the menu.
				case R.layout.warning:
					warninglayout = (RelativeLayout)_activity.findViewById(R.id.warninglayout);
					if (warninglayout == null) {
						inflater = _activity.getLayoutInflater();
						warninglayout = (RelativeLayout)inflater.inflate(R.layout.warning, _activity._layout);
					}
					warninglayout.setOnKeyListener(this);
				    Button okButton = (Button)_activity.findViewById(R.id.okbutton);
				    okButton.setOnClickListener(this);
			
				warninglayout.requestFocus();	
				    break;
				// Web screen. It builds a fresh WebViewClient each time, enables JavaScript,
				// clears history and cache, then loads _sCurrentURL. The GL view is hidden while
				// it shows.
				case R.layout.webscreen:
					webscreenlayout = (RelativeLayout)_activity.findViewById(R.id.webscreenlayout);
					if (webscreenlayout == null) {
						inflater = _activity.getLayoutInflater();
						webscreenlayout = (RelativeLayout)inflater.inflate(R.layout.webscreen, _activity._layout);
					}
					ProgressBar progress = (ProgressBar)(_activity.findViewById(R.id.webProgress));
					
					webscreenlayout.setFocusable(true);				
					WebView webView = (WebView) _activity.findViewById(R.id.websiteView);
					// The client receives the game, activity, WebView, this view and the progress
					// bar.
					CustomWebViewClient customwebViewClient = new CustomWebViewClient(_game, _activity, webView, this, progress);
					
					webView.getSettings().setJavaScriptEnabled(true);
				    
				    // Clearing history before the load keeps the WebView's back stack from holding
				    // pages of earlier visits.
				    webView.clearHistory();
				    webView.clearCache(true);
				    
				    //set the WebViewClient
				    webView.setWebViewClient(customwebViewClient);
				    webView.setOnKeyListener(this);
				    //load the URL
				    webView.loadUrl(_sCurrentURL);			    
				    // Hides the GL view. Showing any other overlay later makes it visible again at
				    // the top of this method.
				    setVisibility(View.INVISIBLE);
					break;
				// Main menu. It refreshes online state, shows a pending announcement once, and
				// sets each button's text, enabled state and visibility from the Game's current
				// values.
				case R.layout.menu:
					//only attempt "silent" login when ping fails
					if (!_game._bPingedServerSuccessfully) {
						// A refresh is requested only when the last server ping failed.
						_game._bRefreshRequested = true;
					}
					
					menulayout = (RelativeLayout)_activity.findViewById(R.id.menulayout);
					if (menulayout == null) {
						inflater = _activity.getLayoutInflater();
						menulayout = (RelativeLayout)inflater.inflate(R.layout.menu, _activity._layout);
					}
					menulayout.setOnKeyListener(this);
					// The announcement goes out as a toast message rather than being shown here.
					// TOAST_MESSAGE_FLAG leaves _CURRENT_OVERLAY alone, and the displayed flag
					// stops it from repeating on later menu rebuilds.
					if ((_game._bNotifyAnnouncements) && (!_game._bDisplayedAnnouncement)) {
						if ((Game.CURRENT_ANNOUNCEMENT != null) && (Game.CURRENT_ANNOUNCEMENT.length() > 0)) {
							//if there is a current ANNOUNCEMENT, send it to the UI thread to be shown
							sendMessageToUI(TOAST_MESSAGE_FLAG, Game.CURRENT_ANNOUNCEMENT);
							_game._bDisplayedAnnouncement = true;
						}
					}
					
				    //reset the buttons:
				    Button resumeGameButton = (Button)_activity.findViewById(R.id.resumecurrent);
				    Button newGameButton = (Button)_activity.findViewById(R.id.newgame);
				    Button newChallengeButton = (Button)_activity.findViewById(R.id.startchallengebutton);
				    Button newMultiballChallengeButton = (Button)_activity.findViewById(R.id.startmultiballchallengebutton);
				    Button updateButton = (Button)_activity.findViewById(R.id.updatebutton);
				    Button moreGamesButton = (Button)_activity.findViewById(R.id.moregames);
				    Button buyGameButton = (Button)_activity.findViewById(R.id.buygamebutton);
				    Button controlsButton = (Button)_activity.findViewById(R.id.controls);
				    Button onlineButton = (Button)_activity.findViewById(R.id.online);
				    Button getStarsButtonPapaya = (Button)_activity.findViewById(R.id.getstarspapaya);
				    Button getStarsButtonOffers = (Button)_activity.findViewById(R.id.getstarsoffers);
				    Button onlineChatButton = (Button)_activity.findViewById(R.id.onlinechat);
				    TextView welcomeText = (TextView)_activity.findViewById(R.id.welcometitle);
				    
				    Button saveNameButton = (Button) _activity.findViewById(R.id.savenamechange);
				    saveNameButton.setOnClickListener(this);
				    EditText nameEdit = (EditText) _activity.findViewById(R.id.changeName); 
				    Button showScoresButton = (Button)_activity.findViewById(R.id.showscores);
				    Button continueMarathonButton = (Button)_activity.findViewById(R.id.continuegame);				
				    showScoresButton.setOnClickListener(this);
				    // A null player name is replaced and stored before being shown in the name
				    // field.
				    if (_game._sPlayerName == null) {
				    	_game._sPlayerName = "Anonymous";
				    }
				    nameEdit.setText(_game._sPlayerName);
				    nameEdit.setLines(1);
				    nameEdit.setSingleLine();
					    TextView thankYouText = (TextView)_activity.findViewById(R.id.thankyou);
					    // The buy button is hidden and the thank-you text shown on every menu
					    // build.
					    buyGameButton.setVisibility(View.INVISIBLE);
					    thankYouText.setVisibility(View.VISIBLE);
					    onlineButton.setOnClickListener(this);
				    onlineChatButton.setOnClickListener(this);
				    getStarsButtonPapaya.setOnClickListener(this);
				    getStarsButtonOffers.setOnClickListener(this);
				    // Online features (upgrades, chat, scores, star offers) are enabled only after
				    // a successful ping. The upgrades button shows the message count when there
				    // are messages.
				    if (_game._bPingedServerSuccessfully) {
				    	
				    	onlineButton.setEnabled(true);
				    	onlineChatButton.setEnabled(true);
				    	showScoresButton.setEnabled(true);
				    	getStarsButtonPapaya.setEnabled(true);
				    	getStarsButtonOffers.setEnabled(true);
					    if (_game._iNumMessages > 0) {
					    	onlineButton.setText("Upgrades: Inbox(" + _game._iNumMessages + ")");
					    } else {
					    	onlineButton.setText("Spend STARS on upgrades!");
					    }
				    } else {
				    	onlineButton.setText("Offline Mode");				    
						onlineButton.setEnabled(false);
						onlineChatButton.setEnabled(false);
						showScoresButton.setEnabled(false);
						getStarsButtonPapaya.setEnabled(false);
						getStarsButtonOffers.setEnabled(false);
				    }
			    // When an update is needed, the update button takes the welcome text's place.
			    // Otherwise the welcome text shows the best online rank and score.
			    if (_game._bUpdateNeeded) {
			    	welcomeText.setVisibility(View.INVISIBLE);
			    	updateButton.setEnabled(true);
			    	updateButton.setText("Download full version for FREE!");
			    	updateButton.setVisibility(View.VISIBLE);
			    } else {
				    welcomeText.setVisibility(View.VISIBLE);
			    	updateButton.setEnabled(false);
			    	updateButton.setText("Click here to update");
			    	_game._onlineScore.setScore(_game._iRankedBestNumLevelsCompleted, _game._lRankedBestFrames, _game._sPlayerName, -1);
			    	// The stored rank is shown plus one, so a stored 0 reads "Best Rank(1)".
			    	// _onlineScore is first loaded with the best ranked levels and frames so
			    	// toString gives that score.
			    	welcomeText.setText("Best Rank(" + (_game._iBestOnlineRank + 1) + "), Score: " + _game._onlineScore.toString());
				    updateButton.setVisibility(View.INVISIBLE);
			    }
			    updateButton.setOnClickListener(this);	
			    moreGamesButton.setOnClickListener(this);
			    controlsButton.setOnClickListener(this);
			    TextView ballsText = (TextView)_activity.findViewById(R.id.startingballs);
			    TextView levelText = (TextView)_activity.findViewById(R.id.startinglevel);
			    TextView paddlesizeText = (TextView)_activity.findViewById(R.id.paddlesize);			    
			    TextView multishotText = (TextView)_activity.findViewById(R.id.multishot);
			    int balls = _game.getStartingBalls();
			    int ballUpgrades = _game._onlineAccount.getItemCount(ABPAccount.UPGRADE_BALLS);
			    // The ball breakdown shows a fixed 125 alongside the best challenge completed and
			    // the number of purchased ball upgrades.
			    ballsText.setText("Balls: " + balls  + "( " + 125 + "+ challenge[" + _game._iBestChallengeCompleted + "] + purchased[" + ballUpgrades + "])");
			    levelText.setText("Level Skips: " + _game.getStartingLevel());				
			    paddlesizeText.setText("Level-start PaddleSize: +" + _game.getPaddleSize());			    
			    multishotText.setText("MultiShot: " + _game.getMultiShot());			    
			    resumeGameButton.setOnClickListener(this);			    
			    newGameButton.setOnClickListener(this);
			    boolean bEnableResume = false;
			    
			    // The next challenges offered are one past the best completed of each kind.
			    int iChallenge = _game._iBestChallengeCompleted + 1;		    
			    int iMultiballChallenge = _game._iBestMultiballChallengeCompleted + 1;		    
			   
			    // With 31 entries in allLevelsBricksStartingRow, a best of 29 offers challenge 30.
			    // A best of 30 gives 31, which is not below 31, so the button is disabled and its
			    // listener removed.
			    if (iChallenge >= _game.allLevelsBricksStartingRow.length)
			    {			    	
			    	newChallengeButton.setText("All challenges COMPLETE!");
			    	newChallengeButton.setEnabled(false);
		    		newChallengeButton.setOnClickListener(null);
			    }
			    else
			    {
			    	iChallenge = Math.min(iChallenge, _game.allLevelsBricksStartingRow.length - 1);
			    	newChallengeButton.setText("Xtra Ball Challenge: " + iChallenge);
		    		newChallengeButton.setOnClickListener(this);
		    	}
			    // Multi-ball challenges end at 50, so a best of 50 disables the button.
			    if (iMultiballChallenge > 50)
			    {
			    	newMultiballChallengeButton.setText("All Multi-Ball challenges COMPLETE!");
			    	newMultiballChallengeButton.setEnabled(false);
		    		newMultiballChallengeButton.setOnClickListener(null);
			    }
			    else
			    {
			    	newMultiballChallengeButton.setText("Multi-Ball Challenge: " + iMultiballChallenge);
		    		newMultiballChallengeButton.setOnClickListener(this);
			    }
			    			    
			    // Resume is offered only when a level is loaded, that is, when the level number is
			    // above 0.
			    if (_game._gameBoard._iCurrentLevelNum > 0) {
			    	bEnableResume = true;
			    }
			    resumeGameButton.setEnabled(bEnableResume);
			    // Continue appears only for a saved game whose level is above 0, and shows that
			    // level.
			    if (_game._saveGame != null && (_game._saveGame._iLevelNum > 0)) {
				    continueMarathonButton.setEnabled(true);
				    continueMarathonButton.setText("Continue: lvl(" + _game._saveGame._iLevelNum + ")");				    
				    continueMarathonButton.setOnClickListener(this);
				    continueMarathonButton.setVisibility(View.VISIBLE);
			    } else {
				    continueMarathonButton.setEnabled(false);
				    continueMarathonButton.setText("Continue");
				    continueMarathonButton.setVisibility(View.INVISIBLE);
			    }
			    menulayout.setFocusable(true);
			    menulayout.setFocusableInTouchMode(true);
			    // The activity's base layout stops being focusable while the menu shows, and focus
			    // moves to the New Game button.
			    _activity._layout.setFocusable(false);
			    //and give it some focus
			    menulayout.requestLayout();	
			    newGameButton.setFocusableInTouchMode(true);
			    newGameButton.requestFocus();	
				    break;
				// Marathon level intro. Before any level of the run is finished, buttons let the
				// player move the start level. After that, only the limited skip button shows.
				case R.layout.start:
					startlayout = (RelativeLayout)_activity.findViewById(R.id.startlayout);
					if (startlayout == null) {
						inflater = _activity.getLayoutInflater();
						startlayout = (RelativeLayout)inflater.inflate(R.layout.start, _activity._layout);
					}
					startlayout.setFocusable(true);
					startlayout.setFocusableInTouchMode(true);  
					startlayout.setOnKeyListener(this);
					//set the text
				    TextView levelNumText = (TextView)_activity.findViewById(R.id.levelnum);
				    levelNumText.setText("MARATHON Level: " + _game._gameBoard._iCurrentLevelNum);		  
					//set the text
				    TextView ballsRemainingText = (TextView)_activity.findViewById(R.id.ballsremaining);
				    ballsRemainingText.setText("Balls: " + _game._gameBoard._paddleConfig._iBallsRemaining);		  
			
				    Button affirmButton = (Button)_activity.findViewById(R.id.affirmative);
				    affirmButton.setOnClickListener(this);
				    affirmButton.setOnKeyListener(this);
				    
				    Button higherLevelButton = (Button)_activity.findViewById(R.id.increasestartlevel);
				    higherLevelButton.setOnClickListener(this);
				    higherLevelButton.setOnKeyListener(this);
				    
				    Button higherStart50 = (Button)_activity.findViewById(R.id.increasestartlevel50);
				    Button higherStart10 = (Button)_activity.findViewById(R.id.increasestartlevel10);
				    Button higherStart1 = (Button)_activity.findViewById(R.id.increasestartlevel1);
				    Button higherStartMin1 = (Button)_activity.findViewById(R.id.increasestartlevelMin1);
				    Button higherStartMin10 = (Button)_activity.findViewById(R.id.increasestartlevelMin10);
				    Button higherStartMin50 = (Button)_activity.findViewById(R.id.increasestartlevelMin50);
				    
				    higherStart1.setOnClickListener(this);
				    higherStart1.setOnKeyListener(this);
				    higherStart10.setOnClickListener(this);
				    higherStart10.setOnKeyListener(this);
				    higherStart50.setOnClickListener(this);
				    higherStart50.setOnKeyListener(this);
				    
				    higherStartMin1.setOnClickListener(this);
				    higherStartMin1.setOnKeyListener(this);
				    higherStartMin10.setOnClickListener(this);
				    higherStartMin10.setOnKeyListener(this);
				    higherStartMin50.setOnClickListener(this);
				    higherStartMin50.setOnKeyListener(this);
				    
				    higherStart1.setVisibility(View.INVISIBLE);
				    higherStart10.setVisibility(View.INVISIBLE);
				    higherStart50.setVisibility(View.INVISIBLE);
				    higherStartMin1.setVisibility(View.INVISIBLE);
				    higherStartMin10.setVisibility(View.INVISIBLE);
				    higherStartMin50.setVisibility(View.INVISIBLE);					
				    
				    // Each step button appears only if the move stays in range. For example, at
				    // level 12 with best level reached 70, −1 and −10 show (12 > 10) but −50 does
				    // not, and +1 and +10 show (12 < 60) but +50 does not (12 is not below 20).
				    if (_game._iContinueLevelsFinished == 0) {
					    higherLevelButton.setVisibility(View.INVISIBLE);
					    
					    if (_game._gameBoard._iCurrentLevelNum > 1) {
						    higherStartMin1.setVisibility(View.VISIBLE);
						}			
					    if (_game._gameBoard._iCurrentLevelNum > 10) {
						    higherStartMin10.setVisibility(View.VISIBLE);
						}
					    if (_game._gameBoard._iCurrentLevelNum > 50) {
						    higherStartMin50.setVisibility(View.VISIBLE);
						}				    
					    if (_game._gameBoard._iCurrentLevelNum < _game._iBestLevelReached) {
						    higherStart1.setVisibility(View.VISIBLE);
						}
					    if (_game._gameBoard._iCurrentLevelNum < _game._iBestLevelReached - 10) {
						    higherStart10.setVisibility(View.VISIBLE);
						}
					    if (_game._gameBoard._iCurrentLevelNum < _game._iBestLevelReached - 50) {
						    higherStart50.setVisibility(View.VISIBLE);
						}
					    
				    } 
				    else {
				    	// After the first finished level, the skip button shows the skips left and
				    	// is disabled at zero.
				    	if (_game._iContinueSkipsRemaining > 0) {
				    		higherLevelButton.setEnabled(true);
				    		higherLevelButton.setText("Skip it!(" + _game._iContinueSkipsRemaining + ")");
				    	} else {
				    		higherLevelButton.setEnabled(false);
				    		higherLevelButton.setText("No skips remaining");
				    	}
				    }
				    startlayout.setOnKeyListener(this);
				startlayout.setFocusable(true);
				startlayout.setFocusableInTouchMode(true);  
				    _activity._layout.setFocusable(true);
				    //and give it some focus
				startlayout.requestFocus();	
				// The start case falls through to here, which only ends the switch.
				default:
				break;
			}
			//MAKE THIS GAMEVIEW FOCUSABLE (make ALL views not focusable...)
			if ((iNewOverlay == OVERLAY_NONE) || (iNewOverlay == R.layout.multishot))
			{
				// The GL view takes focus only when no overlay shows or the multi-shot overlay
				// shows, so play keys go to onKeyDown. Every other overlay keeps focus on its own
				// layout.
				this.setOnKeyListener(this);	
				this.setFocusable(true);
			    this.setFocusableInTouchMode(true);
			    this.requestFocus();
			} else { 
				this.setFocusable(false);
			    this.setFocusableInTouchMode(false);
			}     
		}//sync
		// Events and messages collected up to this rebuild are released.
		dumpGarbage();
  } 

/**
 * Opens a URI in whatever app handles ACTION_VIEW for it, such as a browser or app store. A
 * failure, such as no app able to handle the URI, is swallowed.
 */
public void browseToLocation(String sURL)
{
	try {
	//allows us to move to the market, or some other app
    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(sURL));
    _context.startActivity(i);
	} catch (Exception e) {}
}



/**
 * Lock object for overlay rebuilds. Being a static string literal, it is one object shared by
 * every instance and by any code that locks on the same literal.
 */
public static String CHANGES_SYNC = "changesSync";


/**
 * Handles the buttons of every overlay. It changes Game or board state and then usually asks for
 * the next overlay through sendMessageToUI. The key and trackball handlers also call it with the
 * view they find, which is why a null view is accepted and ignored.
 */
@Override
public void onClick(View v) {
	// Without a game, a board or a view there is nothing to act on.
	if ((_game == null) || (_game._gameBoard == null) || (v == null)) {
		return;//GET OUTTA HERE
	}
	// Any click wakes a stopped game first.
	_game.resume();
	int id = v.getId();
	if (id == R.id.okbutton) {
		sendMessageToUI(R.layout.menu, VISIBLE_INT);
	}//end warned			
	else if (id == R.id.controls) {
		sendMessageToUI(R.layout.controls, VISIBLE_INT);	    	
	}//end horror-button
	else if (id == R.id.continuegame) {
		// Reloads the saved marathon level from its stored state (mode 0), marks it paused, and
		// closes the menu.
		if ((_game._saveGame != null) && (_game._saveGame._iLevelNum > 0)) {
			_game._gameBoard.loadLevelNonSynch(_game._saveGame._iLevelNum, 0, _game._saveGame);
			_game._gameBoard._bPausedHere = true;
			sendMessageToUI(R.layout.menu, INVISIBLE_INT);
		}
	}
	else if (id == R.id.savenamechange) {
		try {
		    EditText nameEdit = (EditText) _activity.findViewById(R.id.changeName);
		    String sName = nameEdit.getText().toString();
		    sName = sName.trim();
		    // The name is trimmed and cut to 50 characters before it is saved and sent to the
		    // server on the next refresh. Missing views make this throw, and the exception is
		    // dropped.
		    sName = sName.substring(0, Math.min(sName.length(), 50));
		    _game._sPlayerName = sName;
			_game.savePreferences();
			//makesure the server gets this info so we can show in the background
			_game._bRefreshRequested = true;
		} catch (Exception e) {
			//may throw a nullpointer
		}
	}
	else if (id == R.id.moremulti)  {
		    // Raises multi-shot only under the same rule used to enable the button, then updates
		    // the text and buttons in place instead of rebuilding the overlay.
		    if ((_game.getMultiShot() > _game._gameBoard._paddleConfig._iMultiShot) &&
		    		(_game._gameBoard._paddleConfig._iMultiShot < _game._gameBoard._paddleConfig._iBallsRemaining)) {
		    	_game._gameBoard._paddleConfig._iMultiShot++;
		    }
		    TextView multiText = (TextView)_activity.findViewById(R.id.multitext);
			multiText.setText("Multi-Shot: " + _game._gameBoard._paddleConfig._iMultiShot + " / " + _game.getMultiShot() + ", (balls x " + _game._gameBoard._paddleConfig._iBallsRemaining + ")");
		    
			Button fewerButton = (Button) _activity.findViewById(R.id.lessmulti);
			Button moreButton = (Button) _activity.findViewById(R.id.moremulti);
			fewerButton.setOnClickListener(this);fewerButton.setOnKeyListener(this);
			moreButton.setOnClickListener(this);moreButton.setOnKeyListener(this);
		    
		    if ((_game.getMultiShot() > _game._gameBoard._paddleConfig._iMultiShot) &&
		    		(_game._gameBoard._paddleConfig._iMultiShot < _game._gameBoard._paddleConfig._iBallsRemaining)) {
		    	moreButton.setEnabled(true);
		    } else {
		    	moreButton.setEnabled(false);
		    }
		    if (_game._gameBoard._paddleConfig._iMultiShot > 1) {
		    	fewerButton.setEnabled(true);
		    } else {
		    	fewerButton.setEnabled(false);
		    }
	}
	else if (id == R.id.lessmulti)  {
		   if (_game._gameBoard._paddleConfig._iMultiShot > 1) {
		    	_game._gameBoard._paddleConfig._iMultiShot--;
		    }
		   TextView multiText = (TextView)_activity.findViewById(R.id.multitext);
			multiText.setText("Multi-Shot: " + _game._gameBoard._paddleConfig._iMultiShot + " / " + _game.getMultiShot() + ", (balls x " + _game._gameBoard._paddleConfig._iBallsRemaining + ")");
		    
			Button fewerButton = (Button) _activity.findViewById(R.id.lessmulti);
			Button moreButton = (Button) _activity.findViewById(R.id.moremulti);
			fewerButton.setOnClickListener(this);fewerButton.setOnKeyListener(this);
			moreButton.setOnClickListener(this);moreButton.setOnKeyListener(this);
		    
		    if ((_game.getMultiShot() > _game._gameBoard._paddleConfig._iMultiShot) &&
		    		(_game._gameBoard._paddleConfig._iMultiShot < _game._gameBoard._paddleConfig._iBallsRemaining)) {
		    	moreButton.setEnabled(true);
		    } else {
		    	moreButton.setEnabled(false);
		    }
		    if (_game._gameBoard._paddleConfig._iMultiShot > 1) {
		    	fewerButton.setEnabled(true);
		    } else {
		    	fewerButton.setEnabled(false);
		    }
	}
	else if (id == R.id.showscores) {
		// Each online button opens the web screen with a URL from the Game. The String obj becomes
		// _sCurrentURL in sendMessageToUI.
		sendMessageToUI(R.layout.webscreen, _game.getScoresURL());
	}//end stats	
	else if (id == R.id.online)  {
		sendMessageToUI(R.layout.webscreen, _game.getUpgradesURL());
	}//end horror-button
	else if (id == R.id.getstarsoffers)  {
		sendMessageToUI(R.layout.webscreen, _game.getOffersFrameURL());
	}//end horror-button
	else if (id == R.id.onlinechat)  {
		sendMessageToUI(R.layout.webscreen, _game.getChatURL());
	}//end horror-button
	else if (id == R.id.getstarspapaya)  {
		// Records an analytics event and opens the offers screen from the imported offer library
		// with the player id as text.
		FlurryAgent.onEvent("open papaya interface",null);
		PPYOffers.show(_activity, String.valueOf(_game._lPlayerLid));
	}//end horror-button
	else if (id == R.id.increasestartlevel1) {
		// The start-level buttons only act before any level of the run is finished. Each loads the
		// current level plus or minus its step in marathon mode (0) and records it as the level to
		// continue from. The start overlay is then requested again so its texts and button
		// visibility follow the new level.
		if (_game._iContinueLevelsFinished == 0)  {
			_game._gameBoard.loadLevelNonSynch(_game._gameBoard._iCurrentLevelNum+1, 0, null);
			_game._iContinueLevel = _game._gameBoard._iCurrentLevelNum;
		}
		sendMessageToUI(R.layout.start, VISIBLE_INT);
	}//end horror-button
	else if (id == R.id.increasestartlevel10) {
		if (_game._iContinueLevelsFinished == 0)  {
			_game._gameBoard.loadLevelNonSynch(_game._gameBoard._iCurrentLevelNum + 10, 0, null);
			_game._iContinueLevel = _game._gameBoard._iCurrentLevelNum;
		}
		sendMessageToUI(R.layout.start, VISIBLE_INT);
	}//end horror-button
	else if (id == R.id.increasestartlevel50) {
		if (_game._iContinueLevelsFinished == 0)  {
			_game._gameBoard.loadLevelNonSynch(_game._gameBoard._iCurrentLevelNum + 50, 0, null);
			_game._iContinueLevel = _game._gameBoard._iCurrentLevelNum;
		}
		sendMessageToUI(R.layout.start, VISIBLE_INT);
	}//end horror-button
	else if (id == R.id.increasestartlevelMin1) {
		if (_game._iContinueLevelsFinished == 0)  {
			_game._gameBoard.loadLevelNonSynch(_game._gameBoard._iCurrentLevelNum - 1, 0, null);
			_game._iContinueLevel = _game._gameBoard._iCurrentLevelNum;
		}
		sendMessageToUI(R.layout.start, VISIBLE_INT);
	}//end horror-button
	else if (id == R.id.increasestartlevelMin10) {
		if (_game._iContinueLevelsFinished == 0)  {
			_game._gameBoard.loadLevelNonSynch(_game._gameBoard._iCurrentLevelNum - 10, 0, null);
			_game._iContinueLevel = _game._gameBoard._iCurrentLevelNum;
		}
		sendMessageToUI(R.layout.start, VISIBLE_INT);
	}//end horror-button
	else if (id == R.id.increasestartlevelMin50) {
		if (_game._iContinueLevelsFinished == 0)  {
			_game._gameBoard.loadLevelNonSynch(_game._gameBoard._iCurrentLevelNum - 50, 0, null);
			_game._iContinueLevel = _game._gameBoard._iCurrentLevelNum;
		}
		sendMessageToUI(R.layout.start, VISIBLE_INT);
	}//end horror-button
	else if (id == R.id.increasestartlevel) {
		// A paid skip uses one remaining skip, moves to the next level, and saves progress at
		// once, so the spent skip is stored.
		if (_game._iContinueSkipsRemaining > 0) {
			_game._iContinueSkipsRemaining--;
			_game._gameBoard.loadLevelNonSynch(_game._gameBoard._iCurrentLevelNum + 1, 0, null);
			_game._iContinueLevel = _game._gameBoard._iCurrentLevelNum;
			_game.saveProgress(true);
		}
		sendMessageToUI(R.layout.start, VISIBLE_INT);
	}//end horror-button	    
	else if (id == R.id.newgame) {
		//NEW GAME!      
		int iStartLevel = 1;
		// Level 1 is mapped through getLevelIndex before loading.
		iStartLevel = _game._gameBoard.getLevelIndex(iStartLevel);
		synchronized (_game._gameBoard) {
			_game._gameBoard.loadLevelNonSynch(iStartLevel, 0, null);
			// Level and starting balls are set under the board lock, so the renderer never sees
			// the new level with the old ball count.
			_game._gameBoard._paddleConfig._iBallsRemaining = _game.getStartingBalls();
		}
		synchronized (_game._gameBoard) {
			// The paddle stays disabled until the start overlay is confirmed.
			_game._gameBoard._bPaddleEnabled = false;
		}
		// The run's continue fields restart: starting balls, start level, no finished levels,
		// skips equal to the starting-level allowance, zero frames. They are saved before the
		// start overlay is requested.
		_game._iContinueBalls = _game.getStartingBalls();
		_game._iContinueLevel = iStartLevel;
		_game._iContinueLevelsFinished = 0;
		_game._iContinueSkipsRemaining = _game.getStartingLevel();
		_game._lContinueTotalGameFrames = 0;
		_game.saveProgress(true); 
		sendMessageToUI(R.layout.start, VISIBLE_INT);
		_game._bTryToShowAd = true;
	}//end horror-button
	else if ((id == R.id.startchallengebutton) ||
			(id == R.id.nextchallenge)) {
		//NEW CHALLENGE!      
		int iBallChallengeNum = _game._iBestChallengeCompleted + 1;
		// The challenge number is capped at the last index of allLevelsBricksStartingRow, so a
		// replay after the final challenge loads the final challenge again. Mode 1 is the
		// extra-ball challenge, which starts with one ball.
		iBallChallengeNum = Math.min(iBallChallengeNum, _game.allLevelsBricksStartingRow.length - 1);		
		synchronized (_game._gameBoard) {			
			_game._gameBoard.loadLevelNonSynch(iBallChallengeNum, 1, null);
			_game._gameBoard._paddleConfig._iBallsRemaining = 1;						
		}//end sync
		sendMessageToUI(R.layout.challengstart, VISIBLE_INT);
		synchronized (_game._gameBoard) {
				_game._gameBoard._bPaddleEnabled = false;
		}	
		_game._bTryToShowAd = true;
	}//end horror-button	
	else if ((id == R.id.startmultiballchallengebutton) ||
			(id == R.id.multiballnextchallenge)) {
		int iMultiballChallengeNum = _game._iBestMultiballChallengeCompleted + 1;
		synchronized (_game._gameBoard) {			
			// Mode 2 is the multi-ball challenge. Challenge N starts with N balls, and the result
			// screen compares live balls with N.
			_game._gameBoard.loadLevelNonSynch(iMultiballChallengeNum, 2, null);
			_game._gameBoard._paddleConfig._iBallsRemaining = iMultiballChallengeNum;						
		}//end sync
		sendMessageToUI(R.layout.miltiballchallengestart, VISIBLE_INT);
		synchronized (_game._gameBoard) {
				_game._gameBoard._bPaddleEnabled = false;
		}	
		_game._bTryToShowAd = true;
	}//end horror-button	
	else if (id == R.id.resumecurrent) {
		_game._bTryToShowAd = true;
		// Resuming re-enables the paddle, marks the board paused at its position, and closes the
		// menu.
		_game._gameBoard._bPaddleEnabled = true;
	    _game._gameBoard._bPausedHere = true;
		sendMessageToUI(R.layout.menu, INVISIBLE_INT);			
	}//end horror-button
	else if (id == R.id.moregames)  {
		browseToLocation("http://games.example/android.jsp");
	}//end horror-button
	else if (id == R.id.buygamebutton) {
		FlurryAgent.onEvent("BUY game: clicked",null);
		browseToLocation("market://search?q=pname:com.braviro.abppaid");
	}//end horror-button
	else if (id == R.id.updatebutton) {
		FlurryAgent.onEvent("Download full game: clicked",null);
		browseToLocation("market://search?q=pname:com.braviro.abppaid");
	}//end horror-button
    else if (id == R.id.affirmative)    {
    	// An INVISIBLE request clears the overlay, so the start screen is removed and the GL view
    	// gets focus before the paddle is enabled.
    	sendMessageToUI(R.layout.start, INVISIBLE_INT);
    	//enable paddle control
	     _game._gameBoard._bPaddleEnabled = true; 
	     _game._gameBoard._bLevelStarted = true;
    }//end warned
    else if (id == R.id.challengeaffirmative)    {
		synchronized (_game._gameBoard) {			
		     	// The ball count is set again to one at confirmation, and the paddle is enabled in
		     	// the same board lock.
		     	_game._gameBoard._paddleConfig._iBallsRemaining = 1; 
		     _game._gameBoard._bPaddleEnabled = true;
		}
		_game.resetButtons();
	     _game._gameBoard._bLevelStarted = true;
		sendMessageToUI(R.layout.challengstart, INVISIBLE_INT);
    }//end warned
    else if (id == R.id.multiballchallengeaffirmative)    {
		int iChallenge = _game._iBestMultiballChallengeCompleted + 1;
		synchronized (_game._gameBoard) {		
			// The multi-ball confirmation sets the balls to the challenge number. Its INVISIBLE
			// request clears the overlay whatever layout id it names, so the multi-ball intro is
			// removed too.
			_game._gameBoard._paddleConfig._iBallsRemaining = iChallenge; 
		     _game._gameBoard._bPaddleEnabled = true;
		}
		_game.resetButtons();
	     _game._gameBoard._bLevelStarted = true;
		sendMessageToUI(R.layout.challengstart, INVISIBLE_INT);
    }//end warned
	else if (id == R.id.nextlevel)  {
			synchronized (_game._gameBoard) {				
				// The next marathon level loads under the board lock. The start overlay is
				// requested before the paddle is disabled.
				_game._gameBoard.loadLevelNonSynch(_game._gameBoard._iCurrentLevelNum+1, 0, null);					
			}//end sync
			sendMessageToUI(R.layout.start, VISIBLE_INT);
			synchronized (_game._gameBoard) {
					_game._gameBoard._bPaddleEnabled = false;
			}	
			_game._bTryToShowAd = true;
	}//end horror-button			
}
/**
 * Handles keys for the GL view and, through onKey, BACK for the overlays. Returning false leaves
 * the key to the default handling, such as BACK on the main menu.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	addGarbage(event);		
	if (_game == null) {
    	return false;
    } else if (_game._gameBoard == null) {
		return false;
	} else {
		//bail
		if (_CURRENT_OVERLAY == R.layout.webscreen) {
			// On the web screen, BACK clears the WebView's history and memory cache, returns to
			// the menu and resumes the game and rendering. Every other key is left to the WebView.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				 WebView webView = (WebView) _activity.findViewById(R.id.websiteView);
				 webView.clearHistory();
				 webView.clearCache(false);						 
			}
			else
			{
				return false;
			}
			sendMessageToUI(R.layout.menu, VISIBLE_INT);
			onResume();
			return true;
		}
		// Key handling below holds the Game lock, so press flags change atomically with respect to
		// the renderer.
		_game.resume();
		synchronized(_game) {
			_game.setPressedAnything();//registers we were pressing on SOMETHING
			//KEYPAD: Up=19,  Down=20,  Left=21, Right=22, Center-OK=23
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// On the menu, BACK is not consumed. From any other overlay or from play, it
					// returns to the menu. Every branch returns, so BACK never falls into the
					// D-pad cases.
					switch (_CURRENT_OVERLAY) {
		    			case R.layout.menu:
		    				return false;
		    			default:
		    				// Leaving a finished game (no balls left and none live) sets the ad
		    				// flag. Leaving anything else marks the board paused at its position.
		    				if (_CURRENT_OVERLAY == R.layout.complete) {
		    					if ((_game._gameBoard._paddleConfig._iBallsRemaining == 0) && (_game._gameBoard._iNumLiveBalls==0)) {
		    						_game._bTryToShowAd = true;
		    					}
		    				} else {
		    					//mark the gameboard as paused so we save level w/current position
		    					_game._gameBoard._bPausedHere = true;
		    				}
				  			// Only a marathon level (mode 0) that is loaded and still has balls in
				  			// hand or in play is saved. Challenges and finished games are not.
				  			if ((_game._gameBoard._iCurrentLevelNum > 0) &&
				  					(_game._gameBoard._paddleConfig._iBallsRemaining > 0 || 
				  						_game._gameBoard._iNumLiveBalls > 0) &&
									(_game._gameBoard._iCurrentGameMode == 0)) {
		    					//SAVE THE GAME
								_game._saveGame = _game._gameBoard.saveLevel(_game._saveGame);
								_game.saveSaveToDisk();
							}
				  			//back to the menu...
		    				sendMessageToUI(R.layout.menu, View.VISIBLE);
		    				_game.resetButtons();
		                	_game._gameBoard._bPausedHere = true;
		    				// Game buttons are cleared after asking for the menu, so no press held
		    				// during play carries over.
		    				return true;//stay here...
				  }
					
				// Direction keys (and W, A, S, D) set a push flag that stays set until onKeyUp
				// clears it.
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_W://use me along with mouse in Emulator
					{ _game.setIsPushingUp(true);}
				  break;
				  
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_S://use me along with mouse in Emulator
					{_game.setIsPushingDown(true);}
				  break;
				  
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_A://use me along with mouse in Emulator
					{_game.setIsPushingLeft(true);}
				  break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_D://use me along with mouse in Emulator
					{_game.setIsPushingRight(true);}
				  break;
				case KeyEvent.KEYCODE_SPACE:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER://Action can be performed
					//right here and now.
					switch (_CURRENT_OVERLAY) {						
						// Center, Enter and Space press the main button of the showing overlay by
						// passing the found view to onClick. With no overlay, or one not listed,
						// they fire.
						case R.layout.menu:
							if (_game._gameBoard._bPausedHere) {
								//only resume if game in progress
								onClick(_activity.findViewById(R.id.resumecurrent));
							}
						break;
						case R.layout.start:
							onClick(_activity.findViewById(R.id.affirmative));
						break;
						case R.layout.complete:
							// A finished level moves on only while balls remain. A game over
							// ignores the key.
							if ((_game._gameBoard._paddleConfig._iBallsRemaining > 0)) {
								_game.resetButtons();
								onClick(_activity.findViewById(R.id.nextlevel));
							} break;
						case R.layout.warning:
							onClick(_activity.findViewById(R.id.okbutton));
						break;
						case R.layout.challengecomplete:
							onClick(_activity.findViewById(R.id.nextchallenge));
						break;
						case R.layout.challengstart:
							onClick(_activity.findViewById(R.id.challengeaffirmative));
						break;
						default:	
						  _game.setIsPushingFire(true);
						break;
					}
					break;				
				// Any other key is not consumed.
				default:
					return false;
	    	}//END KEY SWITCH
			return true;//NOT DEFaulted
		}//END SYNC on game
	}//gamevalid
}   
@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	addGarbage(event);		
	if (_game == null) {
    	return false;
    } else if (_game._gameBoard == null) {
		return false;
	}
	else
	{
		// Clears the push flags set in onKeyDown. Keys without a flag are not consumed.
		synchronized(_game) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_W://use me along with mouse in Emulator
					{ _game.setIsPushingUp(false);}
				  break;
				  
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_S://use me along with mouse in Emulator
					{_game.setIsPushingDown(false);}
				  break;
				  
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_A://use me along with mouse in Emulator
					{_game.setIsPushingLeft(false);}
				  break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_D://use me along with mouse in Emulator
					{_game.setIsPushingRight(false);}
				  break;
				case KeyEvent.KEYCODE_SPACE:
				case KeyEvent.KEYCODE_ENTER://Action can be performed
				case KeyEvent.KEYCODE_DPAD_CENTER://right here and now.
					_game.setIsPushingFire(false);					
				  break;
				 
				default:
					return false;
	    	}//END KEY SWITCH
			return true;
		}//END SYNC on game
	}//gamevalid
}

	/**
	 * Trackball input. A press acts like the center key on the showing overlay or fires, motion
	 * goes to the game, and release stops firing.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (_game == null) {
	    	return false;
	    } else if (_game._gameBoard == null) {
			return false;
		}
	    else
	    {
			synchronized (_game) {
				switch (event.getAction()) {
				// The overlay actions here match the center-key cases in onKeyDown.
				case MotionEvent.ACTION_DOWN:
					{	
						_game.setPressedAnything();//registers we were pressing on SOMETHING
						switch (_CURRENT_OVERLAY) {
							case R.layout.complete:
								if ((_game._gameBoard._paddleConfig._iBallsRemaining > 0)) {
									_game.resetButtons();
									//AND start the next level
									onClick(_activity.findViewById(R.id.nextlevel));
								} 
							break;
								
								case R.layout.challengecomplete:
								onClick(_activity.findViewById(R.id.nextchallenge));
							break;
							case R.layout.menu:
								if (_game._gameBoard._bPausedHere) {
									//only resume if game in progress
									onClick(_activity.findViewById(R.id.resumecurrent));
								}
							break;
							case R.layout.start:
								onClick(_activity.findViewById(R.id.affirmative));
							break;
							case R.layout.warning:
								onClick(_activity.findViewById(R.id.okbutton));
							break;
							case R.layout.challengstart:
								onClick(_activity.findViewById(R.id.challengeaffirmative));
							break;
							default:	
							  _game.setIsPushingFire(true);
							break;
						}
				  
					break;
					}//end TRACK DOWN
					case MotionEvent.ACTION_MOVE: {
						float moveX = event.getX();
						float moveY = event.getY();
						// Trackball motion events report relative movement, which is passed on
						// without change.
						_game.setMovedTrackball(moveX, moveY);		
						
					  _game.setPressedAnything();//this is OK when AND ONLY WHEN
					  //the trackball "moves" together
					break;
					}//end MOVE
					// Releasing the trackball always clears fire, whatever the press did.
					case MotionEvent.ACTION_UP: {
						_game.setIsPushingFire(false);
					break;
					}//end UP
					default:
						return false;						
				}//end action switch
				return true;
			}//end game sync
		}//game exists
	}//END ONTrackball
	/**
	 * forwards the back key from the overlay views to onKeyDown
	 */
@Override
public boolean onKey(View v, int keyCode, KeyEvent event) {	
	addGarbage(event);	
	// Any key other than BACK returns false, so the focused button, slider or checkbox handles it
	// as usual.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		return this.onKeyDown(keyCode, event);
	} else {
		return false;
	}
}
/**
 * Clears the game's button state on every focus change. A key pressed before focus moved may have
 * its release delivered elsewhere, so its flag would otherwise stay set.
 */
@Override
protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	if (_game != null) {
		_game.resetButtons();
	}
}
/**
 * Called for each step of a slider, whether dragged or set in code. Each branch stores the new
 * value in the Game, sets the slider and its label again, and saves preferences, so every step is
 * saved.
 */
@Override
public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {	
	// Bounce mode 0 is flat and 1 is Arkanoid-style angles off the sides.
	if (seekBar.getId() == R.id.bounceslider) {
		SeekBar bounceSlider = (SeekBar)_activity.findViewById(R.id.bounceslider);
		_game._iBounceMode = progress;
		TextView bounceLabel = (TextView)_activity.findViewById(R.id.bouncelabel);
	    // Setting the same progress again does not change the slider's value.
	    bounceSlider.setProgress(_game._iBounceMode);
	    switch (_game._iBounceMode) {
		    case 0:
		    	bounceLabel.setText("Bounce: Flat(flat surface)");
		    break;
		    case 1:
		    	bounceLabel.setText("Bounce: Arkanoid(sides=angles)");
		    break;				    
	    }
		_game.savePreferences();	      		
	} else if (seekBar.getId() == R.id.trackslider) {
	    TextView label = (TextView)_activity.findViewById(R.id.trackspeedlabel);
	    SeekBar slider = (SeekBar)_activity.findViewById(R.id.trackslider);
		_game._iTrackSpeed = progress;	    
	    slider.setProgress(_game._iTrackSpeed);	            					    
	    slider.setOnSeekBarChangeListener(this);
	    slider.setOnKeyListener(this);
	    
	    // The 0–8 sliders in this method share one labelling rule: 0 and 8 get the end words, and
	    // any other value v shows v+1.
	    switch (_game._iTrackSpeed) {
		    case 0:
		    	label.setText("Trackball Speed: (1) slowest");
		    break;
		    case 8:
		    	label.setText("Trackball Speed: (9) fastest");
		    break;
		    default:
		    	label.setText("Trackball Speed: (" + (_game._iTrackSpeed + 1) + ")");
	    }
		_game.savePreferences();	      		
	} else if (seekBar.getId() == R.id.lavaslider) {
	    TextView label = (TextView)_activity.findViewById(R.id.lavalabel);
		SeekBar slider = (SeekBar)_activity.findViewById(R.id.lavaslider);
		// As in the settings screen, lava 0 means on and any other value off.
		_game._iLava = progress;
		slider.setProgress(_game._iLava);	            					    
	    slider.setOnSeekBarChangeListener(this);
	    slider.setOnKeyListener(this);
	    switch (_game._iLava) {
	    	case 0:
	    	    label.setText("Lava strobe: ON");
				break;
		    case 1:
		    	label.setText("Lava strobe: OFF");
		    break;
		    default:
		    	label.setText("Lava stroble: OFF");					    
	    }
		_game.savePreferences();	      		
	} else if (seekBar.getId() == R.id.dpadminspeedslider) {
		_game._iDPadMinSpeed = progress;
	    TextView label = (TextView)_activity.findViewById(R.id.dpadminspeedlabel);
	    SeekBar slider = (SeekBar)_activity.findViewById(R.id.dpadminspeedslider);
	    slider.setProgress(_game._iDPadMinSpeed);
	    slider.setOnSeekBarChangeListener(this);
	    slider.setOnKeyListener(this);	    
	    switch (_game._iDPadMinSpeed) {
		    case 0:
		    	label.setText("D-Pad Minimum Speed: (1) lowest");
		    break;
		    case 8:
		    	label.setText("D-Pad Minimum Speed: (9) highest");
		    break;
		    default:
		    	label.setText("D-Pad Minimum Speed: (" + (_game._iDPadMinSpeed + 1) + ")");
	    }
		_game.savePreferences();	      		
	} else if (seekBar.getId() == R.id.dpadmaxspeedslider) {
		_game._iDPadMaxSpeed = progress;
	    TextView label = (TextView)_activity.findViewById(R.id.dpadmaxspeedlabel);
	    SeekBar slider = (SeekBar)_activity.findViewById(R.id.dpadmaxspeedslider);
	    slider.setProgress(_game._iDPadMaxSpeed);
	    slider.setOnSeekBarChangeListener(this);
	    slider.setOnKeyListener(this);	    
	    switch (_game._iDPadMaxSpeed) {
		    case 0:
		    	label.setText("D-Pad Maximum Speed: (1) lowest");
		    break;
		    case 8:
		    	label.setText("D-Pad Maximum Speed: (9) highest");
		    break;
		    default:
		    	label.setText("D-Pad Maximum Speed: (" + (_game._iDPadMaxSpeed + 1) + ")");
	    }
		_game.savePreferences();	      		
	} else if (seekBar.getId() == R.id.dpadaccellslider) {
		_game._iDPadAccell = progress;
	    TextView label = (TextView)_activity.findViewById(R.id.dpadaccelllabel);
	    SeekBar slider = (SeekBar)_activity.findViewById(R.id.dpadaccellslider);
	    slider.setProgress(_game._iDPadAccell);
	    slider.setOnSeekBarChangeListener(this);
	    slider.setOnKeyListener(this);	    
	    switch (_game._iDPadAccell) {
		    case 0:
		    	label.setText("D-Pad Acceleration: (1) lowest");
		    break;
		    case 8:
		    	label.setText("D-Pad Acceleration: (9) highest");
		    break;
		    default:
		    	label.setText("D-Pad Acceleration: (" + (_game._iDPadAccell + 1) + ")");
	    }
		_game.savePreferences();	      		
	} else if (seekBar.getId() == R.id.glideslider) {
		_game._iGlide = progress;
	    TextView label = (TextView)_activity.findViewById(R.id.glidelabel);
	    SeekBar slider = (SeekBar)_activity.findViewById(R.id.glideslider);
	    slider.setProgress(_game._iGlide);
	    slider.setOnSeekBarChangeListener(this);
	    slider.setOnKeyListener(this);	    
	    switch (_game._iGlide) {
		    case 0:
		    	label.setText("Paddle Glide: (1) lowest");
		    break;
		    case 8:
		    	label.setText("Paddle Glide: (9) highest");
		    break;
		    default:
		    	label.setText("Paddle Glide: (" + (_game._iGlide + 1) + ")");
	    }
		_game.savePreferences();	      		
	} else if (seekBar.getId() == R.id.ballsizeslider) {
		TextView ballsizeLabel = (TextView)_activity.findViewById(R.id.ballsizelabel);
		SeekBar ballsizeSlider = (SeekBar)_activity.findViewById(R.id.ballsizeslider);
		_game._iBallSize = progress;
		ballsizeSlider.setProgress(_game._iBallSize);	            					    
		ballsizeSlider.setOnSeekBarChangeListener(this);
		ballsizeSlider.setOnKeyListener(this);
	    
	    switch (_game._iBallSize) {
		    case 0:
		    	ballsizeLabel.setText("Ball Size: Small");
		    break;
		    case 1:
		    	ballsizeLabel.setText("Ball Size: Normal");
		    break;
		    case 2:
		    	ballsizeLabel.setText("Ball Size: Large");
		    break;				    
	    }				    	
		_game.savePreferences();
	} else if (seekBar.getId() == R.id.spinspeedslider) {
		    TextView spinLabel = (TextView)_activity.findViewById(R.id.spinspeedlabel);
		    SeekBar spinSlider = (SeekBar)_activity.findViewById(R.id.spinspeedslider);
		    _game._iSpinSpeed = progress;
		    spinSlider.setProgress(_game._iSpinSpeed);
		    
		    switch (_game._iSpinSpeed) {
			    case 0:
			    	spinLabel.setText("Spin Speed: No Spin");
			    break;
			    case 1:
			    	spinLabel.setText("Spin Speed: Low");
			    break;
			    case 2:
			    	spinLabel.setText("Spin Speed: Medium");
			    break;
			    case 3:
			    	spinLabel.setText("Spin Speed: High");
			    break;				    
		    }
	    _game.savePreferences();
	}
}
/**
 * Required by the SeekBar listener. All work happens in onProgressChanged.
 */
@Override
public void onStartTrackingTouch(SeekBar seekBar) {
}
/**
 * Required by the SeekBar listener and left empty for the same reason.
 */
@Override
public void onStopTrackingTouch(SeekBar seekBar) {
}
/**
 * Each notification checkbox writes its own Game flag.
 */
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	switch(buttonView.getId()) {
		case R.id.notifybestscore:
			_game._bNotifyBestScore = isChecked;
		break;				    
		case R.id.notifyinbox:
		    _game._bNotifyInbox = isChecked;
		break;				    
		case R.id.notifyupdates:
			_game._bNotifyUpdates = isChecked;
		break;				    
	}
	// Preferences are saved after any checkbox change, including an id that no case matches.
	_game.savePreferences();
}

}
