/*
 * Holds one ball's state in GL fixed-point units (scaled by 2^16): center, radius, the bounding
 * square derived from them, texture rectangle, velocity and remaining-velocity components, type,
 * and paddle flags. setPositionAndSizeK and fixCorners derive the four edges from the center and
 * radius. The velocity setters split a speed and a direction in degrees times K into X and Y
 * components through AngleUtils4's cos/sin lookups, so AngleUtils4.initialize() must have run
 * first. The putInto methods write corners, texture coordinates and two-triangle indices into
 * caller-owned arrays in one shared corner order (bottom-left, bottom-right, top-right, top-left)
 * and return the number of values they account for.
 */
package com.braviro.abppaid;

public class Ball
{
	public int _iNumInHistory = 0;
	public static final int HISTORY_SIZE = 1;
	public long[][] _positionHistory = new long [HISTORY_SIZE][4];
	
	public int _iDirectionDegreesK;
	public int _centerXGLK;
	public int _centerYGLK;

	public int _radiusGLK;
	public int _leftXGLK;
	public int _rightXGLK;
	public int _topYGLK;
	public int _bottomYGLK;

	public int _leftTXGLK;
	public int _rightTXGLK;
	public int _topTYGLK;
	public int _bottomTYGLK;
	
	/**
	 * This field is assigned only in setSpeedGLAndDirectionDegreesKComponents, which keeps it
	 * consistent with the components.
	 */
	private int _speedGLK;
	
	public int _speedXGLK;
	public int _speedYGLK;
	
	public int _speedRemainingGLK;
	public int _speedRemainingXGLK;
	public int _speedRemainingYGLK;
	
	public int _rotationSpeedK;
	
	public boolean _bTypeChanged = true;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_POWER = 1;
	public int _type = TYPE_NORMAL;
	
	public boolean _bStuckToPaddle = false;
	
	public int _stuckOnPaddleDiffFromCenterPercentGLK = 0;
	
	public int _framesWithoutHit;
	
	public Ball(){
		_framesWithoutHit = 0;
	}
	
	public void addCurrentPositionToHistory()
	{
	}
	
	public int getSpeedGLK()
	{
		return(_speedGLK);
	}
	
	public void setPositionAndSizeK(int xGLK, int yGLK, int radiusGLK)
	{
		_centerXGLK = xGLK;
		_centerYGLK = yGLK;

		_radiusGLK = radiusGLK;
		// Y grows upward: top is the center plus the radius, and bottom is top minus the diameter.
		// For example, center (0,0) with radius 10 gives left -10, right 10, top 10, bottom -10.
		_leftXGLK = _centerXGLK - _radiusGLK;
		_rightXGLK = _leftXGLK + _radiusGLK + _radiusGLK;
		_topYGLK = _centerYGLK + _radiusGLK;
		_bottomYGLK = _topYGLK - (_radiusGLK + _radiusGLK);
	}

	public void setTexture(int leftXK, int topYK, int rightXK, int bottomYK)
	{
		_leftTXGLK = leftXK;
		_rightTXGLK = rightXK;
		_topTYGLK = topYK;
		_bottomTYGLK = bottomYK;
	}

	public void setSpeedGLAndDirectionDegreesKComponents(int speedGLK, int iDirectionK, int frameGravityIntro)
	{
		_speedGLK = speedGLK;
		_iDirectionDegreesK = iDirectionK;

		// The product of the GLK speed and the KK cosine is formed in long to avoid int overflow,
		// and unKK removes the KK factor. For example, speed 65536 at 90*K degrees gives X 0 and Y
		// 65536.
		_speedXGLK = (int)AngleUtils4.unKK((long)_speedGLK * AngleUtils4.cosKKDegK(iDirectionK));
		_speedYGLK = (int)AngleUtils4.unKK((long)_speedGLK * AngleUtils4.sinKKDegK(iDirectionK));
		if (frameGravityIntro > 0)
		{
			// apply gravity, then recompute speed and direction from the components
			_speedYGLK = _speedYGLK - GameBoard._iGravityGLK;
			// getDistanceKKL returns the vector length times KK, so unKK brings it back to GLK.
			_speedGLK = (int)AngleUtils4.unKK(AngleUtils4.getDistanceKKL(_speedXGLK, _speedYGLK));
			// The components go from GLK to K (>>6) to form the slope. The angle comes back in
			// degrees times KK, so unK leaves degrees times K.
			_iDirectionDegreesK = AngleUtils4.unK(AngleUtils4.getAngleDegKKFromSlopeK((int)AngleUtils4.GLKtoK(_speedXGLK), (int)AngleUtils4.GLKtoK(_speedYGLK)));
		}
	}

	/**
	 * Splits the leftover speed the same way as the main setter, but stores no direction and
	 * applies no gravity.
	 */
	public void setRemainingSpeedGLAndDirectionDegreesKComponents(int speedGLK, int iDirectionK)
	{
		_speedRemainingGLK = speedGLK;
		_speedRemainingXGLK = (int)AngleUtils4.unKK((long)_speedRemainingGLK * AngleUtils4.cosKKDegK(iDirectionK));
		_speedRemainingYGLK = (int)AngleUtils4.unKK((long)_speedRemainingGLK * AngleUtils4.sinKKDegK(iDirectionK));
	}

	private final static int NUM_TEX_VALS_LONG = 8;
	/**
	 * NUM_TEX_VALS=(2 texture coordinates)*(4 corners)=8 values
	 */
	public int putIntoTextureArray(long[] putInto, int iStartAt)
	{
		// The start index is decremented first so that each ++iIndex writes from iStartAt onward.
		// The values follow the same corner order as the position arrays.
		int iIndex = iStartAt - 1;

		putInto[++iIndex] = _leftTXGLK;
		putInto[++iIndex] = _bottomTYGLK;
		putInto[++iIndex] = _rightTXGLK;
		putInto[++iIndex] = _bottomTYGLK;
		putInto[++iIndex] = _rightTXGLK;
		putInto[++iIndex] = _topTYGLK;
		putInto[++iIndex] = _leftTXGLK;
		putInto[++iIndex] = _topTYGLK;
		
		return(NUM_TEX_VALS_LONG);
	}
	
