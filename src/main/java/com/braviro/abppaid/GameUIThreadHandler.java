package com.braviro.abppaid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands every message to GameScreenGL.handleMessage on the UI thread.
 */
public class GameUIThreadHandler extends Handler {
	private GameScreenGL _screen;

	public GameUIThreadHandler(GameScreenGL screen) {
		super(Looper.getMainLooper());
		_screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		_screen.handleMessage(msg);
	}
}
