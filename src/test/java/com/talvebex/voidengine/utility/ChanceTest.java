/*
 * Rolls both overloads 2000 times. Each int roll must lie in 3..6, and both ends must turn up at
 * least once. Each float roll must lie in 0..100, and equal bounds must return that bound.
 */
package com.talvebex.voidengine.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChanceTest {

	@Test
	public void RollStaysWithinBothBoundsAndReachesThem() {
		boolean sawMin = false, sawMax = false;
		for (int i = 0; i < 2000; i++) {
			int roll = Chance.Roll(3, 6);
			assertTrue(roll >= 3 && roll <= 6);
			sawMin |= roll == 3;
			sawMax |= roll == 6;
			float fRoll = Chance.Roll(0.0f, 100.0f);
			assertTrue(fRoll >= 0.0f && fRoll <= 100.0f);
		}
		assertTrue(sawMin && sawMax);
		assertEquals(7, Chance.Roll(7, 7));
		assertEquals(2.5f, Chance.Roll(2.5f, 2.5f), 0.0f);
	}
}
