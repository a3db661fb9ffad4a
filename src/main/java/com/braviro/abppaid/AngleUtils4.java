/*
 * Fixed-point trigonometry and geometry helpers. Angles and ratios are ints scaled by K (1024) or
 * KK (1048576), and results come from precomputed lookup tables rather than from Math calls at run
 * time. initialize() must run once before any lookup method is used. It fills the sin/cos/tan
 * tables (indexed in eighths of a degree and in radians times K), the asin/acos/atan tables for
 * fractions 0..1 in 1/8192 steps, and the square-root table. The degree and radian lookups reduce
 * their argument into one turn and then index a table, and atan, angle-from-slope, distance and
 * degree/radian conversion are built on those lookups. GL units are scaled by 2^16, so they differ
 * from K by 6 bits and from KK by 4 bits.
 */
package com.braviro.abppaid;

public class AngleUtils4
{
	protected final static int K = 1024;
	protected final static int KK = 1048576;

	/**
	 * A name ending in K is the value times 1024, and one ending in KK is the value times 1048576,
	 * truncated by the int cast. For example, TWOPIK is (int)6433.98 = 6433, which is also the
	 * last index of the radian tables.
	 */
	public final static int TWOPIK = (int)(2*Math.PI*K);
	public final static int TWOPIKK = (int)(2*Math.PI*KK);
	public final static int PIKK = (int)(Math.PI*KK);
	public final static int PIK = (int)(Math.PI*K);
	public final static int ONEpoint5PIKK = (int)(1.5*Math.PI*KK);
	public final static int ONEpoint5PIK = (int)(1.5*Math.PI*K);
	public final static int ONEpoint25PIKK = (int)(1.25*Math.PI*KK);
	public final static int ONEpoint25PIK = (int)(1.25*Math.PI*K);
	public final static int ONEpoint75PIKK = (int)(1.75*Math.PI*KK);
	public final static int ONEpoint75PIK = (int)(1.75*Math.PI*K);
	public final static int ONEpoint0PIKK = PIKK;
	public final static int ONEpoint0PIK = PIK;
	public final static int ZEROpoint5PIKK = (int)(.5*Math.PI*KK);
	public final static int ZEROpoint5PIK = (int)(.5*Math.PI*K);
	public final static int ZEROpoint25PIKK = (int)(.25*Math.PI*KK);
	public final static int ZEROpoint25PIK = (int)(.25*Math.PI*K);
	public final static int ZEROpoint75PIKK = (int)(.75*Math.PI*KK);
	public final static int ZEROpoint75PIK = (int)(.75*Math.PI*K);

	/**
	 * MAX_SQRT is the last index of the square-root table, and the larger multiples bound the
	 * bands in which sqrtKK shifts its argument down.
	 */
	public final static int MAX_SQRT = 10240;
	public final static int MAX_SQRTx2 = MAX_SQRT*2;
	public final static int MAX_SQRTx4 = MAX_SQRT*4;
	public final static int MAX_SQRTx8 = MAX_SQRT*8;

	public final static int MAX_SQRTx16 = MAX_SQRT*16;
	public final static int MAX_SQRTx64 = MAX_SQRT*64;
	public final static int MAX_SQRTx256 = MAX_SQRT*256;

	/**
	 * EIGHTK is the step count of the inverse tables, one step being 1/8192. EIGHTKKEIGHT =
	 * 8192*8192 = 67108864, so EIGHTKKEIGHT / x gives 1/x in the same 8K scale.
	 */
	public final static int EIGHTK = 8192;
	public final static int EIGHTKKEIGHT = EIGHTK * EIGHTK;

	/**
	 * (60*1024)/6 = 10240, ten times K.
	 */
	public final static int TENK=(60 * K) / 6;
	public final static int TENKKTEN = 100 * KK;

	public final static int ONEPIERADSKK = (int) (Math.PI * KK);
	public final static int TWOPIERADSKK = 2 * ONEPIERADSKK;