	private final static int NUM_TEX_VALS_INT = 8;
	/**
	 * NUM_TEX_VALS=(2 texture coordinates)*(4 corners)=8 values
	 */
	public int putIntoTextureArray(int[] putInto, int iStartAt)
	{
		int iIndex = iStartAt - 1;

		putInto[++iIndex] = _leftTXGLK;
		putInto[++iIndex] = _bottomTYGLK;
		putInto[++iIndex] = _rightTXGLK;
		putInto[++iIndex] = _bottomTYGLK;
		putInto[++iIndex] = _rightTXGLK;
		putInto[++iIndex] = _topTYGLK;
		putInto[++iIndex] = _leftTXGLK;
		putInto[++iIndex] = _topTYGLK;
		
		return(NUM_TEX_VALS_INT);
	}
	
	private final static int NUM_TEX_VALS_SHORT = 8;
	/**
	 * NUM_TEX_VALS=(2 texture coordinates)*(4 corners)=8 values
	 */
	public int putIntoTextureArray(short[] putInto, int iStartAt)
	{
		int iIndex = iStartAt - 1;

		putInto[++iIndex] = (short)_leftTXGLK;
		putInto[++iIndex] = (short)_bottomTYGLK;
		putInto[++iIndex] = (short)_rightTXGLK;
		putInto[++iIndex] = (short)_bottomTYGLK;
		putInto[++iIndex] = (short)_rightTXGLK;
		putInto[++iIndex] = (short)_topTYGLK;
		putInto[++iIndex] = (short)_leftTXGLK;
		putInto[++iIndex] = (short)_topTYGLK;
		
		return(NUM_TEX_VALS_SHORT);
	}
	
	/**
	 * NUM_TEX_VALS=(2 texture coordinates)*(4 corners)*(Interleaved x2)=16 values
	 */
	public int putIntoTextureArrayX2(short[] putInto, int iStartAt)
	{
		// Writes every other slot, iStartAt, +2 … +14, and leaves the gaps for interleaved data.
		// It reports 16 values.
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
	
	private final static int NUM_ELEM_INDICES=6;
	/**
	 * NUM_ELEM_INDICES=(# vertices to make triangle drawn with)*(triangles needed)
	 */
	public int putIntoElementArray(short[] putInto, int iStartAt, int iIndexOfCornerValues)
	{
		// Builds two triangles, (0,1,2) and (0,2,3), over the four corners that start at vertex
		// iIndexOfCornerValues, matching the corner order of the position arrays.
		int iIndex = iStartAt;
		
		putInto[iIndex++] = (short)(iIndexOfCornerValues + 0);
		putInto[iIndex++] = (short)(iIndexOfCornerValues + 1);
		putInto[iIndex++] = (short)(iIndexOfCornerValues + 2);

		putInto[iIndex++] = (short)(iIndexOfCornerValues + 0);
		putInto[iIndex++] = (short)(iIndexOfCornerValues + 2);
		putInto[iIndex++] = (short)(iIndexOfCornerValues + 3);
		
		return(NUM_ELEM_INDICES);
	}
	
	public void fixCorners()
	{
		// Recomputes the edges after the center changes, using the same formulas as
		// setPositionAndSizeK.
		_leftXGLK = _centerXGLK - _radiusGLK;
		_rightXGLK = _leftXGLK + _radiusGLK + _radiusGLK;
		_topYGLK = _centerYGLK + _radiusGLK;
		_bottomYGLK = _topYGLK - (_radiusGLK + _radiusGLK);
	}
	
	private final static int NUM_POSITION_VALS=8;
	public int putIntoPositionArrayXY(int[] posGLK, int offsetPos)
	{
		int iIndex=offsetPos-1;

		posGLK[++iIndex] = _leftXGLK;
		posGLK[++iIndex] = _bottomYGLK;
		posGLK[++iIndex] = _rightXGLK;
		posGLK[++iIndex] = _bottomYGLK;
		posGLK[++iIndex] = _rightXGLK;
		posGLK[++iIndex] = _topYGLK;
		posGLK[++iIndex] = _leftXGLK;
		posGLK[++iIndex] = _topYGLK;

		return(NUM_POSITION_VALS);
	}

	private final static int NUM_POSITION_VALS_XYZ = 12;
	public int putIntoPositionArrayXYZ(int[] posGLK, int offsetPos)
	{
		// Unlike the XY variant, this writes at fixed offsets from offsetPos, three values per
		// corner.
		int iIndex = offsetPos;

		// Every corner gets this same depth value.
		int iZVal = Game.toGLK(3);

		posGLK[iIndex + 0] = _leftXGLK;
		posGLK[iIndex + 1] = _bottomYGLK;
		posGLK[iIndex + 2] = iZVal;

		posGLK[iIndex + 3] = _rightXGLK;
		posGLK[iIndex + 4] = _bottomYGLK;
		posGLK[iIndex + 5] = iZVal;

		posGLK[iIndex + 6] = _rightXGLK;
		posGLK[iIndex + 7] = _topYGLK;
		posGLK[iIndex + 8] = iZVal;

		posGLK[iIndex + 9] = _leftXGLK;
		posGLK[iIndex + 10] = _topYGLK;
		posGLK[iIndex + 11] = iZVal;

		return(NUM_POSITION_VALS_XYZ);
	}
}
