/*
 * Runs one brick-breaker board. It keeps a grid of brick slot numbers, pools of Brick, Ball and
 * Powerup objects, and three direct NIO buffers holding every vertex, texture coordinate and
 * triangle index drawn with OpenGL ES 1.0 fixed-point calls. loadLevelNonSynch fills the grid
 * through setLevelSize, addBrick and addBall, either from a stored level or from a LevelSave. Each
 * call to update reads input, steers the paddle, calls moveBalls for swept collision and
 * reflection, rewrites the changed parts of the shared arrays, copies them into the buffers, and
 * checks for a won or lost level. draw only replays those buffers, so it shows the state as of the
 * last update. Each kind of item owns a fixed slice of the buffers given by the *_FIRST_*
 * constants: bricks from 0, then balls, paddle, goo and transitional quads (flashes, falling
 * power-ups, the label and digits).
 */
package com.braviro.abppaid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GameBoard extends InteractiveGameComponent {
	
	public static final boolean CAN_SKIP = false;

	/**
	 * Values of _iCurrentGameMode. In GAME_MODE_MULTIBALL_CHALLENGE the board is walls only and
	 * the level number sets both the volley size and how many balls must stay alive.
	 * GAME_MODE_CHALLENGE strips extra-ball power-ups from loaded bricks.
	 */
	public static final int GAME_MODE_NORMAL = 0;
	public static final int GAME_MODE_CHALLENGE = 1;
	public static final int GAME_MODE_MULTIBALL_CHALLENGE = 2;
	
	/**
	 * Power-up types. Each value indexes POWERUP_ODDS, POWERUP_LABEL_TEXTURE_COORDS and the switch
	 * in update that applies the effect, so a new type needs an entry in all three. POWERUP_CHANCE
	 * is indexed by brick type instead.
	 */
	public static final int POWERUP_TYPE_FAST = 0;
	public static final int POWERUP_TYPE_SMALL = 1;
	public static final int POWERUP_TYPE_SPLIT = 2;
	public static final int POWERUP_TYPE_SLOW = 3;
	public static final int POWERUP_TYPE_BIG = 4;
	public static final int POWERUP_TYPE_EXTRABALL = 5;
	public static final int POWERUP_TYPE_STICKYPADDLE = 6;
	public static final int POWERUP_TYPE_SUPERBALL = 7;
	public static final int POWERUP_TYPE_GRAVITY = 8;

	public static final int POWERUP_XGLK = 0;
	public static final int POWERUP_YGLK = 1;
	public static final int POWERUP_TYPE = 2;
	public static final int POWERUP_FRAMES = 3;
	
	/**
	 * One fiftieth of the fixed-point unit. moveBalls snaps a stuck ball's offset from the paddle
	 * centre to zero once the offset shrinks to this size or less.
	 */
	public static final int GLKdiv50 = toGLK(1) / 50;
	
	/**
	 * Left edge of each grid column and bottom edge of each row, in board units, filled by
	 * setLevelSize. moveBalls tests ball paths against these lines, so they must be rebuilt
	 * whenever the cell size changes.
	 */
	public int[] COLUMN_XGLK = null;
	public int[] ROW_YGLK = null;
	/**
	 * Full grid width and height. The column and row lines in moveBalls are segments of these
	 * lengths.
	 */
	public int MAX_COLUMN_GLK = 0;
	public int MAX_ROW_GLK = 0;
	/**
	 * Static, set by setLevelSize to minus one thirtieth of a row height. The last board sized
	 * sets it for every reader.
	 */
	public static int _iGravityGLK = 0;
	
	/**
	 * Cell size, static and shared with every board and with the pooled bricks. setLevelSize
	 * replaces these starting values and makes a row two thirds of a column rather than the half
	 * set here.
	 */
	public static int CURRENT_COLUMN_WIDTHGLK = toGLK(1000) / 15;
	public static int CURRENT_ROW_HEIGHTGLK = CURRENT_COLUMN_WIDTHGLK / 2; // 1/2 height
	/**
	 * Built lazily by the first setTextureForBrick call from that call's texture height. Later
	 * calls reuse it unchanged, even if the texture size has changed since.
	 */
	public static int[][][] BRICK_TEXTURE_COORDS_CACHED = null;
	
	/**
	 * The grid is 15 columns by 32 rows, 480 cells. Its outer ring is wall, which leaves 13 inner
	 * columns, matching the 13 bricks per stored row read by loadLevelNonSynch.
	 */
	public static final int MAX_BRICKS_WIDE = 15;
	public static final int MAX_BRICKS_HIGH = 32;
	public static final int MAX_BRICKS = 1024;
	public static final int MAX_POWERUPS = 25;
	public static final int MAX_PADDLES = 1;
	public static final int MAX_GOO = 1;
	/**
	 * Ball pool size. addBall returns null once all 100 are live. The ball slice holds 100 quads:
	 * 4100 + 100 × 4 = 4500 points, which ends before the paddle's first point at 4504.
	 */
	public static final int MAX_LIVE_BALLS = 100;
	/**
	 * Room for 325 quads after TRANSITIONAL_FIRST_POINT_IN_BUFFER: 4526 + 325 × 4 = 5826 points,
	 * inside FINAL_POINT_IN_BUFFER of 5830.
	 */
	public static final int MAX_TRANSITIONAL_IMAGES = 325;
	
	/**
	 * Points and triangle indices per drawn item. A quad is 4 points split into two triangles of 3
	 * indices. The paddle has 7 points and 12 indices, and draw renders the second 6 of those as
	 * GL_LINES for the launch line.
	 */
	public static final int BRICK_POINTS_PER_ITEM = 4;
	public static final int BRICK_ELEMENTS_PER_ITEM = 6;
	public static final int PADDLE_POINTS_PER_ITEM = 7;
	public static final int PADDLE_ELEMENTS_PER_ITEM = 12;
	public static final int GOO_POINTS_PER_ITEM = 4;
	public static final int GOO_ELEMENTS_PER_ITEM = 6;
	public static final int BALLS_POINTS_PER_ITEM = 4;
	public static final int BALLS_ELEMENTS_PER_ITEM = 6;
	public static final int TRANSITIONAL_POINTS_PER_ITEM = 4;
	public static final int TRANSITIONAL_ELEMENTS_PER_ITEM = 6;
	
	// offsets into the shared point / coordinate / element buffers:
	public static final int BRICK_FIRST_POINT_IN_BUFFER = 0;
	/**
	 * Slice starts in the shared arrays. A coordinate offset is twice its point offset, one x and
	 * one y. An element offset is 1.5 times the point offset, because each 4-point quad takes 6
	 * indices: balls start at point 4100, coordinate 8200 and element 6150. update doubles the
	 * texture offsets when indexing the short array.
	 */
	public static final int BRICK_FIRST_TEXTURE_IN_BUFFER = 0;
	public static final int BRICK_FIRST_COORD_IN_BUFFER = 0;
	public static final int BRICK_FIRST_ELEMENT_IN_BUFFER = 0;
	
	public static final int BRICK_FIRST_ITEM_IN_BUFFER = 0;
	
	/**
	 * Paddle slice: 7 points from 4504 and 12 indices from 6756. It ends before the goo slice at
	 * point 4518 and index 6780.
	 */
	public static final int PADDLE_FIRST_POINT_IN_BUFFER = 4504;
	public static final int PADDLE_FIRST_TEXTURE_IN_BUFFER = 9008;
	public static final int PADDLE_FIRST_COORD_IN_BUFFER = 9008;
	public static final int PADDLE_FIRST_ELEMENT_IN_BUFFER = 6756;

	/**
	 * Goo slice: one quad drawn below the paddle, using points 4518 to 4521 and indices 6780 to
	 * 6785.
	 */
	public static final int GOO_FIRST_POINT_IN_BUFFER = 4518;
	public static final int GOO_FIRST_TEXTURE_IN_BUFFER = 9036;
	public static final int GOO_FIRST_COORD_IN_BUFFER = 9036;
	public static final int GOO_FIRST_ELEMENT_IN_BUFFER = 6780;
	
	/**
	 * Transitional slice, refilled from its start on every update. Its quads are drawn in a single
	 * glDrawElements call.
	 */
	public static final int TRANSITIONAL_FIRST_POINT_IN_BUFFER = 4526;
	public static final int TRANSITIONAL_FIRST_TEXTURE_IN_BUFFER = 9052;
	public static final int TRANSITIONAL_FIRST_COORD_IN_BUFFER = 9052;
	public static final int TRANSITIONAL_FIRST_ELEMENT_IN_BUFFER = 6792;

	/**
	 * The ball slice starts after the brick slice: 480 bricks × 4 points = 1920 points, well
	 * before 4100.
	 */
	public static final int BALLS_FIRST_POINT_IN_BUFFER = 4100;
	public static final int BALLS_FIRST_TEXTURE_IN_BUFFER = 8200;
	public static final int BALLS_FIRST_COORD_IN_BUFFER = 8200;
	public static final int BALLS_FIRST_ELEMENT_IN_BUFFER = 6150;

	/**
	 * Array sizes. _bricksXYpoints gets FINAL_COORD_IN_BUFFER ints, the texture array twice
	 * FINAL_TEXTURE_IN_BUFFER shorts, and the element array FINAL_ELEMENT_IN_BUFFER shorts.
	 */
	public static final int FINAL_POINT_IN_BUFFER = 5830;
	public static final int FINAL_TEXTURE_IN_BUFFER = 11660;
	public static final int FINAL_COORD_IN_BUFFER = 11660;
	public static final int FINAL_ELEMENT_IN_BUFFER = 8748;

	/**
	 * min(10000, 4 × 6 × 20) is 480, the same as the 15 × 32 grid, so every cell can hold its own
	 * one-cell brick. 480 slots × 4 points = 1920 points also stays inside the brick slice.
	 */
	private int maxBricks = Math.min(10000, (BRICK_POINTS_PER_ITEM * BRICK_ELEMENTS_PER_ITEM * 20));
	/**
	 * Number of brick slots handed out by addBrick since the last reset. A destroyed brick keeps
	 * its slot (health 0, type 12), so the count only grows between resets, and a slot number is
	 * also the brick's position in the buffers.
	 */
	private int _iNumLiveBricks;

	/**
	 * Pulsing grey packed into bytes 1 to 3, recomputed by update; draw takes the goo's green from
	 * byte 1. arrowColor2 runs 16 updates, half a cycle, ahead.
	 */
	public int arrowColor;
	public int arrowColor2;
	
	/**
	 * Quads written into the transitional slice by the last update. draw renders this count times
	 * 6 indices.
	 */
	private int _iNumTransitionalImages;
	/**
	 * Width the screen is sized to, in columns, as a fixed-point count: bricks wide minus one
	 * half. setLevelSize divides the screen width by it.
	 */
	public int _screenWidthBricksGLK = 0;
	/**
	 * Screen x of the grid's left edge, subtracted from finger positions to turn them into board
	 * x. For 15 columns it is minus a quarter column, so the side walls sit partly off screen.
	 */
	public int _screenLeftXGLK = 0;
	/**
	 * Texture rectangle of each digit 0 to 9 as {left u, bottom-edge v, right u, top-edge v},
	 * built once by initializeNums.
	 */
	private int[][] _numberTextureCoords;

	private int _iCurrentLevelBricksHigh;

	public PaddleConfig _paddleConfig = null;
    /**
     * Shadow offset applied by draw. setLevelSize replaces these starting values with a quarter
     * column and a quarter row.
     */
    public int _SHADOW_OFFSETYGLK = toGLK(15);
    public int _SHADOW_OFFSETXGLK = toGLK(9);
	/**
	 * False until draw first uploads the texture. draw also uploads it again whenever the game
	 * sets _bNeedsTextureReload.
	 */
	private boolean _bSetTexture = false;
	/**
	 * Counts update calls and drives the strobing-brick texture cycle.
	 */
	private int _iUpdateFrames = 0;
	/**
	 * Set by loadLevelNonSynch. The next update then rewrites every brick's position, texture and
	 * indices and copies the whole brick slice to the buffers; update clears the flag at its end.
	 */
	private boolean _bChangedBricks = false;
    
	/**
	 * Direct, native-order views that GL reads: vertex x/y as GL_FIXED ints, texture u/v as
	 * GL_FIXED read through a short view, and triangle indices as unsigned shorts. The plain
	 * arrays below are edited first and then ranges are put into these buffers, so editing an
	 * array alone changes nothing on screen.
	 */
	private IntBuffer _pointsXYFixedIntBuffer;
	private ShortBuffer _pointsTexturesUVIntBufferX2;
	private ShortBuffer _trianglesPointsShortbuffer; // elements
	private int _iCurrentLevelBricksWide;
	float _fPitch = 1;
	/**
	 * Lowest and highest brick slot found in the grid by update. Bricks are drawn as the run of
	 * slots between them, _iNumBricksOnScreen in all.
	 */
	private int _iBottomBrickFirstIndex;
	private int _iNumBricksOnScreen;
	private int _iTopBrickLastIndex;
	/**
	 * Slot of the brick covering each cell, or -1 when empty; a brick spanning several cells is
	 * listed in each of them. Collision, launch blocking and the push-up search all read this
	 * grid, so a destroyed brick must be cleared here, as update does after its flash.
	 */
	private int[][] _liveBrickIndices; // row, then column
	/**
	 * Scratch list of the grid lines a ball path crosses in one step. The loops that fill it are
	 * bounded by the 15 columns or 32 rows, far below 1000 entries.
	 */
	private int[] _indicesToTest = new int[1000];
	private int _iNumIndicesToTest;
	/**
	 * Pools allocated once. The first _iNum* entries are live and the rest wait to be reused.
	 * Removing an item swaps it with the last live entry, so order in these arrays is not stable.
	 */
	private Brick[] _liveBricks;
	private Powerup[] _livePowerups;
	private Ball[] _liveBalls;
	public int _iNumLiveBalls;
	/**
	 * Balls in moveBalls that still have distance to travel in the current call; rebuilt at the
	 * start of each moveBalls call.
	 */
	private int _iNumStillMovingBalls;
	private Ball[] _stillMovingBalls;
	/**
	 * Board y shown at the bottom edge of the screen. update scrolls it to follow the paddle and
	 * the lowest ball, and draw translates by its negative.
	 */
	public int _absoluteScreenBottomYGLK = 0;
	/**
	 * CPU-side arrays laid out exactly like the three buffers.
	 */
	private int[] _bricksXYpoints;
	private short[] _brickTextureCoordsUV_x2;
	private short[] _bricksTriangleElements;
	private int _iNumLivePowerups;
	/**
	 * Signed push for d-pad and trackball steering, kept between -1200 and 1200. Zero means no
	 * push and lets the paddle glide to rest.
	 */
	private int _fingerDragX;
	private int _iTotalChangedBricksLastFrame;
	/**
	 * Launch aim. update sweeps it 3 degrees per call between 15 and 165 degrees, with both limits
	 * pulled in by half the multi-shot spread.
	 */
	private int _launchDirectionK = 0;
	private int _launchAdder = AngleUtils4.toK(3);
	public int _iCurrentLevelNum = 0;
	/**
	 * For each power-up type, the label's rectangle as {x1, y1, x2, y2} in texture pixels. update
	 * puts [3] on the label quad's bottom edge and [1] on its top.
	 */
	public static final int POWERUP_LABEL_TEXTURE_COORDS[][] = 
		{ {214, 161, 255, 171}, {214, 170, 244, 178}, {214, 181, 238, 191}, {214, 191, 238, 198}, {214, 201, 239, 208}, {214, 210, 248, 218}, {214, 221, 244, 229}, {215, 231, 242, 240}, {215, 242, 255, 252} };

	/**
	 * Paddle texture rectangles in pixels: row 0 for the normal paddle, row 1 while it is
	 * magnetized.
	 */
	public static final int PADDLE_TEXTURE_COORDS[][] =
		{ {0, 196, 13, 185}, {15, 196, 29, 185}, };
	/**
	 * Counts every update call, paused or not, and drives the colour pulse.
	 */
	private long _lCurrentTimeFrames;


	/**
	 * The paddle is drawn, pushed upward and able to catch power-ups only while this is true.
	 * levelComplete and levelLost clear it.
	 */
	public boolean _bPaddleEnabled = false;
	/**
	 * Type of the last power-up caught and updates since the catch; the label shows for 30
	 * updates. The start value 9999 keeps the initial -1 type from ever being used as an index.
	 */
	public int _powerupLastGrabbed = -1;
	public int _iFramesSincePowerupGrabbed = 9999;
	/**
	 * Balls in the last volley, forced to at least 1 after each launch.
	 */
	public int _ilastNumBallsLaunchedAtOnce = 1;
	/**
	 * The pulse lasts 32 updates: 16 rising steps of 255 / 16 = 15 each, then 16 falling steps.
	 */
	private int colorChanges = 16;
	private int colorChangesX2 = colorChanges*2;
	private int changePerFrame = 255/colorChanges;
	/**
	 * -1 until setLevelSize sets it to about a quarter column per step.
	 */
	public int _DEFAULT_BALL_SPEED = -1;
	public int MIN_BALL_SPEED = toGLK(5);
	/**
	 * _bLevelStarted is true while a level is playing and is set directly when a save is restored.
	 * _bLevelEnded is set by levelComplete or levelLost. _bStillLoading is held during
	 * loadLevelNonSynch's priming update.
	 */
	public boolean _bLevelStarted = false;
	public boolean _bLevelEnded = false;
	public boolean _bStillLoading = false;
	/**
	 * Running average of paddle speed, halved on each update. It becomes the spin given to balls
	 * that bounce off the paddle.
	 */
	public int _iPaddleSpeedAveragedGLK = 0;
	/**
	 * Slots of the bricks struck in the collision chosen for the current ball step; restarted per
	 * ball and whenever an earlier hit replaces the choice.
	 */
	private int[] _allBricksTouchedByThisBall = new int[MAX_LIVE_BALLS];
	private boolean _bCanLaunchBalls = false;
	/**
	 * Updates left on the gravity power-up, 140 when caught. While it is above 0, moveBalls passes
	 * it into each ball's speed set; when it reaches 0, update gives every ball the default speed
	 * back.
	 */
	public int _iGravityFramesRemaining = 0;
	
	/**
	 * Radius given to new balls. loadLevelNonSynch sets it to a ninth, a seventh or a fifth of a
	 * column.
	 */
	public int _iCurrentBallSizeGLK = 0;
	/**
	 * setLevelSize replaces this with the screen pixel width / 150, at least 1.
	 */
	public int _BALL_ACCELLERATION_GLK = toGLK(1) / 13000;
	/**
	 * Lookup table built by getRandomPowerup; each entry holds the power-up type for one unit of
	 * odds.
	 */
	static int[] _powerupForIndex = null;
    // power-up odds
    private static final int[] POWERUP_ODDS = 
    { 190, // fast
      120, // small
      100, // split
       40, // slow
       70, // big
       10, // extra ball
       40, // sticky-paddle
       20, // superball
       60, // gravity 
      
    };
    /**
     * Sum of POWERUP_ODDS, 650 for the values above, set on the first getRandomPowerup call.
     * POWERUP_CHANCE below is indexed by the mapped brick type and compared with
     * Game.getRandomInt(100) during a load. Type 6 has chance 100, and types 0 and 5 have 0.
     */
    public static int _iPowerupTotals = 0; // total of odds above
    // odds of brick being power-up
    private static final int[] POWERUP_CHANCE =             
              {/*------*/ 0, 8,14,23, 30, 0,100, 30,30          };	
	/**
	 * Scratch grid used while loading. 5 marks a wall, -1000 an empty inner cell, and a negative
	 * value a hidden brick of that stored type.
	 */
	private int[][] _tempLevelBrickTypes = null;
	public int _iCurrentGameMode = 0;

	/**
	 * Updates played in this level, counted only while unpaused with a ball in play. levelComplete
	 * adds it to the game total in normal mode.
	 */
	public long _lTotalFramesThisLevel = 0;
	/**
	 * Updates with balls in play during the multiball challenge. The challenge is won once this
	 * passes MULTIBALL_TARGET_FRAMES with every ball still alive.
	 */
	public int _iMultiballFramesLive = 0;
	private boolean _bNumbersInitialized = false;
	/**
	 * (50 × 20) - 1 = 999, so the updates-left counter always fits in the three digits update
	 * draws.
	 */
	public static final int MULTIBALL_TARGET_FRAMES = (50 * 20)-1;
	/**
	 * Set by update while an overlay shows or the level is not in progress. Only a press during an
	 * interrupted update, or a new load, clears it.
	 */
	public boolean _bPausedHere = false;
	/**
	 * Makes levelComplete and levelLost show their message and save progress once per level; reset
	 * by loadLevelNonSynch.
	 */
	public boolean _bsentCompleteMessage = false;
	
	/**
	 * Allocates every pool and array up front: 100 balls, 480 bricks sized from the current static
	 * cell size, 25 power-ups, and the three direct buffers. The buffers are direct and in native
	 * byte order so GL can read them, sized at 4 bytes per int and 2 per short.
	 */
	public GameBoard(GameScreenGL screen, Game game) {
		super(screen, game, true, true);

        _paddleConfig = new PaddleConfig();
		
		_liveBalls = new Ball[MAX_LIVE_BALLS];
		_iNumStillMovingBalls = 0;
        _stillMovingBalls = new Ball[MAX_LIVE_BALLS];
		_iNumLiveBalls = 0;
		for (int b = 0; b < MAX_LIVE_BALLS; b++) {
			_liveBalls[b] = new Ball();
		}

		// A new int grid is all 0, which reads as slot 0 rather than empty. clearBricks, via
		// setLevelSize, must fill it with -1 before the grid is used.
		_liveBrickIndices = new int[MAX_BRICKS_HIGH][MAX_BRICKS_WIDE];
		_liveBricks = new Brick[maxBricks];
		int i;
		for (i = 0; i < maxBricks; i++) {
			_liveBricks[i] = new Brick(
					1, 
					1, 
					CURRENT_COLUMN_WIDTHGLK, 
					CURRENT_ROW_HEIGHTGLK, 
					-1, 
					-1, 
					0);
		}

		_bricksXYpoints = new int[FINAL_COORD_IN_BUFFER];
		_brickTextureCoordsUV_x2 = new short[FINAL_TEXTURE_IN_BUFFER * 2];
		_bricksTriangleElements = new short[FINAL_ELEMENT_IN_BUFFER];
		_iNumLivePowerups = 0;
		_livePowerups = new Powerup[MAX_POWERUPS];
		for (i = 0; i < MAX_POWERUPS; i++) {
			_livePowerups[i] = new Powerup();
		}

		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(_bricksXYpoints.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		_pointsXYFixedIntBuffer = byteBuffer.asIntBuffer();
		_pointsXYFixedIntBuffer.position(0);

		byteBuffer = ByteBuffer.allocateDirect(_brickTextureCoordsUV_x2.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		_pointsTexturesUVIntBufferX2 = byteBuffer.asShortBuffer();
		_pointsTexturesUVIntBufferX2.position(0);
		
		byteBuffer = ByteBuffer.allocateDirect(_bricksTriangleElements.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		_trianglesPointsShortbuffer = byteBuffer.asShortBuffer();
		_trianglesPointsShortbuffer.position(0);
	}
	
	
	/**
	 * Marks every cell empty (-1) and resets the slot count, so the next addBrick reuses slot 0.
	 * Brick objects and buffer contents stay as they are until overwritten.
	 */
	public void clearBricks() {
		// clear the previous level:
		int x;
		int y;
		for (x = 0; x < MAX_BRICKS_WIDE; x++) {
			for (y = 0; y < MAX_BRICKS_HIGH; y++) {					
				_liveBrickIndices[y][x] = -1;
			}
		}
		_iNumLiveBricks = 0;
	}

	
	/**
	 * Sizes cells so that iBricksWide - 0.5 columns span the screen width, then derives every size
	 * that depends on them. For 15 columns the grid is 15 / 14.5 of the screen wide. The grid is
	 * cleared first, so bricks must be added after this call.
	 */
	public void setLevelSize(int iBricksWide, int iBricksHigh) {
		clearBricks();
		
		_iCurrentLevelBricksHigh = iBricksHigh;
		_iCurrentLevelBricksWide = iBricksWide;
		// toGLK(wide) - toGLK(3) / 2 + toGLK(1) is wide - 0.5, in fixed point.
		_screenWidthBricksGLK = toGLK(_iCurrentLevelBricksWide - 0) - (toGLK(3) / 2);
		_screenWidthBricksGLK += toGLK(1);
		
		CURRENT_COLUMN_WIDTHGLK = (int)(((toGLK((long) _game._widthGlK)) / _screenWidthBricksGLK));
		// Rows are two thirds of a column high.
		CURRENT_ROW_HEIGHTGLK = CURRENT_COLUMN_WIDTHGLK * 2 / 3;
		
		// Negative when the grid is wider than the screen: half the overflow hangs off each side.
		_screenLeftXGLK = (_game._widthGlK - (_iCurrentLevelBricksWide * CURRENT_COLUMN_WIDTHGLK)) / 2;
		// Starting paddle centre and half width (two columns). loadLevelNonSynch later replaces
		// both.
		_paddleConfig._iCurrentCenterXGLK = toGLK(500);
		_paddleConfig._widthDiv2GLK = CURRENT_COLUMN_WIDTHGLK * 2;
		_paddleConfig._heightGLK = CURRENT_ROW_HEIGHTGLK;
		
		// Allocated once and refilled on every call, because the cell size can change between
		// levels.
		if (COLUMN_XGLK == null) {
			COLUMN_XGLK = new int[MAX_BRICKS_WIDE];
			ROW_YGLK = new int[MAX_BRICKS_HIGH];
		}
		
		MAX_COLUMN_GLK = CURRENT_COLUMN_WIDTHGLK * MAX_BRICKS_WIDE;
		MAX_ROW_GLK = CURRENT_ROW_HEIGHTGLK * MAX_BRICKS_HIGH;
		
		int i;
		for (i = 0; i < MAX_BRICKS_WIDE; i++) {
			COLUMN_XGLK[i] = CURRENT_COLUMN_WIDTHGLK * i;
		}
		
		for (i = 0; i < MAX_BRICKS_HIGH; i++) {
			ROW_YGLK[i] = CURRENT_ROW_HEIGHTGLK * i;
		}
		
		// ((w / 6) × 3) / 2 is about w / 4. For a 60-unit column: 10 × 3 / 2 = 15. MIN_BALL_SPEED
		// is then ((15 / 2) × 3) / 2 = 7 × 3 / 2 = 10, about three quarters of the default.
		_DEFAULT_BALL_SPEED = ((CURRENT_COLUMN_WIDTHGLK  / 6) * 3) / 2;
		MIN_BALL_SPEED = ((_DEFAULT_BALL_SPEED / 2) * 3) / 2;
		// Shadows fall a quarter cell right and down.
		_SHADOW_OFFSETXGLK = CURRENT_COLUMN_WIDTHGLK / 4;
		_SHADOW_OFFSETYGLK = CURRENT_ROW_HEIGHTGLK / 4;
		
		// Tied to the pixel width, not the cell size; the max keeps it at least 1 on narrow
		// screens.
		_BALL_ACCELLERATION_GLK = _game._widthPix / 150;
		_BALL_ACCELLERATION_GLK = Math.max(1, _BALL_ACCELLERATION_GLK);
		// Negative, so gravity pulls downward: a thirtieth of a row.
		_iGravityGLK = -CURRENT_ROW_HEIGHTGLK / 30;
	}
	
	
	/**
	 * Takes the next pooled ball, resets it to a normal ball with no spin, and writes its quad
	 * into the ball slice at position _iNumLiveBalls. Returns null without changes when 100 balls
	 * are live. Only the arrays are written; update copies the ball slice to the buffers.
	 */
	public Ball addBall(
		final int xGLK, 
		final int yGLK, 
		final int directionDegreesK,
		final int speedGLK) {
		Ball newBall;
		if (_iNumLiveBalls >= MAX_LIVE_BALLS) {
			newBall = null;
		} else {
			newBall = _liveBalls[_iNumLiveBalls];
			newBall.setPositionAndSizeK(xGLK, yGLK, _iCurrentBallSizeGLK);
			newBall._rotationSpeedK = 0;
			newBall._framesWithoutHit = 0;
			newBall._type = 0;// normal ball
			newBall._bStuckToPaddle = false;
			newBall._bTypeChanged = true;
			// Starts with the normal-ball texture cell. update switches the cell by _type whenever
			// _bTypeChanged is set.
			newBall.setTexture(
					0, 
					toGLK(176) / _game._iTextureHeight,
					toGLK(7) / _game._iTextureWidth,
					toGLK(183) / _game._iTextureHeight);
			newBall.setSpeedGLAndDirectionDegreesKComponents(speedGLK, directionDegreesK, 0);
			
			// update the buffers for the ball:
			int ballpositionOffsetXY = _iNumLiveBalls * 4 * 2 + BALLS_FIRST_COORD_IN_BUFFER;
			int balltextureOffsetX2 = _iNumLiveBalls * 4 * 4 + BALLS_FIRST_TEXTURE_IN_BUFFER;
			int ballelementOffset = _iNumLiveBalls * 6 + BALLS_FIRST_ELEMENT_IN_BUFFER;
			int ballPointOffset = BALLS_FIRST_POINT_IN_BUFFER + (_iNumLiveBalls * 4);
			ballpositionOffsetXY += newBall.putIntoPositionArrayXY(_bricksXYpoints, ballpositionOffsetXY);
			newBall.putIntoTextureArrayX2(_brickTextureCoordsUV_x2, balltextureOffsetX2);
			newBall.putIntoElementArray(_bricksTriangleElements, ballelementOffset, ballPointOffset);
			
			_iNumLiveBalls++;
		}
		return newBall;
	}
	
	
	/**
	 * Picks a brick's texture cell by bottomType (cell row) and topType (cell column), and sets
	 * the brick's type to bottomType. Cells are 32 × 16 pixels, 8 columns by 10 rows. For topType
	 * 2 and bottomType 4, u runs over pixels 64 to 96 and v uses pixels 80 and 64. Only the Brick
	 * changes: callers set _bChangedSinceDraw so that update rewrites it. Out-of-range types throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setTextureForBrick(
		int iBrickIndex,
		final int topType,
		final int bottomType) {
		if (BRICK_TEXTURE_COORDS_CACHED == null) {
			BRICK_TEXTURE_COORDS_CACHED = new int[10][8][4];
			for (int bottomIdx = 0; bottomIdx < BRICK_TEXTURE_COORDS_CACHED.length; bottomIdx++) {
				for (int topIdx = 0; topIdx < BRICK_TEXTURE_COORDS_CACHED[bottomIdx].length; topIdx++) {
					// Every value is scaled by toGLK and divided by _game._iTextureHeight, for u
					// as well as v.
					BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][0] = toGLK(topIdx*32) / _game._iTextureHeight;
					BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][1] = toGLK((bottomIdx + 1) * 16) / _game._iTextureHeight;
					BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][2] = toGLK(((topIdx + 1) * 32)) / _game._iTextureHeight;
					BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][3] = toGLK(bottomIdx * 16) / _game._iTextureHeight;

					// Each value is capped at 65535.
					BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][0] = Math.min(65535, BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][0]);
					BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][1] = Math.min(65535, BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][1]);
					BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][2] = Math.min(65535, BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][2]);
					BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][3] = Math.min(65535, BRICK_TEXTURE_COORDS_CACHED[bottomIdx][topIdx][3]);
				}
			}
		}
		
		Brick brick = _liveBricks[iBrickIndex];
		brick.setType(bottomType);
		
		
		brick.setTexture(
				BRICK_TEXTURE_COORDS_CACHED[bottomType][topType][0],
				BRICK_TEXTURE_COORDS_CACHED[bottomType][topType][1],
				BRICK_TEXTURE_COORDS_CACHED[bottomType][topType][2],
				BRICK_TEXTURE_COORDS_CACHED[bottomType][topType][3]);
	}
	
	
	/**
	 * Places a brick covering columns × rows cells from (indexX, indexY), writes its slot into
	 * every covered cell, writes its quad into that slot of the arrays, and returns the slot, or
	 * -1 when all 480 are used. Cells are overwritten, so an overlapping brick takes cells from an
	 * earlier one. Nothing reaches the GL buffers until update copies the brick slice.
	 */
	public int addBrick(
		final int indexX,
		final int indexY,
			int columns,
			int rows,
		final int bottomtype,
		final int topType,
		final int health,
		final boolean bVisible,
		final int powerup) {
		if (_iNumLiveBricks >= maxBricks) {
			return -1;
		}
		
		// indexX 13 with 3 columns gives 16 > 14, so columns becomes 15 - 13 = 2, covering columns
		// 13 and 14. A one-cell brick is never changed by either clamp.
		if (indexX + columns > MAX_BRICKS_WIDE - 1) {
			columns = MAX_BRICKS_WIDE - indexX;
		}

		if (indexY + rows > MAX_BRICKS_HIGH - 1) {
			rows = MAX_BRICKS_HIGH - indexY;
		}
		
		Brick brick = _liveBricks[_iNumLiveBricks];
		brick._bKillMe = false;

		brick.setSizeAndPosition(
				columns, 
				rows, 
				CURRENT_COLUMN_WIDTHGLK, 
				CURRENT_ROW_HEIGHTGLK, 
				indexY,
				indexX);
		
		brick.setHealth(health);
		brick.setType(bottomtype);
		brick._bVisible = bVisible;
		brick._iPowerup = powerup;

		// Passes the slot about to be filled, because _iNumLiveBricks is only advanced at the end.
		setTextureForBrick(_iNumLiveBricks, topType, bottomtype);
		
		int r;
		int c;
		for (r = indexY; r < indexY + rows; r++) {
			for (c = indexX; c < indexX + columns; c++) {
				_liveBrickIndices[r][c] = _iNumLiveBricks;
			}
		}
		
		// Slot n uses coordinates 8n, texture shorts 16n, indices 6n and points 4n. Slot 3 starts
		// at coordinate 24, texture 48, index 18 and point 12.
		int positionOffsetXY = (0 + (_iNumLiveBricks * 4 * 2));
		int textureOffsetX2 = (0 + (_iNumLiveBricks * 4 * 4));
		int elementOffset = (0 + (_iNumLiveBricks * 6));
		int pointOffset = (0 + (_iNumLiveBricks * 4));

		brick.putIntoPositionArrayXY(
				_bricksXYpoints,
				positionOffsetXY);
		
		brick.putIntoTextureArrayX2(_brickTextureCoordsUV_x2, textureOffsetX2);
		brick.putIntoElementArray(_bricksTriangleElements, elementOffset, pointOffset);
		
		_iNumLiveBricks++;
		return _iNumLiveBricks - 1;
	}
	
	
	/**
	 * Draws from the buffers alone. It clears, loads the texture on first use or on request, and
	 * shifts by the horizontal centring and the scroll. It then draws an untextured black shadow
	 * pass of bricks and balls, a textured pass of the same, the transitional quads, the goo, and
	 * the paddle with its launch line. Each glDrawElements picks its range by setting the element
	 * buffer's position first.
	 */
	@Override  
	public void draw(GL10 gl) {  
		
		// Clear colour in GL fixed point, with GLK as full alpha.
		gl.glClearColorx(0, 21845, 0, GLK);
		gl.glClear(   GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT  );

		// Sets the model-view matrix to the identity matrix. 
		gl.glLoadIdentity();    
		// The texture is uploaded once per GL context, and again whenever the game flags a reload.
		if (_game._bNeedsTextureReload || !_bSetTexture) {
			// initialize the opengl texture:
			_game._iTextureGLInt = Game.loadTextureFromBitmap(gl, _game._textures);
			gl.glTexEnvf( GL10.GL_TEXTURE_ENV,
	                GL10.GL_TEXTURE_ENV_MODE,
	                GL10.GL_REPLACE );
			gl.glBindTexture(GL10.GL_TEXTURE_2D, _game._iTextureGLInt);	
			_bSetTexture = true;
			_game._bNeedsTextureReload = false;
		}
	
		// Equal to _screenLeftXGLK for the current sizes: half the gap between screen width and
		// grid width.
		int offsetXGLK = ((_game._widthGlK)-(_iCurrentLevelBricksWide*CURRENT_COLUMN_WIDTHGLK))/2;
		int offsetYGLK = _absoluteScreenBottomYGLK;

		// Shifting down by the scroll amount maps board y = _absoluteScreenBottomYGLK to the
		// screen's bottom edge.
		gl.glTranslatex(offsetXGLK, -offsetYGLK, 0);
		gl.glEnableClientState(gl.GL_VERTEX_ARRAY);
		
		// GL reads vertices from the buffer's current position, so draw relies on update having
		// left it at 0.
		gl.glVertexPointer(2, GL10.GL_FIXED,  0, _pointsXYFixedIntBuffer);


		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        
		// Bricks are drawn as one run of slots starting at _iBottomBrickFirstIndex. Dead bricks
		// inside the run have all-zero indices and cover no pixels.
		int iNumElementsToDrawBricks = _iNumBricksOnScreen * BRICK_ELEMENTS_PER_ITEM;
		int iFirstElementToDrawBricks = BRICK_FIRST_ELEMENT_IN_BUFFER + _iBottomBrickFirstIndex * BRICK_ELEMENTS_PER_ITEM;
       
		// shadows:
		gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(gl.GL_TEXTURE_COORD_ARRAY);

		gl.glPushMatrix();

		// The shadow pass is shifted by the shadow offsets and pushed back in z; push/pop limits
		// the shift to this pass.
		gl.glTranslatex(_SHADOW_OFFSETXGLK, -_SHADOW_OFFSETYGLK, toGLK(-5));

		gl.glColor4x(0, 0, 0, GLK);
        if (iNumElementsToDrawBricks > 0) {
            gl.glColor4x(0, 0, 0, GLK);
            _trianglesPointsShortbuffer.position(iFirstElementToDrawBricks);
        
            gl.glDrawElements(gl.GL_TRIANGLES, iNumElementsToDrawBricks, gl.GL_UNSIGNED_SHORT, _trianglesPointsShortbuffer);
        }

		if (_iNumLiveBalls > 0) {
        	gl.glColor4x(0, 0, 0, GLK);
        	
        	int iNumBallElementsToDraw = _iNumLiveBalls * BALLS_ELEMENTS_PER_ITEM;
            _trianglesPointsShortbuffer.position(BALLS_FIRST_ELEMENT_IN_BUFFER);
        
        	gl.glDrawElements(gl.GL_TRIANGLES, iNumBallElementsToDraw, gl.GL_UNSIGNED_SHORT, _trianglesPointsShortbuffer);
		}

		gl.glPopMatrix();
		
        gl.glDisable(GL10.GL_DEPTH_TEST);
		// Textured pass. With GL_REPLACE set at texture load, the texture colour replaces the
		// vertex colour.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(gl.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2,  GL10.GL_FIXED, 0, _pointsTexturesUVIntBufferX2);
		
        if (iNumElementsToDrawBricks > 0) {
            gl.glColor4x(GLK, GLK, GLK, GLK);
            _trianglesPointsShortbuffer.position(iFirstElementToDrawBricks);
        
            gl.glDrawElements(gl.GL_TRIANGLES, iNumElementsToDrawBricks, gl.GL_UNSIGNED_SHORT, _trianglesPointsShortbuffer);
        }

        if (_iNumLiveBalls > 0) {
        	gl.glColor4x(GLK, GLK, GLK, GLK);
        	
        	int iNumBallElementsToDraw = _iNumLiveBalls * BALLS_ELEMENTS_PER_ITEM;
            _trianglesPointsShortbuffer.position(BALLS_FIRST_ELEMENT_IN_BUFFER);
        
        	gl.glDrawElements(gl.GL_TRIANGLES, iNumBallElementsToDraw, gl.GL_UNSIGNED_SHORT, _trianglesPointsShortbuffer);
        }
        
        // draw the transitional images (flashes, power-ups, digits):
        if (_iNumTransitionalImages > 1) {
    		_trianglesPointsShortbuffer.position(TRANSITIONAL_FIRST_ELEMENT_IN_BUFFER);
    		gl.glDrawElements(gl.GL_TRIANGLES, _iNumTransitionalImages * 6, GL10.GL_UNSIGNED_SHORT, _trianglesPointsShortbuffer);
        }
        
		// draw goo below the paddle:
		_trianglesPointsShortbuffer.position(GOO_FIRST_ELEMENT_IN_BUFFER);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		// Full red, with green taken from the pulse byte. _iLava 1 switches to a fixed red.
		int red = GLK;
		int green = toGLK((arrowColor >> 8 & 255))/255;
		int blue = toGLK(arrowColor & 255)/255;
		if (_game._iLava == 1) {
			red = 32768;
			green = 0;
			blue = 0;
		}
		gl.glColor4x(red, green, blue, GLK);
		gl.glDrawElements(gl.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, _trianglesPointsShortbuffer);

        if (_bPaddleEnabled) {
        	// draw paddle:
        	gl.glEnable(GL10.GL_TEXTURE_2D);
    		_trianglesPointsShortbuffer.position(PADDLE_FIRST_ELEMENT_IN_BUFFER);
    		gl.glDrawElements(gl.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, _trianglesPointsShortbuffer);
        
    		// draw the launch line if there is one:
        	if (_paddleConfig._bAddedLaunch) {
    	        gl.glDisable(GL10.GL_TEXTURE_2D);
    	        gl.glColor4x(GLK, 0, 0, GLK);
        		_trianglesPointsShortbuffer.position(PADDLE_FIRST_ELEMENT_IN_BUFFER + 6);
        		gl.glDrawElements(gl.GL_LINES, 6, GL10.GL_UNSIGNED_SHORT, _trianglesPointsShortbuffer);
        	}
        }

	}

	
	/**
	 * Advances the board one step and rebuilds what draw needs. In order, it settles pausing,
	 * drops lost balls, pulses colours, sweeps the aim and sets the volley size. It then steers
	 * the paddle, pushes it upward toward distant bricks, launches on a press and runs moveBalls.
	 * Next it scrolls, refreshes brick, power-up, label, ball, digit, paddle and goo data, and
	 * finally checks for a won or lost level and sends overlay messages. Returns false only on the
	 * menu (level 0) while an overlay shows or the level is not running.
	 */
	@Override
	protected boolean update(long currentTimeMillis, boolean bInterrupted) {
		// With the menu, controls or start overlay showing, or no level in progress, this call's
		// interrupt flag is ignored.
		if (_screen._CURRENT_OVERLAY == R.layout.menu ||
			_screen._CURRENT_OVERLAY == R.layout.controls ||
			_screen._CURRENT_OVERLAY == R.layout.start ||
			_bLevelEnded ||
			!_bLevelStarted) {
			bInterrupted = false;
			if (_iCurrentLevelNum == 0) {
				return false;// this is the menu. Turn off
			}
		}

		// Play continues only with no overlay, the multi-shot overlay or the start overlay
		// showing, and only while the level is in progress. In any other case _bPausedHere is set.
		if (
				_game._screen._CURRENT_OVERLAY == GameScreenGL.OVERLAY_NONE ||
				_game._screen._CURRENT_OVERLAY == R.layout.multishot || 
				_game._screen._CURRENT_OVERLAY == R.layout.start) {
			if (_bLevelEnded || !_bLevelStarted || _game._screen._CURRENT_OVERLAY == R.layout.complete || _game._screen._CURRENT_OVERLAY == R.layout.challengecomplete) {
				_bPausedHere = true;
			}
		} else {
			_bPausedHere = true;
		}
		
		if (_bPausedHere) {
			// A pause is lifted only by a finger, fire or any-button press during an interrupted
			// call. Otherwise pending presses are reset so they cannot launch a ball later.
			if (bInterrupted && (Game._bPressedAnything || Game._bPressedFinger || Game._bPressedFire)) {
				_bPausedHere = false;
			} else {
				bInterrupted = false;
				_game.resetButtons();
			}
		}
		
		if (!_bPausedHere) {
			if (_iCurrentLevelNum > 0) {
				if (_iNumLiveBalls > 0) {
					_lTotalFramesThisLevel++;
				}
			}
		}
		_lCurrentTimeFrames++;
		
		// Each call starts by assuming a started level can launch; the grid test below may veto
		// it.
		_bCanLaunchBalls = _bLevelStarted;

		// The previous centre is kept so finger steering can turn the change in position into a
		// speed.
		_paddleConfig._iPreviousCenterXGLK = _paddleConfig._iCurrentCenterXGLK;
		int maxBallRadiusGLK = toGLK(8);
		
		int highestBallYGLK = 0;
		int lowestBallYGLK = toGLK(10000);
		// Walks from the last live ball so the swap-with-last removal never skips an unchecked
		// ball. A ball whose top is at or below the paddle bottom is lost, and its object moves
		// just past the live range for reuse. Highest and lowest y are taken before this test, so
		// a ball lost now still counts once.
		if (_iNumLiveBalls > 0) {
			for (int i = _iNumLiveBalls-1; i >= 0; i--) {
				Ball theBall = _liveBalls[i];
				highestBallYGLK = Math.max(theBall._centerYGLK, highestBallYGLK);
				lowestBallYGLK = Math.min(theBall._centerYGLK, lowestBallYGLK);
				if (theBall._centerYGLK + theBall._radiusGLK <= _paddleConfig._iCurrentBottomYGLK) {
					_liveBalls[i] = _liveBalls[_iNumLiveBalls-1];
					_liveBalls[_iNumLiveBalls-1] = theBall;
					_iNumLiveBalls--;
				} else {
					maxBallRadiusGLK = Math.max(maxBallRadiusGLK, theBall._radiusGLK);
				}
			}
		} else {
			// With no balls, the paddle top stands in as the lowest ball, so the scroll follows
			// the paddle.
			lowestBallYGLK = _paddleConfig._iCurrentTopYGLK;
		}
		
		// At update 20: 20 % 32 = 20 > 16, giving (32 - 20) × 15 = 180. The second value uses 36 %
		// 32 = 4, giving 60. Both stay within 0 to 240.
		int colorPart = (int)(_lCurrentTimeFrames % (colorChangesX2)); 
		if (colorPart > colorChanges) {
			colorPart = (colorChangesX2 - colorPart)*changePerFrame;// opposite
		} else {
			colorPart *= changePerFrame;
		}
		int colorPart2 = (int)((_lCurrentTimeFrames + colorChanges) % (colorChangesX2)); 
		if (colorPart2 > colorChanges) {
			colorPart2 = (colorChangesX2 - colorPart2)*changePerFrame;// opposite
		} else {
			colorPart2 *= changePerFrame;
		}
		// The same level goes into bytes 1, 2 and 3, which makes a grey.
		arrowColor = colorPart << 8;
		arrowColor += colorPart << 16;
		arrowColor += colorPart << 24;
		arrowColor2 = colorPart2 << 8;
		arrowColor2 += colorPart2 << 16;
		arrowColor2 += colorPart2 << 24;
		
		_iUpdateFrames++;
		// The aim moves 3 degrees per call and reverses at 15 or 165 degrees, each limit pulled in
		// by half the spread. With a multi-shot of 4 the spread is 4 degrees, so the aim stays
		// within 17 to 163.
		int angleSpreadK = AngleUtils4.toK(_paddleConfig._iMultiShot);
		int angleSpreadKDiv2 = (angleSpreadK >> 1);
		_launchDirectionK += _launchAdder;
		if (_launchDirectionK - angleSpreadKDiv2 <= AngleUtils4.toK(15)) {
			_launchDirectionK = AngleUtils4.toK(15) + angleSpreadKDiv2;
			_launchAdder = AngleUtils4.toK(3);
		} else if (_launchDirectionK + angleSpreadKDiv2 >= AngleUtils4.toK(165)) {
			_launchDirectionK = AngleUtils4.toK(165) - angleSpreadKDiv2;
			_launchAdder = -AngleUtils4.toK(3);
		}
		if (_iNumLiveBalls == 0) {
			_paddleConfig._bMagnetized = false;
		}

		boolean bRefreshMulti = false;
		int iPreviousMulti = _paddleConfig._iMultiShot;
		// The volley size can change only while no ball is in play: up adds one, down removes one.
		// The multiball challenge forces it to the level number.
		if (_iNumLiveBalls == 0) {
			// pick the number of balls
			// to launch at once (multi-shot/volley):
			if (_iCurrentGameMode == GAME_MODE_MULTIBALL_CHALLENGE) {
				_paddleConfig._iMultiShot = _iCurrentLevelNum;
			} else if (Game._bPressedUp || (Game._bTrackBallMoved && Game._fTrackballMovedY < 0)) {
				_paddleConfig._iMultiShot++;// moving up
			} else if (Game._bPressedDown || (Game._bTrackBallMoved && Game._fTrackballMovedY > 0)) {
				_paddleConfig._iMultiShot--;
			} 
		}

		// Clamped to at least 1, then to at most the balls remaining, 100 and the game's
		// multi-shot limit. The lower bound is applied first, so with no balls remaining the
		// result is 0.
		_paddleConfig._iMultiShot = Math.max(1, _paddleConfig._iMultiShot);
		_paddleConfig._iMultiShot = Math.min(_paddleConfig._iMultiShot, _paddleConfig._iBallsRemaining);
        _paddleConfig._iMultiShot = Math.min(_paddleConfig._iMultiShot, MAX_LIVE_BALLS);
        _paddleConfig._iMultiShot = Math.min(_paddleConfig._iMultiShot, _game.getMultiShot());

		// The challenge value is set after the clamps, so it ignores those limits.
		if (_iCurrentGameMode == GAME_MODE_MULTIBALL_CHALLENGE) {
			_paddleConfig._iMultiShot = _iCurrentLevelNum;
		}
		// bRefreshMulti lets the multi-shot overlay be sent again below when the count changed.
		if (_iCurrentGameMode != GAME_MODE_MULTIBALL_CHALLENGE && iPreviousMulti != _paddleConfig._iMultiShot) {
			bRefreshMulti = true;
		}
		
		// Checks the cells from the paddle top up by twice the largest ball radius, and across the
		// centre by twice that radius on each side. A brick in any of those cells blocks
		// launching.
		if (_bCanLaunchBalls) {
			int r1 = _paddleConfig._iCurrentTopYGLK / CURRENT_ROW_HEIGHTGLK;
			int r2 = (_paddleConfig._iCurrentTopYGLK + maxBallRadiusGLK * 2) / CURRENT_ROW_HEIGHTGLK;
			int c1 = (_paddleConfig._iCurrentCenterXGLK - maxBallRadiusGLK * 2) / CURRENT_COLUMN_WIDTHGLK;
			int c2 = (_paddleConfig._iCurrentCenterXGLK + maxBallRadiusGLK * 2) / CURRENT_COLUMN_WIDTHGLK;
			
			c1 = Math.max(0, c1);
			c2 = Math.min(c2, MAX_BRICKS_WIDE-1);
			r1 = Math.max(0, r1);
			r2 = Math.min(r2, MAX_BRICKS_HIGH-1);
			
			// balls can only be launched when no brick is right above the paddle:
			for (int y = r1; _bCanLaunchBalls && y <= r2; y++) {
				for (int x = c1; _bCanLaunchBalls && x <= c2; x++) {
					_bCanLaunchBalls = _liveBrickIndices[y][x] == -1;
				}
			}
		}
		
		boolean bCancelLaunch = false;
		
		// Acceleration is 1/400 of a column per unit of push; reversing uses 6/10 of the
		// fixed-point unit per unit of push.
		_paddleConfig._accellerationGLK = CURRENT_COLUMN_WIDTHGLK / 400;
		_paddleConfig._decellerationGLK = toGLK(6) / 10;
		_paddleConfig._glideDecellerationGLK = (int)(((long)toGLK(85)) / 100l);
		// A glide setting g gives a per-update speed factor of (g / 10 × 25 + 75) / 100. Setting 4
		// gives (10 + 75) / 100 = 0.85, setting 10 keeps full speed, and setting 0 is forced to 0,
		// which stops the paddle at once.
		int iGlidePercentGLK = (int) (toGLK(_game._iGlide) / 10l);
		_paddleConfig._glideDecellerationGLK = (int)((iGlidePercentGLK * 25l + toGLK(75l)) / 100l);
		if (iGlidePercentGLK == 0) {
			_paddleConfig._glideDecellerationGLK = 0;
		}
		// Speed cap of one column per update and floor of 1/16 column while pushing. Finger
		// steering raises the cap to the full screen width.
		int maxSpeedGLK =  CURRENT_COLUMN_WIDTHGLK;
		int minSpeedGLK = CURRENT_COLUMN_WIDTHGLK / 16;
		int currentFingerXGLK = _paddleConfig._iCurrentCenterXGLK;
		boolean bPushingLeft = false;
		boolean bPushingRight = false;
		boolean bTilting = false;
		boolean bOverrideBallSpin = false;
		int ballSpinOverrideGLK = 0;
		boolean bTrackBalling = false;
		_paddleConfig._bDirectionOverride = false;
		
		if (_game._iTiltMode == 0) {
			bTilting = false;// use default finger for now...
		}
		
		// Converts the touch from pixels (y measured down from the top) to board units (y up from
		// the bottom, plus the scroll). While balls are in play every touch steers. Without balls,
		// a touch above the paddle bottom keeps the paddle still so the tap can launch.
		if (Game._bIsPushingFinger && !bTilting) {
			int currentFingerYGLK = (int)unGLK( (toGLK((long) (_game._heightPix - Game._fingerCurrentY)) * _game._heightGlK) /  _game._heightPix) + _absoluteScreenBottomYGLK;
			currentFingerXGLK = (int)unGLK((toGLK((long) Game._fingerCurrentX) * _game._widthGlK) /  _game._widthPix)  - (_screenLeftXGLK);
			if (currentFingerYGLK > _paddleConfig._iCurrentBottomYGLK && _iNumLiveBalls == 0) {
				currentFingerXGLK = _paddleConfig._iCurrentCenterXGLK;// touching above the paddle: keep it in place
			} else if (_iNumLiveBalls == 0) {
				bCancelLaunch = true;// touching below the paddle moves it instead of launching
			}
			maxSpeedGLK = _game._widthGlK;
			bPushingLeft = false;
			bPushingRight = false;
		} else if (!bTilting) {
			// left and right
			bPushingLeft = Game._bIsPushingLeft;
			bPushingRight = Game._bIsPushingRight;
		}
		
		int iMultiplierGLK = toGLK(1);
		
		// D-pad settings scale the push. The multiplier is (accel + 1) / 2, the cap becomes about
		// column × (max + 1) / 6 plus one unit, and the floor becomes column / 16 × (min + 1).
		// Pressing against the current drift first gives a push of 1 instead of 10.
		if (bPushingLeft) {
			iMultiplierGLK = (int)(
					(toGLK((_game._iDPadAccell + 1L)) / 2L));
			maxSpeedGLK = (int)unGLK(
					( (toGLK(_game._iDPadMaxSpeed + 1L) / 6L) * maxSpeedGLK )
					+ toGLK(1l));
			minSpeedGLK = (int)unGLK(
					( toGLK((_game._iDPadMinSpeed + 1L)) / 1L) * minSpeedGLK
					);
			if (_fingerDragX > 0) {
				_fingerDragX = -1;// keep decelerating
			} else {
				_fingerDragX = -10;
			}

			if (Game._bIsPushingFinger) {
				_game.resetButtons();
			}
		} else if (bPushingRight) {
			iMultiplierGLK = (int)(
					(toGLK(_game._iDPadAccell + 1l) / 2l));
			maxSpeedGLK = (int)unGLK(
					((toGLK(_game._iDPadMaxSpeed + 1l) / 6l) * maxSpeedGLK)
					+ toGLK(1l));
			minSpeedGLK = (int)unGLK(
					((toGLK(_game._iDPadMinSpeed + 1l) / 1l) * minSpeedGLK)
					+ 0);

			// accel right
			if (_fingerDragX < 0) {
				_fingerDragX = 1;// keep decell
			} else {
				_fingerDragX = 10;
			}
			if (Game._bIsPushingFinger) {
				_game.resetButtons();
			}
		} else if (!bTilting) {
			// Trackball motion sets the push to 100 × its x movement and lowers the speed floor to
			// 1/64 column.
			if (Game._bTrackBallMoved) {
				float fTrackMove = Game._fTrackballMovedX;
				iMultiplierGLK = (toGLK(_game._iTrackSpeed + 1) / 4);
				_fingerDragX = (int) (100*fTrackMove);
				minSpeedGLK = CURRENT_COLUMN_WIDTHGLK / 64;
				if (Game._bIsPushingFinger) {
					_game.resetButtons();
				}
			} else {
				_fingerDragX = 0;
			}
		}
		_fingerDragX = Math.min(1200, _fingerDragX);// we don't want to exceed this
		_fingerDragX = Math.max(-1200, _fingerDragX);// we don't want to exceed this
		
		// Without a finger, speed follows the push. Pushing the way the paddle already moves adds
		// push × acceleration × multiplier and keeps at least the floor. Pushing against it adds
		// push × reversal rate, clamps at 0 and then at the floor, so the paddle turns at once at
		// floor speed or more. With no push, speed is multiplied by the glide factor: at 0.85, a
		// speed of 20 becomes 17, then about 14.
		if ((!Game._bIsPushingFinger) && !bTilting && !bTrackBalling) {
			// rate of deceleration
			if (_fingerDragX > 0 && _paddleConfig._iCurrentSpeedXGLK > 0 && _fingerDragX >= 0) {// accelerate right
				_paddleConfig._iCurrentSpeedXGLK += unGLK(((long)_fingerDragX) *  _paddleConfig._accellerationGLK * iMultiplierGLK);
				_paddleConfig._iCurrentSpeedXGLK = Math.max(_paddleConfig._iCurrentSpeedXGLK, minSpeedGLK);
			} else if (_fingerDragX > 0 && _paddleConfig._iCurrentSpeedXGLK <= 0) {// accelerate right
				_paddleConfig._iCurrentSpeedXGLK = Math.max(0, _paddleConfig._iCurrentSpeedXGLK + (int) (unGLK((((long)_fingerDragX) * _paddleConfig._decellerationGLK*iMultiplierGLK))));
				_paddleConfig._iCurrentSpeedXGLK = Math.max(_paddleConfig._iCurrentSpeedXGLK, minSpeedGLK);
			} else if (_fingerDragX < 0 && _paddleConfig._iCurrentSpeedXGLK < 0 && _fingerDragX <= 0) { // accelerate left
				_paddleConfig._iCurrentSpeedXGLK += unGLK(((long)_fingerDragX) * _paddleConfig._accellerationGLK*iMultiplierGLK);
				_paddleConfig._iCurrentSpeedXGLK = Math.min(_paddleConfig._iCurrentSpeedXGLK, -minSpeedGLK);
			} else if (_fingerDragX < 0 && _paddleConfig._iCurrentSpeedXGLK >= 0) { // accelerate left
				_paddleConfig._iCurrentSpeedXGLK = Math.min(0, _paddleConfig._iCurrentSpeedXGLK + (int) (unGLK((((long)_fingerDragX) * _paddleConfig._decellerationGLK*iMultiplierGLK))));
				_paddleConfig._iCurrentSpeedXGLK = Math.min(_paddleConfig._iCurrentSpeedXGLK, -minSpeedGLK);
			} else if (_fingerDragX == 0 && _paddleConfig._iCurrentSpeedXGLK > 0) {// glide down to 0 from the right
				if (Game._bIsPushingFinger) {
					_paddleConfig._iCurrentSpeedXGLK = (int)unGLK(((long)_paddleConfig._iCurrentSpeedXGLK) * _paddleConfig._glideDecellerationGLK);
					_paddleConfig._iCurrentSpeedXGLK = (int)unGLK(((long)_paddleConfig._iCurrentSpeedXGLK) * _paddleConfig._glideDecellerationGLK);
				} else {
					_paddleConfig._iCurrentSpeedXGLK = (int)unGLK(((long)_paddleConfig._iCurrentSpeedXGLK) * _paddleConfig._glideDecellerationGLK);
				}
			} else if (_fingerDragX == 0 && _paddleConfig._iCurrentSpeedXGLK < 0) { // glide up to 0 from the left
				if (Game._bIsPushingFinger) {
					_paddleConfig._iCurrentSpeedXGLK = 0;
				} else {
					_paddleConfig._iCurrentSpeedXGLK = (int)unGLK(((long)_paddleConfig._iCurrentSpeedXGLK) * _paddleConfig._glideDecellerationGLK);
				}
			}
		} else if ((!bTilting) && !bTrackBalling){
			_paddleConfig._iCurrentSpeedXGLK = currentFingerXGLK - _paddleConfig._iPreviousCenterXGLK;
		}

		// apply limit if any:
		if (_paddleConfig._iCurrentSpeedXGLK > maxSpeedGLK) {
			_paddleConfig._iCurrentSpeedXGLK = maxSpeedGLK;
		} else if (_paddleConfig._iCurrentSpeedXGLK < -maxSpeedGLK) {
			_paddleConfig._iCurrentSpeedXGLK = -maxSpeedGLK;
		}

		// now actually move the paddle on the screen:
		_paddleConfig._iCurrentCenterXGLK += _paddleConfig._iCurrentSpeedXGLK;
		_paddleConfig._zGLK = toGLK(1);

		// trap out of bound positions
		_paddleConfig._iCurrentCenterXGLK = Math.max(CURRENT_COLUMN_WIDTHGLK, _paddleConfig._iCurrentCenterXGLK);
		_paddleConfig._iCurrentCenterXGLK = Math.min(CURRENT_COLUMN_WIDTHGLK * (_iCurrentLevelBricksWide - 1), _paddleConfig._iCurrentCenterXGLK);
		
		// note ball spin:
		_iPaddleSpeedAveragedGLK = (_iPaddleSpeedAveragedGLK/2) + (_paddleConfig._iCurrentSpeedXGLK/2);
		_paddleConfig._iCurrentBallSpinGLK = _iPaddleSpeedAveragedGLK;
		
		if (bOverrideBallSpin) {
			_paddleConfig._iCurrentBallSpinGLK = (int)unGLK(((long)ballSpinOverrideGLK) * maxSpeedGLK);
		}
		
		// we should check to see if we actually need to push the paddle up:
		int iHighestBrickToHitIndex = -1;
		int iHighestBrickRow = -1;
		int r;
		for (r = 1; r < MAX_BRICKS_HIGH-1 && iHighestBrickToHitIndex == -1; r++) {
			// find the lowest inner row holding a brick that can be destroyed:
			for (int c = 1; c < MAX_BRICKS_WIDE-1 && iHighestBrickToHitIndex == -1; c++) {
				if (_liveBrickIndices[r][c] >= 0) {
					Brick theBrick = _liveBricks[_liveBrickIndices[r][c]];
					if (theBrick._iCurrentHealth < 99) {
						iHighestBrickToHitIndex = _liveBrickIndices[r][c];
						iHighestBrickRow = r;
					}
				}
			}
		}
		
		// When that row is more than 4 rows above the paddle's row and the lowest ball is over 4
		// rows above the paddle top, the paddle rises toGLK(1) per update, stopping 4 rows below
		// that brick row. With the brick at row 20 and the paddle at row 10, the paddle top climbs
		// to 16 rows.
		if (_bPaddleEnabled && !_bPausedHere) {
			if (iHighestBrickRow >= 0) {
				int topOfHighestBrickGLK = iHighestBrickRow * CURRENT_ROW_HEIGHTGLK;
				int paddleRow = _paddleConfig._iCurrentTopYGLK / CURRENT_ROW_HEIGHTGLK;
				int minBallDiffK = (CURRENT_ROW_HEIGHTGLK * 4);
				int minBallHeightGLK = _paddleConfig._iCurrentTopYGLK + minBallDiffK;
				int minRow = 4;
				
				if (iHighestBrickRow - paddleRow > minRow && lowestBallYGLK > minBallHeightGLK) {
					// push the paddle up:
					_paddleConfig._iCurrentTopYGLK += toGLK(1);
					int maxPlacementY = topOfHighestBrickGLK - ((CURRENT_ROW_HEIGHTGLK * 4));
					_paddleConfig._iCurrentTopYGLK = Math.min(_paddleConfig._iCurrentTopYGLK, maxPlacementY);// do not allow any higher
				}
			}
		}

		// At either limit, speed and push are dropped so the glide does not keep pressing into the
		// wall.
		if (_paddleConfig._iCurrentCenterXGLK == CURRENT_COLUMN_WIDTHGLK || _paddleConfig._iCurrentCenterXGLK == CURRENT_COLUMN_WIDTHGLK * (_iCurrentLevelBricksWide - 1)) {
			_paddleConfig._iCurrentSpeedXGLK = 0;
			_fingerDragX = 0;
		}

		//************************************************************************************************
		_paddleConfig.setPositionAndLaunchAngle(
				_paddleConfig._iCurrentCenterXGLK, 
				_paddleConfig._iCurrentTopYGLK,
				_launchDirectionK);

		// A finger or fire press during an interrupted call, with no below-paddle touch and
		// launching allowed, first releases every stuck ball that has finished sliding to the
		// paddle centre. Then, if none are in play and some remain, it fires a volley.
		if (Game._bPressedFinger || Game._bPressedFire) {
			if ( !bCancelLaunch && bInterrupted) {
				if (_bCanLaunchBalls) {
					for (int bb = _iNumLiveBalls-1; bb >= 0; bb--) {
						Ball theBall = _liveBalls[bb];
						if (theBall._stuckOnPaddleDiffFromCenterPercentGLK != 0) {
							// still sliding to the center of the paddle: keep it stuck
						} else {
							// centered on the paddle: release it
							theBall._bStuckToPaddle = false;
						}
					}
					
					if (_paddleConfig._iBallsRemaining > 0 && _iNumLiveBalls == 0) {
						_ilastNumBallsLaunchedAtOnce = 0;
						
						
						// launch a ball:
						
	 					int radiusGLK = toGLK(8);
						// A volley of n balls is spread 1 degree apart and centred on the aim: 4
						// balls aimed at 90 degrees leave at 88, 89, 90 and 91. Each ball added
						// spends one reserve ball and one from the volley count.
						int ballsLaunching = _paddleConfig._iMultiShot;
						ballsLaunching = Math.min(ballsLaunching, _paddleConfig._iBallsRemaining);
						int iAngleK = _paddleConfig._launchDirectionK - (AngleUtils4.toK(ballsLaunching) / 2);
						Ball newBall;
						for (int ii = 0; _iNumLiveBalls < MAX_LIVE_BALLS && ii < ballsLaunching; ii++) {
							newBall = addBall(
									_paddleConfig._iCurrentCenterXGLK, 
									_paddleConfig._iCurrentTopYGLK + radiusGLK, 
									iAngleK, 
									_DEFAULT_BALL_SPEED);
							iAngleK += AngleUtils4.toK(1);
							if (newBall != null) {
								_ilastNumBallsLaunchedAtOnce++;
								_paddleConfig._iBallsRemaining--;
								_paddleConfig._iMultiShot--;
							}
						}
						_ilastNumBallsLaunchedAtOnce = Math.max(1, _ilastNumBallsLaunchedAtOnce);
					}
				}
			}
		}

		// When the gravity power-up runs out, every live ball gets the default speed back in its
		// current direction.
		if (!_bPausedHere) {
			if (_iGravityFramesRemaining > 0) {
				_iGravityFramesRemaining--;
				if (_iGravityFramesRemaining <= 0) {
					// make balls go original speed again:
					for (int bb = 0; bb < _iNumLiveBalls; bb++) {
						// preserve direction:
						_liveBalls[bb].setSpeedGLAndDirectionDegreesKComponents(_DEFAULT_BALL_SPEED, _liveBalls[bb]._iDirectionDegreesK, 0);
					}
				}
			}
			if (_iCurrentGameMode == GAME_MODE_MULTIBALL_CHALLENGE) {
				if (_iNumLiveBalls > 0) {
					_iMultiballFramesLive++;
				}
			}
			// Balls move only while unpaused; the layout below still runs so draw stays current.
			moveBalls();
		}

		

		//************************************************************************************************
		
		_pointsXYFixedIntBuffer.position(0);//BRICK_FIRST_COORD_IN_BUFFER
		_trianglesPointsShortbuffer.position(0);//BRICK_FIRST_ELEMENT_IN_BUFFER
		_pointsTexturesUVIntBufferX2.position(0);//BRICK_FIRST_TEXTURE_IN_BUFFER

		// Transitional quads are rebuilt from scratch on every update: brick flashes, falling
		// power-ups, the power-up label, then three digits. The running offsets advance per quad,
		// and the whole range is copied to the buffers once, near the end.
		_iNumTransitionalImages = 0;
		int transitionalPositionOffsetXY = TRANSITIONAL_FIRST_COORD_IN_BUFFER;
		// Texture offsets into the short array are doubled, because each GL_FIXED coordinate takes
		// two shorts.
		int transitionalTextureOffsetX2 = TRANSITIONAL_FIRST_TEXTURE_IN_BUFFER * 2;
		int transitionalElementOffset = TRANSITIONAL_FIRST_ELEMENT_IN_BUFFER;
		int transitionalPointOffset = TRANSITIONAL_FIRST_POINT_IN_BUFFER;
		int transitionalPositionOffsetStartXY = transitionalPositionOffsetXY;
		int transitionalTextureOffsetStartX2 = transitionalTextureOffsetX2;
		int transitionalElementOffsetStart = transitionalElementOffset;
		
		// In a level, the view bottom sits 8 rows under the paddle top. It rises if needed so the
		// lowest ball stays at least 3 rows below the screen top, and it never goes past 38 rows
		// minus the screen height. On the menu the cap is 33 rows minus the screen height, with a
		// floor of 2 rows.
		if (_iCurrentLevelNum >= 1) {
			_absoluteScreenBottomYGLK = _paddleConfig._iCurrentTopYGLK - CURRENT_ROW_HEIGHTGLK * 8;
		}
		if (_iNumLiveBalls > 0) {
			int lowestBallScreenBottomGLK = CURRENT_ROW_HEIGHTGLK*3 + lowestBallYGLK - _game._heightGlK;
			_absoluteScreenBottomYGLK = Math.max(_absoluteScreenBottomYGLK, lowestBallScreenBottomGLK);
		}
		// y = 0 is the bottom of the level
		
		if (_iCurrentLevelNum > 0) {
			_absoluteScreenBottomYGLK = Math.min(_absoluteScreenBottomYGLK, CURRENT_ROW_HEIGHTGLK * 38 - _game._heightGlK);
		} else {
			_absoluteScreenBottomYGLK = Math.min(_absoluteScreenBottomYGLK, CURRENT_ROW_HEIGHTGLK * (MAX_BRICKS_HIGH+1) - _game._heightGlK);
		}
		if (_iCurrentLevelNum <= 0) {
			_absoluteScreenBottomYGLK = Math.max(CURRENT_ROW_HEIGHTGLK * 2, _absoluteScreenBottomYGLK);
		}
		int screenBottomRow = _absoluteScreenBottomYGLK / CURRENT_ROW_HEIGHTGLK;
		int screenTopRow = ((_game._heightGlK+_absoluteScreenBottomYGLK) / CURRENT_ROW_HEIGHTGLK)+ 1;
		
		// The drawn range always covers rows 0 to 31; the clamps leave those values unchanged.
		int iTopRowIndex = MAX_BRICKS_HIGH-1;
		int iBottomRowIndex = 0;
		
		iTopRowIndex = Math.max(0, iTopRowIndex);
		iTopRowIndex = Math.min(MAX_BRICKS_HIGH - 1, iTopRowIndex);
		iBottomRowIndex = Math.max(0, iBottomRowIndex);
		iBottomRowIndex = Math.min(MAX_BRICKS_HIGH - 1, iBottomRowIndex);
		
		// Starts from the bottom-left and top-right cells, which hold wall bricks after a fresh
		// load, and scans inward only past empty cells. A load adds bricks row by row from row 0,
		// so the slots between these two include every brick.
		_iTopBrickLastIndex = _liveBrickIndices[iTopRowIndex][_iCurrentLevelBricksWide-1];
		_iBottomBrickFirstIndex = _liveBrickIndices[iBottomRowIndex][0];
		int c;
		for (r = iBottomRowIndex; _iBottomBrickFirstIndex < 0 && r <= iTopRowIndex; r++) {
			for (c = 0; _iBottomBrickFirstIndex < 0 && c < _iCurrentLevelBricksWide; c++) {
				_iBottomBrickFirstIndex = _liveBrickIndices[r][c];
			}
		}
		for (r = iTopRowIndex; _iTopBrickLastIndex < 0 && r >= iBottomRowIndex; r--) {
			for (c = _iCurrentLevelBricksWide-1; _iTopBrickLastIndex < 0 && c >= 0; c--) {
				_iTopBrickLastIndex = _liveBrickIndices[r][c];
			}
		}
		
		if (_iBottomBrickFirstIndex >= 0) {
			_iNumBricksOnScreen = Math.max(_iTopBrickLastIndex - _iBottomBrickFirstIndex + 1, 0);
		} else {
			_iNumBricksOnScreen = 0;
		}
		
		// Starts true, so with no bricks in range the level cannot complete through this test.
		// Inside the loop it turns true only for a visible brick with health 1 to 50 that is not
		// type 6 or 8 and not a regenerator. Hidden bricks never count.
		boolean bHaveTargetBrickToKillStill = true;
		if (_iNumBricksOnScreen > 0) {
			bHaveTargetBrickToKillStill = false;
			int positionOffsetXY = (BRICK_FIRST_COORD_IN_BUFFER + (0 + (_iBottomBrickFirstIndex * 4 * 2)));
			int textureOffsetX2 = (BRICK_FIRST_TEXTURE_IN_BUFFER + (0 + (_iBottomBrickFirstIndex * 4 * 4)));
			int elementOffset = (BRICK_FIRST_ELEMENT_IN_BUFFER + ((_iBottomBrickFirstIndex * 6)));
			int pointOffset = (0 + (_iBottomBrickFirstIndex * 4));
			
			int brk;
			int iBricksToCheck;
			// After a load every live slot from 0 is rewritten; otherwise only the on-screen run.
			if (_bChangedBricks) {
				brk = 0;
				iBricksToCheck = _iNumLiveBricks;
				_iNumBricksOnScreen = _iNumLiveBricks;
				positionOffsetXY = (0 + (_iBottomBrickFirstIndex * 4 * 2));
				textureOffsetX2 = (0 + (_iBottomBrickFirstIndex * 4 * 4));
				elementOffset = (0 + ((_iBottomBrickFirstIndex * 6)));
			} else {
				brk = _iBottomBrickFirstIndex;
				iBricksToCheck = _iNumBricksOnScreen;
			}
			int positionOffsetStartXY = positionOffsetXY;
			int textureOffsetStartX2 = textureOffsetX2;
			int elementOffsetStart = elementOffset;

			_pointsXYFixedIntBuffer.position(positionOffsetXY);
			_trianglesPointsShortbuffer.position(elementOffset);
			_pointsTexturesUVIntBufferX2.position(textureOffsetX2);

			int iTotalChangedBricks = 0;
			boolean bNeedToCopyArrays = true;
			// For each brick: regenerate, note level targets, animate strobing bricks, rewrite
			// whatever changed into the arrays, play the 6-update flash, and finish removing
			// bricks whose flash has ended.
			for (int count = 0; count < iBricksToCheck; count++, brk++) {
				boolean bChangedTexture = false;
				boolean bChangedPositions = false;
				boolean bChangedElements = false;
				boolean bKeepDrawingBrick = false;
				
                Brick brick = _liveBricks[brk];
				positionOffsetXY = (0 + (brk * 4 * 2));
				textureOffsetX2 = (0 + (brk * 4 * 4));
				elementOffset = (0 + (brk * 6));
				pointOffset = (0 + (brk * 4));
				
				// A regenerator with health 1 to 5 regains one point after 60 updates without a
				// hit, because hits reset _regenCount, and flashes as it does. Health is capped at
				// 6. At 0 it stays dead, and at 6 it waits.
				if (brick._bRegenerator) {
					if (brick._iCurrentHealth >= 6 || brick._iCurrentHealth <= 0) {
						
					} else {
						brick._regenCount++;
						if (brick._regenCount >= 20*3) {
							brick._iCurrentHealth++;
							brick._iCurrentHealth = Math.min(6, brick._iCurrentHealth);
							brick._iFlashFrame = 0;
							brick._regenCount = 0;
							brick._bChangedSinceDraw = true;
						}
					}
				} else if (!bHaveTargetBrickToKillStill && brick._bVisible) {
					if (brick._iCurrentHealth > 0 && brick._iCurrentHealth <= 50) {
						if (brick._iType != 8 && brick._iType != 6 &&
							!brick._bRegenerator) {
							// a brick that still has to be destroyed to finish the level
		        			bHaveTargetBrickToKillStill = true;
						}
					}
				}
				// Type 6 cycles its texture column 0 to 7 and back, two updates per step, offset
				// by slot so neighbours differ. With _iUpdateFrames + brk = 20: 20 >> 1 = 10, 10 &
				// 15 = 10 > 7, so column 15 - 10 = 5.
				if (brick._iType == 6) {// strobing brick
					brick._bChangedSinceDraw = true;
					int strobeType = ((_iUpdateFrames + brk) >> 1) & 15;
					if (strobeType > 7) {
						strobeType = (15 - strobeType);
					}
					setTextureForBrick(brk, strobeType, 6);
				}
				
				bChangedPositions = false;
				if (brick._bChangedSinceDraw) {
					iTotalChangedBricks++;
				}
				if (_bChangedBricks) {
					brick.putIntoPositionArrayXY(
							_bricksXYpoints,
							positionOffsetXY);
					bChangedPositions = true;
				}
				bChangedTexture = false;
				if (brick._bChangedSinceDraw || _bChangedBricks) {
					brick.putIntoTextureArrayX2(_brickTextureCoordsUV_x2, textureOffsetX2);
					bChangedTexture = true;
				}
				bChangedElements = false;
				if (brick._bChangedSinceDraw || _bChangedBricks) {
					if (_bChangedBricks && brick.getHealth() <= 0 || (brick._bChangedSinceDraw && brick.getHealth() <= 0 && !brick._bKillMe)) {// kill it, we do it this way so we do not have to move the whole array
						// Six zero indices make triangles with no area, so the dead brick draws
						// nothing while its slot, and every grid reference to it, stays valid.
						_bricksTriangleElements[elementOffset+0] = 0;
						_bricksTriangleElements[elementOffset+1] = 0;
						_bricksTriangleElements[elementOffset+2] = 0;
						_bricksTriangleElements[elementOffset+3] = 0;
						_bricksTriangleElements[elementOffset+4] = 0;
						_bricksTriangleElements[elementOffset+5] = 0;
						bChangedElements = true;
					} else {
						if (_bChangedBricks || brick._bChangedSinceDraw) {
							brick.putIntoElementArray(_bricksTriangleElements, elementOffset, pointOffset);
							bChangedElements = true;
						}
					}
				}

				// do animation:
				if (brick._iFlashFrame >= 0) {
					// implies we will not delete the brick:
					transitionalPositionOffsetXY += brick.putIntoPositionArrayXY(_bricksXYpoints, transitionalPositionOffsetXY);
					
					// The flash quad's indices point at its own points in the transitional slice,
					// not at the brick's slot.
					transitionalElementOffset += 
						brick.putIntoElementArray(
							_bricksTriangleElements,
							transitionalElementOffset,
							transitionalPointOffset);
					
			        // The overlay uses texture row 10, cell column = flash frame, so frames 0 to 5
			        // play six different cells.
			        int topType = brick._iFlashFrame;
			        int bottomType = 10;
					int x1 = toGLK(topType*32) / _game._iTextureHeight;
					int x2 = toGLK(((topType + 1) * 32)) / _game._iTextureHeight;
			        int y1 = toGLK((bottomType + 1) * 16) / _game._iTextureHeight;
					int y2 = toGLK(bottomType * 16) / _game._iTextureHeight;

					// Written into every other short, matching the doubled offset, in the order
					// bottom-left, bottom-right, top-right, top-left.
					_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 0] = (short)x1;
					_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 2] = (short)y1;
					
					_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 4] = (short)x2;
					_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 6] = (short)y1;
					
					_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 8] = (short)x2;
					_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 10] = (short)(y2);
					
					_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 12] = (short)x1;
					_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 14] = (short)(y2);

					transitionalTextureOffsetX2 += (4 * 4);
					transitionalPointOffset += 4;
					_iNumTransitionalImages++;
					// After frame 5 the flash ends (-1). A dying brick keeps its changed flag
					// meanwhile so it is visited again.
					brick._iFlashFrame++;
					if (brick._iFlashFrame >= 6) {
						brick._iFlashFrame = -1;
					}
					if (brick._bKillMe) {
						bKeepDrawingBrick = true;
					}
				} else if (brick._bKillMe) {
					// The death animation has already been shown, so the brick is removed now.
					brick.setType(12);// no longer a live brick type
					// Removal once the flash has ended. Health 0 and type 12 take the brick out of
					// collisions and targets, and its cells return to -1. Keeping the changed flag
					// makes the next update zero its indices, since the brick is then dead and no
					// longer marked to die.
					brick.setHealth(0);// remove from the screen:
					brick._iFlashFrame = -1;
					
					// free up the places on the brick lookup array:
					int r1;
					int c1;
					for (r1 = 0; r1 < brick._rowSpan; r1++) {
						for (c1 = 0; c1 < brick._columnSpan; c1++) {
							_liveBrickIndices[brick._row+r1][brick._column+c1] = -1;
						}
					}
					brick._bKillMe = false;
					bKeepDrawingBrick = true;// redraw once more so the brick disappears
				}
				
				// Only bricks that still need another pass keep the changed flag.
				brick._bChangedSinceDraw = bKeepDrawingBrick;
				
				if (bNeedToCopyArrays || _iTotalChangedBricksLastFrame > 6 || iTotalChangedBricks >= 6) {
					// copy whole ranges at the end instead of each brick:
					bNeedToCopyArrays = true;
				} else {
					if (bChangedElements) {
						_trianglesPointsShortbuffer.position(elementOffset);
						_trianglesPointsShortbuffer.put(_bricksTriangleElements, elementOffset, 6);
					}
					if (bChangedPositions) {
						_pointsXYFixedIntBuffer.position(positionOffsetXY);
						_pointsXYFixedIntBuffer.put(_bricksXYpoints, positionOffsetXY, 4 * 2);
					}
					if (bChangedTexture) {
						_pointsTexturesUVIntBufferX2.position(textureOffsetX2);
						_pointsTexturesUVIntBufferX2.put(_brickTextureCoordsUV_x2, textureOffsetX2, 4 * 4);
					}
				}
			}
			
			// Bulk copy. After a load it copies positions for all live slots from 0, then
			// textures, indices and positions for the on-screen run from its start offsets.
			if (bNeedToCopyArrays) {
				if (_bChangedBricks) {
					_pointsXYFixedIntBuffer.position(0);
					_pointsXYFixedIntBuffer.put(_bricksXYpoints, 0, _iNumLiveBricks * 4 * 2);
				}
				_pointsXYFixedIntBuffer.position(positionOffsetStartXY);
				_trianglesPointsShortbuffer.position(elementOffsetStart);
				_pointsTexturesUVIntBufferX2.position(textureOffsetStartX2);
				_pointsTexturesUVIntBufferX2.put(_brickTextureCoordsUV_x2, textureOffsetStartX2, _iNumBricksOnScreen * 4 * 4);
				_trianglesPointsShortbuffer.put(_bricksTriangleElements, elementOffsetStart, _iNumBricksOnScreen * 6);
				_pointsXYFixedIntBuffer.put(_bricksXYpoints, positionOffsetStartXY, _iNumBricksOnScreen * 4 * 2);
			}
			_iTotalChangedBricksLastFrame = iTotalChangedBricks;
		} else {
			_iTotalChangedBricksLastFrame = 0;
		}
		
		// now the ui:
		
		// show powerups:
		int powerupSizeGLK = toGLK(25);
		int halfPowerupSizeGLK = powerupSizeGLK / 2;
		
		Powerup powerup;
		Ball theBall;
		// Falling icons are three quarters of a column square, centred on the power-up position.
		powerupSizeGLK = (CURRENT_COLUMN_WIDTHGLK * 3)/4;
		int powerupSizeGLKDiv2 = powerupSizeGLK / 2;
		boolean bHitPaddle;
		// Walks backwards so the swap-with-last removal below never skips an unvisited power-up.
		for (int powerupIndex = _iNumLivePowerups-1; powerupIndex >= 0; powerupIndex--) {
			powerup = _livePowerups[powerupIndex];
			int xIndex;
			int yStart;
			// Counter cycle: values 0 to 2 and 10 show the generic icon, 3 to 9 the type icon, and
			// 10 wraps to 0. Each 11-update cycle therefore shows 4 generic frames and 7 type
			// frames, after a first run of 3 generic.
			if (powerup._counter == 10) {
				xIndex = 1;
				yStart = 200;
				powerup._counter = 0;
			} else if (powerup._counter < 3) {
				xIndex = 1;
				yStart = 200;
				powerup._counter++;
			}  else {
				xIndex = powerup._type;
				yStart = 216;
				powerup._counter++;
			}
			
			bHitPaddle = false;
			// Caught when the vertical segment from the icon's top down to its bottom after this
			// update's fall crosses the paddle's top edge, so a fast fall cannot pass through the
			// paddle.
			if (_bPaddleEnabled) {
				bHitPaddle = IntersectionTester.determineIntersectLines(
						powerup._xGLK/*x1*/,
						powerup._yGLK + powerupSizeGLKDiv2/*y1*/, 
						powerup._xGLK/*x2*/, 
						powerup._yGLK-powerupSizeGLKDiv2 + powerup._ySpeedGLK/*y2*/, 
						_paddleConfig._iCurrentCenterXGLK - _paddleConfig._widthDiv2GLK,
						_paddleConfig._iCurrentTopYGLK, 
						_paddleConfig._iCurrentCenterXGLK + _paddleConfig._widthDiv2GLK, 
						_paddleConfig._iCurrentTopYGLK);
			}
			// Falls faster on each update: speed starts at -toGLK(2) from addPowerup and loses
			// 1/35 of the default ball speed per update.
			powerup._yGLK += powerup._ySpeedGLK;
			powerup._ySpeedGLK -= (_DEFAULT_BALL_SPEED/35);
			
			int leftGLK = powerup._xGLK - powerupSizeGLKDiv2;
			int rightGLK = leftGLK + powerupSizeGLK;
			int bottomGLK = powerup._yGLK-powerupSizeGLKDiv2;
			int topGLK = bottomGLK + powerupSizeGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 0] = leftGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 1] = bottomGLK;// bottom left
			_bricksXYpoints[transitionalPositionOffsetXY + 2] = rightGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 3] = bottomGLK;// bottom right
			_bricksXYpoints[transitionalPositionOffsetXY + 4] = rightGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 5] = topGLK;// top right
			_bricksXYpoints[transitionalPositionOffsetXY + 6] = leftGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 7] = topGLK;// top left
			
			_bricksTriangleElements[transitionalElementOffset] = (short) (transitionalPointOffset+0);
			_bricksTriangleElements[transitionalElementOffset+1] = (short) (transitionalPointOffset+1);
			_bricksTriangleElements[transitionalElementOffset+2] = (short) (transitionalPointOffset+2);
			_bricksTriangleElements[transitionalElementOffset+3] = (short) (transitionalPointOffset+0);
			_bricksTriangleElements[transitionalElementOffset+4] = (short) (transitionalPointOffset+2);
			_bricksTriangleElements[transitionalElementOffset+5] = (short) (transitionalPointOffset+3);
    		
	        // Icon cells are 16 pixels square: column xIndex, rows from pixel y 200 (generic) or
	        // 216 (type icon). Type 3 uses pixels 48 to 64 across and 216 to 232 down, each
	        // divided by the texture height.
	        int x1 = toGLK(xIndex*16)/_game._iTextureHeight;
			int x2 = toGLK(((xIndex+1) * 16)) / _game._iTextureHeight;
	        int y1 = toGLK(yStart+16)/_game._iTextureHeight;
			int y2 = toGLK(yStart) / _game._iTextureHeight;
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 0] = (short)x1;
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 2] = (short)y1;
			
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 4] = (short)x2;
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 6] = (short)y1;
			
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 8] = ((short)x2);
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 10] = ((short)y2);
			
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 12] = ((short)x1);
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 14] = ((short)y2);

			transitionalTextureOffsetX2 += (4 * 4);
			transitionalPointOffset += 4;
			transitionalPositionOffsetXY += (4 * 2);
			transitionalElementOffset += 6;
			_iNumTransitionalImages++;
			
			// collected by the paddle: apply it and remove it
			if (bHitPaddle) {
				_livePowerups[powerupIndex] = _livePowerups[_iNumLivePowerups-1];
				_livePowerups[_iNumLivePowerups-1] = powerup;
				_iNumLivePowerups--;
				
				// The power-up has already been swapped out of the live range; its effect is
				// applied by type.
				switch (powerup._type) {
				case GameBoard.POWERUP_TYPE_FAST:
					// Each live ball gains a third of the default speed, direction kept; repeated
					// catches stack.
					for (int bb = 0; bb < _iNumLiveBalls; bb++) {// speed balls up
						_liveBalls[bb].setSpeedGLAndDirectionDegreesKComponents(
								_liveBalls[bb].getSpeedGLK() + (_DEFAULT_BALL_SPEED/3), 
								_liveBalls[bb]._iDirectionDegreesK, 0);
					}
				break;
				case GameBoard.POWERUP_TYPE_SLOW:
					// Each live ball drops to MIN_BALL_SPEED, however fast it was.
					for (int bb = 0; bb < _iNumLiveBalls; bb++) {// slow ball down
						_liveBalls[bb].setSpeedGLAndDirectionDegreesKComponents(
								MIN_BALL_SPEED, 
								_liveBalls[bb]._iDirectionDegreesK, 0);
					}
				break;
				case GameBoard.POWERUP_TYPE_SMALL:
					// Half width shrinks by half a column but not below one column, and the magnet
					// is dropped.
					_paddleConfig._widthDiv2GLK -= (CURRENT_COLUMN_WIDTHGLK)/2;
					_paddleConfig._widthDiv2GLK = Math.max(_paddleConfig._widthDiv2GLK, CURRENT_COLUMN_WIDTHGLK/1);
					_paddleConfig.setPositionAndLaunchAngle(
							_paddleConfig._iCurrentCenterXGLK, 
							_paddleConfig._iCurrentTopYGLK, 
							_paddleConfig._launchDirectionK);
					_paddleConfig._bMagnetized = false;
				break;
				case GameBoard.POWERUP_TYPE_BIG:
					// From a half width of 2 columns, catches give 3, then 4, then 4 again.
					_paddleConfig._widthDiv2GLK += CURRENT_COLUMN_WIDTHGLK;// extra fat
					_paddleConfig._widthDiv2GLK = Math.min(_paddleConfig._widthDiv2GLK, CURRENT_COLUMN_WIDTHGLK*4);// dis-allow anything bigger
					_paddleConfig.setPositionAndLaunchAngle(
							_paddleConfig._iCurrentCenterXGLK, 
							_paddleConfig._iCurrentTopYGLK, 
							_paddleConfig._launchDirectionK);
					_paddleConfig._bMagnetized = false;
				break;
				case GameBoard.POWERUP_TYPE_EXTRABALL:
					_paddleConfig._iBallsRemaining++;
				break;
				case POWERUP_TYPE_STICKYPADDLE:
					_paddleConfig._bMagnetized = true;
				break;
				case GameBoard.POWERUP_TYPE_SPLIT:
					// Loops from the last ball present when the loop starts, so balls appended by
					// addBall are not split again. Each original turns by +315 degrees (that is,
					// -45) and its copy leaves at +45, copying type and stuck state. Splitting
					// stops when the pool of 100 is full.
					for (int bb = _iNumLiveBalls-1; bb >= 0 && _iNumLiveBalls < MAX_LIVE_BALLS; bb--) {
						Ball ball = _liveBalls[bb];
						Ball newBall = 
								addBall(
										ball._centerXGLK, 
										ball._centerYGLK,
										(ball._iDirectionDegreesK + AngleUtils4.toK(45)) % AngleUtils4.THREESIXTYK,
										ball.getSpeedGLK());
						if (newBall != null) {
							newBall._type = ball._type;
							newBall._bStuckToPaddle = ball._bStuckToPaddle;
							newBall._stuckOnPaddleDiffFromCenterPercentGLK = ball._stuckOnPaddleDiffFromCenterPercentGLK;
							ball._iDirectionDegreesK += AngleUtils4.toK(315);
							ball._iDirectionDegreesK %= AngleUtils4.THREESIXTYK;
						}
					}
				break;
				case POWERUP_TYPE_SUPERBALL:
					// Type 1 takes a brick's whole health on a hit. The texture changes in the
					// ball pass below through _bTypeChanged.
					for (int bb = 0; bb < _iNumLiveBalls && _iNumLiveBalls < MAX_LIVE_BALLS; bb++) {
						Ball ball = _liveBalls[bb];
						ball._type = 1;// superball
						ball._bTypeChanged = true;
					}
				break;
				case GameBoard.POWERUP_TYPE_GRAVITY:
					// Lasts 140 updates; update counts it down, and moveBalls and the brick-hit
					// speed change read it.
					_iGravityFramesRemaining = 140;
					// gravity is applied when moving the balls
				break;
				}
				
				// Starts the 30-update label for this type.
				_powerupLastGrabbed = powerup._type;
				_iFramesSincePowerupGrabbed = 0;
			} else if (topGLK < _paddleConfig._iCurrentTopYGLK - toGLK(50)) {
				_livePowerups[powerupIndex] = _livePowerups[_iNumLivePowerups-1];
				_livePowerups[_iNumLivePowerups-1] = powerup;
				_iNumLivePowerups--;
			}
		}
		
		// Label quad three columns wide and one row high, its bottom one row above the paddle top,
		// centred on the paddle.
		if (_iFramesSincePowerupGrabbed < 30) {
			_iFramesSincePowerupGrabbed++;
			int leftGLK = _paddleConfig._iCurrentCenterXGLK - CURRENT_COLUMN_WIDTHGLK * 3 / 2;
			int rightGLK =  leftGLK + CURRENT_COLUMN_WIDTHGLK * 3;
			int topGLK = _paddleConfig._iCurrentTopYGLK + (CURRENT_ROW_HEIGHTGLK * 2);
			int bottomGLK = topGLK - CURRENT_ROW_HEIGHTGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 0] = leftGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 1] = bottomGLK;// bottom left
			_bricksXYpoints[transitionalPositionOffsetXY + 2] = rightGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 3] = bottomGLK;// bottom right
			_bricksXYpoints[transitionalPositionOffsetXY + 4] = rightGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 5] = topGLK;// top right
			_bricksXYpoints[transitionalPositionOffsetXY + 6] = leftGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 7] = topGLK;// top left
			
			_bricksTriangleElements[transitionalElementOffset] = (short) (transitionalPointOffset+0);
			_bricksTriangleElements[transitionalElementOffset+1] = (short) (transitionalPointOffset+1);
			_bricksTriangleElements[transitionalElementOffset+2] = (short) (transitionalPointOffset+2);
			_bricksTriangleElements[transitionalElementOffset+3] = (short) (transitionalPointOffset+0);
			_bricksTriangleElements[transitionalElementOffset+4] = (short) (transitionalPointOffset+2);
			_bricksTriangleElements[transitionalElementOffset+5] = (short) (transitionalPointOffset+3);
    		
	        int x1 = toGLK(POWERUP_LABEL_TEXTURE_COORDS[_powerupLastGrabbed][0])/_game._iTextureWidth;
			int y1 = toGLK(POWERUP_LABEL_TEXTURE_COORDS[_powerupLastGrabbed][3])/_game._iTextureHeight;
	        int  x2 = toGLK(POWERUP_LABEL_TEXTURE_COORDS[_powerupLastGrabbed][2])/_game._iTextureWidth;
			int y2 = toGLK(POWERUP_LABEL_TEXTURE_COORDS[_powerupLastGrabbed][1])/_game._iTextureHeight;
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 0] = (short)x1;
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 2] = (short)y1;
			
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 4] = (short)x2;
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 6] = (short)y1;
			
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 8] = ((short)x2);
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 10] = ((short)y2);
			
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 12] = ((short)x1);
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 14] = ((short)y2);

			transitionalTextureOffsetX2 += (4 * 4);
			transitionalPointOffset += 4;
			transitionalPositionOffsetXY += (4 * 2);
			transitionalElementOffset += 6;
			_iNumTransitionalImages++;
		}

		// update all the balls:
		int firstballpositionOffsetXY = BALLS_FIRST_COORD_IN_BUFFER;
		int firstballtextureOffsetX2 = BALLS_FIRST_TEXTURE_IN_BUFFER * 2;
		int firstballelementOffset = BALLS_FIRST_ELEMENT_IN_BUFFER;
		int firstballpointOffset = BALLS_FIRST_POINT_IN_BUFFER;
		int iLastBallToCheck = _iNumLiveBalls;
		int ballpositionOffsetXY;
		int balltextureOffsetX2; 
		int ballelementOffset; 
		int ballPointOffset;
		int iBall;
		for (iBall = 0; iBall < iLastBallToCheck; iBall++) {
			ballpositionOffsetXY = firstballpositionOffsetXY + (iBall * 4 * 2);
			// Texture shorts start at 8200 × 2 = 16400, plus 16 per ball.
			balltextureOffsetX2 = firstballtextureOffsetX2 + (iBall * 4 * 2 * 2);
			ballelementOffset = firstballelementOffset + iBall * 6;
			ballPointOffset = firstballpointOffset + (iBall * 4);

			theBall = _liveBalls[iBall];

			int positionEnd = 
				ballpositionOffsetXY + theBall.putIntoPositionArrayXY(_bricksXYpoints, ballpositionOffsetXY);
			
			if (theBall._bTypeChanged) {
				// Ball cells are 8 pixels wide, column = _type: type 1 uses pixels 8 to 16 across
				// and 176 to 183 down.
				theBall.setTexture(
						(toGLK(theBall._type*8) / _game._iTextureWidth),
						toGLK(176) / _game._iTextureHeight,
						(toGLK((theBall._type + 1)*8) / _game._iTextureWidth),
						toGLK(183) / _game._iTextureHeight);
				theBall.putIntoTextureArrayX2(_brickTextureCoordsUV_x2, balltextureOffsetX2);
			}

			theBall.putIntoElementArray(_bricksTriangleElements, ballelementOffset, ballPointOffset);

			theBall._bTypeChanged = false;
		}
		
		// update buffers and send to gl
		_pointsXYFixedIntBuffer.position(BALLS_FIRST_COORD_IN_BUFFER);
		_trianglesPointsShortbuffer.position(BALLS_FIRST_ELEMENT_IN_BUFFER);
		_pointsTexturesUVIntBufferX2.position(BALLS_FIRST_TEXTURE_IN_BUFFER * 2);
		// Copies 8 ints, 16 shorts and 6 indices per live ball.
		_pointsXYFixedIntBuffer.put(_bricksXYpoints, BALLS_FIRST_COORD_IN_BUFFER, _iNumLiveBalls * 4 * 2);
		_pointsTexturesUVIntBufferX2.put(_brickTextureCoordsUV_x2, BALLS_FIRST_TEXTURE_IN_BUFFER * 2, _iNumLiveBalls * 4 * 2 * 2);
		_trianglesPointsShortbuffer.put(_bricksTriangleElements, BALLS_FIRST_ELEMENT_IN_BUFFER, _iNumLiveBalls * 6);
		
		// digits for the balls remaining (or frames remaining in the multi-ball challenge):
		initializeNums();
		int iNumBallsToDraw = (_paddleConfig._iBallsRemaining);
		
		// Digits are half a column square, drawn right to left from one column inside the screen's
		// right edge at the top of the view. In the multiball challenge they show updates left and
		// sit just above the paddle.
		int digitWidthGLK = CURRENT_COLUMN_WIDTHGLK / 2;
		int digitHeightGLK = digitWidthGLK;
		int leftGLK;
		int rightGLK;
		int bottomGLK;
		int topGLK;
		int startXGLK = _game._widthGlK - CURRENT_COLUMN_WIDTHGLK;
		int bottomYGLK = _absoluteScreenBottomYGLK + _game._heightGlK - digitHeightGLK;
		
		if (_iCurrentGameMode == GAME_MODE_MULTIBALL_CHALLENGE) {
			iNumBallsToDraw = (MULTIBALL_TARGET_FRAMES - _iMultiballFramesLive);
			iNumBallsToDraw = Math.max(0, iNumBallsToDraw);
			bottomYGLK = _paddleConfig._iCurrentTopYGLK+(digitHeightGLK*3)/2;
		}
		// show balls remaining:
		for (int db = 0; db < 3; db++) {
			int digit = iNumBallsToDraw%10;
			iNumBallsToDraw /= 10;
			rightGLK = startXGLK - (db * digitWidthGLK);
			leftGLK = rightGLK - digitWidthGLK;
			bottomGLK = bottomYGLK;
			topGLK = bottomYGLK + digitHeightGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 0] = leftGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 1] = bottomGLK;// bottom left
			_bricksXYpoints[transitionalPositionOffsetXY + 2] = rightGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 3] = bottomGLK;// bottom right
			_bricksXYpoints[transitionalPositionOffsetXY + 4] = rightGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 5] = topGLK;// top right
			_bricksXYpoints[transitionalPositionOffsetXY + 6] = leftGLK;
			_bricksXYpoints[transitionalPositionOffsetXY + 7] = topGLK;// top left
			
			_bricksTriangleElements[transitionalElementOffset] = (short) (transitionalPointOffset+0);
			_bricksTriangleElements[transitionalElementOffset+1] = (short) (transitionalPointOffset+1);
			_bricksTriangleElements[transitionalElementOffset+2] = (short) (transitionalPointOffset+2);
			_bricksTriangleElements[transitionalElementOffset+3] = (short) (transitionalPointOffset+0);
			_bricksTriangleElements[transitionalElementOffset+4] = (short) (transitionalPointOffset+2);
			_bricksTriangleElements[transitionalElementOffset+5] = (short) (transitionalPointOffset+3);
    		
	        int x1 = _numberTextureCoords[digit][0];
			int y1 = _numberTextureCoords[digit][1];
	        int x2 = _numberTextureCoords[digit][2];
			int y2 = _numberTextureCoords[digit][3];
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 0] = (short)x1;
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 2] = (short)y1;
			
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 4] = (short)x2;
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 6] = (short)y1;
			
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 8] = ((short)x2);
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 10] = ((short)y2);
			
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 12] = ((short)x1);
			_brickTextureCoordsUV_x2[transitionalTextureOffsetX2 + 14] = ((short)y2);

			transitionalTextureOffsetX2 += (4 * 4);
			transitionalPointOffset += 4;
			transitionalPositionOffsetXY += (4 * 2);
			transitionalElementOffset += 6;
			_iNumTransitionalImages++;
		}

		// paddle
		int textureIndex = 0;
		if (_paddleConfig._bMagnetized) {
			textureIndex = 1;
		}
        _paddleConfig.setTexture(
				toGLK(PADDLE_TEXTURE_COORDS[textureIndex][0]) / _game._iTextureWidth,
				toGLK(PADDLE_TEXTURE_COORDS[textureIndex][3]) / _game._iTextureHeight,
				toGLK(PADDLE_TEXTURE_COORDS[textureIndex][2]) / _game._iTextureWidth,
				toGLK(PADDLE_TEXTURE_COORDS[textureIndex][1]) / _game._iTextureHeight);
        _paddleConfig.putIntoPositionArrayXY(_bricksXYpoints, PADDLE_FIRST_COORD_IN_BUFFER);
		// The last argument is true exactly when a ball could be launched now.
		if (_bCanLaunchBalls && _iNumLiveBalls <= 0 && _paddleConfig._iBallsRemaining > 0) {// visual indication that the balls can be launched.
			_paddleConfig.putIntoElementArray(_bricksTriangleElements, PADDLE_FIRST_ELEMENT_IN_BUFFER, PADDLE_FIRST_POINT_IN_BUFFER, true);
		} else {
			_paddleConfig.putIntoElementArray(_bricksTriangleElements, PADDLE_FIRST_ELEMENT_IN_BUFFER, PADDLE_FIRST_POINT_IN_BUFFER, false);
		}
		_paddleConfig.putIntoTextureArrayX2(_brickTextureCoordsUV_x2, PADDLE_FIRST_TEXTURE_IN_BUFFER * 2);

		// Paddle copy: 7 points × 2 = 14 ints, 12 indices and 7 × 4 = 28 texture shorts.
		_pointsXYFixedIntBuffer.position(PADDLE_FIRST_COORD_IN_BUFFER);
		_trianglesPointsShortbuffer.position(PADDLE_FIRST_ELEMENT_IN_BUFFER);
		_pointsTexturesUVIntBufferX2.position(PADDLE_FIRST_TEXTURE_IN_BUFFER * 2);
		_pointsXYFixedIntBuffer.put(_bricksXYpoints, PADDLE_FIRST_COORD_IN_BUFFER, PADDLE_POINTS_PER_ITEM * 2);
		_trianglesPointsShortbuffer.put(_bricksTriangleElements, PADDLE_FIRST_ELEMENT_IN_BUFFER, PADDLE_ELEMENTS_PER_ITEM);
		_pointsTexturesUVIntBufferX2.put(_brickTextureCoordsUV_x2, PADDLE_FIRST_TEXTURE_IN_BUFFER * 2, PADDLE_POINTS_PER_ITEM * 2 * 2);

		// Copies only as much of the transitional slice as this update filled: running offsets
		// minus start offsets.
		_pointsXYFixedIntBuffer.position(transitionalPositionOffsetStartXY);
		_trianglesPointsShortbuffer.position(transitionalElementOffsetStart);
		_pointsTexturesUVIntBufferX2.position(transitionalTextureOffsetStartX2);
		_pointsXYFixedIntBuffer.put(_bricksXYpoints, transitionalPositionOffsetStartXY, transitionalPositionOffsetXY - transitionalPositionOffsetStartXY);
		_trianglesPointsShortbuffer.put(_bricksTriangleElements, transitionalElementOffsetStart, transitionalElementOffset - transitionalElementOffsetStart);
		_pointsTexturesUVIntBufferX2.put(_brickTextureCoordsUV_x2, transitionalTextureOffsetStartX2, transitionalTextureOffsetX2 - transitionalTextureOffsetStartX2);
		
		// goo:
		int elementOffset = GOO_FIRST_ELEMENT_IN_BUFFER;
		_bricksTriangleElements[elementOffset + 0] = (short) GOO_FIRST_POINT_IN_BUFFER;
		_bricksTriangleElements[elementOffset + 1] = (short) (GOO_FIRST_POINT_IN_BUFFER+1);
		_bricksTriangleElements[elementOffset + 2] = (short) (GOO_FIRST_POINT_IN_BUFFER+2);
		_bricksTriangleElements[elementOffset + 3] = (short) GOO_FIRST_POINT_IN_BUFFER;
		_bricksTriangleElements[elementOffset + 4] = (short) (GOO_FIRST_POINT_IN_BUFFER+2);
		_bricksTriangleElements[elementOffset + 5] = (short) (GOO_FIRST_POINT_IN_BUFFER+3);
		
		leftGLK = -(CURRENT_COLUMN_WIDTHGLK * 2);
		rightGLK = _game._widthGlK + CURRENT_COLUMN_WIDTHGLK * 2;
		topGLK = _paddleConfig._iCurrentBottomYGLK;
		bottomGLK = _absoluteScreenBottomYGLK - toGLK(1);
		_bricksXYpoints[GOO_FIRST_COORD_IN_BUFFER + 0] = leftGLK;
		_bricksXYpoints[GOO_FIRST_COORD_IN_BUFFER + 1] = bottomGLK;// bottom left
		_bricksXYpoints[GOO_FIRST_COORD_IN_BUFFER + 2] = rightGLK;
		_bricksXYpoints[GOO_FIRST_COORD_IN_BUFFER + 3] = bottomGLK;// bottom right
		_bricksXYpoints[GOO_FIRST_COORD_IN_BUFFER + 4] = rightGLK;
		_bricksXYpoints[GOO_FIRST_COORD_IN_BUFFER + 5] = topGLK;// top right
		_bricksXYpoints[GOO_FIRST_COORD_IN_BUFFER + 6] = leftGLK;
		_bricksXYpoints[GOO_FIRST_COORD_IN_BUFFER + 7] = topGLK;// top left
		
		_pointsXYFixedIntBuffer.position(GOO_FIRST_COORD_IN_BUFFER);
		_trianglesPointsShortbuffer.position(GOO_FIRST_ELEMENT_IN_BUFFER);
		_pointsXYFixedIntBuffer.put(_bricksXYpoints, GOO_FIRST_COORD_IN_BUFFER, GOO_POINTS_PER_ITEM * 2);
		_trianglesPointsShortbuffer.put(_bricksTriangleElements, GOO_FIRST_ELEMENT_IN_BUFFER, GOO_ELEMENTS_PER_ITEM);
		
		// Left at 0 because draw points GL at the buffers as they stand.
		_pointsXYFixedIntBuffer.position(0);//BRICK_FIRST_COORD_IN_BUFFER
		_trianglesPointsShortbuffer.position(0);//BRICK_FIRST_ELEMENT_IN_BUFFER
		_pointsTexturesUVIntBufferX2.position(0);//BRICK_FIRST_TEXTURE_IN_BUFFER
		
		_bChangedBricks = false;
		
		// Checked only during active, unpaused play with the paddle enabled. Multiball is won
		// after 999 updates with all level-number balls alive, and lost as soon as fewer are
		// alive. Other modes are won when no target brick remains and lost when no balls are in
		// play or in reserve.
		if (_bPaddleEnabled && !_bPausedHere && _bLevelStarted && !_bLevelEnded) {
			if (_iCurrentGameMode == GAME_MODE_MULTIBALL_CHALLENGE) {
				if (_iMultiballFramesLive > MULTIBALL_TARGET_FRAMES && _iNumLiveBalls == _iCurrentLevelNum) {
					levelComplete();
				} else if (_iMultiballFramesLive > 0 && _iNumLiveBalls < _iCurrentLevelNum) {
					levelLost();
				}
			} else {
				if (!bHaveTargetBrickToKillStill) {
					// no brick to kill...
					levelComplete();
				} else if (_iNumLiveBalls <= 0 && _paddleConfig._iBallsRemaining <= 0) {
					levelLost();
				}
			}
		}
		
		// Overlay messages. During multiball play, any showing overlay gets the challenge start
		// overlay hidden. In normal mode the multi-shot picker shows while a launch is possible
		// and hides once balls fly. After the level ends, or before it starts, the matching
		// complete or start overlay is shown if none is showing.
		if (_iCurrentLevelNum > 0) {
			if (_iCurrentGameMode == GAME_MODE_MULTIBALL_CHALLENGE && 
				_screen._CURRENT_OVERLAY != GameScreenGL.OVERLAY_NONE && 
				_bLevelStarted && 
				!_bLevelEnded &&
				!_bPausedHere) {
				_screen.sendMessageToUI(R.layout.miltiballchallengestart, GameScreenGL.INVISIBLE_INT);
			} else if (!_bLevelEnded && _bLevelStarted) {
				if (_bCanLaunchBalls && _iNumLiveBalls <= 0 && _paddleConfig._iBallsRemaining > 0) {
					if ((_screen._CURRENT_OVERLAY == GameScreenGL.OVERLAY_NONE || (bRefreshMulti && _screen._CURRENT_OVERLAY == R.layout.multishot)) && (_iCurrentGameMode == GAME_MODE_NORMAL)) {// unless overridden by complete msg etc
						_screen.sendMessageToUI(R.layout.multishot, GameScreenGL.VISIBLE_INT);// enable multi-volley
					}
				} else if ((_iNumLiveBalls > 0) && (_screen._CURRENT_OVERLAY == R.layout.multishot)) {// unless overridden by complete msg etc
					_screen.sendMessageToUI(R.layout.multishot, GameScreenGL.INVISIBLE_INT);// disable mulit-volley
				}
			} else if (_bLevelEnded && (_screen._CURRENT_OVERLAY == GameScreenGL.OVERLAY_NONE)) {
				switch (_iCurrentGameMode) {
				case GAME_MODE_NORMAL:
					_screen.sendMessageToUI(R.layout.complete, GameScreenGL.VISIBLE_INT);// show complete UI
				break;
				case GAME_MODE_CHALLENGE:
					_screen.sendMessageToUI(R.layout.challengecomplete, GameScreenGL.VISIBLE_INT);// show complete UI
					break;
				case GAME_MODE_MULTIBALL_CHALLENGE:
					_screen.sendMessageToUI(R.layout.multiballchallengecomplete, GameScreenGL.VISIBLE_INT);// show complete UI
					break;
				}
			} else if (!_bLevelStarted && (_screen._CURRENT_OVERLAY == GameScreenGL.OVERLAY_NONE)) {
				switch (_iCurrentGameMode) {
				case GAME_MODE_NORMAL:
					_screen.sendMessageToUI(R.layout.start, GameScreenGL.VISIBLE_INT);// SHOW start
				break;
				case GAME_MODE_CHALLENGE:
					_screen.sendMessageToUI(R.layout.challengstart, GameScreenGL.VISIBLE_INT);// SHOW start
				break;
				case GAME_MODE_MULTIBALL_CHALLENGE:
					_screen.sendMessageToUI(R.layout.miltiballchallengestart, GameScreenGL.VISIBLE_INT);// SHOW start
				break;
				}
			}
		}
		
		//************************************************************************************************

		return true;
	}


	/**
	 * Moves every live ball one step with swept collision. Stuck balls follow the paddle. The rest
	 * get their step length as distance remaining; then, for up to 10 passes, each ball finds the
	 * earliest crossing of a brick face or the paddle along its remaining path, moves to it,
	 * reflects, keeps the unused share and damages the bricks struck. A ball leaves the pass list
	 * when nothing is hit, when under 1000 units remain, or when it is not moving.
	 */
	private void moveBalls() {
		// move the balls:
		_iNumStillMovingBalls = 0;
		int iBall;
		Ball ball;
		for (iBall = _iNumLiveBalls-1; iBall >= 0; iBall--) {
			ball = _liveBalls[iBall];

			if (ball._bStuckToPaddle) {// slide the stuck ball to the center of the paddle
				// The offset from the paddle centre, a fraction of the half width, shrinks to 70%
				// per update and snaps to 0 at 1/50. From 0.5 it takes ten updates (0.5 × 0.7^10 ≈
				// 0.014).
				ball._stuckOnPaddleDiffFromCenterPercentGLK = (ball._stuckOnPaddleDiffFromCenterPercentGLK * 7) / 10;
				if (Math.abs(ball._stuckOnPaddleDiffFromCenterPercentGLK) <= GLKdiv50) {
					ball._stuckOnPaddleDiffFromCenterPercentGLK = 0; // finish here
				}
				ball._centerXGLK = 
					_paddleConfig._iCurrentCenterXGLK + 
					(int) unGLK(((long)_paddleConfig._widthDiv2GLK) * ball._stuckOnPaddleDiffFromCenterPercentGLK);
				// While sliding, the ball centre sits on the paddle top edge. Once centred it
				// rests a radius above, ready for release in update.
				if (ball._stuckOnPaddleDiffFromCenterPercentGLK != 0) {
					ball._centerYGLK = _paddleConfig._iCurrentTopYGLK;
				} else {
					ball._centerYGLK = _paddleConfig._iCurrentTopYGLK + ball._radiusGLK;
				}
				ball.setPositionAndSizeK(ball._centerXGLK, ball._centerYGLK, ball._radiusGLK);
			} else {
				// Gravity updates remaining go into the speed set. The step's distance is copied
				// into the remaining fields that the passes use up.
				ball.setSpeedGLAndDirectionDegreesKComponents(ball.getSpeedGLK(), ball._iDirectionDegreesK, _iGravityFramesRemaining);
				ball._speedRemainingGLK = ball.getSpeedGLK();
				ball._speedRemainingXGLK = ball._speedXGLK;
				ball._speedRemainingYGLK = ball._speedYGLK;
				_stillMovingBalls[_iNumStillMovingBalls] = ball;
				_iNumStillMovingBalls++;
			}
		}

		int toHitTimePercentGLK = toGLK(10);
		
		int currentIntersectGLXK = 0;
		int currentIntersectGLYK = 0;
		int cornerHitDirectionToSurfaceDegreesK = 0;
		long cornerHitMinAngularDistanceK = 0;
		boolean bCheckCorners = false;
		int iCornerDiffer = 0;
		// Inner faces of the right and top walls, used with one column and one row as the left and
		// bottom limits below.
		int rightWallXGLK = ((_iCurrentLevelBricksWide-1) * CURRENT_COLUMN_WIDTHGLK);
		int topWallYGLK = ((_iCurrentLevelBricksHigh-1) * CURRENT_ROW_HEIGHTGLK);
		int firstXGLK;
		int lastXGLK;
		int firstYGLK;
		int lastYGLK;
		final int MAX_ANGLE_DIFFERENCE_K = AngleUtils4.NINETYK;
		
		// now move the still-moving balls until their speed remaining is used up
		// (or until they stop moving for some reason):
		for (int numLoops = 0; _iNumStillMovingBalls > 0 && numLoops < 10; numLoops++) {
			// Walks backwards so the swap-with-last removal never skips a ball still waiting in
			// this pass.
			for (iBall = _iNumStillMovingBalls-1; iBall >= 0; iBall--) {
				int iNumBricksTouchedByThisBall = 0;
				ball = _stillMovingBalls[iBall];
				ball.addCurrentPositionToHistory();
				
				int thisBallSpeedGLK = ball.getSpeedGLK();
				// With corner checks off, the rows or columns examined around a crossing span one
				// radius on either side of it.
				if (!bCheckCorners) {
					iCornerDiffer = ball._radiusGLK;
				}
				
				// trap out of bound speeds:
				if (thisBallSpeedGLK > 0 && ball._centerXGLK > rightWallXGLK - ball._radiusGLK) {
					ball.setSpeedGLAndDirectionDegreesKComponents(0, 0, 0);// right side
				} else if (thisBallSpeedGLK > 0 && ball._centerYGLK > topWallYGLK - ball._radiusGLK) {
					ball.setSpeedGLAndDirectionDegreesKComponents(0, 0, 0);// top
				} else if (thisBallSpeedGLK > 0 && ball._centerXGLK < CURRENT_COLUMN_WIDTHGLK+ball._radiusGLK) {
					ball.setSpeedGLAndDirectionDegreesKComponents(0, 0, 0);// left Side
				} else if (thisBallSpeedGLK > 0 && ball._centerYGLK < CURRENT_ROW_HEIGHTGLK+ball._radiusGLK) {
					ball.setSpeedGLAndDirectionDegreesKComponents(0, 0, 0);// bottom
				}
				// do not let balls get below the paddle (this can happen in rare cases):
				if (ball._centerYGLK + ball._radiusGLK <= _paddleConfig._iCurrentBottomYGLK) {
					ball.setSpeedGLAndDirectionDegreesKComponents(0, 0, 0);// bottom
				}

				if (thisBallSpeedGLK != 0) {
					firstXGLK = ball._centerXGLK;
					lastXGLK = firstXGLK + ball._speedRemainingXGLK;
					firstYGLK = ball._centerYGLK;
					lastYGLK = firstYGLK + ball._speedRemainingYGLK;
					int radiusGLK = ball._radiusGLK;
					boolean bHitYetH = false;
					boolean bHitYetV = false;
					boolean bHitBestVertical = false;
					boolean bHitBestHorizontal = false;
					boolean bHitBestCornerH = false;
					boolean bHitBestCornerV = false;
					int currentIntersectTimePercent = toGLK(10);
					int radiusAdderXGLK = 0;
					int radiusAdderYGLKLeft = 0;
					boolean bMovingLeft = false;
					boolean bMovingDown = false;
					
					// The adders move the tested point to the ball's leading edge: moving right,
					// its right side reaches a column line first.
					if (ball._speedRemainingXGLK > 0) {// right
						radiusAdderXGLK = radiusGLK;
					} else if (ball._speedRemainingXGLK < 0) {// left
						radiusAdderXGLK = -radiusGLK;
						bMovingLeft = true;
					}
					if (ball._speedRemainingYGLK > 0) { // up
						radiusAdderYGLKLeft = radiusGLK;
					} else if (ball._speedRemainingYGLK < 0) { // down
						bMovingDown = true;
						radiusAdderYGLKLeft = -radiusGLK;
					}
					int firstColumnIndex = (firstXGLK+radiusAdderXGLK)/CURRENT_COLUMN_WIDTHGLK;
					int lastColumnIndex = (lastXGLK+radiusAdderXGLK)/CURRENT_COLUMN_WIDTHGLK;
					int firstRowIndex = (firstYGLK+radiusAdderYGLKLeft)/CURRENT_ROW_HEIGHTGLK;
					int lastRowIndex = (lastYGLK+radiusAdderYGLKLeft)/CURRENT_ROW_HEIGHTGLK;

					// standard line intersection tests:
					
					int i;
					int r;
					int c;
					int columnXGLK;
					int rowYGLK;
					Brick theBrick;
					int brickTopYGLK;
					int brickBottomYGLK;
					int brickXGLK;
					int brickYGLK;
					int brickHitXGLK;
					int brickHitYGLK;
					int cornerHitdxK;
					int cornerHitdyK;
					boolean bHitTop;
					boolean bHitBottom;
					boolean bHitRight;
					boolean bHitLeft;
					long columnIntersectYGLK;
					long rowIntersectXGLK;
					int topColumnIndex;
					int bottomColumnIndex;
					int topRowIndex;
					int bottomRowIndex;
					int ci;
					int hitBrickIndex;
					long newAngleK;
					long newPercentRemaining;
					long newSpeedRemainingGLK;
					
					// check the column lines:
					_iNumIndicesToTest = 0;
					if (ball._speedRemainingXGLK > 0) {// right
						for (c = firstColumnIndex+1; c <= lastColumnIndex && c < MAX_BRICKS_WIDE; c++) {
							_indicesToTest[_iNumIndicesToTest] = c;
							_iNumIndicesToTest++;
						}
					} else if (ball._speedRemainingXGLK < 0) {// left
						for (c = firstColumnIndex; c > lastColumnIndex && c >= 0; c--) {
							_indicesToTest[_iNumIndicesToTest] = c;
							_iNumIndicesToTest++;
						}
					}
					
					for (i = 0; i < _iNumIndicesToTest; i++) {
						c = _indicesToTest[i];
						// The line is moved back by the radius, so the centre's path meets it
						// exactly when the ball's edge touches the brick face.
						columnXGLK = COLUMN_XGLK[c] - radiusAdderXGLK;
						if (IntersectionTester.determineIntersectLines(firstXGLK, firstYGLK, lastXGLK, lastYGLK, columnXGLK, 0L, columnXGLK, MAX_ROW_GLK)) {
							columnIntersectYGLK = IntersectionTester._intersectionYGLK;
							// get rows to look at for this:
							bottomRowIndex = (int) ((columnIntersectYGLK-iCornerDiffer) / CURRENT_ROW_HEIGHTGLK);
							topRowIndex = (int) ((columnIntersectYGLK+iCornerDiffer) / CURRENT_ROW_HEIGHTGLK);
							topRowIndex = Math.min(MAX_BRICKS_HIGH-1, topRowIndex);
							bottomRowIndex = Math.max(0, bottomRowIndex);
							
							// tight detections first:
							for (r = bottomRowIndex; !(bHitYetH) && r <= topRowIndex; r++) {
								if (bMovingLeft) {
									if (c > 0) {
										hitBrickIndex = _liveBrickIndices[r][c-1];
										if (_liveBrickIndices[r][c] >= 0) {
											hitBrickIndex = -1;// is not first hit
										}
									} else {
										hitBrickIndex = -1;// we are too far left to do anything
									}
								} else {
									hitBrickIndex = _liveBrickIndices[r][c];
									// must not be hit by prev brick:
									if (c > 0 && _liveBrickIndices[r][c-1] >= 0) {
										hitBrickIndex = -1;
									}
								}
								if (hitBrickIndex >= 0) {
									currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
									currentIntersectGLXK = columnXGLK;
									currentIntersectGLYK = (int)columnIntersectYGLK;
									bHitBestCornerV = false;
									bHitBestCornerH = false;
									bHitBestVertical = false;
									bHitBestHorizontal = true;
									bHitYetH = true;
									brickHitXGLK = columnXGLK+radiusAdderXGLK;
									brickHitYGLK = (int)columnIntersectYGLK;
									_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
									iNumBricksTouchedByThisBall++;
								}
							}
							
							// Corner pass, run only when bCheckCorners is set. It accepts a brick
							// corner within a radius above or below the crossing when the
							// direction to the corner is within 90 degrees of the ball's heading.
							if (!(bHitYetH) && bCheckCorners) {
								// loose detection for corners. Keep the one that hits first only
								bottomRowIndex = (int) ((columnIntersectYGLK-radiusGLK) / CURRENT_ROW_HEIGHTGLK);
								topRowIndex = (int) ((columnIntersectYGLK+radiusGLK) / CURRENT_ROW_HEIGHTGLK);
								topRowIndex = Math.min(MAX_BRICKS_HIGH - 1, topRowIndex);
								bottomRowIndex = Math.max(0, bottomRowIndex);
								
								for (r = bottomRowIndex; r <= topRowIndex; r++) {
									if (bMovingLeft) {
										if (c > 0) {
											if (c >= MAX_BRICKS_WIDE || _liveBrickIndices[r][c] < 0) {
												hitBrickIndex = _liveBrickIndices[r][c-1];
											} else {
												hitBrickIndex = -1;
											}
										} else {
											hitBrickIndex = -1;
										}
									} else if (c >= 0) {
										if (c <= 0 || _liveBrickIndices[r][c-1] < 0) {
											hitBrickIndex = _liveBrickIndices[r][c];
										} else {
											hitBrickIndex = -1;
										}
									} else {
										hitBrickIndex = -1;
									}
									if (hitBrickIndex >= 0) {
										theBrick = _liveBricks[hitBrickIndex];
										brickTopYGLK = theBrick._p2YK;
										brickBottomYGLK = theBrick._p0YK;
										brickXGLK = columnXGLK+radiusAdderXGLK;
										
										bHitTop = false;
										bHitBottom = false;
										if (columnIntersectYGLK > brickTopYGLK && columnIntersectYGLK < brickTopYGLK + radiusGLK) {
											bHitTop = true;
										}
										if (columnIntersectYGLK < brickBottomYGLK && columnIntersectYGLK > brickBottomYGLK - radiusGLK) {
											bHitBottom = true;
										}
										if (bHitTop) {
											if (bHitBestCornerH) {
												// a corner has already been hit, so
												// do the straight-forward perpendicular collision thing:
												currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
												currentIntersectGLXK = columnXGLK;
												currentIntersectGLYK = (int)columnIntersectYGLK;
												bHitBestHorizontal = true;
												bHitYetH = true;
												brickHitXGLK = columnXGLK+radiusAdderXGLK;
												brickHitYGLK = (int)columnIntersectYGLK;
												_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
												iNumBricksTouchedByThisBall++;
											} else {
												brickHitXGLK = brickXGLK;
												brickHitYGLK = brickTopYGLK;
												
												cornerHitdxK = (int) AngleUtils4.GLKtoK(brickHitXGLK - firstXGLK);
												cornerHitdyK = (int) AngleUtils4.GLKtoK(brickHitYGLK - firstYGLK);
												cornerHitDirectionToSurfaceDegreesK = AngleUtils4.unK(
														AngleUtils4.getAngleDegKKFromSlopeK(
																cornerHitdxK, 
																cornerHitdyK));
												cornerHitMinAngularDistanceK = AngleUtils4.getMinAngularDiffKDegK(cornerHitDirectionToSurfaceDegreesK, ball._iDirectionDegreesK);
												if (Math.abs(cornerHitMinAngularDistanceK) < MAX_ANGLE_DIFFERENCE_K) {
													currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
													currentIntersectGLXK = columnXGLK;
													currentIntersectGLYK = (int)columnIntersectYGLK;
													bHitYetH = true;
													bHitBestCornerV = false;
													bHitBestCornerH = true;
													bHitBestVertical = false;
													bHitBestHorizontal = false;
													iNumBricksTouchedByThisBall = 0;
													_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
													iNumBricksTouchedByThisBall++;
												}
											}
										}
										
										if (bHitBottom) {
											if (bHitBestCornerH) {
												// a corner has already been hit, so
												// do the straight-forward perpendicular collision thing:
												currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
												currentIntersectGLXK = columnXGLK;
												currentIntersectGLYK = (int)columnIntersectYGLK;
												bHitBestHorizontal = true;
												bHitYetH = true;
												brickHitXGLK = columnXGLK+radiusAdderXGLK;
												brickHitYGLK = (int)columnIntersectYGLK;
												_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
												iNumBricksTouchedByThisBall++;
											} else {
												brickHitXGLK = brickXGLK;
												brickHitYGLK = brickBottomYGLK;
												cornerHitdxK = (int) AngleUtils4.GLKtoK(brickHitXGLK - firstXGLK);
												cornerHitdyK = (int) AngleUtils4.GLKtoK(brickHitYGLK - firstYGLK);
												cornerHitDirectionToSurfaceDegreesK = AngleUtils4.unK(AngleUtils4.getAngleDegKKFromSlopeK(cornerHitdxK, cornerHitdyK));
												cornerHitMinAngularDistanceK = AngleUtils4.getMinAngularDiffKDegK(cornerHitDirectionToSurfaceDegreesK, ball._iDirectionDegreesK);
												if (Math.abs(cornerHitMinAngularDistanceK) < MAX_ANGLE_DIFFERENCE_K) {
													currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
													currentIntersectGLXK = columnXGLK;
													currentIntersectGLYK = (int)columnIntersectYGLK;
													bHitYetH = true;
													bHitBestCornerV = false;
													bHitBestCornerH = true;
													bHitBestVertical = false;
													bHitBestHorizontal = false;
													iNumBricksTouchedByThisBall = 0;
													_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
													iNumBricksTouchedByThisBall++;
												}
											}
										}
									}
								}
							}
							
						}
					}
					
					// check the row lines:
					_iNumIndicesToTest = 0;
					// Row lines crossed, in travel order: upward from first + 1 up to last,
					// downward from first down to last + 1.
					if (ball._speedRemainingYGLK > 0) {// up
						for (r = firstRowIndex+1; r <= lastRowIndex && r < MAX_BRICKS_HIGH; r++) {
							_indicesToTest[_iNumIndicesToTest] = r;
							_iNumIndicesToTest++;
						}
					} else if (ball._speedRemainingYGLK < 0) {// down
						for (r = firstRowIndex; r > lastRowIndex && r >= 0; r--) {
							_indicesToTest[_iNumIndicesToTest] = r;
							_iNumIndicesToTest++;
						}
					}
					for (i = 0; i < _iNumIndicesToTest; i++) {
						r = _indicesToTest[i];
						rowYGLK = ROW_YGLK[r] - radiusAdderYGLKLeft;
						if (IntersectionTester.determineIntersectLines(firstXGLK, firstYGLK, lastXGLK, lastYGLK, 0L, rowYGLK, MAX_COLUMN_GLK, rowYGLK)) {
							rowIntersectXGLK = IntersectionTester._intersectionXGLK;
							bottomColumnIndex = (int) ((rowIntersectXGLK-iCornerDiffer) / CURRENT_COLUMN_WIDTHGLK);
							topColumnIndex = (int) ((rowIntersectXGLK+iCornerDiffer) / CURRENT_COLUMN_WIDTHGLK);
							bottomColumnIndex = Math.max(0, bottomColumnIndex);
							topColumnIndex = Math.min(MAX_BRICKS_WIDE-1, topColumnIndex);
							
							// detect the tight intersections:
							for (ci = bottomColumnIndex; ci <= topColumnIndex; ci++) {
								if (bMovingDown) {
									if (r > 0) {
										hitBrickIndex = _liveBrickIndices[r-1][ci];
									} else {
										hitBrickIndex = -1;
									}
									if (_liveBrickIndices[r][ci] >= 0) {
										hitBrickIndex = -1;// was not first hit
									}
								} else {
									hitBrickIndex = _liveBrickIndices[r][ci];
									// must not be hit by prev brick:
									if (r > 0 && _liveBrickIndices[r-1][ci] >= 0) {
										hitBrickIndex = -1;// was not first hit
									}
								}
								if (hitBrickIndex >= 0) {
									bHitYetV = true;
									if (IntersectionTester._percentOfLineOneToIntersectGLK == currentIntersectTimePercent && bHitBestVertical) {
										// hit at the same time as the best one: this brick is touched too
										bHitBestVertical = true;
										bHitYetV = true;
										_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
										iNumBricksTouchedByThisBall++;
									} else if (IntersectionTester._percentOfLineOneToIntersectGLK < currentIntersectTimePercent) {
										currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
										currentIntersectGLXK = (int)rowIntersectXGLK;
										currentIntersectGLYK = rowYGLK;
										bHitBestCornerV = false;
										bHitBestCornerH = false;
										bHitBestVertical = true;
										bHitBestHorizontal = false;
										bHitYetV = true;
										brickHitXGLK = rowYGLK+radiusAdderXGLK;
										brickHitYGLK = (int)rowIntersectXGLK;
										theBrick = _liveBricks[hitBrickIndex];
										iNumBricksTouchedByThisBall = 0;
										_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
										iNumBricksTouchedByThisBall++;
									}
								}
							}
							// Corner pass for rows, under the same bCheckCorners condition and
							// 90-degree test as the column pass.
							if (!(bHitYetV) && bCheckCorners) {
								// loose detection for corners. Keep the one that hits first only
								bottomColumnIndex = (int) ((rowIntersectXGLK-radiusGLK) / CURRENT_COLUMN_WIDTHGLK);
								topColumnIndex = (int) ((rowIntersectXGLK+radiusGLK) / CURRENT_COLUMN_WIDTHGLK);
								topColumnIndex = Math.min(MAX_BRICKS_WIDE-1, topColumnIndex);
								bottomColumnIndex = Math.max(0, bottomColumnIndex);
								
								for (ci = bottomColumnIndex; ci <= topColumnIndex; ci++) {
									if (bMovingDown) {
										if (r > 0) {
											if (r >= MAX_BRICKS_HIGH || _liveBrickIndices[r][ci] < 0) {
												hitBrickIndex = _liveBrickIndices[r-1][ci];
											} else {
												hitBrickIndex = -1;
											}
										} else {
											hitBrickIndex = -1;
										}
									} else if (r < MAX_BRICKS_HIGH) {
										if (r <= 0 || _liveBrickIndices[r-1][ci] < 0) {
											hitBrickIndex = _liveBrickIndices[r][ci];
										} else {
											hitBrickIndex = -1;
										}
									} else {
										hitBrickIndex = -1;
									}
									if (hitBrickIndex >= 0) {
										theBrick = _liveBricks[hitBrickIndex];
										int brickRightXGLK = theBrick._p1XK;
										int brickLeftXGLK = theBrick._p0XK;
										brickYGLK = rowYGLK+radiusAdderYGLKLeft;
										bHitRight = false;
										bHitLeft = false;
										if (rowIntersectXGLK > brickRightXGLK && rowIntersectXGLK < brickRightXGLK + radiusGLK) {
											bHitRight = true;
										}
										if (rowIntersectXGLK < brickLeftXGLK && rowIntersectXGLK > brickLeftXGLK - radiusGLK) {
											bHitLeft = true;
										}
										
										if (bHitRight) {
											if (bHitBestCornerV) {
												// a corner has already been hit, so
												// do the straight-forward perpendicular collision thing:
												currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
												currentIntersectGLXK = (int)rowIntersectXGLK;
												currentIntersectGLYK = rowYGLK;
												bHitBestVertical = true;
												bHitYetV = true;
												brickHitXGLK = rowYGLK+radiusAdderYGLKLeft;
												brickHitYGLK = (int)rowIntersectXGLK;
												_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
												iNumBricksTouchedByThisBall++;
											} else if (IntersectionTester._percentOfLineOneToIntersectGLK < currentIntersectTimePercent) {
												brickHitYGLK = brickYGLK;
												brickHitXGLK = brickRightXGLK;
												cornerHitdxK = (int) AngleUtils4.GLKtoK(brickHitXGLK - firstXGLK);
												cornerHitdyK = (int) AngleUtils4.GLKtoK(brickHitYGLK - firstYGLK);
												cornerHitDirectionToSurfaceDegreesK = AngleUtils4.unK(AngleUtils4.getAngleDegKKFromSlopeK(cornerHitdxK, cornerHitdyK));
												cornerHitMinAngularDistanceK = AngleUtils4.getMinAngularDiffKDegK(cornerHitDirectionToSurfaceDegreesK, ball._iDirectionDegreesK);
												if (Math.abs(cornerHitMinAngularDistanceK) < MAX_ANGLE_DIFFERENCE_K) {
													currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
													currentIntersectGLXK = (int)rowIntersectXGLK;
													currentIntersectGLYK = rowYGLK;
													bHitYetV = true;
													bHitBestCornerV = true;
													bHitBestCornerH = false;
													bHitBestVertical = false;
													bHitBestHorizontal = false;
													iNumBricksTouchedByThisBall = 0;
													_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
													iNumBricksTouchedByThisBall++;
												}
											}
										}
										
										if (bHitLeft) {
											if (bHitBestCornerV) {
												// a corner has already been hit, so
												// do the straight-forward perpendicular collision thing:
												currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
												currentIntersectGLYK = rowYGLK;
												currentIntersectGLXK = (int)rowIntersectXGLK;
												bHitBestVertical = true;
												bHitYetV = true;
												brickHitXGLK = rowYGLK+radiusAdderYGLKLeft;
												brickHitYGLK = (int)rowIntersectXGLK;
												_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
												iNumBricksTouchedByThisBall++;
											} else if (IntersectionTester._percentOfLineOneToIntersectGLK < currentIntersectTimePercent) {
												brickHitYGLK = brickYGLK;
												brickHitXGLK = brickLeftXGLK;
												cornerHitdxK = (int) AngleUtils4.GLKtoK(brickHitXGLK - firstXGLK);
												cornerHitdyK = (int) AngleUtils4.GLKtoK(brickHitYGLK - firstYGLK);
												cornerHitDirectionToSurfaceDegreesK = AngleUtils4.unK(AngleUtils4.getAngleDegKKFromSlopeK(cornerHitdxK, cornerHitdyK));
												cornerHitMinAngularDistanceK = AngleUtils4.getMinAngularDiffKDegK(
														cornerHitDirectionToSurfaceDegreesK,
														ball._iDirectionDegreesK);
												if (Math.abs(cornerHitMinAngularDistanceK) < MAX_ANGLE_DIFFERENCE_K) {
													currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
													currentIntersectGLXK = (int) IntersectionTester._intersectionXGLK;
													currentIntersectGLYK = (int) IntersectionTester._intersectionYGLK;
													bHitYetV = true;
													bHitBestCornerV = true;
													bHitBestCornerH = false;
													bHitBestVertical = false;
													bHitBestHorizontal = false;
													iNumBricksTouchedByThisBall = 0;
													_allBricksTouchedByThisBall[iNumBricksTouchedByThisBall] = hitBrickIndex;
													iNumBricksTouchedByThisBall++;
												}
											}
										}
									}
								}
							}
						}
					}

					// paddle
					boolean bBestHitPaddle = false;
					boolean bPaddleHit = false;
					// test the initial overlap:
					if (firstYGLK + radiusGLK >= _paddleConfig._iCurrentTopYGLK && lastYGLK - radiusGLK < _paddleConfig._iCurrentTopYGLK) {
						bPaddleHit = IntersectionTester.determineIntersectLines(
								firstXGLK, 
								firstYGLK + radiusGLK, 
								lastXGLK, 
								lastYGLK - radiusGLK, 
								_paddleConfig._iCurrentCenterXGLK - (_paddleConfig._widthDiv2GLK)-radiusGLK,
								_paddleConfig._iCurrentTopYGLK+radiusGLK, 
								_paddleConfig._iCurrentCenterXGLK + (_paddleConfig._widthDiv2GLK)+radiusGLK, 
								_paddleConfig._iCurrentTopYGLK+radiusGLK);
					}

					if (!bPaddleHit) {
						// coarse detection: the ball ends up inside the paddle area
						if (lastYGLK <= _paddleConfig._iCurrentTopYGLK + radiusGLK*1 && 
							lastYGLK >= _paddleConfig._iCurrentBottomYGLK - radiusGLK*1 && 
							lastXGLK >= _paddleConfig._iCurrentCenterXGLK - _paddleConfig._widthDiv2GLK - radiusGLK && 
							lastXGLK <= _paddleConfig._iCurrentCenterXGLK + _paddleConfig._widthDiv2GLK + radiusGLK) {// actually overlapped -- this is a rare case
							bPaddleHit = true;
							IntersectionTester._percentOfLineOneToIntersectGLK = toGLK(1l);
							IntersectionTester._intersectionXGLK = lastXGLK;
							IntersectionTester._intersectionYGLK = _paddleConfig._iCurrentTopYGLK + radiusGLK;
						}
					}
					// A paddle hit wins only if it is earlier than any brick face found.
					// currentIntersectTimePercent started at toGLK(10), ten whole steps, which any
					// real crossing beats.
					if (bPaddleHit && IntersectionTester._percentOfLineOneToIntersectGLK < currentIntersectTimePercent) {
						bBestHitPaddle = true;
						currentIntersectTimePercent = (int)IntersectionTester._percentOfLineOneToIntersectGLK;
						currentIntersectGLXK = (int) IntersectionTester._intersectionXGLK;
						currentIntersectGLYK = (int) IntersectionTester._intersectionYGLK;
						bHitBestCornerV = false;
						bHitBestCornerH = false;
						bHitBestVertical = false;
						bHitBestHorizontal = false;
						iNumBricksTouchedByThisBall = 0;
					}

					if (bHitYetV || bHitYetH || bHitBestCornerV || bHitBestCornerH || bBestHitPaddle) {
						// there was some sort of collision above
						ball._rotationSpeedK = 0;
						
						if (bBestHitPaddle) {
							ball._framesWithoutHit = 0;
							// Directions above 180° point downward. 360° − d mirrors them upward.
							if (ball._iDirectionDegreesK > AngleUtils4.ONEEIGHTYK) {// moving down: reflect
								ball._iDirectionDegreesK = AngleUtils4.THREESIXTYK - ball._iDirectionDegreesK;
							}
							// Bounce mode 1 sets the direction from where the ball met the paddle,
							// up to 75 degrees either side of straight up: the right end gives 15
							// degrees, the centre 90 and the left end 165.
							if (_game._iBounceMode == 1) {// angle from the distance to the middle of the paddle
								int percentFromCenterGLK = -(int)(toGLK((long)currentIntersectGLXK - _paddleConfig._iCurrentCenterXGLK) / _paddleConfig._widthDiv2GLK);
								ball._iDirectionDegreesK = (int) AngleUtils4.GLKtoK(percentFromCenterGLK*75) + AngleUtils4.NINETYK;
							} else if (_paddleConfig._bDirectionOverride) {
								ball._iDirectionDegreesK = (int) AngleUtils4.GLKtoK(_paddleConfig._iCurrentBallDirectionGLK);
							}
							// Spin becomes a per-step turn of the heading derived from one
							// twentieth of the paddle spin, clamped to ±3 degrees. Spin settings
							// 0, 1 and 2 cut it to none, a third or a half.
							ball._rotationSpeedK =
									(int) AngleUtils4.unK(
											AngleUtils4.GLKtoKK(
													(_paddleConfig._iCurrentBallSpinGLK / 20))); // rotation per frame
							ball._rotationSpeedK = Math.max(-AngleUtils4.toK(3), ball._rotationSpeedK);
							ball._rotationSpeedK = Math.min(AngleUtils4.toK(3), ball._rotationSpeedK);
							
							switch(_game._iSpinSpeed) {
							case 0:
								ball._rotationSpeedK = 0;
								break;
							case 1:
								ball._rotationSpeedK /= 3;
								break;
							case 2:
								ball._rotationSpeedK /= 2;
								break;
							}
							
							// A paddle bounce takes 3% off a ball at or above default speed, never
							// going below default: 120 becomes 116, and a default 100 stays 100.
							thisBallSpeedGLK = ball.getSpeedGLK();
							if (thisBallSpeedGLK >= _DEFAULT_BALL_SPEED) {
								thisBallSpeedGLK = (thisBallSpeedGLK * 97) / 100;// reduce speed
								thisBallSpeedGLK = Math.max(_DEFAULT_BALL_SPEED, thisBallSpeedGLK);
							}
							ball.setSpeedGLAndDirectionDegreesKComponents(thisBallSpeedGLK, ball._iDirectionDegreesK, 0);
							
							// The magnet catches the ball and records where it hit as a signed
							// fraction of the half width, which the slide on later calls shrinks
							// toward the centre.
							if (_paddleConfig._bMagnetized) {
								ball._bStuckToPaddle  = true;
								ball._stuckOnPaddleDiffFromCenterPercentGLK = (int)(toGLK((long)currentIntersectGLXK - _paddleConfig._iCurrentCenterXGLK) / _paddleConfig._widthDiv2GLK);
							}
						} else {
							// A vertical face turns d into 180 - d, so 30 becomes 150 and 330
							// becomes 210 after wrapping. A horizontal face turns d into 360 - d,
							// so 30 becomes 330.
							if (bHitBestHorizontal) {
								// reflect off a vertical brick side:
								ball._iDirectionDegreesK = (AngleUtils4.ONEEIGHTYK - ball._iDirectionDegreesK + AngleUtils4.THREESIXTYK) % AngleUtils4.THREESIXTYK;
							}
							if (bHitBestVertical) {
								ball._iDirectionDegreesK = AngleUtils4.THREESIXTYK - ball._iDirectionDegreesK;
							}
							// Corner reflection, used only when no face hit was chosen.
							if (!bHitBestHorizontal && !bHitBestVertical && (bHitBestCornerV || bHitBestCornerH)) {
								// reflect degrees off corner surface:
								newAngleK = AngleUtils4.ONEEIGHTYK + cornerHitDirectionToSurfaceDegreesK + cornerHitMinAngularDistanceK;
								ball._iDirectionDegreesK = (int)newAngleK;
							}
						}
						// make sure we are within degree system:
						ball._iDirectionDegreesK = (ball._iDirectionDegreesK + AngleUtils4.THREESIXTYK) % AngleUtils4.THREESIXTYK;
						
						// This is the share of the step still unused, with GLK as the whole
						// step. The ball continues from the contact point with that share of its
						// remaining distance.
						newPercentRemaining = (GLK - currentIntersectTimePercent);
						// A hit at 40% of a remaining 10 units leaves 6 units to travel from the
						// contact point.
						newSpeedRemainingGLK = unGLK(ball._speedRemainingGLK*newPercentRemaining);
						ball.setPositionAndSizeK(currentIntersectGLXK, currentIntersectGLYK, radiusGLK);
						ball.setSpeedGLAndDirectionDegreesKComponents(ball.getSpeedGLK(), ball._iDirectionDegreesK, 0);
						ball.setRemainingSpeedGLAndDirectionDegreesKComponents((int)newSpeedRemainingGLK, ball._iDirectionDegreesK);

						// Under 1000 raw units left counts as done for this call; the spin then
						// turns the heading once.
						if (ball._speedRemainingGLK < 1000) {
							// we are done moving (in this loop)
							_stillMovingBalls[iBall] = _stillMovingBalls[_iNumStillMovingBalls-1];
							_iNumStillMovingBalls--;
							
							ball._iDirectionDegreesK += ball._rotationSpeedK;
							ball.fixCorners();
						}
						// Damage goes to every brick listed for the chosen hit.
						if (iNumBricksTouchedByThisBall > 0) {
							boolean bHitDownBrick = false;
							boolean bHitHittableBrick = false;
							for (i = iNumBricksTouchedByThisBall-1; i >= 0; i--) {
								theBrick = _liveBricks[_allBricksTouchedByThisBall[i]];
								// Type 8 bricks turn upward balls down after a side hit, below.
								if (theBrick._iType == 8) {
									bHitDownBrick = true;
									bHitHittableBrick = true;
								} 
								// Health of 100 or more is never reduced; a hidden brick like that
								// is only revealed and flashed.
								if (theBrick._iCurrentHealth >= 100) {
									if (!theBrick._bVisible) {
										// hidden indestructible brick: reveal it
										theBrick._bVisible = true;
										theBrick._iFlashFrame = Math.max(theBrick._iFlashFrame, 0);
										theBrick._bChangedSinceDraw = true;
									}
								} else if (theBrick._iCurrentHealth < 100) {
									// A hidden brick is revealed by its first hit without losing
									// health. A visible one loses 1, or all of its health to a
									// superball. Resetting _regenCount restarts a regenerator's
									// 60-update wait.
									theBrick._bChangedSinceDraw = true;
									theBrick._regenCount = 0;
									bHitHittableBrick = true;
									
									boolean bWasAlive;
									if (theBrick.getHealth() > 0) {
										bWasAlive = true;
									} else {
										bWasAlive = false;
									}
									if (theBrick._bVisible) {
										if (ball._type == 1) {// superball
											theBrick.setHealth(0);
										} else {
											theBrick.setHealth(theBrick.getHealth()-1);
										}
									}
									theBrick._bVisible = true;
									
									// Only the hit that takes a live brick to 0 starts its death
									// flash and drops its power-up at the brick centre. update
									// clears it from the grid after the flash.
									if (theBrick.getHealth() <= 0) {
										if (bWasAlive) {
											theBrick._bKillMe = true;
											theBrick._iFlashFrame = Math.max(theBrick._iFlashFrame, 0);
											if (theBrick._iPowerup >= 0) {
												addPowerup(
														(theBrick._p0XK + theBrick._p1XK) / 2, 
														(theBrick._p0YK + theBrick._p3YK) / 2, 
														theBrick._iPowerup);
											}
										}
									} else {
										// Health 8 or less picks texture column 8 - health % 8 -
										// 1: health 3 gives 4, health 1 gives 6 and health 8 gives
										// 7.
										if (theBrick.getHealth() <= 8) {
											bHitHittableBrick = true;
											theBrick._iFlashFrame = Math.max(theBrick._iFlashFrame, 0);
											setTextureForBrick(_allBricksTouchedByThisBall[i], 8-theBrick.getHealth()%8 - 1, theBrick.getType());
										} else {
											theBrick._iFlashFrame = Math.max(theBrick._iFlashFrame, 0);
										}
									}
								}
							}

							// A type 8 brick struck on a side face sends an upward ball downward
							// (360 - d), turning the remaining distance the same way.
							if (bHitDownBrick && bHitBestHorizontal && ball._iDirectionDegreesK < AngleUtils4.ONEEIGHTYK) {
								ball._iDirectionDegreesK = AngleUtils4.THREESIXTYK - ball._iDirectionDegreesK;
								ball.setSpeedGLAndDirectionDegreesKComponents(ball.getSpeedGLK(), ball._iDirectionDegreesK, 0);
								ball.setRemainingSpeedGLAndDirectionDegreesKComponents(ball._speedRemainingGLK, ball._iDirectionDegreesK);
							}
							if (bHitHittableBrick) {
								ball._framesWithoutHit = 0;
							}
							
							// Brick hits speed a ball up by 1% each; under gravity they slow it to
							// 80% instead, but not below MIN_BALL_SPEED.
							if (_iGravityFramesRemaining > 0) {
								ball.setSpeedGLAndDirectionDegreesKComponents(Math.max(MIN_BALL_SPEED, (ball.getSpeedGLK() * 80) / 100), ball._iDirectionDegreesK, 0);
							} else {
								ball.setSpeedGLAndDirectionDegreesKComponents((ball.getSpeedGLK() * 101) / 100, ball._iDirectionDegreesK, 0);
							}
						}
					} else {
						// trivial case where nothing will hit it for the rest of its time in this frame:
						ball.setPositionAndSizeK(lastXGLK, lastYGLK, radiusGLK);
						
						_stillMovingBalls[iBall] = _stillMovingBalls[_iNumStillMovingBalls-1];
						_iNumStillMovingBalls--;
						
						// step forward in the new direction:
						thisBallSpeedGLK = ball.getSpeedGLK();
						// The spin turns the heading once per collision-free step.
						ball._iDirectionDegreesK += ball._rotationSpeedK;
						
						// After 900 collision-free steps the spin is dropped and
						// Game.getRandomInt(11520) is added to the heading.
						if (ball._framesWithoutHit >= 15*60) {
							ball._framesWithoutHit = 0;
							ball._rotationSpeedK = 0;
							ball._iDirectionDegreesK += Game.getRandomInt(11520);// add some randomness to the angle
						}
						// The counter grows once per collision-free step. The speed is then capped
						// at 5/8 of a column, which is 15/16 of a row since rows are 2/3 of a
						// column, so the next step crosses at most one column line and one row
						// line.
						ball._framesWithoutHit++;
						ball.fixCorners();
						// stay slow when going through no bricks:
						ball.setSpeedGLAndDirectionDegreesKComponents(  
								(int) Math.min(thisBallSpeedGLK, (CURRENT_COLUMN_WIDTHGLK * 5) / 8), 
								ball._iDirectionDegreesK, 0); // set direction of the ball
					}
				} else {
					// not moving: done for this frame
					_stillMovingBalls[iBall] = _stillMovingBalls[_iNumStillMovingBalls-1];
					_iNumStillMovingBalls--;
					ball.fixCorners();
				}
			}
		}
		
	}


	/**
	 * Wraps level numbers onto stored levels 1 to length - 1. With 51 entries, level 51 maps to 1
	 * and level 50 to 50. Level 0 gives 0, because Java's remainder of -1 by 50 is -1.
	 */
	public int getLevelIndex(int iLevelToLoad) {
		int maxLevel = _game.allLevelsBricksStartingRow.length - 1;
		int minLevel = 1;
		int iTotalLevels = maxLevel - minLevel + 1;
		int levelIndex = ((iLevelToLoad-1)%iTotalLevels)+1;
		return levelIndex;
	}


	/**
	 * Copies progress, paddle state, every brick with health above 0 (walls included) and every
	 * live ball into save, and returns it. A null save is replaced by a new one, and any save is
	 * reset first. Balls saved under gravity store the default speed, so a restored ball does not
	 * keep the slowdown.
	 */
	public synchronized LevelSave saveLevel(LevelSave save) {
		if (save == null) {
			save = new LevelSave();
		}
		save.reset();

		save.setProgress(
				_iCurrentLevelNum,
				_game._iContinueLevelsFinished,
				_game._lContinueTotalGameFrames,
				_lTotalFramesThisLevel,
				_paddleConfig._iBallsRemaining,
				_game._iContinueSkipsRemaining,
				_paddleConfig._iCurrentBottomYGLK,
				_paddleConfig._iCurrentCenterXGLK,
				_paddleConfig._widthDiv2GLK,
				_paddleConfig._bMagnetized);

		int i;

		Brick brick;

		for (i = 0; i < _iNumLiveBricks; i++) {
			brick = _liveBricks[i];
			if (brick.getHealth() > 0) {
				save.addBrick(
						brick.getHealth(),
						brick._iPowerup, 
						brick._column, 
						brick._row,
						brick._iType,
						brick._bRegenerator,
						brick._bVisible);
			}
		}

		for (i = 0; i < _iNumLiveBalls; i++) {
			Ball ball = _liveBalls[i];
			int iSpeed = ball.getSpeedGLK();
			if (_iGravityFramesRemaining > 0) {
				iSpeed = _DEFAULT_BALL_SPEED;
			}
			
			save.addBall(
					ball._centerXGLK,
					ball._centerYGLK,
					iSpeed,
					ball._iDirectionDegreesK,
					ball._type);
		}
		
		return save;
	}
	
	
	/**
	 * Resets the board and builds a level in one of three ways: a saved game, the walls-only
	 * multiball challenge, or a stored level chosen by getLevelIndex. It then runs update once
	 * with _bStillLoading set, which fills the buffers and makes levelComplete skip its
	 * normal-mode rewards. Finally it sets _bChangedBricks again so the next real update rebuilds
	 * every brick.
	 */
	public void loadLevelNonSynch(int levelNumToLoad, int mode, LevelSave save) {
		_iMultiballFramesLive = 0;
		_bStillLoading = true;
		_bLevelStarted = false;
		_bLevelEnded = false;
		_game.resetButtons();
		_iGravityFramesRemaining = 0;
		_lTotalFramesThisLevel = 0;
		setLevelSize(MAX_BRICKS_WIDE, MAX_BRICKS_HIGH);
		_bsentCompleteMessage = false;
		
		// Ball radius by the game's size setting: a ninth, a seventh or a fifth of a column.
		switch(_game._iBallSize) {
		case 0:// small
			_iCurrentBallSizeGLK = CURRENT_COLUMN_WIDTHGLK / 9;
			break;
		case 1:// medium
			_iCurrentBallSizeGLK = CURRENT_COLUMN_WIDTHGLK / 7;
			break;
		case 2:// large
			_iCurrentBallSizeGLK = CURRENT_COLUMN_WIDTHGLK / 5;
			break;
		}
		
		// A save's own level number replaces the argument.
		if (save != null) {
			levelNumToLoad = save._iLevelNum;
		}
		
		_iCurrentLevelNum = levelNumToLoad;
		_iCurrentGameMode = mode;
		if (_iCurrentGameMode == GAME_MODE_NORMAL) {
			_game._iLastLevelStarted = _iCurrentLevelNum;
		}
		
		_paddleConfig._heightGLK = CURRENT_ROW_HEIGHTGLK / 2;
		_iNumLiveBalls = 0;
		_iNumLiveBricks = 0;
		_iNumLivePowerups = 0;
		if (save == null) {
			// Walls only: the outer ring gets type 5 with huge health and every inner cell stays
			// empty. The paddle is 2 columns wide, centred and 6 rows up, and the reserve equals
			// the level number, which is also the volley size.
			if (_iCurrentGameMode == GAME_MODE_MULTIBALL_CHALLENGE) {
				if (_tempLevelBrickTypes == null) {
					_tempLevelBrickTypes = new int[MAX_BRICKS_HIGH][MAX_BRICKS_WIDE];
				}
				int x;
				int y;
				for (x = 0; x < MAX_BRICKS_WIDE; x++) {
					for (y = 0; y < MAX_BRICKS_HIGH; y++) {
						_tempLevelBrickTypes[y][x] = -1;
						if (x == 0 || x == MAX_BRICKS_WIDE-1 || y == 0 || y == MAX_BRICKS_HIGH-1) {
							// boundary wall
							_tempLevelBrickTypes[y][x] = 5;
						} else {
							_tempLevelBrickTypes[y][x] = -1000;
						}
					}
				}

				int type;
				int topType = 0;
				for (y = 0; y < MAX_BRICKS_HIGH; y++) {
					for (x = 0; x < _iCurrentLevelBricksWide; x++) {
						type = _tempLevelBrickTypes[y][x];
						boolean bVisible = true;
						boolean bRegenerator = false;
						int health = 9999999;
						if (type < 0) {
							type = -1;
						} else {
							type = 5;
							topType = 0;
						}
						int powerup = -1;
						int iLastBrickIndex;
						if (type >= 0) {
							iLastBrickIndex = 
								addBrick(
										x, 
										y, 
										1,
										1,
										type,
										topType,
										health,
										bVisible,
										powerup);
							_liveBricks[iLastBrickIndex]._bRegenerator = bRegenerator;
						}
					}
				}
				_absoluteScreenBottomYGLK = 0;
				_paddleConfig._widthDiv2GLK = CURRENT_COLUMN_WIDTHGLK * 1;
				_paddleConfig._bMagnetized = false;
				_paddleConfig.setPositionAndLaunchAngle(
						CURRENT_COLUMN_WIDTHGLK * MAX_BRICKS_WIDE / 2, 
						CURRENT_ROW_HEIGHTGLK * 6, 
						AngleUtils4.NINETYK);// straight up
				
				_iCurrentLevelNum = levelNumToLoad;
				_paddleConfig._iBallsRemaining = _iCurrentLevelNum;
				_lTotalFramesThisLevel = 0;
				_bLevelStarted = false;
			} else {
				// the stored levels repeat for level numbers above the last one:
				int levelIndex = getLevelIndex(levelNumToLoad);
				
				// this level is here somewhere:
				int iLevelFirstRow = _game.allLevelsBricksStartingRow[levelIndex];
				int iLevelNumBricks = (_game.allLevelSizes[levelIndex] - 1) * 13;
				int iFirstBrickNum = iLevelFirstRow * 13;
				int iLastBrickNum = iFirstBrickNum + (iLevelNumBricks-1);
				int iNumBricks = iLastBrickNum - iFirstBrickNum + 1;
				
				// precalc the y translation:
				int storedLevelHeight = (iNumBricks / 13) + 1;
				int paddleBricksFromBottom = MAX_BRICKS_HIGH - storedLevelHeight;
				// ^^^ this is used later to offset the paddle by this number of rows
				
				// Load the bricks:
				if (_tempLevelBrickTypes == null) {
					_tempLevelBrickTypes = new int[MAX_BRICKS_HIGH][MAX_BRICKS_WIDE];
				}
				int x;
				int y;
				for (x = 0; x < MAX_BRICKS_WIDE; x++) {
					for (y = 0; y < MAX_BRICKS_HIGH; y++) {
						_tempLevelBrickTypes[y][x] = -1;
						if (x == 0 || x == MAX_BRICKS_WIDE-1 || y == 0 || y == MAX_BRICKS_HIGH-1) {
							// boundary wall
							_tempLevelBrickTypes[y][x] = 5;
						} else {
							_tempLevelBrickTypes[y][x] = -1000;
						}
					}
				}
				
				int brk;
				int row;
				int column;
				int type;
				for (brk = iFirstBrickNum; brk <= iLastBrickNum; brk++) {
					row = brk / 13;
					column = (brk % 13);
					
					// Stored row k lands in grid row 32 - (k + 1) - 1 = 30 - k, so the first
					// stored row sits just under the top wall and later rows go downward. Stored
					// column j goes to grid column j + 1, inside the side walls.
					x = column + 1;
					y = (row - iLevelFirstRow) + 1;
					type = _game.allLevelsBricksTypes[brk];
	
					if (!_game.allLevelsBricksVisible[brk]) {
						type = -type;
					}
					
					// Invert:
					_tempLevelBrickTypes[MAX_BRICKS_HIGH - y - 1][x] = type;
				}
				
				type = 0;
				int topType;
				int health;
				for (y = 0; y < MAX_BRICKS_HIGH; y++) {
					for (x = 0; x < _iCurrentLevelBricksWide; x++) {
						// Negative entries are hidden bricks. The -1000 in empty cells becomes
						// 1000 and falls to the default case below, giving no brick.
						type = _tempLevelBrickTypes[y][x];
						boolean bVisible = true;
						if (type < 0) {
							bVisible = false;
							type = -type;
						}
						boolean bRegenerator = false;
						health = 0;
						
						// Stored type to brick type and health: 1 to 4 with 1, 2 to 2 with 2, 3 to
						// 1 with 4, 4 to 7 with 8, 5 to a type 5 wall, 6 to 6 with 1 (strobing), 7
						// to 8 with 12, and 8 to a type 0 regenerator with 6. Anything else is
						// empty.
						switch(type) {
						case 1:
							type = 4;
							health = 1;
							break;
						case 2:
							type = 2;
							health = 2;
							break;
						case 3:
							type = 1;
							health = 4;
							break;
						case 4:
							type = 7;
							health = 8;
							break;
						case 5:
							type = 5;
							health = 9999999;
							break;
						case 6:
							type = 6;
							health = 1;
							break;
						case 7:
							type = 8;
							health = 12;
							break;
						case 8:
							type = 0;
							health = 6;
							bRegenerator = true;
							break;
						default:
							type = -1;
						}
						// The texture column shows remaining health: 8 - health below 8, otherwise
						// 0. Health 1 gives 7 and health 6 gives 2.
						topType = 8-health;
						if (health >= 8) {
							topType = 0;
						}
						
						int powerup = -1;
						if (type >= 0) {
							// Rolls against POWERUP_CHANCE for the mapped type. A success draws a
							// weighted type from getRandomPowerup; challenge mode turns an extra
							// ball into no power-up.
							int powerupChance = POWERUP_CHANCE[type];
							if (Game.getRandomInt(100) < powerupChance) {
								powerup = getRandomPowerup();
								if (_iCurrentGameMode == GAME_MODE_CHALLENGE && powerup == POWERUP_TYPE_EXTRABALL) {
									powerup = -1;// no extra balls in challenge mode
								}
							}
						}
						int iLastBrickIndex;
						if (type >= 0) {
							iLastBrickIndex = 
								addBrick(
										x, 
										y, 
										1,
										1,
										type,
										topType,
										health,
										bVisible,
										powerup);
							_liveBricks[iLastBrickIndex]._bRegenerator = bRegenerator;
						}
					}
				}
				
				// Paddle centred at half the screen width, its top one paddle height above row
				// paddleBricksFromBottom. The half width then grows from one column by a quarter
				// column per paddle-size step, up to 4 columns: size 2 gives 1.5. The second
				// placement applies that width.
				_paddleConfig.setPositionAndLaunchAngle(
						_game._widthGlK / 2, 
						CURRENT_ROW_HEIGHTGLK * paddleBricksFromBottom + _paddleConfig._heightGLK, 
						AngleUtils4.NINETYK);// straight up
				_absoluteScreenBottomYGLK = 0;
				_paddleConfig._widthDiv2GLK = CURRENT_COLUMN_WIDTHGLK;
				_paddleConfig._bMagnetized = false;
				_paddleConfig._widthDiv2GLK += (CURRENT_COLUMN_WIDTHGLK * _game.getPaddleSize()) / 4;
		        _paddleConfig._widthDiv2GLK = Math.min(_paddleConfig._widthDiv2GLK, CURRENT_COLUMN_WIDTHGLK*4);// dis-allow anything bigger
				_paddleConfig.setPositionAndLaunchAngle(
						_paddleConfig._iCurrentCenterXGLK, 
						_paddleConfig._iCurrentTopYGLK, 
						_paddleConfig._launchDirectionK);
				_iNumLiveBalls = 0;
			}
		} else {

			int i;
			Ball ball;
			int health;
			int topType;
			
			// restore the saved level:
			for (i = 0; i < save.getNumBricks(); i++) {
				health = save._liveBricksHealth[i];
				topType = 8-health;
				if (health >= 8) {
					topType = 0;
				}
				
				int brickIndex = addBrick(
						save._liveBricksGridX[i], 
						save._liveBricksGridY[i], 
						1, 
						1, 
						save._liveBricksType[i], 
						topType, 
						health, 
						save._liveBricksVisible[i], 
						save._liveBricksPowerups[i]);
				if (brickIndex != -1) {
					_liveBricks[brickIndex]._bRegenerator = save._liveBricksRegenerator[i];
				}
			}
			
			for (i = 0; i < save.getNumBalls(); i ++) {
				ball =
					addBall(
							save._liveBallXGLK[i],
							save._liveBallYGLK[i],
							save._liveBallDirectionK[i],
							save._liveBallSpeedGLK[i]);
				if (ball != null) {
					ball._type = save._liveBallType[i];
					ball._bTypeChanged = true;
					// Restored balls slower than MIN_BALL_SPEED are raised to it.
					if (ball.getSpeedGLK() < MIN_BALL_SPEED) {
						ball.setSpeedGLAndDirectionDegreesKComponents(MIN_BALL_SPEED, ball._iDirectionDegreesK, 0);
					}
				}
			}
			
			// The save stores the paddle's bottom; the top is that bottom plus the paddle height.
			int paddleBottomGLK = save._iPaddleBottomGLK;
			_paddleConfig.setPositionAndLaunchAngle(
					save._iPaddleXGLK, 
					_paddleConfig._heightGLK + paddleBottomGLK, 
					AngleUtils4.NINETYK);// straight up
			_absoluteScreenBottomYGLK = 0;
			_paddleConfig._widthDiv2GLK = save._iPaddleWidthDiv2GLK;
			_paddleConfig._bMagnetized = save._bPaddleMagnetized;
			_paddleConfig.setPositionAndLaunchAngle(
					_paddleConfig._iCurrentCenterXGLK, 
					_paddleConfig._iCurrentTopYGLK, 
					_paddleConfig._launchDirectionK);
			
			// Progress goes back into the game's continue and submit fields. _bLevelStarted is
			// true, so a restored game skips the start overlay.
			_iCurrentLevelNum = save._iLevelNum;
			_game._iContinueLevel = _iCurrentLevelNum;
			_game._iContinueLevelsFinished = save._iLevelsCompleted;
			_paddleConfig._iBallsRemaining = save._iBallsRemaining;
			_game._lContinueTotalGameFrames = save._lFramesTotal;
			_lTotalFramesThisLevel = save._lFramesTotalThisLevel;
			_game._iSubmitLevelsComplete = save._iLevelsCompleted;
			_game._lSubmitTotalFrames = save._lFramesTotal;
			_bLevelStarted = true;
		}
		
		_iNumLivePowerups = 0;
		
		_bChangedBricks = true;
		//************************************************************************************************
		_bPausedHere = false;
		_bPaddleEnabled = true;
		_bStillLoading = true;
		update(System.currentTimeMillis(), false);
		_bStillLoading = false;
		_bPaddleEnabled = true;
		// update cleared _bChangedBricks, so it is set again to make the first real update rewrite
		// and copy every brick.
		_bChangedBricks = true;
		_paddleConfig._launchLineLengthGLK = CURRENT_COLUMN_WIDTHGLK * 3;

	}
	

	/**
	 * @return a random power-up type, weighted by POWERUP_ODDS
	 */
	public static int getRandomPowerup() {
		// Builds a 650-entry table once, in which type p fills POWERUP_ODDS[p] consecutive
		// entries: fast 0 to 189, small 190 to 309, and so on. It then returns one entry picked by
		// Game.getRandomInt, so fast holds 190 of the 650 entries and extra ball 10.
		if (_powerupForIndex == null) {
			_iPowerupTotals = 0;
			for (int i = 0; i < POWERUP_ODDS.length; i++) {
				_iPowerupTotals += POWERUP_ODDS[i];
			}
			_powerupForIndex = new int[_iPowerupTotals];
			int indx = 0;
			for (int p = 0; p < POWERUP_ODDS.length; p++) {
				for (int o = 0; o < POWERUP_ODDS[p]; o++) {
					_powerupForIndex[indx] = p;
					indx++;
				}
			}
		}
		return _powerupForIndex[Game.getRandomInt(_iPowerupTotals)];
	}
	
	
	/**
	 * Adds a power-up of type at (xGLK, yGLK), falling at toGLK(2) per update at first. The call
	 * is ignored when 25 are already live. _bottomType is 0 for fast and small and 1 for every
	 * other listed type.
	 */
	public void addPowerup(
			int xGLK,
			int yGLK,
			int type) {
		if (_iNumLivePowerups < MAX_POWERUPS) {
			Powerup powerup = _livePowerups[_iNumLivePowerups];
			powerup._xGLK = xGLK;
			powerup._yGLK = yGLK;
			powerup._type = type;
			powerup._ySpeedGLK = -toGLK(2);
			powerup._counter = 0;
			switch(powerup._type) {
			case GameBoard.POWERUP_TYPE_FAST:
			case GameBoard.POWERUP_TYPE_SMALL:
				powerup._bottomType = 0;
				break;
			case GameBoard.POWERUP_TYPE_SLOW:
			case GameBoard.POWERUP_TYPE_BIG:
			case GameBoard.POWERUP_TYPE_EXTRABALL:
			case GameBoard.POWERUP_TYPE_SPLIT:
			case POWERUP_TYPE_STICKYPADDLE:
			case POWERUP_TYPE_SUPERBALL:
			case POWERUP_TYPE_GRAVITY:
				powerup._bottomType = 1;
				break;
			}
			_iNumLivePowerups++;
		}
	}
	
	
	/**
	 * Builds the digit texture table on the first call, using the game's texture size at that
	 * time; later calls return at once.
	 */
	public void initializeNums() {
		if (!_bNumbersInitialized) {
			_bNumbersInitialized = true;
			_numberTextureCoords = new int[10][4];

			_numberTextureCoords[0][0] = toGLK(0) / _game._iTextureWidth;
			_numberTextureCoords[0][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[0][2] = toGLK(19) / _game._iTextureWidth;
			_numberTextureCoords[0][3] = toGLK(233) / _game._iTextureHeight;

			_numberTextureCoords[1][0] = toGLK(21) / _game._iTextureWidth;
			_numberTextureCoords[1][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[1][2] = toGLK(34) / _game._iTextureWidth;
			_numberTextureCoords[1][3] = toGLK(233) / _game._iTextureHeight;

			_numberTextureCoords[2][0] = toGLK(37) / _game._iTextureWidth;
			_numberTextureCoords[2][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[2][2] = toGLK(55) /_game._iTextureWidth;
			_numberTextureCoords[2][3] = toGLK(233) / _game._iTextureHeight;

			_numberTextureCoords[3][0] = toGLK(55) / _game._iTextureWidth;
			_numberTextureCoords[3][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[3][2] = toGLK(73) / _game._iTextureWidth;
			_numberTextureCoords[3][3] = toGLK(233) / _game._iTextureHeight;

			_numberTextureCoords[4][0] = toGLK(75) / _game._iTextureWidth;
			_numberTextureCoords[4][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[4][2] = toGLK(92) / _game._iTextureWidth;
			_numberTextureCoords[4][3] = toGLK(233) / _game._iTextureHeight;

			_numberTextureCoords[5][0] = toGLK(95) /_game._iTextureWidth;
			_numberTextureCoords[5][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[5][2] = toGLK(111) / _game._iTextureWidth;
			_numberTextureCoords[5][3] = toGLK(233) / _game._iTextureHeight;

			_numberTextureCoords[6][0] = toGLK(114) / _game._iTextureWidth;
			_numberTextureCoords[6][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[6][2] = toGLK(132) / _game._iTextureWidth;
			_numberTextureCoords[6][3] = toGLK(233) / _game._iTextureHeight;

			_numberTextureCoords[7][0] = toGLK(134) / _game._iTextureWidth;
			_numberTextureCoords[7][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[7][2] = toGLK(149) / _game._iTextureWidth;
			_numberTextureCoords[7][3] = toGLK(233) / _game._iTextureHeight;

			_numberTextureCoords[8][0] = toGLK(149) / _game._iTextureWidth;
			_numberTextureCoords[8][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[8][2] = toGLK(168) / _game._iTextureWidth;
			_numberTextureCoords[8][3] = toGLK(233) / _game._iTextureHeight;

			_numberTextureCoords[9][0] = toGLK(169) / _game._iTextureWidth;
			_numberTextureCoords[9][1] = toGLK(253) / _game._iTextureHeight;
			_numberTextureCoords[9][2] = toGLK(187) / _game._iTextureWidth;
			_numberTextureCoords[9][3] = toGLK(233) / _game._iTextureHeight;
		}
	}


	/**
	 * Ends the level. The first call per level disables the paddle, clears balls and power-ups,
	 * shows the mode's end overlay and saves; normal mode also clears the continue state so the
	 * run cannot be resumed. _bLevelEnded is set even when the message was already sent.
	 */
	public void levelLost() {
		_bLevelEnded = true;
		if (!_bsentCompleteMessage) {
			switch (_iCurrentGameMode) {
			case GAME_MODE_MULTIBALL_CHALLENGE:
				_bPaddleEnabled = false;
				_iNumLiveBalls = 0;
				_iNumLivePowerups = 0;
				_screen.sendMessageToUI(R.layout.multiballchallengecomplete, GameScreenGL.VISIBLE_INT);// show end UI
				_bsentCompleteMessage = true;
				_game.saveChallengeProgress();
				break;

			case GAME_MODE_CHALLENGE:
				_bPaddleEnabled = false;
				_iNumLiveBalls = 0;
				_iNumLivePowerups = 0;
				_screen.sendMessageToUI(R.layout.challengecomplete, GameScreenGL.VISIBLE_INT);// show end UI
				_bsentCompleteMessage = true;
				_game.saveChallengeProgress();
				break;
				
			case GAME_MODE_NORMAL:
				_bPaddleEnabled = false;
				_iNumLiveBalls = 0;
				_iNumLivePowerups = 0;
				_screen.sendMessageToUI(R.layout.complete, GameScreenGL.VISIBLE_INT);// show end UI
				_bsentCompleteMessage = true;
				_game._iContinueBalls = 0;
				_game._iContinueLevel = 0;
				_game._iContinueSkipsRemaining = 0;
				_game.saveProgress(false);
				break;
			}
		}
	}
	
	
	/**
	 * Ends the level once. It records the best challenge level or, in normal mode, the best level
	 * reached, gives a reserve ball, adds the level's updates to the total and saves. It then
	 * stores the next level as the continue point and shows the complete overlay.
	 */
	public void levelComplete() {
		if (!_bsentCompleteMessage) {
			_game.resetButtons();
			_bLevelEnded = true;
			switch (_iCurrentGameMode) {
			case GAME_MODE_MULTIBALL_CHALLENGE:
				_game._iBestMultiballChallengeCompleted = _iCurrentLevelNum;
				_bsentCompleteMessage = true;
				_bPaddleEnabled = false;
				_paddleConfig._iBallsRemaining = _iCurrentLevelNum;
				_iNumLivePowerups = 0;
				_game.saveChallengeProgress();
				_game._screen.sendMessageToUI(R.layout.multiballchallengecomplete, GameScreenGL.VISIBLE_INT);// enable complete UI
			break;
			case GAME_MODE_CHALLENGE:
				_game._iBestChallengeCompleted = _iCurrentLevelNum;
				_bsentCompleteMessage = true;
				_bPaddleEnabled = false;
				_paddleConfig._iBallsRemaining = 1;
				_iNumLiveBalls = 0;
				_iNumLivePowerups = 0;
				_game.saveChallengeProgress();
				_game._screen.sendMessageToUI(R.layout.challengecomplete, GameScreenGL.VISIBLE_INT);// enable complete UI
			break;
			case GAME_MODE_NORMAL:
				if (!_bStillLoading) {// not while still loading
					// The best level reached counts the next one, so finishing level 4 records 5.
					_game._iBestLevelReached = Math.max(_iCurrentLevelNum+1, _game._iBestLevelReached);
					_paddleConfig._iBallsRemaining++;// reward for finishing a level
					_game._lContinueTotalGameFrames += _lTotalFramesThisLevel;
					_game._iContinueLevelsFinished++;
					_game.saveProgress(true);
				}
				
				// The continue point and overlay are set even during loading, when the rewards
				// above are skipped.
				_game._iContinueBalls = _paddleConfig._iBallsRemaining;
				_game._iContinueLevel = _iCurrentLevelNum+1;
				_iNumLiveBalls = 0;
				_iNumLivePowerups = 0;
				_bPaddleEnabled = false;
				_bsentCompleteMessage = true;
				_game._screen.sendMessageToUI(R.layout.complete, GameScreenGL.VISIBLE_INT);// enable complete UI
			break;
			}
		}
	}
}