	public final static int HALFPIERADSKK = (int) (Math.PI * KK) / 2;
	public final static int ONEEIGHTYK = 180 * K;
	public final static int ONEEIGHTYK_NEG = 0 - (180 * K);
	public final static int THREESIXTYK = 360 * K;
	public final static int NINETYK = 90 * K;
	public final static int NINETYKK = 90 * KK;

	/**
	 * This is integer division: 3294198 / 180 = 18301, one degree in radians times KK, slightly
	 * truncated.
	 */
	public final static long PIKKover180 = PIKK / 180;


	/**
	 * The GL scale is 2^16, so K values shift left 6 bits and KK values shift right 4 bits. For
	 * example, 1.0 in K (1024) becomes 65536.
	 */
	public static long KtoGLK(long k){
		return k << 6;
	}

	public static long KKtoGLK(long kk){
		return kk >> 4;
	}

	public static long GLKtoK(long glk){
		return glk >> 6;
	}

	public static long GLKtoKK(long glk){
		return glk << 4;
	}

	protected static int Kto1000(int i)
	{
		// The value is multiplied by 1000 before the K scale is dropped with rounding, so 512
		// (half of K) gives 500.
		return unKRound(i * 1000);
	}

	protected static long Kto1000(long i)
	{
		return unKRound(i * 1000);
	}

	protected static int toK(int i)
	{
		return i << 10;
	}

	protected static long toK(long i)
	{
		return i << 10;
	}

	protected static long toKK(long i)
	{
		return i << 20;
	}

	protected static int unK(int i)
	{
		return i >> 10;
	}

	protected static int unKRound(int i)
	{
		// Adding 512 (half of K) before the shift rounds to nearest instead of truncating. For
		// example, 1536 gives 2 here but 1 from unK. For negative values the arithmetic shift
		// rounds toward minus infinity.
		return (i + 512) >> 10;
	}

	protected static long unKRound(long i)
	{
		return (i + 512) >> 10;
	}

	protected static long unK(long i)
	{
		return i >> 10;
	}

	protected static int unKK(int i)
	{
		return i >> 20;
	}

	protected static long unKK(long i)
	{
		return i >> 20;
	}

	/**
	 * These tables are indexed by angle in eighths of a degree, 0..2880 inclusive, and hold the
	 * function value times KK.
	 */
	public static int[] sinKKDeg8=new int[360*8+1];
	public static int[] cosKKDeg8=new int[360*8+1];
	public static int[] tanKKDeg8=new int[360*8+1];
	
	/**
	 * These tables are indexed by radians times K, 0..TWOPIK inclusive, and hold the function
	 * value times KK.
	 */
	public static int[] sinKKRadK=new int[TWOPIK+1];
	public static int[] cosKKRadK=new int[TWOPIK+1];
	public static int[] tanKKRadK=new int[TWOPIK+1];

	/**
	 * These tables are indexed by a fraction 0..1 in steps of 1/8192 and hold radians times KK.
	 */
	public static int[] asinRadsKKforFraction8K = new int[EIGHTK + 1];
	public static int[] acosRadsKKforFraction8K = new int[EIGHTK + 1];
	public static int[] atanRadsKKforFraction8K = new int[EIGHTK + 1];

	/**
	 * The flag is set before the tables are filled, so any later call returns at once, even after
	 * a run that threw part-way.
	 */
	private static boolean _bInitialized = false;

