/*
 * Shows one day: its kin glyph, seal and tone, the 13-moon month and day, a moon-phase image and
 * the date, with background and text colours chosen by the kin's colour. The fragment owns a
 * calendar that the activity sets through setCurDate, steps with nextKin or prevKin and redraws
 * through update. Each redraw goes through setupViews, which takes every value from Dreamspell and
 * MoonUtility. The fragment reports its pager position to the activity between onStart and onStop.
 * setupViews needs the arrays from onCreate and the views from onCreateView.
 */
package com.rallelix.dreamspell;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DreamspellFragment extends Fragment {

    public static final String TAG = DreamspellFragment.class.getSimpleName();
    private View mRootView;

    /**
     * Set in onAttach only when the activity implements DreamspellListener; otherwise it stays
     * null and registration is skipped.
     */
    private DreamspellListener mDreamspellListener;

    /**
     * Loaded in onCreate. Seal names serve as format strings that take a tone name, and tone names
     * also name the 13 moons.
     */
    private String[] mSealNames;
    private String[] mToneNames;
    private String[] mLunarPhaseNames;

    // TextViews and ImageViews so we can populate them with the proper data
    private TextView mDateTextView;
    private TextView mToneTextView;
    private TextView mSealTextView;
    private TextView mKinTextView;
    private TextView mCurrentMoonTextView;
    private TextView mLunarPhaseNameTextView;
    private TextView mLunarMonthDayTextView;
    private ImageView mGlyphImageView;
    private ImageView mLunarPhaseImageView;

    // Reference our util classes
    private Dreamspell mDreamspell = new Dreamspell();
    private MoonUtility mMoonUtility = new MoonUtility();

    // Index arrays to facilitate easy lookup of data/resources
    int[] moonPhaseDrawables = {R.drawable.moon_0, R.drawable.moon_1, R.drawable.moon_2, R.drawable.moon_3,
            R.drawable.moon_4, R.drawable.moon_5, R.drawable.moon_6, R.drawable.moon_7};

    /**
     * Ordered by seal index 0..19, so glyphDrawables[seal] picks the kin's glyph.
     */
    int[] glyphDrawables = {R.drawable.glyph1, R.drawable.glyph2, R.drawable.glyph3, R.drawable.glyph4,
            R.drawable.glyph5, R.drawable.glyph6, R.drawable.glyph7, R.drawable.glyph8,
            R.drawable.glyph9, R.drawable.glyph10, R.drawable.glyph11, R.drawable.glyph12,
            R.drawable.glyph13, R.drawable.glyph14, R.drawable.glyph15, R.drawable.glyph16,
            R.drawable.glyph17, R.drawable.glyph18, R.drawable.glyph19, R.drawable.glyph20 };

    // Stuff to keep track of the current state of the fragment
    static final String STATE_CUR_YEAR = "state_cur_year";
    static final String STATE_CUR_MONTH = "state_cur_month";
    static final String STATE_CUR_DAY = "state_cur_day";

    /**
     * Starts at the current date and time; afterwards only the date changes, through set or add.
     */
    private GregorianCalendar mCurDate = new GregorianCalendar();
    private Dreamspell.Kin mCurKin;
    private int mCurLunarPhase;

    // Required empty constructor
    public DreamspellFragment () {}

    // Needs to be public so the adapter can instantiate the fragments
    static public DreamspellFragment newInstance (int pos) {
        DreamspellFragment f = new DreamspellFragment();

        // Wrap it with arguments
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        f.setArguments(args);
        return f;
    }

    public interface DreamspellListener {
        public void registerKin (DreamspellFragment df, int position);
        public void unregisterKin (DreamspellFragment df, int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that is not a DreamspellListener leaves the listener null instead of
            // failing.
            mDreamspellListener = (DreamspellListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Restores this fragment's own date after recreation; registerKin in onStart replaces it
        // with the activity's date for this slot.
        if (savedInstanceState != null) {
            int y, m, d;
            y = savedInstanceState.getInt(STATE_CUR_YEAR);
            m = savedInstanceState.getInt(STATE_CUR_MONTH);
            d = savedInstanceState.getInt(STATE_CUR_DAY);
            mCurDate.set(y, m, d);
        }

        // Must be loaded before onCreateView, which calls setupViews and indexes these arrays.
        mSealNames = getResources().getStringArray(R.array.seal_name);
        mToneNames = getResources().getStringArray(R.array.tone_name);
        mLunarPhaseNames = getResources().getStringArray(R.array.lunar_phase_name);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dreamspell, container, false);
        mGlyphImageView = mRootView.findViewById(R.id.glyph);
        mSealTextView = mRootView.findViewById(R.id.seal);
        mToneTextView = mRootView.findViewById(R.id.tone);
        mKinTextView = mRootView.findViewById(R.id.kin);
        mCurrentMoonTextView = mRootView.findViewById(R.id.current_moon);
        mLunarPhaseImageView = mRootView.findViewById(R.id.lunar_phase_image);
        mLunarPhaseNameTextView = mRootView.findViewById(R.id.lunar_phase_name);
        mDateTextView = mRootView.findViewById(R.id.date);
        mLunarMonthDayTextView = mRootView.findViewById(R.id.lunar_month_day);

        // The first draw uses the fragment's own date; registration in onStart redraws it with the
        // activity's date.
        setupViews();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDreamspellListener != null) {
            // Registering after onCreateView means the views exist before the activity calls
            // update.
            mDreamspellListener.registerKin(this, getArguments().getInt("pos"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CUR_YEAR, mCurDate.get(Calendar.YEAR));
        outState.putInt(STATE_CUR_MONTH, mCurDate.get(Calendar.MONTH));
        outState.putInt(STATE_CUR_DAY, mCurDate.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onStop() {
        if (mDreamspellListener != null) {
            // Unregistering before super.onStop keeps the activity from pushing dates into a
            // stopped fragment.
            mDreamspellListener.unregisterKin(this, getArguments().getInt("pos"));
        }
        super.onStop();
    }

    // Fragments that use overflowed menu options must call setHasOptionsMenu(true)
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dreamspell, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();
        if (id == R.id.action_about) {
            showAboutDialog();
        } else if (id == R.id.action_pick_date) {
            lookUpKin();
        } else {
            // Items this fragment does not handle go to the superclass, so other handlers can
            // still process them.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /* METHODS FOR OPTIONS MENU ITEMS THAT AFFECT THIS INSTANCE */
    void showAboutDialog () {
        DialogFragment dialog = new DreamspellActivity.AboutDialogFragment();
        dialog.show(getActivity().getSupportFragmentManager(), "AboutDialogFragment");
    }

    void lookUpKin () {
        DialogFragment dialogFragment = new KinDatePickerFragment();
        // The picker is shown through this fragment's manager; the activity implements the
        // picker's listener through onKinLookUp.
        dialogFragment.show(getFragmentManager(), "kinDatePicker");
    }

    public void nextKin () {
        // Adding carries across month and year ends; the view stays unchanged until update is
        // called.
        mCurDate.add(Calendar.DAY_OF_YEAR, 1);
    }

    public void prevKin () {
        mCurDate.add(Calendar.DAY_OF_YEAR, -1);
    }

    public GregorianCalendar getCurDate () {
        // Returns the live calendar, not a copy; the activity keeps its own date by copying the
        // fields.
        return mCurDate;
    }
    public void setCurDate (GregorianCalendar newCurDate) {
        int y, m, d;
        y = newCurDate.get(Calendar.YEAR);
        m = newCurDate.get(Calendar.MONTH);
        d = newCurDate.get(Calendar.DAY_OF_MONTH);
        // Copies the fields, so this fragment never shares a calendar object with the caller.
        mCurDate.set(y, m, d);
    }

    // This is called from the activity to update the display
    public void update () {
        setupViews();
    }

    /* OTHER PRIVATE UTILITY METHODS */
    private void setupViews () {
        int y, m, d;
        y = mCurDate.get(Calendar.YEAR);
        m = mCurDate.get(Calendar.MONTH);
        d = mCurDate.get(Calendar.DAY_OF_MONTH);

        mCurKin = mDreamspell.getKin(mCurDate);
        // MoonUtility gets the month as 1..12, while Dreamspell reads the zero-based month from
        // the calendar itself.
        mCurLunarPhase = mMoonUtility.calculateMoonPhase(mCurDate, y, m + 1, d);

        // getMoon gives 1..13 and getDay gives 1..28, or 0 and -1 for the two special days handled
        // at the end.
        int curLunarMonth = mDreamspell.getMoon(mCurDate);
        int curLunarDay = mDreamspell.getDay(mCurDate);

        int backgroundResId = 0;
        int curColor;
        boolean black = true;

        // Red and blue get dark backgrounds and white text; white and yellow keep the default
        // black text.
        switch (mCurKin.getColor ()) {
            case Dreamspell.Kin.RED:
                backgroundResId = R.drawable.red_background;
                black = false;
                break;

            case Dreamspell.Kin.BLUE:
                backgroundResId = R.drawable.blue_background;
                black = false;
                break;

            case Dreamspell.Kin.WHITE:
                backgroundResId = R.drawable.white_background;
                break;

            case Dreamspell.Kin.YELLOW:
                backgroundResId = R.drawable.yellow_background;
                break;
        }

        // set color to black for light background, white for dark background
        if (black) {
            curColor = Color.BLACK;
        } else {
            curColor = Color.WHITE;
        }

        mRootView.setBackgroundResource(backgroundResId);
        mGlyphImageView.setImageResource(glyphDrawables[mCurKin.seal]);
        // The seal name is a format string filled with the tone name at index tone - 1, since
        // tones run 1..13.
        mSealTextView.setText(String.format(mSealNames[mCurKin.seal], mToneNames[mCurKin.tone - 1]));
        mSealTextView.setTextColor(curColor);
        mKinTextView.setText(getString(R.string.kin, mCurKin.kin));
        mKinTextView.setTextColor(curColor);
        mToneTextView.setText(getString(R.string.tone, mCurKin.tone));
        mToneTextView.setTextColor(curColor);

        // Moons 1..13 reuse the tone names, so moon 1 shows the first tone name.
        mCurrentMoonTextView.setText(getString(R.string.cur_moon, mToneNames[curLunarMonth - 1]));
        mCurrentMoonTextView.setTextColor(curColor);
        mLunarPhaseImageView.setImageResource(moonPhaseDrawables[mCurLunarPhase]);
        mLunarPhaseNameTextView.setText(mLunarPhaseNames[mCurLunarPhase]);
        mLunarPhaseNameTextView.setTextColor(curColor);

        // Weekday and month names are fixed to US English, whatever the device locale.
        String dateStr = getString(R.string.date_string,
                mCurDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US),
                mCurDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US),
                mCurDate.get(Calendar.DAY_OF_MONTH),
                mCurDate.get(Calendar.YEAR));

        mDateTextView.setText(dateStr);
        mDateTextView.setTextColor(curColor);

        // -1 is leap-year February 29 and 0 is day 206, as getDay reports them; any other value
        // shows the moon and day numbers.
        if (curLunarDay == -1) {
            mLunarMonthDayTextView.setText(R.string.day_of_pure_timelessness);
        } else if (curLunarDay == 0) {
            mLunarMonthDayTextView.setText(R.string.day_out_of_time);
        } else {
            mLunarMonthDayTextView.setText(getString(R.string.lunar_month_day, curLunarMonth, curLunarDay));
        }
        mLunarMonthDayTextView.setTextColor(curColor);
    }
}
