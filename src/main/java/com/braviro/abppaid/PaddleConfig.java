/*
 * Holds one paddle's geometry, texture bounds and motion settings, and writes them into
 * caller-owned vertex, texture and index buffers. setPositionAndLaunchAngle turns the center, the
 * top edge and the launch direction into seven points: four quad corners and three points for the
 * launch indicator. The putInto methods copy these values into arrays at a given offset and return
 * how many entries they wrote, so a caller can add that count to its offset and append the next
 * object. _widthDiv2GLK and _heightGLK must be set before positioning, and positioning must come
 * before putIntoPositionArray, because only that method computes the point fields.
 */
package com.braviro.abppaid;

public class PaddleConfig
{
    /*
     * p0, p1, p2a, p3a are the corners of the paddle quad (two triangles);
     * p2, p3, p4 form the launch indicator triangle drawn as lines.
    */
    public int _p0XGLK, _p0YGLK;
    public int _p1XGLK, _p1YGLK;
    public int _p2aXGLK, _p2aYGLK;
    public int _p3aXGLK, _p3aYGLK;
    public int _p2XGLK, _p2YGLK;
    public int _p3XGLK, _p3YGLK;
    public int _p4XGLK, _p4YGLK;

    public int _launchTriangleCorner1XGLK, _launchTriangleCorner1YGLK;
    public int _launchTriangleCorner2XGLK, _launchTriangleCorner2YGLK;

    public boolean _bDirectionOverride = false;

    public int _leftTXGLK = 0;
    public int _rightTXGLK = 0;
    public int _topTYGLK = 0;
    public int _bottomTYGLK = 0;
    public boolean _bAddedLaunch = false;

    public int _accellerationGLK = 0;
    public int _decellerationGLK = 0;
    public int _glideDecellerationGLK = 0;
    public int _topSpeedGLK = 0;

    /**
     * setPositionAndLaunchAngle rewrites the center x and both y edges, keeping the bottom at the
     * top minus _heightGLK, so y grows upward.
     */
    public int _iCurrentBallDirectionGLK;
    public int _iCurrentCenterXGLK = 0;
    public int _iCurrentSpeedXGLK = 0;
    public int _iCurrentTopYGLK = 0;
    public int _iCurrentBottomYGLK = 0;
    public int _iCurrentBallSpinGLK;
    public int _widthDiv2GLK = 0;
    public int _heightGLK = 0;

    public boolean _bMagnetized = false;

    /**
     * This value goes through AngleUtils4.toK and is halved on each side of _launchDirectionK, so
     * it sets how far apart the two launch indicator lines open.
     */
    public int _iMultiShot = 1;
    public int _iBallsRemaining = 0;
    public int _zGLK = 0;

    public int _launchDirectionK = AngleUtils4.toK(90);
    /**
     * The length of each indicator line from the apex, used to scale the cosine and sine of its
     * edge angle.
     */
    public int _launchLineLengthGLK = InteractiveGameComponent.toGLK(200);

    public int _iPreviousCenterXGLK = 0;


    public void setTexture( int leftXGLK, int topGLYK, int rightGLXK, int bottomGLYK )
    {
        _leftTXGLK = leftXGLK;
        _rightTXGLK = rightGLXK;
        _topTYGLK = topGLYK;
        _bottomTYGLK = bottomGLYK;
    }

