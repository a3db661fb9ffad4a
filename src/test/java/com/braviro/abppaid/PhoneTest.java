package com.braviro.abppaid;

import static org.junit.Assert.assertTrue;

import org.junit.Before;

import standin.Phone;

/**
 * Base of the job tests: the server stand-ins run and GameActivity is started on the phone.
 */
public abstract class PhoneTest {
	protected Phone phone;

	@Before
	public void startGame() throws Exception {
		Phone.startServers();
		phone = new Phone();
		phone.start();
	}

	protected void assertShows(String text) throws Exception {
		String shown = phone.show();
		assertTrue(shown, shown.contains(text));
	}

	protected void toMenu() throws Exception {
		phone.frames(10);
		phone.tap("okbutton");
		phone.frames(2);
	}

	/**
	 * Waits for the first sync before leaving the warning overlay.
	 */
	protected void toMenuOnline() throws Exception {
		phone.frames(10);
		for (int i = 0; i < 100 && !phone.game._bPingedServerSuccessfully; i++) {
			phone.frames(1);
			phone.settle();
		}
		assertTrue(phone.game._bPingedServerSuccessfully);
		phone.tap("okbutton");
		phone.frames(1);
	}
}
