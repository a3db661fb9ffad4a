/*
 * Captures one level in progress (level and frame counters, remaining balls and skips, paddle
 * state, and the live bricks and balls) and converts it to and from a binary stream. A caller
 * calls reset, then setProgress, addBrick and addBall to fill it. putIntoStream writes a version
 * number followed by every field. getFromStream reads that version and hands off to
 * getFromV1Stream, which must read the fields in exactly the order putIntoStream writes them. The
 * instance methods are synchronized on the save object, while getFromStream, being static
 * synchronized, locks the class instead.
 */
package com.braviro.abppaid;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Level save class for appending to and writing too
 */
public class LevelSave {

    // saved data ////////////////////////
    public int _iLevelNum;
    public int _iLevelsCompleted;
    public int _iNumLiveBalls = 0;
    public int _iNumLiveBricks = 0;
    /**
     * Both frame counters are longs and go through writeLong/readLong, eight bytes each.
     */
    public long _lFramesTotal = 0;
    public long _lFramesTotalThisLevel = 0;
    public int _iSkipsRemaining = 0;
    public int _iBallsRemaining = 0;
    
    // paddle
    public int _iPaddleBottomGLK = 0;
    public int _iPaddleXGLK = 0;
    public int _iPaddleWidthDiv2GLK = 0;
    public boolean _bPaddleMagnetized = false;
    
    // bricks
	public int[] _liveBricksHealth = new int[GameBoard.MAX_BRICKS];
	public int[] _liveBricksPowerups = new int[GameBoard.MAX_BRICKS];
	public int[] _liveBricksGridX = new int[GameBoard.MAX_BRICKS];
	public int[] _liveBricksGridY = new int[GameBoard.MAX_BRICKS];
	public int[] _liveBricksType = new int[GameBoard.MAX_BRICKS];	
	public boolean[] _liveBricksRegenerator = new boolean[GameBoard.MAX_BRICKS];
	public boolean[] _liveBricksVisible = new boolean[GameBoard.MAX_BRICKS];
	
	// balls
	public int[] _liveBallXGLK = new int[GameBoard.MAX_LIVE_BALLS];
	public int[] _liveBallYGLK = new int[GameBoard.MAX_LIVE_BALLS];
	public int[] _liveBallDirectionK = new int[GameBoard.MAX_LIVE_BALLS];
	public int[] _liveBallSpeedGLK = new int[GameBoard.MAX_LIVE_BALLS];
	public int[] _liveBallType = new int[GameBoard.MAX_LIVE_BALLS];	
	
	/**
	 * Zeroing the counts makes the next addBrick/addBall start at index 0; old array contents stay
	 * but are never read because the counts bound every loop.
	 */
	public synchronized void reset() {
		_iNumLiveBalls = 0;
		_iNumLiveBricks = 0;
		_lFramesTotal = 0;
		_iSkipsRemaining = 0;
		_iBallsRemaining = 0;
		_iLevelNum = 0;
	}
	
	
	/**
	 * Appends at index _iNumLiveBricks then increments it, so bricks keep insertion order; one
	 * more than MAX_BRICKS throws ArrayIndexOutOfBoundsException.
	 */
	public synchronized void addBrick(int health, int powerup, int gridX, int gridY, 
			int type, boolean bRegenerator, boolean bVisible		) {
		_liveBricksHealth[_iNumLiveBricks] = health;
		_liveBricksPowerups[_iNumLiveBricks] = powerup;
		_liveBricksGridX[_iNumLiveBricks] = gridX;
		_liveBricksGridY[_iNumLiveBricks] = gridY;
		_liveBricksType[_iNumLiveBricks] = type;
		_liveBricksRegenerator[_iNumLiveBricks] = bRegenerator;
		_liveBricksVisible[_iNumLiveBricks] = bVisible;
		_iNumLiveBricks++;
	}
	
	/**
	 * Parameter order (x, y, speed, direction, type) matches the per-ball write order in
	 * putIntoStream.
	 */
	public synchronized void addBall(int XGLK, int YGLK, int speedGLK, int directionK, int type) {
		_liveBallDirectionK[_iNumLiveBalls] = directionK;
		_liveBallSpeedGLK[_iNumLiveBalls] = speedGLK;
		_liveBallXGLK[_iNumLiveBalls] = XGLK;
		_liveBallYGLK[_iNumLiveBalls] = YGLK;
		_liveBallType[_iNumLiveBalls] = type;
		_iNumLiveBalls++;
	}
	
	public synchronized int getNumBricks() {
		return _iNumLiveBricks;
	}
	
	public synchronized int getNumBalls() {
		return _iNumLiveBalls;
	}
	
	public synchronized void setProgress(int iLevelNum, int iLevelsComplete, 
			long lTotalFrames, long lTotalFramesThisLevel,
			int iBallsRemaining, int iSkipsRemaining, int iPaddleBottomGLK,
			int iPaddleCenterXGLK, int iPaddleWidthDiv2GLK, boolean bPaddleMagnetized) {
		_iLevelNum = iLevelNum;
		_iLevelsCompleted = iLevelsComplete;
		_lFramesTotal = lTotalFrames;	
		_lFramesTotalThisLevel = lTotalFramesThisLevel;
		_iBallsRemaining = iBallsRemaining;
		_iSkipsRemaining = iSkipsRemaining;
		_iPaddleXGLK = iPaddleCenterXGLK;
		_iPaddleBottomGLK = iPaddleBottomGLK;
		_iPaddleWidthDiv2GLK = iPaddleWidthDiv2GLK;
		_bPaddleMagnetized = bPaddleMagnetized;
	}
	
