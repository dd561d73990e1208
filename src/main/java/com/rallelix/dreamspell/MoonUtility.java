/*
 * Estimates the moon's phase for a calendar date and returns it as one of the eight int constants.
 * calculateMoonPhase first turns the date into a Julian day with jdn, which shifts it by the
 * calendar's zone and DST offsets. It then builds polynomial angles reduced by proper_ang, adds
 * sine corrections to get a lunar longitude in degrees, and scales that onto 28 buckets that map
 * to phase constants. The class keeps no state besides these constants.
 */
package com.rallelix.dreamspell;

import java.util.Calendar;

public class MoonUtility {

    final static int NEW_MOON = 0;
    final static int WAXING_CRESCENT = 1;
    final static int FIRST_QUARTER = 2;
    final static int WAXING_GIBBOUS = 3;
    final static int FULL = 4;
    final static int WANING_GIBBOUS = 5;
    final static int THIRD_QUARTER = 6;
    final static int WANING_CRESCENT = 7;

    /**
     * returns a proper angle
     */
    private double proper_ang(final double a) {
        double result;
        // Reduces the angle into [0, 360): positive input keeps the fractional turn, so 725 gives
        // 5, while zero or negative input adds whole turns, so -30 gives 330.
        if (a > 0) {
            result = a / 360.0;
            result = (result - (Math.floor(result))) * 360.0;
        } else {
            result = a + Math.ceil(Math.abs((a) / 360.0)) * 360;
        }
        return result;
    }

    /**
     * From 1583 on, the Gregorian rule applies, so 1900 gets 28 and 2000 gets 29; earlier years
     * get 29 whenever divisible by four.
     */
    private int daysInFebruary(final int year) {
        int leapYear = 28;
        if (year > 1582) {
            if (year % 4 == 0) {
                if ((year % 100 != 0) || (year % 400 == 0)) {
                    leapYear = 29;
                }
            }
        } else {
            if (year % 4 == 0) {
                leapYear = 29;
            }
        }

        return leapYear;
    }

    private double jdn(final Calendar theCal,
            final int aYear, final int aMonth, final int aDay) {
        double result;

        // combined zone and DST offset in minutes
        final int zoneOffsetMinutes = (theCal.get(Calendar.ZONE_OFFSET)
                + theCal.get(Calendar.DST_OFFSET)) / 60000;

        // Negated fraction of a day, so a UTC+2 calendar gives 120 minutes and -0.0833 days.
        final double timezone = -zoneOffsetMinutes / 1440.0;

        int year = aYear;
        int month = aMonth;

        // January and February count as months 13 and 14 of the previous year, so the 30.6001
        // month term puts the leap day at the year's end.
        if (month < 3) {
            year -= 1;
            month += 12;
        }
        final double dayInMonth = aDay + timezone + 0.5;
        final double A = Math.floor(year / 100.0);
        final double B = 2 - A + Math.floor(A / 4.0);
        result = Math.floor(365.25 * year) + Math.floor(30.6001 * (month + 1))
                + dayInMonth + 1720994.5;
        // Gregorian calendar correction
        if ((result > 2299160.4999999)) {
            result = result + B;
        }
        return result;
    }

    /**
     * @return Symbolic value for the moon phase
     */
    public int calculateMoonPhase(final Calendar theCalendar,
            final int anYear, final int anMonth, final int aDay) {


        final double julianDay = jdn(theCalendar, anYear, anMonth, aDay);

        final double radiansPerDegree = 0.017453292519943295;
        final double degreesPerRadian = 1.0 / radiansPerDegree;

        double meeDT, meeT, meeT2, meeT3, meeD, meeM1, meeM, moon_long,
                corr_long, moon_pos, phase_angle;
        int value;


        // init variables...
        meeDT = Math.pow((julianDay - 2382148.0), 2.0) / (41048480.0
                * 86400.0);
        // Centuries from Julian day 2451545, after adding the quadratic meeDT term.
        meeT = ((julianDay + meeDT) - 2451545.0) / 36525.0;
        meeT2 = Math.pow(meeT, 2.0);
        meeT3 = Math.pow(meeT, 3.0);
        // Each angle is a polynomial in degrees, reduced by proper_ang and then converted to
        // radians, because Math.sin needs radians.
        meeD = 297.850 + 445267.1115 * meeT - 0.0016300 * meeT2 + meeT3
                / 545868.0;
        meeD = proper_ang(meeD) * radiansPerDegree;
        meeM1 = 134.9600 + 477198.8676 * meeT + .0089970 * meeT2 + meeT3
                / 69699.0;
        meeM1 = proper_ang(meeM1) * radiansPerDegree;
        meeM = 357.5300 + 35999.05030 * meeT;
        meeM = proper_ang(meeM) * radiansPerDegree;


        // calc Mond
        moon_long = meeD * degreesPerRadian + 6.29 * Math.sin(meeM1);
        corr_long = -2.1 * Math.sin(meeM);
        moon_long = moon_long + corr_long;

        corr_long = +1.27 * Math.sin(2 * meeD - meeM1);
        moon_long = moon_long + corr_long;

        corr_long = +.66 * Math.sin(2 * meeD);
        moon_long = moon_long + corr_long;

        moon_pos = proper_ang(moon_long);
        moon_pos = Math.round(moon_pos);

        // Rounding can give 360, yet value never exceeds 28; for example, 180 gives 186.43 / 360 *
        // 28 = 14.5, so value 14.
        phase_angle = (6.43 + moon_pos) / 360.0 * 28.0;
        value = (int) Math.floor(phase_angle);
        if (value == 28) {
            value = 0;
        }

        /*
         * Here it goes to return the symbolic values back
         */
        int phase = NEW_MOON;

        // The ranges set the quarter phases, then the switch overrides the first three buckets of
        // each range, so 4–6 becomes waxing crescent and 7–10 stays first quarter; 0–3 stays new
        // moon.
        if ((value > 3) && (value < 11)) {
            phase = FIRST_QUARTER;
        }
        if ((value > 10) && (value < 18)) {
            phase = FULL;
        }
        if ((value > 17) && (value < 25)) {
            phase = THIRD_QUARTER;
        }
        switch (value) {
            case 4:
            case 5:
            case 6:
                phase = WAXING_CRESCENT;
                break;
            case 11:
            case 12:
            case 13:
                phase = WAXING_GIBBOUS;
                break;
            case 18:
            case 19:
            case 20:
                phase = WANING_GIBBOUS;
                break;
            case 25:
            case 26:
            case 27:
                phase = WANING_CRESCENT;
                break;
        }

        return phase;
    }
}
