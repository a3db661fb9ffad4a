package com.braviro.abppaid;

import static com.braviro.abppaid.AngleUtils4.GLKtoKK;
import static com.braviro.abppaid.AngleUtils4.KKtoGLK;
import static com.braviro.abppaid.AngleUtils4.sqrtKKFractionKK;
import static com.braviro.abppaid.InteractiveGameComponent.GLK;
import static com.braviro.abppaid.InteractiveGameComponent.toGLK;
import static com.braviro.abppaid.InteractiveGameComponent.unGLK;

/*
 * This class tests for intersections of various objects.
 * GLK values used heavily to keep results in GLK
 */

public class IntersectionTester {
	/**
	 * Shared results of the last test. The segment and circle methods write them only when they
	 * return true, so a false return leaves earlier values in place. _iNumIntersections is set
	 * only by determineIntersectLineAndCircleOld.
	 */
	public static int _iNumIntersections = 0;
	public static long _intersectionXGLK=0; // this is where the intersection occurred
	public static long _intersectionYGLK=0; // this is where the intersection occurred
	public static long _percentOfLineOneToIntersectGLK=0; // the intersection occurred at this percent into the first line (start point to end point)
	
	/**
	 * Tests segment A against segment B, with end points counting as a touch. On true it stores
	 * the crossing point, and Ua as the fraction along A in GLK, where GLK is A's end point.
	 */
	public static boolean determineIntersectLines(long x1AGLK, long y1AGLK, long x2AGLK, long y2AGLK, long x1BGLK, 
			long y1BGLK, long x2BGLK, long y2BGLK) {
		long denominatorGLK =unGLK((y2BGLK-y1BGLK)*(x2AGLK-x1AGLK))-
							unGLK((x2BGLK-x1BGLK)*(y2AGLK-y1AGLK));

		// Zero when the lines are parallel or collinear, or when a segment has zero length; all of
		// these report no crossing.
		if (denominatorGLK == 0) return false;
		
		// the products are in GLK squared, so dividing by the GLK denominator leaves the result in GLK
		long UaGLK =((x2BGLK-x1BGLK)*(y1AGLK-y1BGLK)-(y2BGLK-y1BGLK)*(x1AGLK-x1BGLK))/denominatorGLK;
		// Ub is the same fraction measured along B. It is only range-checked, never stored.
		long UbGLK =((x2AGLK-x1AGLK)*(y1AGLK-y1BGLK)-(y2AGLK-y1AGLK)*(x1AGLK-x1BGLK))/denominatorGLK;
		
		// Both fractions must lie in 0..GLK, the start and end of their segment. Otherwise the
		// lines cross only on their extensions.
		if (UaGLK<0) return false;
		if (UbGLK<0) return false;
		if (UaGLK>GLK) return false;
		if (UbGLK>GLK) return false;
			
		_percentOfLineOneToIntersectGLK = UaGLK;
		
		// Point = start + Ua*(end-start), with unGLK removing the extra GLK factor of the product.
		// For example, Ua = 32768 puts the point halfway along A.
		_intersectionXGLK = x1AGLK+unGLK(UaGLK*(x2AGLK-x1AGLK));
		_intersectionYGLK = y1AGLK+unGLK(UaGLK*(y2AGLK-y1AGLK));

		return true;
	}
	
