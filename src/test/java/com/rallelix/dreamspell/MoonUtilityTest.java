/*
 * Checks calculateMoonPhase against a known full moon and a known new moon in 2024. The calendar
 * is fixed to UTC and the months are 1-based.
 */
package com.rallelix.dreamspell;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class MoonUtilityTest {

    @Test
    public void phaseOfKnownFullAndNewMoons () {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        MoonUtility moonUtility = new MoonUtility();
        assertEquals(MoonUtility.FULL, moonUtility.calculateMoonPhase(utc, 2024, 1, 25));
        assertEquals(MoonUtility.NEW_MOON, moonUtility.calculateMoonPhase(utc, 2024, 4, 8));
    }
}
