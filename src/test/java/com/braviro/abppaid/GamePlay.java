package com.braviro.abppaid;

import java.lang.reflect.Field;

import standin.Phone;

/**
 * Test helper: plays the current level through the phone as a player would, launching with the
 * fire key and moving the paddle under the lowest ball by touch.
 */
public final class GamePlay {
	private GamePlay() {
	}

	public interface Until {
		boolean reached();
	}

	public static Ball lowestBall(GameBoard board) throws Exception {
		Field field = GameBoard.class.getDeclaredField("_liveBalls");
		field.setAccessible(true);
		Ball[] balls = (Ball[]) field.get(board);
		Ball lowest = null;
		for (int i = 0; i < board._iNumLiveBalls; i++) {
			if (lowest == null || balls[i]._centerYGLK < lowest._centerYGLK) {
				lowest = balls[i];
			}
		}
		return lowest;
	}

	/**
	 * Plays until the condition holds or maxFrames have passed, with the Arkanoid bounce so that the
	 * paddle can aim; bCatch false keeps the paddle away from the ball.
	 */
	public static void play(Phone phone, int maxFrames, boolean bCatch, Until until) throws Exception {
		boolean bFingerDown = false;
		phone.game._iBounceMode = 1;
		for (int i = 0; i < maxFrames && !until.reached(); i++) {
			GameBoard board = phone.game._gameBoard;
			Ball ball = lowestBall(board);
			if (ball == null) {
				if (bFingerDown) {
					phone.touch("up", 0, Phone.HEIGHT - 5);
					bFingerDown = false;
				}
				if (i % 4 == 0) {
					phone.key("SPACE");
				}
			} else if (i % 3 == 0) {
				// Off-centre hits send the ball off at varied angles, so every brick gets hit.
				double[] aims = {-0.6, -0.2, 0.2, 0.6};
				int targetXGLK = ball._centerXGLK - (int) (aims[(i / 150) % 4] * board._paddleConfig._widthDiv2GLK);
				if (!bCatch) {
					targetXGLK = (ball._centerXGLK > phone.game._widthGlK / 2) ? phone.game._widthGlK / 10 : phone.game._widthGlK * 9 / 10;
				}
				float x = (float) (targetXGLK + board._screenLeftXGLK) * phone.game._widthPix / phone.game._widthGlK;
				phone.touch(bFingerDown ? "move" : "down", x, Phone.HEIGHT - 5);
				bFingerDown = true;
			}
			phone.frames(1);
		}
		if (bFingerDown) {
			phone.touch("up", 0, Phone.HEIGHT - 5);
		}
	}
}
