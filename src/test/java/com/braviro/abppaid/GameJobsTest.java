/*
 * Drives the game through GameActivity the way a player would: it taps views by id, sends key,
 * trackball and touch events and steps frames. It then reads the overlays and Game fields to check
 * each mode: marathon, level skipping, multi-shot, continue after a restart, both challenge kinds,
 * settings, the player name, the more-games address and pause. Tests that need purchases set an
 * upgrade count on the static Phone.gameServer first and reset it in finally, so later tests start
 * with none. phone, assertShows, toMenu and toMenuOnline come from PhoneTest.
 */
package com.braviro.abppaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.braviro.android.ABPAccount;
import com.braviro.android.ABPScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

/**
 * The offline game jobs, each run from GameActivity through the phone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends PhoneTest {
	private String shown() throws Exception {
		return phone.show();
	}

	/**
	 * Callers pass bCatch false where the run should end by losing balls, and true where a level
	 * should be beaten.
	 */
	private void playUntil(int layout, boolean bCatch) throws Exception {
		GameScreenGL screen = phone.activity._screen;
		GamePlay.play(phone, 30000, bCatch, () -> screen._CURRENT_OVERLAY == layout);
		assertEquals(layout, screen._CURRENT_OVERLAY);
	}

	/**
	 * A player starts a level or challenge from the menu until it is beaten, giving up on a run
	 * (BACK to the menu) that has failed or not ended after 8000 frames.
	 */
	private void beatFromTheMenu(String start, String go, int layout, java.util.function.IntSupplier best) throws Exception {
		GameScreenGL screen = phone.activity._screen;
		// Stops at the first run that raises the best counter above zero, with at most six
		// attempts; a failed run leaves another overlay up, so BACK returns to the menu first.
		for (int attempt = 0; attempt < 6 && best.getAsInt() == 0; attempt++) {
			if (screen._CURRENT_OVERLAY != R.layout.menu) {
				phone.key("BACK");
				phone.frames(1);
			}
			phone.tap(start);
			phone.tap(go);
			GamePlay.play(phone, 8000, true, () -> screen._CURRENT_OVERLAY == layout);
		}
		assertEquals(layout, screen._CURRENT_OVERLAY);
		// Exactly one completion is required, so the loop must stop at the first success.
		assertEquals(1, best.getAsInt());
	}

	@Test
	public void startLoadsThenWarnsThenShowsTheMenu() throws Exception {
		// After twenty frames the board shows level 0, the menu background, with one ball and the
		// paddle off.
		phone.frames(20);
		assertShows("overlay: warning");
		GameBoard board = phone.game._gameBoard;
		assertEquals(0, board._iCurrentLevelNum);
		assertEquals(1, board._iNumLiveBalls);
		assertFalse(board._bPaddleEnabled);
		assertEquals(5, phone.game.allLevelSizes.length);
		phone.tap("okbutton");
		phone.frames(1);
		assertShows("overlay: menu");
		// 125 balls, with no challenges done and nothing purchased, as Game.getStartingBalls
		// computes.
		assertShows("startingballs = \"Balls: 125( 125+ challenge[0] + purchased[0])\"");
		assertShows("startinglevel = \"Level Skips: 0\"");
		assertShows("paddlesize = \"Level-start PaddleSize: +0\"");
		assertShows("multishot = \"MultiShot: 1\"");
		assertShows("welcometitle = \"Best Rank(");
		// Resume is disabled because no level has been played yet.
		assertShows("resumecurrent = \"Resume\" (disabled)");
	}

	@Test
	public void marathonCompletesALevelAndEndsInGameOver() throws Exception {
		toMenu();
		phone.tap("newgame");
		phone.frames(1);
		assertShows("levelnum = \"MARATHON Level: 1\"");
		assertShows("ballsremaining = \"Balls: 125\"");
		beatFromTheMenu("newgame", "affirmative", R.layout.complete, () -> phone.game._iContinueLevelsFinished);
		assertShows("completetext = \"Level 1 Complete! +");
		// After one finished level, the best level reached is 2, the next level to play.
		assertEquals(2, phone.game._iBestLevelReached);
		assertEquals(1, phone.game._iContinueLevelsFinished);

		phone.tap("nextlevel");
		phone.frames(1);
		assertShows("levelnum = \"MARATHON Level: 2\"");
		// With one ball left, the second level ends in Game Over once that ball is lost.
		phone.game._gameBoard._paddleConfig._iBallsRemaining = 1;
		phone.tap("affirmative");
		playUntil(R.layout.complete, false);
		// The expected score text comes from ABPScore, for one finished level and the run's total
		// frames.
		String finalScore = new ABPScore(1, phone.game._lContinueTotalGameFrames, null, -1).toString();
		assertShows("completetext = \"Game Over\"");
		assertShows("saved = \"Final score: " + finalScore + "\"");
	}

	@Test
	public void levelSteppingBeforeTheFirstLevelThenSkips() throws Exception {
		// Two purchased starting-level upgrades give the run two skips.
		Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_STARTING_LEVELS, 2);
		try {
			toMenuOnline();
			// With best level 30, +10 fits from level 1 but +50 would pass it, and -1 cannot go
			// below level 1.
			phone.game._iBestLevelReached = 30;
			phone.tap("newgame");
			phone.tap("increasestartlevel");
			assertShows("MARATHON Level: 1");
			assertShows("increasestartlevel10 = \"+10\"");
			assertFalse(shown().contains("increasestartlevel50"));
			assertFalse(shown().contains("increasestartlevelMin1"));
			phone.tap("increasestartlevel10");
			assertShows("MARATHON Level: 11");
			assertShows("increasestartlevelMin10 = \"-10\"");
			// 11 - 1 = 10.
			phone.tap("increasestartlevelMin1");
			assertShows("MARATHON Level: 10");

			beatFromTheMenu("newgame", "affirmative", R.layout.complete, () -> phone.game._iContinueLevelsFinished);
			// Beating a level does not use a skip, so both remain.
			assertEquals(2, phone.game._iContinueSkipsRemaining);
			phone.tap("nextlevel");
			assertShows("increasestartlevel = \"Skip it!(2)\"");
			// Skipping moves from level 2 to 3 and uses one of the two skips.
			phone.tap("increasestartlevel");
			assertShows("MARATHON Level: 3");
			assertShows("increasestartlevel = \"Skip it!(1)\"");
		} finally {
			// Reset in finally, so later tests see no purchased skips.
			Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_STARTING_LEVELS, 0);
		}
	}

	@Test
	public void multiShotOverlayChangesTheVolley() throws Exception {
		Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_MULTI_SHOT, 2);
		try {
			toMenuOnline();
			phone.tap("newgame");
			phone.tap("affirmative");
			phone.frames(2);
			// Two purchased upgrades allow up to 3 balls per volley; the count starts at 1 with
			// "Fewer balls" disabled.
			assertShows("multitext = \"Multi-Shot: 1 / 3, (balls x 125)\"");
			assertShows("lessmulti = \"Fewer balls\" (disabled)");
			// The overlay must stay under a quarter of the screen height.
			assertTrue(phone.activity.findViewById(R.id.multishotlayout).getHeight() < Phone.HEIGHT / 4);
			phone.tap("moremulti");
			assertShows("Multi-Shot: 2 / 3");
			// DPAD_UP and DPAD_DOWN step the count like the buttons.
			phone.key("DPAD_UP");
			phone.frames(2);
			assertShows("Multi-Shot: 3 / 3");
			assertShows("moremulti = \"More balls\" (disabled)");
			phone.key("DPAD_DOWN");
			phone.frames(2);
			assertShows("Multi-Shot: 2 / 3");
			phone.key("SPACE");
			phone.frames(2);
			assertEquals(2, phone.game._gameBoard._iNumLiveBalls);
			// A volley of 2 puts two balls in play and takes both from the 125.
			assertEquals(123, phone.game._gameBoard._paddleConfig._iBallsRemaining);
		} finally {
			Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_MULTI_SHOT, 0);
		}
	}

	@Test
	public void trackballMovesThePaddleAndItsPressLaunches() throws Exception {
		toMenu();
		phone.tap("newgame");
		phone.tap("affirmative");
		phone.frames(3);
		assertShows("overlay: multishot");
		int x = phone.game._gameBoard._paddleConfig._iCurrentCenterXGLK;
		phone.trackball("move", 1, 0);
		phone.frames(3);
		// A rightward trackball move shifts the paddle center right without launching a ball.
		assertTrue(phone.game._gameBoard._paddleConfig._iCurrentCenterXGLK > x);
		assertEquals(0, phone.game._gameBoard._iNumLiveBalls);
		// A full trackball press and release launches one ball and closes the overlay.
		phone.trackball("down", 0, 0);
		phone.trackball("up", 0, 0);
		phone.frames(3);
		assertShows("overlay: none");
		assertEquals(1, phone.game._gameBoard._iNumLiveBalls);
	}

	@Test
	public void backSavesAndContinueRestoresAfterARestart() throws Exception {
		toMenu();
		phone.tap("newgame");
		phone.tap("affirmative");
		phone.frames(2);
		phone.key("SPACE");
		phone.frames(10);
		// BACK during play returns to the menu and offers to continue level 1.
		phone.key("BACK");
		phone.frames(1);
		assertShows("overlay: menu");
		assertShows("continuegame = \"Continue: lvl(1)\"");
		phone.tap("resumecurrent");
		assertShows("overlay: none");
		Ball ball = GamePlay.lowestBall(phone.game._gameBoard);
		int y = ball._centerYGLK;
		// After resume, the ball must move again once the screen is touched.
		phone.touch("down", 10, 10);
		phone.touch("up", 10, 10);
		phone.frames(3);
		assertTrue(ball._centerYGLK != y);

		// After the restart, the level save is read back from disk.
		phone.restart();
		phone.frames(10);
		assertEquals(1, phone.game._saveGame._iLevelNum);
		phone.key("BACK");
		phone.frames(1);
		assertShows("continuegame = \"Continue: lvl(1)\"");
		phone.tap("continuegame");
		phone.frames(1);
		assertShows("overlay: none");
		assertEquals(1, phone.game._gameBoard._iCurrentLevelNum);
		assertEquals(1, phone.game._gameBoard._iNumLiveBalls);
		// One ball was launched before the save, so 124 remain.
		assertEquals(124, phone.game._gameBoard._paddleConfig._iBallsRemaining);
	}

	@Test
	public void xtraBallChallengeFailsThenCompletes() throws Exception {
		toMenu();
		assertShows("startchallengebutton = \"Xtra Ball Challenge: 1\"");
		phone.tap("startchallengebutton");
		phone.frames(1);
		assertShows("challengelevelnum = \"Challenge: 1\"");
		phone.tap("challengeaffirmative");
		// Played without catching, the first attempt fails.
		playUntil(R.layout.challengecomplete, false);
		assertShows("challengecompletetext = \"Challenge 1 Failed\"");
		assertShows("nextchallenge = \"Retry\"");
		beatFromTheMenu("startchallengebutton", "challengeaffirmative", R.layout.challengecomplete,
			() -> phone.game._iBestChallengeCompleted);
		assertShows("challengecompletetext = \"Challenge 1 Complete!\"");
		assertShows("nextchallenge = \"Next Challenge\"");
		phone.key("BACK");
		phone.frames(1);
		assertShows("startchallengebutton = \"Xtra Ball Challenge: 2\"");
		// Finishing challenge 1 adds a starting ball: 125 + 1.
		assertShows("Balls: 126( 125+ challenge[1]");
	}

	@Test
	public void lastXtraBallChallengeDoneDisablesTheButton() throws Exception {
		// Four completed challenges are stored before the restart, so the menu reads them at
		// construction.
		RuntimeEnvironment.getApplication().getSharedPreferences("abppaid", Context.MODE_PRIVATE).edit()
			.putInt("bestchallenge", 4).commit();
		phone.restart();
		toMenu();
		assertShows("startchallengebutton = \"All challenges COMPLETE!\" (disabled)");
	}

	@Test
	public void multiBallChallengeCompletesThenFails() throws Exception {
		toMenu();
		phone.tap("startmultiballchallengebutton");
		phone.frames(1);
		assertShows("multiballchallengelevelnum = \"Multi-Ball Challenge: 1\"");
		beatFromTheMenu("startmultiballchallengebutton", "multiballchallengeaffirmative", R.layout.multiballchallengecomplete,
			() -> phone.game._iBestMultiballChallengeCompleted);
		assertShows("multiballchallengecompletetext = \"Multi-Ball Challenge 1 Complete!\"");
		phone.tap("multiballnextchallenge");
		phone.frames(1);
		assertShows("Multi-Ball Challenge: 2");
		// Multi-ball challenge 2 starts with 2 balls in reserve.
		assertEquals(2, phone.game._gameBoard._paddleConfig._iBallsRemaining);
		phone.tap("multiballchallengeaffirmative");
		// Played without catching, this run ends in failure.
		playUntil(R.layout.multiballchallengecomplete, false);
		assertShows("multiballchallengecompletetext = \"Multi-Ball Challenge 2 Failed\"");
		assertShows("multiballnextchallenge = \"Retry\"");
	}

	@Test
	public void controlsChangeSettingsThatStayAndChangePlay() throws Exception {
		toMenu();
		phone.tap("controls");
		phone.frames(1);
		assertShows("overlay: controls");
		assertShows("bouncelabel = \"Bounce: Flat(flat surface)\"");
		// Slider values are set directly; the labels, and after a restart the saved fields, must
		// match them.
		phone.set("bounceslider", "1");
		phone.set("ballsizeslider", "2");
		phone.set("glideslider", "8");
		phone.set("lavaslider", "1");
		phone.tap("notifyinbox");
		assertShows("bouncelabel = \"Bounce: Arkanoid(sides=angles)\"");
		assertShows("ballsizelabel = \"Ball Size: Large\"");
		assertShows("glidelabel = \"Paddle Glide: (9) highest\"");
		assertShows("lavalabel = \"Lava strobe: OFF\"");
		assertShows("notifyinbox = [ ] Notify: inbox");

		// The restart shows that the settings were saved, not just held in memory.
		phone.restart();
		Game game = phone.game;
		assertEquals(1, game._iBounceMode);
		assertEquals(2, game._iBallSize);
		assertEquals(8, game._iGlide);
		assertEquals(1, game._iLava);
		assertFalse(game._bNotifyInbox);
		toMenu();
		phone.tap("newgame");
		// Ball size setting 2 gives a ball one fifth of a column wide.
		assertEquals(GameBoard.CURRENT_COLUMN_WIDTHGLK / 5, game._gameBoard._iCurrentBallSizeGLK);
	}

	@Test
	public void playerNameIsTrimmedCappedAndKept() throws Exception {
		toMenu();
		// Spaces around the name are trimmed, and saving asks for a sync.
		phone.set("changeName", "  Alice  ");
		phone.tap("savenamechange");
		assertEquals("Alice", phone.game._sPlayerName);
		assertTrue(phone.game._bRefreshRequested);
		String sixty = "abcdefghij" + "abcdefghij" + "abcdefghij" + "abcdefghij" + "abcdefghij" + "abcdefghij";
		phone.set("changeName", sixty);
		phone.tap("savenamechange");
		// A 60-character name is cut to its first 50.
		assertEquals(sixty.substring(0, 50), phone.game._sPlayerName);
		String page = "";
		// Polls the scores page for up to 100 frames until the sync has posted the name, which
		// must be followed by a space.
		for (int i = 0; i < 100 && !page.contains(sixty.substring(0, 50) + " "); i++) {
			phone.frames(1);
			phone.settle();
			page = new String(new java.net.URL(phone.game.getScoresURL()).openStream().readAllBytes(), "UTF-8");
		}
		assertTrue(page, page.contains(sixty.substring(0, 50) + " "));
		// The name survives a restart through the preferences.
		phone.restart();
		assertEquals(sixty.substring(0, 50), phone.game._sPlayerName);
	}

	@Test
	public void moreGamesOpensTheAddress() throws Exception {
		toMenu();
		phone.tap("moregames");
		// The tap must record exactly this address as the first one viewed.
		assertEquals("http://games.example/android.jsp", phone.viewed.get(0));
	}

	@Test
	public void pauseStopsTheGameAndResumeWakesIt() throws Exception {
		toMenu();
		phone.tap("newgame");
		phone.tap("affirmative");
		phone.frames(2);
		phone.key("SPACE");
		phone.frames(3);
		Ball ball = GamePlay.lowestBall(phone.game._gameBoard);
		// Pausing stops updates, so the ball stays where it was for five frames.
		phone.command(new String[] { "pause" });
		int y = ball._centerYGLK;
		phone.frames(5);
		assertEquals(y, ball._centerYGLK);
		phone.command(new String[] { "resume" });
		phone.frames(5);
		assertTrue(ball._centerYGLK != y);
		// After resume the GL screen is visible again.
		assertEquals(View.VISIBLE, phone.activity._screen.getVisibility());
	}
}
