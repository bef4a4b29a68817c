/**
 * Fixed-point helpers and hit tests. Values marked 16.16 carry 16 fraction bits; boxes are given
 * as centre and half extents and cover centre - half up to, not including, centre + half.
 */
public class Collision
{
	/**
	 * Unit vector left by normalize, 16.16.
	 */
	static int nx, ny;

	/**
	 * Sine of an angle in degrees, any sign, as 16.16 (65536 is 1.0), by Bhaskara's rational
	 * approximation of the half wave.
	 */
	public static int sine(int aAngle)
	{
		aAngle %= 360;
		if(aAngle < 0) aAngle += 360;
		int aSign = 1;
		if(aAngle >= 180)
		{
			aAngle -= 180;
			aSign = -1;
		}
		int aProduct = aAngle * (180 - aAngle);
		return aSign * (int) (((long) aProduct << 18) / (40500 - aProduct));
	}

	/**
	 * Leaves the direction of the 16.16 vector aX, aY in nx, ny with length 1.0; a zero vector
	 * leaves zero. Squares go through long, since a screen's distance in 16.16 overflows int.
	 */
	public static void normalize(int aX, int aY)
	{
		long aSquare = (long) aX * aX + (long) aY * aY;
		// integer square root, bit by bit: the length in 16.16
		long aLength = 0;
		for (long aBit = 1L << 62; aBit != 0; aBit >>= 2)
		{
			if(aSquare >= aLength + aBit)
			{
				aSquare -= aLength + aBit;
				aLength = (aLength >> 1) + aBit;
			}
			else aLength >>= 1;
		}
		if(aLength == 0)
		{
			nx = 0;
			ny = 0;
			return;
		}
		nx = (int) (((long) aX << 16) / aLength);
		ny = (int) (((long) aY << 16) / aLength);
	}

	public static boolean overlapRect(int aX, int aY, int aHalfWidth, int aHalfHeight,
			int bX, int bY, int bHalfWidth, int bHalfHeight)
	{
		return Math.abs(aX - bX) < aHalfWidth + bHalfWidth
				&& Math.abs(aY - bY) < aHalfHeight + bHalfHeight;
	}

	public static boolean overlapsBoxes(int aX, int aY, int aHalfWidth, int aHalfHeight,
			int bX, int bY, int bHalfWidth, int bHalfHeight)
	{
		return overlapRect(aX, aY, aHalfWidth, aHalfHeight, bX, bY, bHalfWidth, bHalfHeight);
	}

	public static boolean containsPoint(int aPosX, int aPosY, int aX, int aY, int aHalfWidth,
			int aHalfHeight)
	{
		return aPosX >= aX - aHalfWidth && aPosX < aX + aHalfWidth
				&& aPosY >= aY - aHalfHeight && aPosY < aY + aHalfHeight;
	}

	public static boolean overlapsSprite(int aPosX, int aPosY, int aX, int aY, int aHalfWidth,
			int aHalfHeight)
	{
		return containsPoint(aPosX, aPosY, aX, aY, aHalfWidth, aHalfHeight);
	}
}
