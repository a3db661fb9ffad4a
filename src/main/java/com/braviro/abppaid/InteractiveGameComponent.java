package com.braviro.abppaid;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of everything the Game updates and draws each frame. Positions and sizes are fixed point
 * numbers scaled by GLK (2^16), the unit GL_FIXED uses.
 */
public abstract class InteractiveGameComponent {
	public static final int GLK = 65536;

	protected GameScreenGL _screen;
	protected Game _game;
	public boolean _bUpdates;
	public boolean _bDraws;

	public InteractiveGameComponent(GameScreenGL screen, Game game, boolean bUpdates, boolean bDraws) {
		_screen = screen;
		_game = game;
		_bUpdates = bUpdates;
		_bDraws = bDraws;
	}

	public void draw(GL10 gl) {
	}

	/**
	 * One frame of logic; bInterrupted is true when the player pressed something since the last
	 * frame.
	 */
	protected abstract boolean update(long currentTimeMillis, boolean bInterrupted);

	public static int toGLK(int i) {
		return i << 16;
	}

	public static long toGLK(long l) {
		return l << 16;
	}

	public static long unGLK(long l) {
		return l >> 16;
	}
}