	public static void initialize()
	{
		if (!_bInitialized)
		{
			try
			{
				_bInitialized=true;

				final int maxIntDeg8=2*180*8;

				// dTemp180x8 is 1440, so index i maps to i*pi/1440 radians; i = 720 is pi/2.
				double dTemp180x8=(double)360*8/(double)2;

				// tables in eighths of a degree
				for (int i=0;i<=maxIntDeg8;i++)
				{
					double dRads=i*Math.PI/dTemp180x8;
					
					double dSinKK=(double)KK*Math.sin(dRads);
					double dCosKK=(double)KK*Math.cos(dRads);
					double dTanKK=(double)KK*Math.tan(dRads);

					// The (int) cast truncates toward zero, so an entry can be up to one unit
					// closer to zero than KK times the exact value.
					int iSinKK=(int)dSinKK;
					int iCosKK=(int)dCosKK;
					int iTanKK=(int)dTanKK;
					
					sinKKDeg8[i]=iSinKK;
					cosKKDeg8[i]=iCosKK;
					tanKKDeg8[i]=iTanKK;
				}
				
				// tables in radians scaled by K
				for (int i=0;i<=TWOPIK;i++)
				{
					double dRads=(double)i/(double)K;
					
					double dSinKK=(double)KK*Math.sin(dRads);
					double dCosKK=(double)KK*Math.cos(dRads);
					double dTanKK=(double)KK*Math.tan(dRads);

					int iSinKK=(int)dSinKK;
					int iCosKK=(int)dCosKK;
					int iTanKK=(int)dTanKK;
					
					sinKKRadK[i]=iSinKK;
					cosKKRadK[i]=iCosKK;
					tanKKRadK[i]=iTanKK;
				}
				
				// exact values at the axes and diagonals
				sinKKDeg8[0]=0;
				sinKKDeg8[720]=KK;
				sinKKDeg8[1440]=0;
				sinKKDeg8[2160]=-KK;
				sinKKDeg8[2880]=0;

				cosKKDeg8[0]=KK;
				cosKKDeg8[720]=0;
				cosKKDeg8[1440]=-KK;
				cosKKDeg8[2160]=0;
				cosKKDeg8[2880]=KK;

				tanKKDeg8[0]=0;
				tanKKDeg8[360]=KK;
				// tan is undefined at 90 and 270 degrees, so these entries hold values at the int
				// limits instead of Math.tan results.
				tanKKDeg8[720]=2147483646;
				tanKKDeg8[1080]=-KK;
				tanKKDeg8[1440]=0;
				tanKKDeg8[1800]=KK;
				tanKKDeg8[2160]=-2147483647;
				tanKKDeg8[2520]=-KK;
				tanKKDeg8[2880]=0;
				
				sinKKRadK[0]=0;
				// The indices are the truncated constants. ZEROpoint5PIK is 1608, the nearest
				// table index below pi/2.
				sinKKRadK[ZEROpoint5PIK]=KK;
				sinKKRadK[ONEpoint0PIK]=0;
				sinKKRadK[ONEpoint5PIK]=-KK;
				sinKKRadK[TWOPIK]=0;

				cosKKRadK[0]=KK;
				cosKKRadK[ZEROpoint5PIK]=0;
				cosKKRadK[ONEpoint0PIK]=-KK;
				cosKKRadK[ONEpoint5PIK]=0;
				cosKKRadK[TWOPIK]=KK;

				tanKKRadK[0]=0;
				tanKKRadK[ZEROpoint25PIK]=KK;
				tanKKRadK[ZEROpoint5PIK]=2147483646;
				tanKKRadK[ZEROpoint75PIK]=-KK;
				tanKKRadK[ONEpoint0PIK]=0;
				tanKKRadK[ONEpoint25PIK]=KK;
				tanKKRadK[ONEpoint5PIK]=-2147483647;
				tanKKRadK[ONEpoint75PIK]=-KK;
				tanKKRadK[TWOPIK]=0;
				
				final int maxSmallIntK=1*K;
				final int maxSmallInt8K=maxSmallIntK*8;
				
				// inverse functions for fractions 0..1 in steps of 1/8K
				for (int i=0;i<=maxSmallInt8K;i++)
				{
					// The fraction is i / 8192, so i = 4096 is 0.5 and i = 8192 is exactly 1.
					double dK=i/(double)maxSmallInt8K;
					
					double dasinRadsKK=(double)KK*Math.asin(dK);
					double dacosRadsKK=(double)KK*Math.acos(dK);
					double datanRadsKK=(double)KK*Math.atan(dK);

					int iasinRadsKK=(int)dasinRadsKK;
					int iacosRadsKK=(int)dacosRadsKK;
					int iatanRadsKK=(int)datanRadsKK;
					
					asinRadsKKforFraction8K[i]=iasinRadsKK;
					acosRadsKKforFraction8K[i]=iacosRadsKK;
					atanRadsKKforFraction8K[i]=iatanRadsKK;
				}

				// The table is allocated here and not at its declaration, so sqrtKK cannot be used
				// until initialize() has run.
				sqrtKK=new long[MAX_SQRT+1];

				for (int i=0;i<=MAX_SQRT;i++)
				{
					double dK=i;

					double dSqrtKK=Math.sqrt(dK);

					// Entry i is sqrt(i) times KK; for example, entry 4 is 2097152.
					sqrtKK[i]=(int)(dSqrtKK*KK);
				}
				
			} catch(Exception e) {
				// The exception is printed and not rethrown, and the tables keep whatever had been
				// filled.
				e.printStackTrace();
			}
		}
	}

