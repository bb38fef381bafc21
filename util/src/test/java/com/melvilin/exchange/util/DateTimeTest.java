/*
 * Checks how DateTime parses "yyyy-MM-dd HH:mm:ss" text, how it adds months, and how it renders in
 * Chinese numerals.
 */
package com.melvilin.exchange.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeTest {
	@Test
	public void parseAndFormat() {
		DateTime dt = new DateTime("2026-03-05 08:07:09");
		assertEquals("2026-03-05 08:07:09", dt.toString());
		assertEquals("2026-03-05", dt.getDate());
		assertEquals("08:07:09", dt.getTime());
	}

	@Test
	public void adjustMonthFromJanuary31EndsOnLastDayOfFebruary() {
		DateTime dt = new DateTime("2026-01-31 10:00:00");
		// Adding one month to 31 January gives 28 February, since 2026 is not a leap year, rather
		// than rolling into March.
		dt.adjustMonth(1);
		assertEquals("2026-02-28 10:00:00", dt.toString());
	}

	@Test
	public void cnUpperCaseOfTenAndTeens() {
		DateTime dt = new DateTime("2026-10-19 10:05:00");
		// The month 10 and the day and hour 19 must each come out as Chinese number words.
		assertEquals("二〇二六年十月十九日十时", dt.toCNUpperCaseString("yyyy年M月d日H时"));
		assertEquals("二〇二六年十月十日", new DateTime("2026-10-10 00:00:00").toCNUpperCaseString("yyyy年M月d日"));
	}
}
