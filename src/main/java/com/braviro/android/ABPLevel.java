/*
 * Holds a rectangular brick grid as two parallel arrays, one for brick type and one for
 * visibility, indexed row by row. setLevelSize allocates both arrays, and every constructor calls
 * it, so brick access is ready as soon as a level exists. The readers return defaults for
 * out-of-range indexes, and putIntoStream writes only a small header.
 */
package com.braviro.android;

import java.io.DataOutputStream;

public class ABPLevel {

	public static final int MAX_INSIDE_WIDTH = 13;
	public static final int MAX_INSIDE_HEIGHT = 30;
	/**
	 * With the default sizes this is 13 * 30 = 390 cells.
	 */
	public static final int MAX_TOTAL_BRICKS = MAX_INSIDE_WIDTH * MAX_INSIDE_HEIGHT;
	private long				_lCreatorLid;
	private int					_insideWidth;
	private int					_insideHeight;
	private int[]				_brickType;
	private boolean[]		_brickVisible;
	private int					_iMaxBricks;

	public ABPLevel() {
		setLevelSize(MAX_INSIDE_WIDTH, MAX_INSIDE_HEIGHT, MAX_TOTAL_BRICKS);
	}
	
	public ABPLevel(int width, int height, int maxBricks) {
		setLevelSize(width, height, maxBricks);
	}
	
	public void setLevelSize(int width, int height, int maxBricks) {
		_insideWidth = width;
		_insideHeight = height;
		_iMaxBricks = maxBricks;
		_brickType = new int[_iMaxBricks];
		_brickVisible = new boolean[_iMaxBricks];
		
		for(int i=0;i<_iMaxBricks;i++) {
			// -1 marks an empty cell, the same value getBrickType returns for an out-of-range
			// index.
			_brickType[i] = -1;
			_brickVisible[i] = true;
		}

	}
	
	public int getBrickType(int index) {
		return ((index >= 0) && (index < _iMaxBricks)) 
											? _brickType[index]
											: -1;
	}
	
	public boolean isBrickVisible(int index) {
		return (index >= 0) && (index < _iMaxBricks)
											? _brickVisible[index]
											: true;
	}
	
	public int getGridIndexForPos(int x, int y) {
		// Row-major indexing: at width 13, (x=2, y=3) gives 3*13+2 = 41. Nothing is bounds-checked
		// here.
		return (y * _insideWidth) + x;
	}
	
	public void setBrickAtGridPos(int x, int y, int type, boolean bVisible) {
		if ((x >= 0)
				&& (y >= 0)
				&& (x < _insideWidth)
				&& (y < _insideHeight)) {
			int thisBrickIndex = getGridIndexForPos(x, y);
			_brickType[thisBrickIndex] = type;
			_brickVisible[thisBrickIndex] = bVisible;
		}
	}
	
	// writes the level header; the returned byte count is always 0
	public int putIntoStream(DataOutputStream dataOut) throws Exception {
		int iTotalBytes = 0;
		dataOut.writeLong(_lCreatorLid);
		// writeByte keeps only the low 8 bits of each size, which is enough for 13 and 30.
		dataOut.writeByte(_insideWidth);
		dataOut.writeByte(_insideHeight);
		
		
		return iTotalBytes;
	}
	
}