        /**
         * Emits four (u,v) pairs in the order left-bottom, right-bottom, right-top, left-top,
         * which matches quad corners p0, p1, p2a and p3a, and returns 8 so the caller can advance
         * its offset.
         */
        public int putIntoTextureArray( long[] tex, int texOffset )
        {
            tex[ texOffset + 0] = _leftTXGLK;         tex[ texOffset + 1] = _bottomTYGLK;
            tex[ texOffset + 2] = _rightTXGLK;          tex[ texOffset + 3] = _bottomTYGLK;
            tex[ texOffset + 4] = _rightTXGLK;          tex[ texOffset + 5] = _topTYGLK;
            tex[ texOffset + 6] = _leftTXGLK;          tex[ texOffset + 7] = _topTYGLK;
            return 8;
        }
        public int putIntoTextureArray( int[] tex, int texOffset )
        {
            tex[ texOffset + 0] = _leftTXGLK;         tex[ texOffset + 1] = _bottomTYGLK;
            tex[ texOffset + 2] = _rightTXGLK;          tex[ texOffset + 3] = _bottomTYGLK;
            tex[ texOffset + 4] = _rightTXGLK;          tex[ texOffset + 5] = _topTYGLK;
            tex[ texOffset + 6] = _leftTXGLK;          tex[ texOffset + 7] = _topTYGLK;
            return 8;
        }
        /**
         * Same layout as the int version, but each value is cast to short, so bounds outside the
         * short range wrap.
         */
        public int putIntoTextureArray( short[] tex, int texOffset )
        {
            tex[ texOffset + 0] = (short)_leftTXGLK;tex[ texOffset + 1] = (short)_bottomTYGLK;
            tex[ texOffset + 2] = (short)_rightTXGLK;tex[ texOffset + 3] = (short)_bottomTYGLK;
            tex[ texOffset + 4] = (short)_rightTXGLK;tex[ texOffset + 5] = (short)_topTYGLK;
            tex[ texOffset + 6] = (short)_leftTXGLK;tex[ texOffset + 7] = (short)_topTYGLK;
            return 8;
        }
        /**
         * Writes the same eight values at a stride of 2 (slots 0, 2, up to 14) and leaves the odd
         * slots untouched; it returns 16 to cover the whole span.
         */
        public int putIntoTextureArrayX2( short[] tex, int texOffset )
        {
            tex[ texOffset + 0] = (short)_leftTXGLK;          tex[ texOffset + 2] = (short)_bottomTYGLK;
            tex[ texOffset + 4] = (short)_rightTXGLK;          tex[ texOffset + 6] = (short)_bottomTYGLK;
            tex[ texOffset + 8] = (short)_rightTXGLK;          tex[ texOffset + 10] = (short)_topTYGLK;
            tex[ texOffset + 12] = (short)_leftTXGLK;          tex[ texOffset + 14] = (short)_topTYGLK;
            return 16;
        }

    /**
     * xGLK is the center and yGLK the top edge. With _widthDiv2GLK 100, _heightGLK 20 and position
     * (1000, 500), this gives p0 (900,480), p1 (1100,480), p2a (1100,500), p3a (900,500) and the
     * indicator apex p2 at (1000,500).
     */
    public void setPositionAndLaunchAngle( int xGLK, int yGLK, int directionK )
    {
        _iCurrentCenterXGLK = xGLK;
        _iCurrentTopYGLK = yGLK;
        _iCurrentBottomYGLK = _iCurrentTopYGLK - _heightGLK;
        _launchDirectionK = directionK;

        _p0XGLK = xGLK - _widthDiv2GLK; _p0YGLK = _iCurrentBottomYGLK;
        _p1XGLK = _widthDiv2GLK + xGLK; _p1YGLK = _iCurrentBottomYGLK;
        _p2aXGLK = _p1XGLK; _p2aYGLK = _iCurrentTopYGLK;
        _p3aXGLK = _p0XGLK; _p3aYGLK = _iCurrentTopYGLK;
        _p2XGLK = xGLK; _p2YGLK = yGLK;
        long minAngleK = _launchDirectionK - AngleUtils4.toK( _iMultiShot ) / 2;
        long maxAngleK = _launchDirectionK + AngleUtils4.toK( _iMultiShot ) / 2;
        // The length is widened to long before multiplying so the product of two scaled values
        // cannot overflow int; p3 ends at the min angle and p4 at the max angle.
        long xDiffGLK = AngleUtils4.unKK( (long)_launchLineLengthGLK * AngleUtils4.cosKKDegK( (int)minAngleK ) );
        long yDiffGLK = AngleUtils4.unKK( (long)_launchLineLengthGLK * AngleUtils4.sinKKDegK( (int)minAngleK ) );
        _p3XGLK = (int)( xGLK + xDiffGLK ); _p3YGLK = (int)( yGLK + yDiffGLK );
        xDiffGLK = AngleUtils4.unKK( (long)_launchLineLengthGLK * AngleUtils4.cosKKDegK( (int)maxAngleK ) );
        yDiffGLK = AngleUtils4.unKK( (long)_launchLineLengthGLK * AngleUtils4.sinKKDegK( (int)maxAngleK ) );
        _p4XGLK = (int)( xGLK + xDiffGLK ); _p4YGLK = (int)( yGLK + yDiffGLK );
    }

