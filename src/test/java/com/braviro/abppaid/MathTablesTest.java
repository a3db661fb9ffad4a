/*
 * Checks the AngleUtils4 lookup tables and IntersectionTester, both fixed-point, against
 * double-precision java.lang.Math with tolerances suited to each table. Results are scaled back to
 * doubles by dividing by KK or GLK. IntersectionTester returns only a boolean and leaves the
 * crossing point and fraction in static fields. So each assertion on those fields reads the
 * outcome of the most recent determine call before it.
 */
package com.braviro.abppaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AngleUtils4's fixed-point tables and IntersectionTester against java.lang.Math, as the board
 * uses them.
 */
public class MathTablesTest {
	/**
	 * Divisor for KK-scaled results such as sine, cosine, angles and square roots, which are 2^20
	 * per unit.
	 */
	private static final double KK = 1048576.0;
	/**
	 * Divisor for GLK-scaled coordinates and fractions from IntersectionTester, which are 2^16 per
	 * unit.
	 */
	private static final double GLK = 65536.0;

	@BeforeClass
	public static void tables() {
		// Runs once before any test, because every AngleUtils4 lookup below reads the tables it
		// fills.
		AngleUtils4.initialize();
	}

	@Test
	public void trigAndAnglesMatchMath() {
		// The loop starts at -90 and steps by 7, so it reaches negative angles and degrees that
		// are not multiples of common table steps, up to 353.
		for (int degrees = -90; degrees < 360; degrees += 7) {
			double radians = Math.toRadians(degrees);
			assertEquals("sin " + degrees, Math.sin(radians), AngleUtils4.sinKKDegK(AngleUtils4.toK(degrees)) / KK, 1e-5);
			assertEquals("cos " + degrees, Math.cos(radians), AngleUtils4.cosKKDegK(AngleUtils4.toK(degrees)) / KK, 1e-5);
		}
		int[][] slopes = { {1, 1}, {-1, 1}, {-1, -1}, {1, -1}, {0, 5}, {5, 0}, {-3, 0}, {2, 7} };
		for (int[] slope : slopes) {
			// atan2 gives (-180, 180], so adding 360 and taking the remainder maps it onto [0,
			// 360). For example, (1, -1) gives -45, which becomes 315.
			double expected = (Math.toDegrees(Math.atan2(slope[1], slope[0])) + 360) % 360;
			// Slopes are passed K-scaled, at 1024 per unit. The cases with a zero component check
			// 90, 0 and 180 degrees exactly.
			double actual = AngleUtils4.getAngleDegKKFromSlopeK(slope[0] * 1024, slope[1] * 1024) / KK;
			assertEquals("angle of " + slope[0] + "," + slope[1], expected, actual, 0.1);
		}
		// The result is the signed shortest turn in K-degrees, at 1024 per degree. From 350 to 10
		// is 340 the long way, so the result is -20 after wrapping.
		assertEquals(-20 * 1024, AngleUtils4.getMinAngularDiffKDegK(AngleUtils4.toK(350), AngleUtils4.toK(10)));
		assertEquals(20 * 1024, AngleUtils4.getMinAngularDiffKDegK(AngleUtils4.toK(10), AngleUtils4.toK(-10)));
	}

	@Test
	public void squareRootsAndDistancesMatchMath() {
		long[] values = {0, 2, 100, 10240, 40000, 163840, 1000000, 5000000000L};
		for (long value : values) {
			// The tolerance is 0.2% of the root, with a floor of 0.001 so that 0 and 2 are not
			// held to an impossible bound. 5000000000 checks input beyond int range.
			assertEquals("sqrt " + value, Math.sqrt(value), AngleUtils4.sqrtKK(value) / KK, Math.max(1e-3, Math.sqrt(value) * 2e-3));
		}
		// A 3-4-5 triangle: a 3000 by 4000 offset must give 5000 within 5.
		assertEquals(5000, AngleUtils4.getDistanceKKL(3000, 4000) / KK, 5);
		// The points (1000,1000) and (4000,5000) differ by the same 3000 by 4000, so the distance
		// is again 5000.
		assertEquals(5000, AngleUtils4.getDistanceKKL(1000, 1000, 4000, 5000) / KK, 5);
	}