	public static int tanKKDegK(int iDegreesK)
	{
		// Java % keeps the dividend's sign, so negative angles get one turn added back. Then >>7
		// turns degrees*1024 into eighths of a degree: 90*1024 = 92160, and 92160 >> 7 = 720.
		iDegreesK = iDegreesK % (360 * K);
		if (iDegreesK < 0)
		{
			iDegreesK = iDegreesK + (360 * K);
		}
		
		iDegreesK = iDegreesK >> 7;

		return(tanKKDeg8[iDegreesK]);
	}

	public static int tanKKRadK(int radsK)
	{
		// This reduces the angle into 0..TWOPIK-1 radians times K, so the final table entry is not
		// read from here.
		radsK = radsK % TWOPIK;
		if (radsK < 0)
		{
			radsK = radsK + TWOPIK;
		}
		
		return(tanKKRadK[radsK]);
	}

	public static int atanRadsKKFractionK(int i){

		// Multiplying the ratio by 8 turns a ratio times K into the 8K index scale; the folding
		// that follows matches atanRadsKKFraction8K.
		int iTemp = i << 3;

		if (iTemp < 0)
		{
			iTemp = -iTemp;
			if (iTemp > EIGHTK)
			{
				// atan(x) = pi/2 - atan(1/x)
				iTemp = (EIGHTKKEIGHT) / iTemp;
				return ((HALFPIERADSKK - atanRadsKKforFraction8K[iTemp]) * -1);
			}
			else
			{
				return (atanRadsKKforFraction8K[iTemp] * -1);
			}
		}
		else
		{
			if (iTemp > EIGHTK)
			{
				iTemp = (EIGHTKKEIGHT) / iTemp;
				return (HALFPIERADSKK - atanRadsKKforFraction8K[iTemp]);
			}
			else
			{
				return (atanRadsKKforFraction8K[iTemp]);
			}
		}
	}

	public static int atanRadsKKFraction8K(int i)
	{
		// Negative ratios use atan(-x) = -atan(x). A ratio above 1 (beyond EIGHTK) is folded: 2.0
		// is 16384, 67108864/16384 = 4096 (0.5), and the result is HALFPIERADSKK - atan(0.5)*KK.
		if (i < 0)
		{
			i = -i;
			if (i > EIGHTK)
			{
				// atan(x) = pi/2 - atan(1/x)
				i = (EIGHTKKEIGHT) / i;
				return ((HALFPIERADSKK - atanRadsKKforFraction8K[i]) * -1);
			}
			else
			{
				return (atanRadsKKforFraction8K[i] * -1);
			}
		}
		else
		{
			if (i > EIGHTK)
			{
				i = (EIGHTKKEIGHT) / i;
				return (HALFPIERADSKK - atanRadsKKforFraction8K[i]);
			}
			else
			{
				return (atanRadsKKforFraction8K[i]);
			}
		}
	}

