package com.braviro.abppaid;

import com.greystripe.android.sdk.GSSDK;

import javax.microedition.khronos.opengles.GL10;

public class MenuScreen extends InteractiveGameComponent {
	
	public boolean _bTriedAd = false; // whether we tried to show an ad in the menu already
	
	public MenuScreen(GameScreenGL screen, Game game) {
		super(screen, game, true, true);
		_screen = screen;
		_game = game;
		
	}

	public void draw(GL10 gl) {
		super.draw(gl);
	}

	public boolean update(long stamp, boolean bCanHandleInput) {
		// display menu and create game board
		if (_game._gameBoard == null) {
			_game._gameBoard = new GameBoard(_screen, _game);
			// start the game with a ball in the middle
			synchronized (_game._gameBoard) {
				// A saved level above 0 means a game to resume. Level 0 serves as the menu
				// background.
				if ((_game._saveGame != null)&&(_game._saveGame._iLevelNum > 0)) {
					// load save if necessary
					_game._gameBoard.loadLevelNonSynch(_game._saveGame._iLevelNum, 0, _game._saveGame);
					_game._gameBoard._bPausedHere = true; // pause there
					_game.maybeShowAd(false);
					
				}
				else { // if there's no save
					// create level 0
					_game._gameBoard.loadLevelNonSynch(0,0, null);
					// disable the paddle for the menu background
					_game._gameBoard._bPaddleEnabled = false;
					_game._gameBoard.addBall(_game._widthGlK/2,_game._heightGlK/2,AngleUtils4.toK(45),
							_game._gameBoard._iCurrentBallSizeGLK);					
					_screen.sendMessageToUI(R.layout.warning, GameScreenGL.VISIBLE_INT);
				}
			}
				
			// Added only after loading finishes and outside the board's lock.
			_game.addComponent(_game._gameBoard);
		}
		
		if (_game.getAdsDisabled() == false) {
			GSSDK sdk = Game._sdk;
		}
		
		return true;
	}

}
