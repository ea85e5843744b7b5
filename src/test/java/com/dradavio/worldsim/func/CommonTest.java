/*
 * Unit tests of Common's helpers, run on the plain JVM without Robolectric. They cover how dial
 * strings are wrapped in the service code, the date formatter that accepts only GMT offset zones,
 * thousands grouping, and the non-Latin character check.
 */
package com.dradavio.worldsim.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonTest {
	Common common = new Common();

	@Test
	public void callWrapsNumbersInTheServiceCode() {
		// For 010-1234-5678, the dashes are dropped and the leading 0 becomes 82; then *111*+ goes
		// in front and %23 after.
		assertEquals("*111*+821012345678%23", common.call("010-1234-5678"));
		assertEquals("*111*+15550100%23", common.call("001-1-555-0100"));		// an international prefix goes
		// Surrounding whitespace and a longer international prefix are removed too, which leaves
		// 4420123456.
		assertEquals("*111*+4420123456%23", common.call(" 0070044-20123456"));
		assertEquals("*111*+6512345678%23", common.call("6512345678"));		// already international
		// A string starting with * is not wrapped; it only gains a trailing %23, and one that
		// already has it is not doubled.
		assertEquals("*123%23", common.call("*123"));						// a code keeps its form
		assertEquals("*123%23", common.call("*123%23"));
		// An empty string and null both give an empty string.
		assertEquals("", common.call(""));
		assertEquals("", common.call(null));
	}

	@Test
	public void getDateTakesOnlyGmtZones() {
		// Only the shape is checked, since the time is the current one: year/month/day and a
		// 12-hour clock with AM or PM.
		assertTrue(common.getDate("GMT+09:00").matches("\\d{4}/([1-9]|1[0-2])/\\d{1,2} (0[1-9]|1[0-2]):[0-5]\\d [AP]M"));
		// Any zone id that is not a GMT offset gives an empty string, even a valid region id.
		assertEquals("", common.getDate("Asia/Seoul"));
		assertEquals("", common.getDate("GMT+9.5"));
		assertEquals("", common.getDate("KST"));
	}

	@Test
	public void adjMinorityGroupsThousands() {
		assertEquals("1,234,567", common.adjMinority("1234567"));
	}

	@Test
	public void isHangleFindsAnyCharAboveLatin() {
		assertTrue(common.isHangle("Kim 민수"));
		assertFalse(common.isHangle("Kim Minsu"));
		assertFalse(common.isHangle(""));
	}
}