	public static int sinKKDegK(int iDegreesK)
	{
		// This uses the same one-turn reduction and >>7 step as tanKKDegK. For example, 30*1024 =
		// 30720, 30720 >> 7 = 240, and sinKKDeg8[240] is about 0.5*KK.
		iDegreesK = iDegreesK % THREESIXTYK;
		if (iDegreesK < 0)
		{
			iDegreesK = iDegreesK + THREESIXTYK;
		}
		
		iDegreesK = iDegreesK >> 7;
		

		return(sinKKDeg8[iDegreesK]);
	}

	public static int sinKKRadK(int iK)
	{
		// The angle is reduced into one turn in radians times K before indexing.
		iK = iK % TWOPIK;
		if (iK < 0)
		{
			iK = iK + TWOPIK;
		}
		
		return(sinKKRadK[iK]);
	}
	
	public static int asinRadsKKFraction8K(int i)
	{
		// For a negative fraction the result is 2*pi - asin(|x|), an angle in 3pi/2..2pi rather
		// than a negative one. The input must lie within -8192..8192.
		if (i < 0)
		{
			return (TWOPIERADSKK - asinRadsKKforFraction8K[-i]);
		}
		else
		{
			return (asinRadsKKforFraction8K[i]);
		}
	}

	public static int asinRadsKKFractionK(int i)
	{
		// The fraction times K is multiplied by 8 to index the 8K table, so valid input is
		// -1024..1024.
		int iTemp = i << 3;
		
		if (iTemp < 0)
		{
			return (TWOPIERADSKK - asinRadsKKforFraction8K[-iTemp]);
		}
		else
		{
			return (asinRadsKKforFraction8K[iTemp]);
		}
	}

	public static int cosKKDegK(int iDegreesK)
	{
		// This follows the same reduction as sinKKDegK; 180*K maps to index 1440, which is exactly
		// -KK.
		iDegreesK = iDegreesK % THREESIXTYK;
		if (iDegreesK < 0)
		{
			iDegreesK = iDegreesK + THREESIXTYK;
		}

		iDegreesK = iDegreesK >> 7;
		

		return(cosKKDeg8[iDegreesK]);
	}

	public static int cosKKRadsK(int iK)
	{
		iK = iK % TWOPIK;
		if (iK < 0)
		{
			iK = iK + TWOPIK;
		}
		
		return(cosKKRadK[iK]);
	}
	
	public static int acosRadsKKFraction8K(int i)
	{
		// acos(-x) = pi - acos(x), so negative inputs need no table of their own. For example,
		// -8192 gives ONEPIERADSKK - 0, which is pi*KK.
		if (i < 0)
		{
			return (ONEPIERADSKK - acosRadsKKforFraction8K[-i]);
		}
		else
		{
			return (acosRadsKKforFraction8K[i]);
		}
	}

	public static int acosRadsKKFractionK(int i)
	{
		int iTemp = i << 3;
		
		if (iTemp < 0)
		{
			return (ONEPIERADSKK - acosRadsKKforFraction8K[-iTemp]);
		}
		else
		{
			return (acosRadsKKforFraction8K[iTemp]);
		}
	}

	/**
	 * initialize() fills this table; entry i is sqrt(i) times KK.
	 */
	private static long[] sqrtKK;

	public static long sqrtKK(long xKK)
	{
		// scale into table range: sqrt(x) = sqrt(x / 4^n) * 2^n
		if (xKK <= MAX_SQRT)
		{
			return(sqrtKK[(int)xKK]);
		}
		else if (xKK <= MAX_SQRTx16)
		{
			return((sqrtKK[(int)xKK >> 4]) << 2);
		}
		else if (xKK <= MAX_SQRTx256)
		{
			return((sqrtKK[(int)xKK >> 8]) << 4);
		}
		else
		{
			// Above MAX_SQRTx256 the argument is divided by 1024 and the root multiplied by 32,
			// recursing until the argument fits a band. Low bits are lost at each shift.
			return(sqrtKK(xKK>>10) << 5);
		}
	}