	// solves the quadratic for the point u along the line where it meets the circle
	public static boolean determineIntersectLineAndCircle(int x1GLK, int y1GLK, int x2GLK, int y2GLK, int circleXGLK, int circleYGLK, int circleRadiusGLK) {
		// Widened to long so products of two GLK ints do not overflow int.
		long x1 = x1GLK;
		long x2 = x2GLK;
		long x3 = circleXGLK;
		long y1 = y1GLK;
		long y2 = y2GLK;
		long y3 = circleYGLK;
		long r = circleRadiusGLK;

		long x2minusx1 = x2-x1;
		long y2minusy1 = y2-y1;
		long x1minusx3 = x1-x3;
		long y1minusy3 = y1-y3;
		
		long x3Squared = unGLK(x3*x3);
		long y3Squared = unGLK(y3*y3);
		long x1Squared = unGLK(x1*x1);
		long y1Squared = unGLK(y1*y1);
		long rSquared = unGLK(r*r);
		long x3timesx1 = unGLK(x3*x1);
		long y3timesy1 = unGLK(y3*y1);

		// a is the squared segment length and b is twice the dot product of its direction with the
		// start's offset from the centre. The roots u are fractions along the segment in GLK.
		long a = unGLK(x2minusx1*x2minusx1)+unGLK(y2minusy1*y2minusy1);
		long b = 2 * (unGLK(x1minusx3*x2minusx1)+unGLK(y1minusy3*y2minusy1));
		long c = x1Squared-2L*x3timesx1+x3Squared+y1Squared-2L*y3timesy1-rSquared+y3Squared;
                                                                            
		long uGLK;


		// discriminant test
		long discriminantGLK = unGLK(b*b)-unGLK(c*(4L*a));
		// if there are no intersections at all, return false
		if (discriminantGLK < 0) {
			return false;
		}
		
		// if there is exactly one intersection, then there is only one value for u (and the point is tangent)
		if (discriminantGLK == 0) {
			// A zero-length segment gives a = 0 and a non-negative discriminant, so this divide,
			// or the ones below, throws ArithmeticException; the end points must differ. toGLK
			// before dividing keeps the quotient's fraction.
			uGLK = toGLK(-b)/(2L*a);
			// a tangent point beyond either end of the segment is no hit
			if ((uGLK<0)||(uGLK>GLK)) {
				return false;
			}
		} else {
				// the equation is broken up into stages to avoid overflow but keep precision as well
				
				// i use KK fractions here to keep good precision
				// change GLK to KK, take square root in KK, and change back to GLK
				long discriminantSqrt = KKtoGLK(sqrtKKFractionKK(GLKtoKK(discriminantGLK)));
				long temp = -b+discriminantSqrt; // this simplifies the equation in my head in preparation for next stage
				// this is a tricky part: note that q will definitely have a decimal part, so convert to GLK first, then do the divide (multiplication would be faster though)
				long u1GLK = toGLK(temp)/(a<<1);
				temp=-b-discriminantSqrt;
				long u2GLK = toGLK(temp)/(a<<1);
				
				// now this is difficult to define; lots of if statements here; this could be greatly improved in the future
				
				// if both values are negative and do not overlap, return false
				if ((u1GLK<0)&&(u2GLK<0)) {
					return false;
				}
				// if both values are greater than one and do not overlap, return false
				if ((u1GLK>GLK)&&(u2GLK>GLK)) {
					return false;
				}
				// if the two values lie on opposite sides of the start point, return false
				if ((u1GLK<0)&&(u2GLK>0)) {
					return false;
				} else 
					if ((u1GLK>0)&&(u2GLK<0)) {
						return false; // see above for equivalent logic
					} else
						// if we reach here, then both values have safely passed the test, so take the lesser one
						if (u1GLK<=u2GLK) { 
							uGLK = u1GLK;
						} else {
							uGLK = u2GLK;
						}
			}
		// position of intersection is x1 + u(x2-x1);
		long finalX = x1 + unGLK(uGLK*(x2-x1));
		long finalY = y1 + unGLK(uGLK*(y2-y1));
		
		_intersectionXGLK = finalX;
		_intersectionYGLK = finalY;
		_percentOfLineOneToIntersectGLK = uGLK;
		
		return true;
	}
	
