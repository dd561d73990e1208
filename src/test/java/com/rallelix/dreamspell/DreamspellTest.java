/*
 * Checks Dreamspell's kin numbering and its thirteen-moon calendar against fixed dates. Kin 1
 * falls on 13 February 2013, and the year starts on 26 July.
 */
package com.rallelix.dreamspell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DreamspellTest {

    private final Dreamspell mDreamspell = new Dreamspell();

    private Dreamspell.Kin kin (int year, int month, int day) {
        return mDreamspell.getKin(new GregorianCalendar(year, month, day));
    }

    /**
     * Seals count from 0 and tones from 1, so kin 1 is seal 0, tone 1.
     */
    private void assertKin (int number, int seal, int tone, int color, Dreamspell.Kin kin) {
        assertEquals(number, kin.kin);
        assertEquals(seal, kin.seal);
        assertEquals(tone, kin.tone);
        assertEquals(color, kin.getColor());
    }

    private void assertMoonDay (int moon, int day, int year, int month, int dayOfMonth) {
        GregorianCalendar date = new GregorianCalendar(year, month, dayOfMonth);
        assertEquals(moon + "/" + day, mDreamspell.getMoon(date) + "/" + mDreamspell.getDay(date));
    }

    @Test
    public void kinOfKnownDates () {
        // Kin 164, Yellow Galactic Seed; Kin 207, Blue Crystal Hand
        assertKin(164, 3, 8, Dreamspell.Kin.YELLOW, kin(2013, Calendar.JULY, 26));
        assertKin(207, 6, 12, Dreamspell.Kin.BLUE, kin(2012, Calendar.DECEMBER, 21));
        // assertSame needs the very object, so 29 February shares the Kin of 28 February.
        assertSame(kin(2012, Calendar.FEBRUARY, 28), kin(2012, Calendar.FEBRUARY, 29));
        assertKin(1, 0, 1, Dreamspell.Kin.RED, kin(2013, Calendar.FEBRUARY, 13));
        // Dates before 1858 have no kin, and getKin returns null for them.
        assertNull(kin(1857, Calendar.DECEMBER, 31));
    }

    @Test
    public void thirteenMoonDates () {
        assertMoonDay(1, 1, 2013, Calendar.JULY, 26);
        assertMoonDay(1, 28, 2013, Calendar.AUGUST, 22);
        assertMoonDay(2, 1, 2013, Calendar.AUGUST, 23);
        assertMoonDay(13, 28, 2013, Calendar.JULY, 24);
        // From 26 July to 1 January is 159 days, which is 5 × 28 + 19, so the date falls in moon
        // 6, day 20.
        assertMoonDay(6, 20, 2013, Calendar.JANUARY, 1);
        // Leap year after February
        assertMoonDay(1, 1, 2012, Calendar.JULY, 26);
        // 25 July falls between moon 13, day 28 and the new year, and is the Day Out of Time.
        assertEquals(0, mDreamspell.getDay(new GregorianCalendar(2013, Calendar.JULY, 25)));
        assertEquals(-1, mDreamspell.getDay(new GregorianCalendar(2012, Calendar.FEBRUARY, 29)));
    }
}