	/**
	 * There is no range reduction here, so x must lie within 0..MAX_SQRT.
	 */
	public static long sqrtKKUnderMax(int x){return(sqrtKK [x]);}

	public static long sqrtKKFractionK(long x)
	{
		// Since sqrt(x*1024) = 32*sqrt(x), the final >>10 leaves sqrt(x) times 32768.
		long lK=x<<10;

		return(sqrtKK(lK)>>10);
	}

	public static long sqrtKKFractionKSafe(long x)
	{
		long lK=x<<10;

		// Returns -1 when the shifted value is zero or negative, which includes a shift that
		// overflows into the sign bit.
		if (lK<=0)
		{
			return(-1);
		}
		else
		{
			return(sqrtKK(lK)>>10);
		}
	}
	
	public static long sqrtKKFractionKK(long x)
	{
		// sqrt(x*2^20) = 1024*sqrt(x), so the final >>20 leaves sqrt(x) times K.
		long lKK=x<<20;

		return(sqrtKK(lKK)>>20);
	}

	public static long sqrtKKFractionKKSafe(long x)
	{
		long lKK=x<<20;

		if (lKK<=0)
		{
			return(-1);
		}
		else
		{
			return(sqrtKK(lKK)>>20);
		}
	}

	public static void test()
	{
		
	}
	
	public static int testFunc(int iRet)
	{
		iRet = iRet + 1;
		
		return (iRet);
	}

	public static long getDegreesKKFromRadsKK(long lRadsKK)
	{
		// Multiplying by 180 and by KK before dividing by pi*KK keeps precision. For example,
		// HALFPIERADSKK (1647099) becomes 1647099*180*KK/3294198 = 90*KK.
		long lRetDegreesKK = lRadsKK;

		lRetDegreesKK = lRetDegreesKK * 180;
		lRetDegreesKK = toKK(lRetDegreesKK);
		lRetDegreesKK = lRetDegreesKK / ONEPIERADSKK;

		return (lRetDegreesKK);
	}

	public static long getRadsKKFromDegKK(long lDegreesKK)
	{
		// This multiplies by the truncated one-degree constant (18301) and drops one KK factor.
		// 90*KK gives 90*18301 = 1647090, slightly below HALFPIERADSKK because of that truncation.
		long lRetRadsKK = lDegreesKK;

		lRetRadsKK = lRetRadsKK * PIKKover180;
		lRetRadsKK = unKK(lRetRadsKK);

		return (lRetRadsKK);
	}

	public static int getAngleDegKKFromSlopeK(int dXK, int dYK)
	{
		return (int)getDegreesKKFromRadsKK(getAngleRadsKKFromSlopeK(dXK, dYK));
	}

	/**
	 * Returns the direction of (dXK, dYK) as radians times KK in 0..2pi, counter-clockwise from
	 * +X. Axis cases are answered directly. Otherwise the slope dY/dX, times 8192, goes to the
	 * atan table and is corrected for the quadrant.
	 */
	public static int getAngleRadsKKFromSlopeK(int dXK, int dYK)
	{
		int iReturn = 0;
		int iSlopePreMaxK = 0;
		int iSlope8K;
		long lReturnRadsKK = 0;
		// the signs of deltaX and deltaY decide the quadrant
		if (dXK == 0)
		{
			if (dYK == 0)
			{
				// if both dX and dY are 0, angle is 0
				lReturnRadsKK = 0;
			}
			else
			{
				if (dYK > 0)
				{
					lReturnRadsKK = ONEPIERADSKK >> 1;
				}
				else
				{
					lReturnRadsKK = ONEpoint5PIKK;
				}
			}
		}
		else
		{
			// check if dY = 0, if so, we're either going to return 0 or pi
			if (dYK == 0)
			{
				if (dXK > 0){
					lReturnRadsKK = 0;
				}
				else
				{
					lReturnRadsKK = ONEPIERADSKK;
				}
			}
			else
			{
				// dYK*1024*8 is formed in long and cast to int, so iSlope8K is dY/dX times 8192.
				// For example, (dX, dY) = (1024, 2048) gives 16384.
				iSlopePreMaxK = (int)(toK((long)dYK) << 3);
				iSlope8K = iSlopePreMaxK / dXK;
					
				if (dXK < 0)
				{
					if (dYK < 0)
					{
						// When both components are negative the slope is positive, so the angle is
						// pi plus atan(slope); (-1024, -1024) gives pi + pi/4.
						iReturn = ONEPIERADSKK + atanRadsKKFraction8K(iSlope8K);
					}
					else
					{
						// When dX < 0 and dY > 0 the slope is negative, so its magnitude is used:
						// pi - atan(|slope|).
						iReturn = ONEPIERADSKK - atanRadsKKFraction8K(-iSlope8K);
					}
				}
				else
				{
					if (dYK < 0)
					{
						// When dX > 0 and dY < 0 the angle is measured back from a full turn: 2pi
						// - atan(|slope|).
						iReturn = TWOPIKK - atanRadsKKFraction8K(-iSlope8K);
					}
					else
					{
						iReturn = atanRadsKKFraction8K(iSlope8K);
					}
				}
				lReturnRadsKK = iReturn;
			}
		}

		return ((int)lReturnRadsKK);
	}

