package com.braviro.abppaid;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs one loading step per update so a frame is drawn between steps. Steps 4 and 5 do nothing,
 * and step 6 hands over to the menu.
 */
public class LoadingScreen extends InteractiveGameComponent {
	private int _iLoadingProgress = 0;
	public static final int MAX_PROGRESS = 6;
	
	private static Resources _res; // for grabbing resources
	
	public LoadingScreen(GameScreenGL screen, Game game) {
		super(screen, game, true, true);
	}

	public void draw(GL10 gl) {
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// Progress 0..6 maps red from 0 to 1; for example, step 3 gives 0.5.
		float fRed = ((float)_iLoadingProgress)/MAX_PROGRESS;
		gl.glClearColor(fRed, 1.0f, 1.0f, 1.0f); // cyan, turning white as red is added with progress
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		
	
	}

	public boolean update(long stamp, boolean bCanHandleInput) {
	
		switch(_iLoadingProgress) {
		case 0 :
	    // load textures    
			// create resources
			_res = _game._context.getResources();
			// load sprite sheet
	        BitmapFactory.Options opts = null;
	        // disable scaling where the option is available
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
				opts = null;
			} else {
				opts = new BitmapFactory.Options();
				// Keeps the sheet at its stored pixel size, so the width and height below match
				// the image, not the screen density.
				opts.inScaled = false;
			}
			
	        _game._textures = BitmapFactory.decodeResource(_res, R.drawable.textures, opts);
	        _game._iTextureWidth = _game._textures.getWidth();
	        _game._iTextureHeight = _game._textures.getHeight();
	        _game._iTextureWidthK = toGLK(_game._iTextureWidth);
	        _game._iTextureHeightK = toGLK(_game._iTextureHeight);

			break;
		case 1:
			// initialize AngleUtils - read in trig tables
			AngleUtils4.initialize();
			break;
		case 2:
			// load levels
			// parse any other misc. configuration data in file
			_game.loadLevels();
			break;
		case 3:
			// if there is a game save data file, load it
			_game.loadSaveFromDisk();			
			break;
		case MAX_PROGRESS:
			// progress is finished, now remove this game component and add a new one!
			_game.removeComponent(this, true);
			_game.addComponent(new MenuScreen(_screen, _game));
			break;
		}
		_iLoadingProgress++;
		return true;
	}
	
	public int getProgress() {
		return _iLoadingProgress;
	}

}
