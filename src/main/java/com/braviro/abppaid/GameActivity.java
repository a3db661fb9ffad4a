/*
 * Builds a window without a title whose RelativeLayout holds the GL screen, and passes the
 * activity's pause and resume on to that screen.
 */
package com.braviro.abppaid;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * The launcher: the GL view fills a RelativeLayout that the overlay screens are inflated into.
 */
public class GameActivity extends Activity {
	public RelativeLayout _layout;
	public GameScreenGL _screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView and throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_layout = new RelativeLayout(this);
		_screen = new GameScreenGL(this, _layout, this);
		_screen._activity = this;
		_layout.addView(_screen);
		setContentView(_layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		_screen.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_screen.onResume();
	}
}
