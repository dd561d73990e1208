package com.rallelix.dreamspell;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Opens on today and hands the date that is set to the activity's onKinLookUp. Nothing before
 * 2 January of the Dreamspell epoch is offered, so the previous page's day has a kin too.
 */
public class KinDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnKinDateSelectedListener {
        public void onKinLookUp (int year, int month, int day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        GregorianCalendar earliest = new GregorianCalendar(new Dreamspell().DREAMSPELL_EPOCH, Calendar.JANUARY, 2);
        dialog.getDatePicker().setMinDate(earliest.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((OnKinDateSelectedListener) getActivity()).onKinLookUp(year, month, day);
    }
}
