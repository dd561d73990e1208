/*
 * Maps a Gregorian date to one of 260 prebuilt kin records and to a 13-moon, 28-day position
 * counted from day 206 of the year. calculateGalacticSignature adds a per-year table entry, a
 * per-month offset and the day of month, then folds the total into 1..260. getKin uses that number
 * to index the table the constructor builds. getMoon and getDay share one day-of-year offset and
 * leap-year shift, separate from the kin lookup.
 */
package com.rallelix.dreamspell;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Dreamspell {

    /**
     * Dates with a year below this make calculateGalacticSignature return -1, and getKin then
     * returns null.
     */
    final int DREAMSPELL_EPOCH = 1858;
    final int GALACTIC_SPIN = 260;
    final int MAX_SEALS = 20;
    final int MAX_TONES = 13;
    final int YEAR_CYCLE = 52;
    final int MAX_MOONS = 13;
    final int DAY_OUT_OF_TIME = 206;
    final int MAX_DAYS_PER_LUNAR_MONTH = 28;

    /**
     * Indexed by years since the epoch modulo YEAR_CYCLE, so it holds exactly 52 entries; the
     * first year after the epoch uses index 1 (167), and the 52nd wraps back to index 0 (62).
     */
    final int[] YEAR_NUMBER = {62, 167, 12, 117, 222, 67, 172, 17, 122, 227, 72,
                177, 22, 127, 232, 77, 182, 27, 132, 237, 82, 187, 32, 137,
                242, 87, 192, 37, 142, 247, 92, 197, 42, 147, 252, 97, 202,
                47, 152, 257, 102, 207, 52, 157, 2, 107, 212, 57, 162, 7,
                112, 217 };

    /**
     * Indexed by the zero-based Calendar.MONTH value, so January adds 0 and December adds 74.
     */
    final int[] MONTH_TABLE = {0, 31, 59, 90, 120, 151, 181, 212, 243, 13, 44, 74};

    private Kin[] mKin;

    // All stuff relating to the kin data
    static public class Kin {
        public static final int RED = 0;
        public static final int WHITE = 1;
        public static final int BLUE = 2;
        public static final int YELLOW = 3;

        int kin;
        int tone;
        int seal;
        /**
         * Seal indices cycle through the four colour constants, so seals 0, 4, 8, 12 and 16 are
         * RED and seal 19 is YELLOW.
         */
        public int getColor () {
            return seal % 4;
        }
    }

    public Dreamspell () {
        mKin = new Kin[GALACTIC_SPIN];
        initKinMatrix();
    }

    /**
     * Kin i+1 gets seal i mod 20 and tone (i mod 13)+1; since 20 and 13 share no factor, the 260
     * entries hold every seal/tone pair once. For example, index 20 is kin 21 with seal 0 and tone
     * 8.
     */
    private void initKinMatrix () {

        for (int i = 0; i < GALACTIC_SPIN; i++) {
            mKin[i] = new Kin();
            mKin[i].kin = i + 1;
            mKin[i].seal = i % MAX_SEALS;
            mKin[i].tone = (i % MAX_TONES) + 1;
        }
    }

    // All utility functions
    public Kin getKin (GregorianCalendar date) {
        int kinNumber = calculateGalacticSignature(date);
        // The signature is already folded into 1..260, so kinNumber - 1 is a valid index; only the
        // pre-epoch -1 maps to null.
        return kinNumber != -1 ? mKin[kinNumber - 1] : null;
    }

    /**
     * Returns the moon number 1..13: days after day 206 count forward in 28-day moons by ceiling,
     * days before it count back from moon 13 by floor, and day 206 itself reports 13.
     */
    public int getMoon (GregorianCalendar date) {
        double monthRatio;
        int moon = 1;

        int dayOfYear  = date.get(Calendar.DAY_OF_YEAR);

        // Positive after day 206 and negative before it. In a leap year, dates after February are
        // moved back one so they get the same offset as in other years, and February 29 returns
        // early as moon 1.
        int intercalaryDaysSinceOOT = dayOfYear - DAY_OUT_OF_TIME;
        int year = date.get(Calendar.YEAR);
        if (date.isLeapYear(year)) {
            int month = date.get(Calendar.MONTH);
            if (month == Calendar.FEBRUARY && date.get(Calendar.DAY_OF_MONTH) == 29) {
                return moon;
            }
            if (month > Calendar.FEBRUARY) {
                intercalaryDaysSinceOOT--;  // Adjust by a day to account for leap year
            }
        }
        monthRatio = (double) intercalaryDaysSinceOOT / MAX_DAYS_PER_LUNAR_MONTH;

        if (intercalaryDaysSinceOOT < 0) {
            // Example: day of year 1 gives offset -205, ratio about -7.32, floor -8, plus 14 is
            // moon 6; offsets -1 to -28 all give moon 13.
            moon = (int) Math.floor(monthRatio) + MAX_MOONS + 1;
        } else if (intercalaryDaysSinceOOT > 0) {
            // Offsets 1..28 give moon 1 and 29 gives moon 2; the last day of any year reaches
            // offset 159, which is moon 6.
            moon = (int) Math.ceil(monthRatio);
        } else {
            moon = MAX_MOONS;
        }

        return moon;
    }

    /**
     * Returns the day within the moon, 1..28, from the same offset as getMoon; 0 marks day 206
     * itself and -1 marks leap-year February 29.
     */
    public int getDay (GregorianCalendar date) {
        int day;

        int dayOfYear  = date.get(Calendar.DAY_OF_YEAR);

        int intercalaryDaysSinceOOT = dayOfYear - DAY_OUT_OF_TIME;
        int year = date.get(Calendar.YEAR);
        if (date.isLeapYear(year)) {
            int month = date.get(Calendar.MONTH);
            if (month == Calendar.FEBRUARY && date.get(Calendar.DAY_OF_MONTH) == 29) {
                return -1;
            }
            if (month > Calendar.FEBRUARY) {
                intercalaryDaysSinceOOT--;  // Adjust by a day to account for leap year
            }
        }

        if (intercalaryDaysSinceOOT < 0) {
            // Java's remainder keeps the sign, giving 0 or -1..-27; adding 29 turns -1 into 28 and
            // -27 into 2, while an exact multiple such as -28 becomes day 1, matching getMoon's
            // floor rule.
            day = (intercalaryDaysSinceOOT) % MAX_DAYS_PER_LUNAR_MONTH;

            if (day == 0) {
                day = 1;
            }
            else {
                day = MAX_DAYS_PER_LUNAR_MONTH + 1 + day;
            }
        } else if (intercalaryDaysSinceOOT > 0) {
            // Offsets 1..27 map directly; a multiple of 28 is the last day of its moon, for
            // example offset 28 is day 28 of moon 1.
            day = (intercalaryDaysSinceOOT) % MAX_DAYS_PER_LUNAR_MONTH;

            if (day == 0) {
                day = MAX_DAYS_PER_LUNAR_MONTH;
            }
        } else {
            day = 0;
        }

        return day;
    }

    private int calculateGalacticSignature (GregorianCalendar date) {
        int galacticSignature = 0;
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);

        // We don't support any dates before the Dreamspell epoch
        if (year < DREAMSPELL_EPOCH) {
            return -1;
        }

        int yearsSinceEpoch = year - DREAMSPELL_EPOCH;
        int yearContribution = YEAR_NUMBER[yearsSinceEpoch % YEAR_CYCLE];

        galacticSignature += yearContribution;          // Nth year of the cycle
        galacticSignature += MONTH_TABLE[month];        // .. Nth Month of the year

        // February 29 takes the same signature as February 28, and March onward uses the fixed
        // month table, so the leap day shifts no later kin.
        if (date.isLeapYear(year) && month == Calendar.FEBRUARY && day == 29) {
            // Adjust for leap year by being out of time on this special Feb 29 date
            day--;
        }

        galacticSignature += day;                     // ..... Nth day

        // Account for spins around the galactic cycle if necessary.
        while (galacticSignature > GALACTIC_SPIN) {
            galacticSignature -= GALACTIC_SPIN;
        }

        return galacticSignature;
    }
}
