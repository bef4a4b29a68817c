/*
 * Checks Collision's fixed-point sine and normalize against exact and near values, and pins the
 * box edge rules: two boxes overlap only when the centre gap is strictly below the summed half
 * extents, and a box holds its left and top edges only.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollisionTest
{
	@Test
	public void sineIsSixteenSixteenInDegreesOfAnySign()
	{
		assertEquals(0, Collision.sine(0));
		assertEquals(65536, Collision.sine(90));
		// 30 degrees gives 30 * 150 = 4500, and (4500 << 18) / 36000 is exactly 32768; the 150
		// tolerance is for angles such as 225, where 45 * 135 = 6075 gives 46260 against 46341.
		assertEquals(32768, Collision.sine(30), 150);
		assertEquals(0, Collision.sine(180));
		assertEquals(-46341, Collision.sine(225), 150);
		assertEquals(-65536, Collision.sine(270));
		assertEquals(-65536, Collision.sine(-90));
		assertEquals(65536, Collision.sine(450));
	}

	@Test
	public void normalizeLeavesAUnitVectorWithoutOverflow()
	{
		Collision.normalize(3 << 16, 4 << 16);
		// A 3, 4 vector has length 5 << 16, so nx is 3 * 65536 / 5 = 39321 after truncation, one
		// under the expected value.
		assertEquals(39322, Collision.nx, 2);
		assertEquals(52429, Collision.ny, 2);
		// a screen's diagonal apart, whose square overflows an int
		Collision.normalize(-128 << 16, 96 << 16);
		assertEquals(-52429, Collision.nx, 2);
		assertEquals(39322, Collision.ny, 2);
		Collision.normalize(0, 0);
		assertEquals(0, Collision.nx);
		assertEquals(0, Collision.ny);
	}

	@Test
	public void boxesOverlapOnlyWhenTheyShareArea()
	{
		assertTrue(Collision.overlapRect(10, 10, 4, 4, 17, 16, 4, 3));
		assertFalse(Collision.overlapRect(10, 10, 4, 4, 18, 10, 4, 4)); // edges touch
		assertFalse(Collision.overlapRect(10, 10, 4, 4, 10, 2, 4, 4));
		assertTrue(Collision.overlapsBoxes(0, 0, 3, 3, -5, 0, 3, 3));
	}

	@Test
	public void aBoxHoldsItsLeftAndTopEdgesButNotItsRightAndBottom()
	{
		assertTrue(Collision.containsPoint(6, 8, 10, 10, 4, 2));
		assertFalse(Collision.containsPoint(14, 10, 10, 10, 4, 2));
		assertFalse(Collision.containsPoint(10, 12, 10, 10, 4, 2));
		assertTrue(Collision.overlapsSprite(13, 11, 10, 10, 4, 2));
		assertFalse(Collision.overlapsSprite(5, 10, 10, 10, 4, 2));
	}
}
