/*
 * Drives GameActivity against the local game server and checks the menu through several cases. A
 * sync copies upgrades, inbox count, update flag and announcement into menu labels, toasts and the
 * paddle config. Rank and inbox toasts are not repeated. The menu turns offline when the server is
 * down at start or is lost later. The scores web screen hides the game view and hands non-web
 * addresses out of the WebView. The cleanup resets every server field a test may change.
 */
package com.braviro.abppaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braviro.android.ABPAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

/**
 * Sync with the game-server stand-in, offline mode and the web screens, from GameActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest extends PhoneTest {
	/**
	 * Resets all shared server state after every test. Servers are restarted because two tests
	 * stop them, and each upgrade slot, the inbox count, the update flag and the announcement go
	 * back to empty.
	 */
	@After
	public void resetServer() throws Exception {
		Phone.startServers();
		for (int i = 0; i < ABPAccount.MAX_UPGRADES; i++) {
			Phone.gameServer.setUpgrade(i, 0);
		}
		Phone.gameServer._iMessages = 0;
		Phone.gameServer._bUpdateNeeded = false;
		Phone.gameServer._sAnnouncement = "";
	}

	@Test
	public void syncPutsTheMenuOnlineWithTheUpgrades() throws Exception {
		Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_BALLS, 5);
		Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_STARTING_LEVELS, 3);
		Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_PADDLE_SIZE, 2);
		Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_MULTI_SHOT, 1);
		Phone.gameServer._iMessages = 2;
		Phone.gameServer._bUpdateNeeded = true;
		Phone.gameServer._sAnnouncement = "Double STARS today";
		toMenuOnline();
		assertTrue(phone.game._lPlayerLid > 0);
		assertShows("online = \"Upgrades: Inbox(2)\"");
		assertShows("showscores = \"Show scores\"");
		// 130 balls is the 125 base plus 0 from challenges plus the 5 purchased.
		assertShows("Balls: 130( 125+ challenge[0] + purchased[5])");
		assertShows("startinglevel = \"Level Skips: 3\"");
		assertShows("paddlesize = \"Level-start PaddleSize: +2\"");
		// An upgrade level of 1 is shown as MultiShot: 2 on the menu.
		assertShows("multishot = \"MultiShot: 2\"");
		assertShows("updatebutton = \"Download full version for FREE!\"");
		assertTrue(ShadowToast.showedToast("Double STARS today"));
		assertTrue(ShadowToast.showedToast("Inbox: 2 message(s)"));

		phone.tap("updatebutton");
		// The update button is shown because of the update flag, and tapping it opens the full
		// version's store search.
		assertEquals("market://search?q=pname:com.braviro.abppaid", phone.viewed.get(0));
		phone.tap("newgame");
		int column = GameBoard.CURRENT_COLUMN_WIDTHGLK;
		// Paddle size upgrade 2 adds two quarter columns to the half-width. With column width c,
		// that gives c + c*2/4, which is 1.5c.
		assertEquals(column + column * 2 / 4, phone.game._gameBoard._paddleConfig._widthDiv2GLK);
		assertEquals(130, phone.game._gameBoard._paddleConfig._iBallsRemaining);
	}

	@Test
	public void rankAndInboxToastOnlyWhenTheyChange() throws Exception {
		toMenuOnline();
		assertTrue(ShadowToast.showedToast("New best rank: 1"));
		// A zero inbox never toasts, even on the first sync.
		assertFalse(ShadowToast.showedToast("Inbox: 0 message(s)"));
		Phone.gameServer._iMessages = 2;
		// Saving the name makes the client talk to the server again, which is how it picks up the
		// new inbox count. The loop waits up to 50 frames for that toast.
		phone.tap("savenamechange");
		for (int i = 0; i < 50 && !ShadowToast.showedToast("Inbox: 2 message(s)"); i++) {
			phone.frames(1);
			phone.settle();
		}
		// The toast count before the restart is the baseline. After a fresh sync with the same
		// rank and inbox, the count must not grow.
		int toasts = ShadowToast.shownToastCount();
		phone.restart();
		toMenuOnline();
		phone.settle();
		assertShows("online = \"Upgrades: Inbox(2)\"");
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void unreachableServerMeansOfflineMode() throws Exception {
		// Servers are stopped before the restart so that the very first sync fails. The steps of
		// toMenu are done by hand here.
		Phone.stopServers();
		phone.restart();
		phone.frames(10);
		phone.settle();
		phone.tap("okbutton");
		phone.frames(1);
		phone.settle();
		assertShows("online = \"Offline Mode\" (disabled)");
		assertShows("showscores = \"Show scores\" (disabled)");
		assertShows("getstarspapaya = \"Get STARS: offers\" (disabled)");
		// With no sync, the title shows rank 0 and score 0.
		assertShows("welcometitle = \"Best Rank(0), Score: 0\"");
	}

	@Test
	public void webScreenShowsTheServerPageAndBackReturnsToTheMenu() throws Exception {
		toMenuOnline();
		phone.tap("showscores");
		phone.settle();
		assertShows("overlay: webscreen");
		WebView webView = phone.activity.findViewById(R.id.websiteView);
		assertEquals(phone.game.getScoresURL(), shadowOf(webView).getLastLoadedUrl());
		// The page shows the player's id with the default name Anonymous, proving that the request
		// identified the player.
		assertShows("web: " + phone.game.getScoresURL() + " -> scores Player " + phone.game._lPlayerLid + ": Anonymous");
		assertEquals(View.INVISIBLE, phone.activity._screen.getVisibility());
		// The progress spinner is hidden again once the page has loaded.
		assertEquals(View.INVISIBLE, phone.activity.findViewById(R.id.webProgress).getVisibility());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Returning false keeps http pages inside the WebView. Returning true for the store
		// address sends it out instead, and it shows up in viewed after the main looper idles.
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:18080/chat"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
		phone.idle();
		assertEquals("market://details?id=x", phone.viewed.get(0));
		phone.key("BACK");
		phone.frames(1);
		assertShows("overlay: menu");
		// Back from the web screen restores the game view that was hidden while the page was
		// shown.
		assertEquals(View.VISIBLE, phone.activity._screen.getVisibility());
	}

	@Test
	public void losingTheServerTurnsTheMenuOffline() throws Exception {
		// Turning off inbox notices suppresses the toast, while the menu label still shows the
		// count.
		phone.game._bNotifyInbox = false;
		Phone.gameServer._iMessages = 3;
		toMenuOnline();
		assertShows("online = \"Upgrades: Inbox(3)\"");
		assertFalse(ShadowToast.showedToast("Inbox: 3 message(s)"));
		Phone.stopServers();
		// Saving the name forces a sync against the stopped server. The loop waits up to 50 frames
		// for the ping flag to drop.
		phone.tap("savenamechange");
		for (int i = 0; i < 50 && phone.game._bPingedServerSuccessfully; i++) {
			phone.frames(1);
			phone.settle();
		}
		assertShows("online = \"Offline Mode\" (disabled)");
	}
}
