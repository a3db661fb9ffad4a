/*
 * Checks board rules directly rather than through the screens. getLevelIndex maps level numbers
 * onto the five stored levels, and hidden bricks keep their cells but give only degenerate
 * triangles. The power-up draw must match its weight table, and Orientator must record each
 * reading with its change from the last.
 */
package com.braviro.abppaid;

import static org.junit.Assert.assertEquals;

import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

/**
 * Board rules the job tests do not reach: level numbers wrap over the stored levels, power-up
 * odds, and the orientation listener.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
	@Test
	public void levelNumbersWrapOverTheStoredLevels() throws Exception {
		// Ten frames are enough here for the board and the level arrays to exist.
		Phone.startServers();
		Phone phone = new Phone();
		phone.start();
		phone.frames(10);
		GameBoard board = phone.game._gameBoard;
		assertEquals(5, phone.game.allLevelsBricksStartingRow.length);
		// Index 0 is the menu background, and numbers past 4 skip it: 5 maps to 1 and 10 to 2, a
		// cycle of the four playable levels.
		assertEquals(0, board.getLevelIndex(0));
		assertEquals(1, board.getLevelIndex(1));
		assertEquals(4, board.getLevelIndex(4));
		assertEquals(1, board.getLevelIndex(5));
		assertEquals(2, board.getLevelIndex(10));

		// level 2 stores six hidden one-hit bricks ('a'): they hold their cells but are not drawn
		board.loadLevelNonSynch(2, GameBoard.GAME_MODE_NORMAL, null);
		// _liveBricks is private, so it is read by reflection.
		java.lang.reflect.Field field = GameBoard.class.getDeclaredField("_liveBricks");
		field.setAccessible(true);
		Brick[] bricks = (Brick[]) field.get(board);
		int hidden = 0;
		for (Brick brick : bricks) {
			if (brick.getHealth() > 0 && !brick._bVisible) {
				hidden++;
				assertEquals(4, brick.getType());
				assertEquals(1, brick.getHealth());
				short[] elements = new short[6];
				// With 40 as the corner offset a visible brick would give nonzero indices, so a
				// zero sum shows the brick is drawn as nothing.
				brick.putIntoElementArray(elements, 0, 40);
				assertEquals(0, elements[0] + elements[1] + elements[2] + elements[5]);
			}
		}
		assertEquals(6, hidden);
	}

	@Test
	public void powerUpsFollowTheirOdds() {
		int[] counts = new int[9];
		int draws = 130000;
		for (int i = 0; i < draws; i++) {
			counts[GameBoard.getRandomPowerup()]++;
		}
		// The weights sum to 650, so type t is expected draws*weight/650 times, 38000 for weight
		// 190, within five standard deviations.
		assertEquals(650, GameBoard._iPowerupTotals);
		int[] odds = {190, 120, 100, 40, 70, 10, 40, 20, 60};
		for (int type = 0; type < odds.length; type++) {
			double expected = draws * odds[type] / 650.0;
			assertEquals("type " + type, expected, counts[type], 5 * Math.sqrt(expected));
		}
	}

	@Test
	public void orientatorRecordsTheChange() {
		Orientator orientator = new Orientator(RuntimeEnvironment.getApplication(), SensorManager.SENSOR_DELAY_NORMAL);
		orientator.onOrientationChanged(30);
		// The change is the new reading minus the previous one: 10 - 30 = -20.
		orientator.onOrientationChanged(10);
		assertEquals(10, orientator._iLastOrientation);
		assertEquals(-20, orientator._iLastOrientationChange);
	}
}
