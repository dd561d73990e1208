/*
 * Runs a three-page ViewPager whose middle page shows the current date and whose side pages show
 * the day before and the day after. Each DreamspellFragment registers by position between onStart
 * and onStop, and registration pushes its slot's date into it. When a swipe settles on a side
 * page, the middle fragment steps its date and the pager snaps back unanimated. The activity then
 * copies that date and refreshes the neighbours, so paging never runs out. The current date is
 * kept in saved state, and picked dates arrive through onKinLookUp.
 */
package com.rallelix.dreamspell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DreamspellActivity extends FragmentActivity
        implements DreamspellFragment.DreamspellListener, KinDatePickerFragment.OnKinDateSelectedListener {

    /**
     * Keys for the year, zero-based month and day of mCurDate in the saved-state bundle.
     */
    static final String STATE_CUR_DAY = "state_cur_day";
    static final String STATE_CUR_MONTH = "state_cur_month";
    static final String STATE_CUR_YEAR = "state_cur_year";

    /**
     * Each date is its own instance, filled by set(y, m, d) rather than by sharing references, so
     * fragments changing their calendars never alter these.
     */
    private GregorianCalendar mCurDate;
    private GregorianCalendar mNextDate;
    private GregorianCalendar mPrevDate;

    /**
     * Indexed by pager position (0 previous, 1 current, 2 next); a slot is null while its fragment
     * is stopped.
     */
    private DreamspellFragment [] mDreamspellFragments = new DreamspellFragment[3];

    private DreamspellAdapter mAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dreamspell);

        mViewPager = findViewById(R.id.view_pager);

        // Get the current date and set the next and prev dates
        initDays(savedInstanceState);

        mAdapter = new DreamspellAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Waiting for the idle state lets the swipe animation finish before the pages are
                // reshuffled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int curItem = mViewPager.getCurrentItem();
                    // On page 0, the middle fragment steps one day back so it shows what page 0
                    // showed, and the unanimated jump to page 1 hides the swap.
                    if (curItem == 0) {
                        DreamspellFragment fragment = mDreamspellFragments[1];
                        fragment.prevKin();
                        fragment.update();
                        mViewPager.setCurrentItem(1, false);
                        // The activity's date follows the fragment's before the neighbours are
                        // recomputed from it; reversing these two calls would place the side pages
                        // around the old date.
                        setCurDate(fragment.getCurDate());
                        setPrevAndNextDay();
                    } else if (curItem == 2) {
                        DreamspellFragment fragment = mDreamspellFragments[1];
                        fragment.nextKin();
                        fragment.update();
                        mViewPager.setCurrentItem(1, false);
                        setCurDate(fragment.getCurDate());
                        setPrevAndNextDay();
                    }
                }
            }
        });

        // Starting on the middle page lets the first swipe go in either direction.
        mViewPager.setCurrentItem(1,false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font handling to the
        // views this activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The month is stored zero-based, as Calendar returns it, because initDays passes it
        // straight back to set.
        outState.putInt(STATE_CUR_YEAR, mCurDate.get(Calendar.YEAR));
        outState.putInt(STATE_CUR_MONTH, mCurDate.get(Calendar.MONTH));
        outState.putInt(STATE_CUR_DAY, mCurDate.get(Calendar.DAY_OF_MONTH));
    }

    // Initialize the days we will display - current, next, and previous
    private void initDays (Bundle savedInstanceState) {
        mCurDate = new GregorianCalendar();
        mNextDate = new GregorianCalendar();
        mPrevDate = new GregorianCalendar();

        int y, m, d;
        // With no saved state, the fresh calendar already holds now, so its fields are only read.
        // Otherwise the stored year, month and day replace its date while the time of day stays as
        // now.
        if (savedInstanceState == null) {
            y = mCurDate.get(Calendar.YEAR);
            m = mCurDate.get(Calendar.MONTH);
            d = mCurDate.get(Calendar.DAY_OF_MONTH);
        } else {
            y = savedInstanceState.getInt(STATE_CUR_YEAR);
            m = savedInstanceState.getInt(STATE_CUR_MONTH);
            d = savedInstanceState.getInt(STATE_CUR_DAY);
            mCurDate.set(y, m, d);
        }
        mNextDate.set(y, m, d);
        mPrevDate.set(y, m, d);
        // Adding on DAY_OF_YEAR carries into month and year, so on the last day of a year the next
        // date is day one of the following year.
        mNextDate.add(Calendar.DAY_OF_YEAR, 1);
        mPrevDate.add(Calendar.DAY_OF_YEAR, -1);
    }

    /**
     * Rebuilds both neighbour dates from mCurDate and pushes them into the side fragments that are
     * registered; a stopped slot is skipped and gets its date when it registers again.
     */
    private void setPrevAndNextDay () {
        int y, m, d;
        y = mCurDate.get(Calendar.YEAR);
        m = mCurDate.get(Calendar.MONTH);
        d = mCurDate.get(Calendar.DAY_OF_MONTH);

        mNextDate.set(y, m, d);
        mNextDate.add(Calendar.DAY_OF_YEAR, 1);

        mPrevDate.set(y, m, d);
        mPrevDate.add(Calendar.DAY_OF_YEAR, -1);

        if (mDreamspellFragments[0] != null) {
            mDreamspellFragments[0].setCurDate(mPrevDate);
            mDreamspellFragments[0].update();
        }

        if (mDreamspellFragments[2] != null) {
            mDreamspellFragments[2].setCurDate(mNextDate);
            mDreamspellFragments[2].update();
        }
    }

    /**
     * Copies only year, month and day, so mCurDate never becomes the same object as the fragment's
     * calendar.
     */
    private void setCurDate (GregorianCalendar newCurDay) {
        int y, m, d;
        y = newCurDay.get(Calendar.YEAR);
        m = newCurDay.get(Calendar.MONTH);
        d = newCurDay.get(Calendar.DAY_OF_MONTH);
        setCurDate(y, m, d);
    }

    private void setCurDate (int year, int month, int day) {
        mCurDate.set(year, month, day);
    }

    @Override
    public void onKinLookUp(int year, int month, int day) {
        setCurDate(year, month, day);

        mDreamspellFragments[1].setCurDate(mCurDate);
        mDreamspellFragments[1].update();

        setPrevAndNextDay();
    }

    @Override
    public void registerKin(DreamspellFragment df, int position) {
        mDreamspellFragments[position] = df;

        switch (position) {
            case 0:
                df.setCurDate(mPrevDate);
                df.update();
                break;

            case 1:
                df.setCurDate(mCurDate);
                df.update();
                break;

            case 2:
                df.setCurDate(mNextDate);
                df.update();
                break;
        }
    }

    @Override
    public void unregisterKin(DreamspellFragment df, int position) {
        // Clearing the slot stops setPrevAndNextDay and onKinLookUp from updating a fragment that
        // is no longer started.
        mDreamspellFragments[position] = null;
    }


    public static class AboutDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds the About dialog. The package version name is formatted into the version
            // string and stays empty if the package lookup fails.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_about, null);

            TextView versionTextView = layout.findViewById(R.id.version);

            String version = "";
            PackageManager pm = getActivity().getPackageManager();
            try {
                PackageInfo packageInfo  = pm.getPackageInfo(getActivity().getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Note: We should never get here - it would imply that the packagename is incorrect
            }

            versionTextView.setText(getString(R.string.version, version));

            builder.setView(layout)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Dismissing through the DialogFragment lets the fragment manager
                            // remove the fragment along with the dialog.
                            AboutDialogFragment.this.dismiss();
                        }
                    });
            return builder.create();
        }
    }
}