    /**
     * positionOffset is the vertex index of p0 in the position buffer, so positionOffset + k names
     * the k-th vertex written by putIntoPositionArray. Triangles (0,1,2) and (0,2,3) cover the
     * quad, and _bAddedLaunch records whether the indicator indices were written.
     */
    public int putIntoElementArray( short[] elements, int elementOffset, int positionOffset, boolean bLaunchTriangle )
    {
        elements[ elementOffset + 0] = (short)( positionOffset + 0);    elements[ elementOffset + 1] = (short)( positionOffset + 1);     elements[ elementOffset + 2] = (short)( positionOffset + 2);
        elements[ elementOffset + 3] = (short)( positionOffset + 0);    elements[ elementOffset + 4] = (short)( positionOffset + 2);     elements[ elementOffset + 5] = (short)( positionOffset + 3);
        if( !bLaunchTriangle )
        {
            _bAddedLaunch = false;
            return 6;
        }
        _bAddedLaunch = true;
        // The index pairs 4-5, 5-6 and 6-4 join apex p2 to p3, p3 to p4 and p4 back to p2, closing
        // the outline; indices beyond the short range wrap on the cast.
        elements[ elementOffset + 6] = (short)( positionOffset + 4);    elements[ elementOffset + 7] = (short)( positionOffset + 5);     elements[ elementOffset + 8] = (short)( positionOffset + 5);
        elements[ elementOffset + 9] = (short)( positionOffset + 6);    elements[ elementOffset + 10] = (short)( positionOffset + 6);     elements[ elementOffset + 11] = (short)( positionOffset + 4);

        return 12;
    }

    /**
     * Writes all seven vertices as x, y, z with the shared _zGLK, in the order p0, p1, p2a, p3a,
     * p2, p3, p4 that element indices 0 to 6 assume, even when the indicator indices were not
     * added.
     */
    public int putIntoPositionArray( int[] posK, int offsetPos )
    {
        posK[offsetPos + 0] = _p0XGLK;  posK[offsetPos + 1] = _p0YGLK;    posK[offsetPos + 2] = _zGLK;
        posK[offsetPos + 3] = _p1XGLK;  posK[offsetPos + 4] = _p1YGLK;    posK[offsetPos + 5] = _zGLK;
        posK[offsetPos + 6] = _p2aXGLK; posK[offsetPos + 7] = _p2aYGLK;   posK[offsetPos + 8] = _zGLK;
        posK[offsetPos + 9] = _p3aXGLK; posK[offsetPos + 10] = _p3aYGLK; posK[offsetPos + 11] = _zGLK;
        posK[offsetPos + 12] = _p2XGLK; posK[offsetPos + 13] = _p2YGLK;   posK[offsetPos + 14] = _zGLK;
        posK[offsetPos + 15] = _p3XGLK; posK[offsetPos + 16] = _p3YGLK;    posK[offsetPos + 17] = _zGLK;
        posK[offsetPos + 18] = _p4XGLK; posK[offsetPos + 19] = _p4YGLK;    posK[offsetPos + 20] = _zGLK;

        return 21;
    }
    /**
     * Writes the same seven vertices without z and returns 14.
     */
    public int putIntoPositionArrayXY( int[] posK, int offsetPos )
    {
        posK[offsetPos + 0] = _p0XGLK;  posK[offsetPos + 1] = _p0YGLK;
        posK[offsetPos + 2] = _p1XGLK;  posK[offsetPos + 3] = _p1YGLK;
        posK[offsetPos + 4] = _p2aXGLK; posK[offsetPos + 5] = _p2aYGLK;
        posK[offsetPos + 6] = _p3aXGLK; posK[offsetPos + 7] = _p3aYGLK;
        posK[offsetPos + 8] = _p2XGLK; posK[offsetPos + 9] = _p2YGLK;
        posK[offsetPos + 10] = _p3XGLK; posK[offsetPos + 11] = _p3YGLK;
        posK[offsetPos + 12] = _p4XGLK; posK[offsetPos + 13] = _p4YGLK;

        return 14;
    }
}