	/**
	 * Byte layout example with 2 balls and 3 bricks: 53 bytes of header fields, 4 for the ball
	 * count, 2 x 20 for balls, 4 for the brick count, 3 x 22 for bricks, 167 bytes total.
	 */
	public synchronized void putIntoStream(DataOutputStream dataOut) throws Exception {
		// save format version
		dataOut.writeInt(1); 
		dataOut.writeInt(_iLevelsCompleted);
		dataOut.writeInt(_iLevelNum);
		dataOut.writeLong(_lFramesTotal);
		dataOut.writeLong(_lFramesTotalThisLevel);
		dataOut.writeInt(_iBallsRemaining);
		dataOut.writeInt(_iSkipsRemaining);
		dataOut.writeInt(_iPaddleBottomGLK);
		dataOut.writeInt(_iPaddleXGLK);
		dataOut.writeInt(_iPaddleWidthDiv2GLK);
		dataOut.writeBoolean(_bPaddleMagnetized);
		dataOut.writeInt(_iNumLiveBalls);
		for (int i=0;i<_iNumLiveBalls;i++) {
			dataOut.writeInt(_liveBallXGLK[i]);
			dataOut.writeInt(_liveBallYGLK[i]);
			dataOut.writeInt(_liveBallSpeedGLK[i]);
			dataOut.writeInt(_liveBallDirectionK[i]);
			dataOut.writeInt(_liveBallType[i]);
		}
		
		dataOut.writeInt(_iNumLiveBricks);
		for (int i=0;i<_iNumLiveBricks;i++) {
			dataOut.writeInt(_liveBricksGridX[i]);
			dataOut.writeInt(_liveBricksGridY[i]);
			dataOut.writeInt(_liveBricksHealth[i]);
			dataOut.writeInt(_liveBricksPowerups[i]);
			dataOut.writeInt(_liveBricksType[i]);
			dataOut.writeBoolean(_liveBricksRegenerator[i]);
			dataOut.writeBoolean(_liveBricksVisible[i]);
	}
		
	}
	
	/**
	 * Read a version 1 save (after the version number) from the stream into save
	 */
	public static LevelSave getFromV1Stream(DataInputStream dataIn, LevelSave save) throws Exception {
		// Field order here must mirror putIntoStream exactly; any reordering shifts every
		// following value.
		save._iLevelsCompleted = dataIn.readInt();
		save._iLevelNum = dataIn.readInt();
		save._lFramesTotal = dataIn.readLong();
		save._lFramesTotalThisLevel = dataIn.readLong();
		save._iBallsRemaining = dataIn.readInt();
		save._iSkipsRemaining = dataIn.readInt();
		save._iPaddleBottomGLK = dataIn.readInt();
		save._iPaddleXGLK = dataIn.readInt();
		save._iPaddleWidthDiv2GLK = dataIn.readInt();
		save._bPaddleMagnetized = dataIn.readBoolean();
		// The count from the stream also becomes the saved count, so the loop overwrites exactly
		// the entries that later reads will use.
		int iNumLiveBalls = dataIn.readInt();
		save._iNumLiveBalls = iNumLiveBalls;
		for (int i=0;i<iNumLiveBalls;i++) {
			save._liveBallXGLK[i] = dataIn.readInt();
			save._liveBallYGLK[i] = dataIn.readInt();
			save._liveBallSpeedGLK[i] = dataIn.readInt();
			save._liveBallDirectionK[i] = dataIn.readInt();
			save._liveBallType[i] = dataIn.readInt();
		}
		
		int iNumLiveBricks = dataIn.readInt();
		save._iNumLiveBricks = iNumLiveBricks;
		for (int i=0;i<iNumLiveBricks;i++) {
			save._liveBricksGridX[i] = dataIn.readInt();
			save._liveBricksGridY[i] = dataIn.readInt();
			save._liveBricksHealth[i] = dataIn.readInt();
			save._liveBricksPowerups[i] = dataIn.readInt();
			save._liveBricksType[i] = dataIn.readInt();
			save._liveBricksRegenerator[i] = dataIn.readBoolean();
			save._liveBricksVisible[i] = dataIn.readBoolean();
	}

		return save;
	}
	
	/**
	 * The version int is consumed before dispatch; an unrecognised version returns null with the
	 * stream positioned just after it.
	 */
	public static synchronized LevelSave getFromStream(DataInputStream dataIn, LevelSave save) throws Exception {
		int version = dataIn.readInt(); // version
		// Lets callers pass null to get a fresh object or pass an existing one to refill it in
		// place.
		if (save == null) { // create save if not passed
			save = new LevelSave();
		}
		switch (version) {
		case 1:
			return getFromV1Stream(dataIn, save);
		default:
			return null;
		}
	}
}