	/**
	 * Returns the squared distance between two points. The argument order here is x1, x2, y1, y2,
	 * unlike getDistanceKK.
	 */
	public static int getDistanceSQR(int iX1, int iX2, int iY1, int iY2)
	{
		return(getDistanceSQR(iX2 - iX1, iY2 - iY1));
	}
	
	public static int getDistanceSQR(int dX, int dY)
	{
		return((dX * dX) + (dY * dY));
	}
	
	public static int getDistanceKK(int iX1, int iY1, int iX2, int iY2)
	{
		return(getDistanceKK(iX2 - iX1, iY2 - iY1));
	}
	
	public static int getDistanceKK(int dX, int dY)
	{
		// The squares are summed in int and only then widened to long. sqrtKK returns the distance
		// times KK, so (3, 4) gives sqrtKK(25) = 5*KK.
		long l2 = (dX * dX) + (dY * dY);

		return((int)sqrtKK(l2));
	}

	public static long getDistanceKKL(long iX1, long iY1, long iX2, long iY2)
	{
		return(getDistanceKKL(iX2 - iX1, iY2 - iY1));
	}

	public static long getDistanceKKL(long dX, long dY)
	{
		// The squares are computed in long, and the result is the distance times KK.
		long l2 = (dX * dX) + (dY * dY);

		return(sqrtKK(l2));
	}

	public static int getMinAngularDiffKDegK(int iAngleK1, int iAngleK2)
	{
		// Returns the signed shortest turn from angle 2 to angle 1, in degrees times K.
		return (getMinAngleDegK(iAngleK1 - iAngleK2));
	}

	public static int getMinAngleDegK(int iAngleK)
	{
		int iRet = 0;
		// Wraps the angle into -180*K..180*K. For example, 270*K becomes -90*K and -270*K becomes
		// 90*K, while exactly ±180*K stays as it is.
		iRet = iAngleK%(360*K);
		if (iRet != 0)
		{
			if (iRet > 180 * K)
			{
				iRet = iRet - (360 * K);
			}
			else if (iRet < (180 * K) * -1)
			{
				iRet = iRet + (360 * K);
			}
		}
		
		return (iRet);
	}

	public static int getMinPositiveAngleDegK(int iAngleK)
	{
		int iRet = 0;
		// Wraps the angle into 0..360*K-1; for example, -90*K becomes 270*K.
		iRet = iAngleK%(360*K);
		if (iRet < 0)
		{
			iRet = (iRet + (360 * K));
		}
		
		return (iRet);
	}

	public static int getMinPositiveAngularDiffKDegK(int iAngleK1, int iAngleK2)
	{
		return (getMinPositiveAngleDegK(iAngleK1 - iAngleK2));
	}
}