	@Test
	public void segmentsCrossWhereMathSaysAndOnlyThere() {
		long g = 65536;
		// The two diagonals of a 10 by 10 square cross at (5,5), halfway along the first segment.
		assertTrue(IntersectionTester.determineIntersectLines(0, 0, 10 * g, 10 * g, 0, 10 * g, 10 * g, 0));
		assertEquals(5.0, IntersectionTester._intersectionXGLK / GLK, 1e-4);
		assertEquals(5.0, IntersectionTester._intersectionYGLK / GLK, 1e-4);
		assertEquals(0.5, IntersectionTester._percentOfLineOneToIntersectGLK / GLK, 1e-4);

		// a ball path of the board's size against a brick's row line
		long x1 = 300 * g, y1 = 1270 * g, x2 = 315 * g, y2 = 1290 * g, row = 1280 * g;
		assertTrue(IntersectionTester.determineIntersectLines(x1, y1, x2, y2, 0, row, 1035 * g, row));
		// The expected fraction is (1280-1270)/(1290-1270) = 0.5, so the crossing x is 300 +
		// 0.5*15 = 307.5.
		double ua = (row - y1) / (double) (y2 - y1);
		assertEquals(ua, IntersectionTester._percentOfLineOneToIntersectGLK / GLK, 1e-4);
		assertEquals(x1 / GLK + ua * (x2 - x1) / GLK, IntersectionTester._intersectionXGLK / GLK, 1e-3);

		// Parallel horizontal segments one unit apart never meet.
		assertFalse(IntersectionTester.determineIntersectLines(0, 0, 10 * g, 0, 0, g, 10 * g, g));
		// The first segment stops at (4,4), short of the crossing at (5,5).
		assertFalse(IntersectionTester.determineIntersectLines(0, 0, 4 * g, 4 * g, 0, 10 * g, 10 * g, 0));
		// A segment ending exactly on the other one counts as crossing, with a fraction of exactly
		// 1.0, which is g in GLK.
		assertTrue(IntersectionTester.determineIntersectLines(0, 0, 5 * g, 5 * g, 0, 10 * g, 10 * g, 0));
		assertEquals(g, IntersectionTester._percentOfLineOneToIntersectGLK);
	}

	@Test
	public void segmentsMeetCirclesWhereMathSaysAndOnlyOnTheSegment() {
		int g = 65536;
		// a chord of a circle away from the origin: the first hit is at x = 20 - sqrt(24)
		assertTrue(IntersectionTester.determineIntersectLineAndCircle(10 * g, 31 * g, 30 * g, 31 * g, 20 * g, 30 * g, 5 * g));
		// The centre is (20,30) with radius 5 and the chord is at y=31, one unit off centre. The
		// half-chord is sqrt(25-1)=sqrt(24), so the entry x is about 15.10.
		assertEquals(20 - Math.sqrt(24), IntersectionTester._intersectionXGLK / GLK, 1e-3);
		assertEquals(31.0, IntersectionTester._intersectionYGLK / GLK, 1e-3);
		// The fraction is (x-10)/20 along the segment from x=10 to 30, which is about 0.255.
		assertEquals((10 - Math.sqrt(24)) / 20, IntersectionTester._percentOfLineOneToIntersectGLK / GLK, 1e-4);
		// tangent inside the segment, then tangent beyond its end
		assertTrue(IntersectionTester.determineIntersectLineAndCircle(10 * g, 25 * g, 30 * g, 25 * g, 20 * g, 30 * g, 5 * g));
		// The line y=25 touches the top of the circle at x=20, the midpoint of the segment, so the
		// fraction is exactly one half.
		assertEquals(g / 2, IntersectionTester._percentOfLineOneToIntersectGLK);
		// The circle centred at (15,5) touches y=0 at x=15, past the segment's end at x=10, so
		// there is no hit.
		assertFalse(IntersectionTester.determineIntersectLineAndCircle(0, 0, 10 * g, 0, 15 * g, 5 * g, 5 * g));
	}
}