	/**
	 * Closed-form version, computed relative to the circle centre. It sets _iNumIntersections to
	 * -1, 0, 1 or 2 and the intersection point, but never _percentOfLineOneToIntersectGLK.
	 */
	public static boolean determineIntersectLineAndCircleOld(int x1GLK, int y1GLK, int x2GLK, int y2GLK, int circleXGLK, int circleYGLK, int circleRadiusGLK) {
		long dxGLK = x2GLK-x1GLK;
		long dyGLK = y2GLK-y1GLK;
		if ((dxGLK == 0)&&(dyGLK == 0)) { // if we have an odd line, then all points on the line intersect the circle at the same place!
			_iNumIntersections = -1;
			return false;
		}
		// dr2 is the squared segment length and the divisor below, which is why the zero-length
		// check comes first.
		long dr2GLK = unGLK(dxGLK*dxGLK)+unGLK(dyGLK*dyGLK);
		long nx1GLK = x1GLK-circleXGLK;
		long nx2GLK = x2GLK-circleXGLK;
		long ny1GLK = y1GLK-circleYGLK;
		long ny2GLK = y2GLK-circleYGLK;
		// D is the cross product of the start and end taken relative to the centre.
		long DGLK = unGLK(nx1GLK*ny2GLK)-unGLK(nx2GLK*ny1GLK); 
		// r^2*dr^2 - D^2: negative means the infinite line misses the circle, zero means it is
		// tangent.
		long discriminantGLK = unGLK(unGLK((long)circleRadiusGLK*circleRadiusGLK)*dr2GLK)-unGLK(DGLK*DGLK); // both of these are GLK
		// if no intersection
		if (discriminantGLK<0) {
			_iNumIntersections=0;
			return false;
		} else
		// if one intersection
		if (discriminantGLK==0) {
			_iNumIntersections=1;
		// if two intersections
		}else{
			_iNumIntersections=2;
		}
		long DdyGLK = unGLK(DGLK*dyGLK);
		long DdydiscriminantRootGLK;
		// discriminantGLK is in GLK
		long discriminantRootGLK=KKtoGLK(sqrtKKFractionKK(GLKtoKK(discriminantGLK)));
		// The sign of dy multiplies the root term, with dy of zero counted as positive.
		if (dyGLK<0) {
			DdydiscriminantRootGLK = unGLK(-dxGLK*discriminantRootGLK);
		} else {
			DdydiscriminantRootGLK = unGLK(dxGLK*discriminantRootGLK);
		}
		// x = (D*dy +/- sgn(dy)*dx*root)/dr^2, still relative to the centre.
		long intersection1XGLK = toGLK(DdyGLK+DdydiscriminantRootGLK)/dr2GLK;
		long intersection2XGLK = toGLK(DdyGLK-DdydiscriminantRootGLK)/dr2GLK;
		int intersection1XDifference = 0;
		int intersection2XDifference = 0;
		long intersectionXDifference = 0; // distance from the start point to the chosen intersection
		// With dx zero the root term vanishes, so both roots share one x.
		if (dxGLK == 0) {
			_intersectionXGLK = intersection1XGLK;
		} else {
			// here we must test for crossing the line AND for being on the correct side of the start point
			intersection1XDifference = (int)(intersection1XGLK-nx1GLK);
			intersection2XDifference = (int)(intersection2XGLK-nx1GLK);
			// Takes the nearer root that lies ahead of the start in the direction of travel. If
			// only root 1 is ahead it is taken; otherwise root 2 is taken, even when neither is
			// ahead.
			if (dxGLK>0) { // if we are moving to the right (down is in positive directions, so 135 degrees means right and down)
				if ((intersection1XDifference>=0)&&(intersection2XDifference>=0)&&
					(intersection1XDifference<=intersection2XDifference)) {
					_intersectionXGLK=intersection1XGLK;
					intersectionXDifference = intersection1XDifference;
				} else
				if ((intersection1XDifference>=0)&&(intersection2XDifference>=0)&&
						(intersection2XDifference<=intersection1XDifference)) {
					_intersectionXGLK=intersection2XGLK;
					intersectionXDifference = intersection2XDifference;
				} else
				if (intersection1XDifference>=0) {
					_intersectionXGLK=intersection1XGLK;
					intersectionXDifference = intersection1XDifference;
				}else{
					_intersectionXGLK=intersection2XGLK;
					intersectionXDifference = intersection2XDifference;
				}
			} else { // we are going left
				// Same choice as moving right, with ahead meaning a non-positive offset.
				if ((intersection1XDifference<=0)&&(intersection2XDifference<=0)&&
						(intersection1XDifference>=intersection2XDifference)) {
						_intersectionXGLK=intersection1XGLK;
						intersectionXDifference = intersection1XDifference;
				} else
				if ((intersection1XDifference<=0)&&(intersection2XDifference<=0)&&
							(intersection2XDifference>=intersection1XDifference)) {
						_intersectionXGLK=intersection2XGLK;
						intersectionXDifference = intersection2XDifference;
				} else
				if (intersection1XDifference<=0) {
					_intersectionXGLK=intersection1XGLK;
					intersectionXDifference = intersection1XDifference;
				}else {
					_intersectionXGLK=intersection2XGLK;
					intersectionXDifference = intersection2XDifference;
				}
			}
		}

		long intersection1YGLK;
		long intersection2YGLK;
		int intersection1YDifference = 0;
		int intersection2YDifference = 0;
		if (dxGLK == 0){
			// vertical line: solve for y directly
			long DdxGLK = unGLK(DGLK*dxGLK);
			long absdyDiscriminantRootGLK = unGLK(Math.abs(dyGLK)*discriminantRootGLK);
			// DdxGLK is zero here, so the roots are +/- |dy|*root/dr^2 about the centre. The
			// nearest-ahead choice then runs on y.
			intersection1YGLK = (int)(toGLK(-DdxGLK+absdyDiscriminantRootGLK)/dr2GLK);
			intersection2YGLK = (int)(toGLK(-DdxGLK-absdyDiscriminantRootGLK)/dr2GLK);
			intersection1YDifference = (int)(intersection1YGLK-ny1GLK);
			intersection2YDifference = (int)(intersection2YGLK-ny1GLK);
			if (dyGLK>0) { // we are going down
				if ((intersection1YDifference>=0)&&(intersection2YDifference>=0)&&
						(intersection1YDifference<=intersection2YDifference)) {
						_intersectionYGLK=intersection1YGLK;
				} else
				if ((intersection1YDifference>=0)&&(intersection2YDifference>=0)&&
							(intersection2YDifference<=intersection1YDifference)) {
							_intersectionYGLK=intersection2YGLK;
				} else
				if (intersection1YDifference>=0) {
					_intersectionYGLK=intersection1YGLK;
				}else
					_intersectionYGLK=intersection2YGLK;
			} else { // we are going up
				if ((intersection1YDifference<=0)&&(intersection2YDifference<=0)&&
						(intersection1YDifference>=intersection2YDifference)) {
						_intersectionYGLK=intersection1YGLK;
				} else
				if ((intersection1YDifference<=0)&&(intersection2YDifference<=0)&&
							(intersection2YDifference>=intersection1YDifference)) {
							_intersectionYGLK=intersection2YGLK;
				} else
				if (intersection1YDifference<=0) {
					_intersectionYGLK=intersection1YGLK;
				} else
					_intersectionYGLK=intersection2YGLK;
			}
		} else {
			if (dyGLK == 0) // special case for dyGLK == 0
			{
				_intersectionYGLK = ny1GLK;
			} else{
				// Follows the slope from the start: the y offset is dy/dx times the chosen x
				// offset, and GLK*GLK/GLK stays in GLK.
				_intersectionYGLK = dyGLK*intersectionXDifference/dxGLK+ny1GLK;
			}
		}

		// move the intersection back from circle-relative coordinates
		_intersectionXGLK+=circleXGLK;
		_intersectionYGLK+=circleYGLK;
		return true;
	}
	
	public static void main(String[] args) {
		
	}

}
