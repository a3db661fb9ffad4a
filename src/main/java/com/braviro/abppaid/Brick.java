package com.braviro.abppaid;

/**
 * One brick of the grid in GLK units, y growing upward. Corners: p0 bottom-left, p1 bottom-right,
 * p2 top-right, p3 top-left.
 */
public class Brick
{
	public int _p0XK, _p0YK;
	public int _p1XK, _p1YK;
	public int _p2XK, _p2YK;
	public int _p3XK, _p3YK;

	public int _row;
	public int _column;
	public int _rowSpan;
	public int _columnSpan;

	public int _leftTXGLK;
	public int _rightTXGLK;
	public int _topTYGLK;
	public int _bottomTYGLK;

	public int _iType;
	public int _iCurrentHealth;
	public int _iPowerup = -1;
	public int _iFlashFrame = -1;
	public int _regenCount = 0;
	public boolean _bVisible = true;
	public boolean _bKillMe = false;
	public boolean _bRegenerator = false;
	public boolean _bChangedSinceDraw = true;

	public Brick(int columns, int rows, int columnWidthGLK, int rowHeightGLK, int row, int column, int health)
	{
		setSizeAndPosition(columns, rows, columnWidthGLK, rowHeightGLK, row, column);
		setHealth(health);
	}

	public void setSizeAndPosition(int columns, int rows, int columnWidthGLK, int rowHeightGLK, int row, int column)
	{
		_columnSpan = columns;
		_rowSpan = rows;
		_row = row;
		_column = column;
		_p0XK = column * columnWidthGLK;
		_p0YK = row * rowHeightGLK;
		_p1XK = _p0XK + columns * columnWidthGLK;
		_p1YK = _p0YK;
		_p2XK = _p1XK;
		_p2YK = _p0YK + rows * rowHeightGLK;
		_p3XK = _p0XK;
		_p3YK = _p2YK;
		_bChangedSinceDraw = true;
	}

	public void setType(int type)
	{
		_iType = type;
		_bChangedSinceDraw = true;
	}

	public int getType()
	{
		return _iType;
	}

	public void setHealth(int health)
	{
		_iCurrentHealth = health;
		_bChangedSinceDraw = true;
	}

	public int getHealth()
	{
		return _iCurrentHealth;
	}

	/**
	 * Takes the texture edges in the order GameBoard's cache holds them: left, bottom, right, top.
	 */
	public void setTexture(int leftXK, int bottomYK, int rightXK, int topYK)
	{
		_leftTXGLK = leftXK;
		_bottomTYGLK = bottomYK;
		_rightTXGLK = rightXK;
		_topTYGLK = topYK;
		_bChangedSinceDraw = true;
	}

	private final static int NUM_POSITION_VALS = 8;
	public int putIntoPositionArrayXY(int[] posGLK, int offsetPos)
	{
		int iIndex = offsetPos - 1;

		posGLK[++iIndex] = _p0XK;
		posGLK[++iIndex] = _p0YK;
		posGLK[++iIndex] = _p1XK;
		posGLK[++iIndex] = _p1YK;
		posGLK[++iIndex] = _p2XK;
		posGLK[++iIndex] = _p2YK;
		posGLK[++iIndex] = _p3XK;
		posGLK[++iIndex] = _p3YK;

		return(NUM_POSITION_VALS);
	}

	private final static int NUM_TEX_VALS_INT = 8;
	/**
	 * NUM_TEX_VALS=(2 texture coordinates)*(4 corners)*(Interleaved x2)=16 values
	 */
	public int putIntoTextureArrayX2(short[] putInto, int iStartAt)
	{
		int iIndex = iStartAt - 1;

		putInto[++iIndex] = (short)_leftTXGLK;
		++iIndex;
		putInto[++iIndex] = (short)_bottomTYGLK;
		++iIndex;
		putInto[++iIndex] = (short)_rightTXGLK;
		++iIndex;
		putInto[++iIndex] = (short)_bottomTYGLK;
		++iIndex;
		putInto[++iIndex] = (short)_rightTXGLK;
		++iIndex;
		putInto[++iIndex] = (short)_topTYGLK;
		++iIndex;
		putInto[++iIndex] = (short)_leftTXGLK;
		++iIndex;
		putInto[++iIndex] = (short)_topTYGLK;
		++iIndex;

		return(NUM_TEX_VALS_INT*2);
	}

	private final static int NUM_ELEM_INDICES = 6;
	/**
	 * Two triangles over the four corners. A hidden brick gets six indices of vertex 0, so it
	 * takes its grid place without being drawn until a hit reveals it.
	 */
	public int putIntoElementArray(short[] putInto, int iStartAt, int iIndexOfCornerValues)
	{
		int[] corners = {0, 1, 2, 0, 2, 3};
		for (int i = 0; i < NUM_ELEM_INDICES; i++) {
			putInto[iStartAt + i] = _bVisible ? (short)(iIndexOfCornerValues + corners[i]) : 0;
		}
		return(NUM_ELEM_INDICES);
	}
}
