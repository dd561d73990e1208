/*
 * Runs DreamspellActivity under Robolectric and checks what its pager shows: the centre page holds
 * the chosen day and the pages either side hold the day before and after. Each test starts from a
 * freshly set-up activity. Helpers find a page by the tag FragmentPagerAdapter gives its fragment,
 * read that page's text views, and run the main looper so that menu clicks, dialogs and scrolls
 * finish before anything is asserted. The tests cover today's kin, swiping a day each way, keeping
 * the date through recreation, picking a date, and the about dialog.
 */
package com.rallelix.dreamspell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DreamspellActivityTest {

    /**
     * Indexed by Kin.getColor(), so this order must follow the colour numbers Dreamspell uses:
     * red, white, blue, yellow.
     */
    private static final int[] BACKGROUNDS = {R.drawable.red_background, R.drawable.white_background,
            R.drawable.blue_background, R.drawable.yellow_background};

    private ActivityController<DreamspellActivity> mController;
    private DreamspellActivity mActivity;

    @Before
    public void setUp () {
        mController = Robolectric.buildActivity(DreamspellActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * Positions 0, 1 and 2 hold the previous, shown and next day, and each fragment is tagged with
     * the pager's id and its position.
     */
    private View page (int position) {
        return mActivity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    private String text (int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    private void idle () {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void swipeTo (int item) {
        ViewPager pager = mActivity.findViewById(R.id.view_pager);
        pager.setCurrentItem(item);
        // Nothing draws here, so the scroll is run to its end by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        // After each swipe the activity puts the pager back on item 1, so every call moves the
        // shown day by exactly one.
        assertEquals(1, pager.getCurrentItem());
    }

    /** The middle page shows the day, the outer pages the days either side. */
    private void assertPages (Calendar day) {
        // The day offset is position minus 1, so -1, 0 and +1. GregorianCalendar is lenient by
        // default, so day 0 of March rolls back to the last day of February.
        for (int position = 0; position < 3; position++) {
            GregorianCalendar shown = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                    day.get(Calendar.DAY_OF_MONTH) + position - 1);
            // %< reuses the same argument, which gives a string such as "Friday, December 21,
            // 2012". Locale.US fixes the day and month names in English.
            assertEquals(String.format(Locale.US, "%tA, %<tB %<te, %<tY", shown), text(position, R.id.date));
        }
    }

    /**
     * Opens the picker from the menu, checks that it starts on today, then confirms the given
     * date. This reaches the activity through onDateSet and onKinLookUp.
     */
    private void pickDate (int year, int month, int day) {
        shadowOf(mActivity).clickMenuItem(R.id.action_pick_date);
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        Calendar today = new GregorianCalendar();
        // Both sides are joined into one string, so a failure shows the whole date at once. The
        // months on both sides are zero-based.
        assertEquals(today.get(Calendar.YEAR) + "/" + today.get(Calendar.MONTH) + "/" + today.get(Calendar.DAY_OF_MONTH),
                picker.getYear() + "/" + picker.getMonth() + "/" + picker.getDayOfMonth());
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void startShowsToday () {
        GregorianCalendar today = new GregorianCalendar();
        Dreamspell dreamspell = new Dreamspell();
        Dreamspell.Kin kin = dreamspell.getKin(today);
        String[] tones = mActivity.getResources().getStringArray(R.array.tone_name);
        int moon = dreamspell.getMoon(today);
        int day = dreamspell.getDay(today);
        // calculateMoonPhase takes a 1-based month, unlike Calendar.MONTH, hence the +1.
        int phase = new MoonUtility().calculateMoonPhase(today, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));

        assertPages(today);
        assertEquals("Kin " + kin.kin, text(1, R.id.kin));
        // Each seal_name entry is a format string that takes the tone's name. The tones array is
        // zero-based while tones run from 1, hence tone - 1.
        assertEquals(String.format(mActivity.getResources().getStringArray(R.array.seal_name)[kin.seal],
                tones[kin.tone - 1]), text(1, R.id.seal));
        assertEquals("Tone " + kin.tone, text(1, R.id.tone));
        // getDay gives -1 for the leap day, 0 for the Day Out of Time, and otherwise the day
        // within the moon.
        assertEquals(day == -1 ? "Day of Pure Timelessness" : day == 0 ? "Day Out of Time"
                : "Moon " + moon + ", Day " + day, text(1, R.id.lunar_month_day));
        // Moons are named after the tones, so moon 1 to 13 maps to index 0 to 12.
        assertEquals(tones[moon - 1] + " Moon", text(1, R.id.current_moon));
        assertEquals(mActivity.getResources().getStringArray(R.array.lunar_phase_name)[phase],
                text(1, R.id.lunar_phase_name));
        // The background is set on the parent of the date view.
        View root = (View) page(1).findViewById(R.id.date).getParent();
        assertEquals(BACKGROUNDS[kin.getColor()], shadowOf(root.getBackground()).getCreatedFromResId());
    }

    @Test
    public void swipingStepsADayAndRecentres () {
        Calendar day = new GregorianCalendar();
        swipeTo(2);
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertPages(day);
        swipeTo(0);
        // The second swipe to 0 only works because the first one recentred the pager. The net
        // change is one day back from today.
        swipeTo(0);
        day.add(Calendar.DAY_OF_YEAR, -2);
        assertPages(day);
    }

    @Test
    public void theDayShownSurvivesRecreation () {
        // Calling onKinLookUp directly skips the dialog. The date must then be carried across
        // recreation.
        mActivity.onKinLookUp(2012, Calendar.DECEMBER, 21);
        mActivity = mController.recreate().get();
        assertPages(new GregorianCalendar(2012, Calendar.DECEMBER, 21));
    }

    @Test
    public void lookingUpADateShowsItsKin () {
        pickDate(2012, Calendar.DECEMBER, 21);
        assertPages(new GregorianCalendar(2012, Calendar.DECEMBER, 21));
        assertEquals("Kin 207", text(1, R.id.kin));
        assertEquals("Blue Crystal Hand", text(1, R.id.seal));

        // The picker held no date before 2 January 1858.
        pickDate(1850, Calendar.JUNE, 1);
        assertEquals("Saturday, January 2, 1858", text(1, R.id.date));
    }

    @Test
    public void aboutShowsTheVersion () {
        shadowOf(mActivity).clickMenuItem(R.id.action_about);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button has to dismiss the about dialog.
        assertFalse(dialog.isShowing());
    }
}
