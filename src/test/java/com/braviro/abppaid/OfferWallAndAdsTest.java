/*
 * Drives the offer list and offer detail screens from the game menu, and checks three things.
 * Accepting an offer is recorded on the offer server and opens the address it returns. A server
 * failure surfaces as an alert. Ads are counted normally but suppressed by the no-ads upgrade.
 * PhoneTest starts the servers and GameActivity before each test, and the cleanup below undoes the
 * server changes the tests make.
 */
package com.braviro.abppaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braviro.android.ABPAccount;
import com.jalvedex.offer.OfferDetailActivity;
import com.jalvedex.offer.OfferListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

/**
 * The offer wall through the offer-server stand-in, and ads through the ad SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallAndAdsTest extends PhoneTest {
	/**
	 * The servers are static and shared across tests. This cleanup restarts them because one test
	 * stops them, and clears the no-ads upgrade so later tests see ads again.
	 */
	@After
	public void restartServers() throws Exception {
		Phone.startServers();
		Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_NO_ADS, 0);
	}

	private void openOffer(String title) throws Exception {
		// Offers come from the server, so the menu must have synced first.
		toMenuOnline();
		phone.tap("getstarspapaya");
		phone.settle();
		assertTrue(phone.current() instanceof OfferListActivity);
		// Seeing the survey entry confirms that the list loaded from the server before an entry is
		// tapped.
		assertShows("Answer a survey");
		phone.tap(title);
		phone.settle();
		assertTrue(phone.current() instanceof OfferDetailActivity);
	}

	@Test
	public void offerWallAcceptsAndOpensTheReturnedAddress() throws Exception {
		openOffer("Install Star Garden");
		assertShows("Reward\n50 STARS\"");
		phone.tap("Open in Android Market");
		phone.settle();
		assertEquals("market://details?id=example.stargarden", phone.viewed.get(0));
		// The server records each acceptance as the player's id and the offer id joined by a
		// colon.
		assertTrue(Phone.offerServer._accepted.contains(phone.game._lPlayerLid + ":app1"));

		phone.key("BACK");
		phone.settle();
		assertTrue(phone.current() instanceof OfferListActivity);
		phone.tap("Install Moon Racer");
		phone.settle();
		phone.tap("Open in Android Market");
		// This offer asks for confirmation first, so nothing new is opened until Accept is tapped.
		assertShows("dialog: Do you want to continue?");
		assertEquals(1, phone.viewed.size());
		phone.tap("Accept");
		phone.settle();
		assertEquals("market://details?id=example.moonracer", phone.viewed.get(1));
	}

	@Test
	public void failedAcceptShowsTheAlert() throws Exception {
		openOffer("Answer a survey");
		// The servers are stopped only after the detail screen is open, so it is the accept call
		// that fails.
		Phone.stopServers();
		phone.tap("Open in Browser");
		phone.settle();
		assertShows("dialog: Failed to open the offer! / The server did not answer.");
		assertTrue(phone.viewed.isEmpty());
	}

	@Test
	public void adsShowWhenAskedButNotWithTheNoAdsUpgrade() throws Exception {
		// This path does not wait for a sync, so no upgrade is known and the new game shows one
		// ad.
		toMenu();
		phone.tap("newgame");
		phone.frames(1);
		assertEquals(1, Game._sdk.getAdsShown());

		Phone.gameServer.setUpgrade(ABPAccount.UPGRADE_NO_ADS, 1);
		phone.restart();
		// Waiting for the sync here makes the client learn the no-ads upgrade before either game
		// mode starts.
		toMenuOnline();
		phone.tap("newgame");
		phone.frames(1);
		phone.key("BACK");
		phone.frames(1);
		phone.tap("startchallengebutton");
		phone.frames(1);
		assertEquals(0, Game._sdk.getAdsShown());
	}
}
