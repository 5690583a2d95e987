/*
 * Opens a DatePickerDialog at the date held in calendar. On confirmation it sends the year, month,
 * day and the fromStartDate flag to the target fragment through onActivityResult, then dismisses
 * itself. Both fields are saved to the instance-state bundle and read back in onCreateDialog, so a
 * recreated dialog reopens at the same date with the same flag.
 */
package com.lorlarel.planhound;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/*
 * Date picker dialog that reports the chosen date to its target fragment.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    /**
     * The code that shows the dialog must set this before the first onCreateDialog; onCreateDialog
     * fills it only from a saved state.
     */
    Calendar calendar;
    boolean fromStartDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            calendar = (Calendar) savedInstanceState.getSerializable("calendar");
            fromStartDate = savedInstanceState.getBoolean("is_called_from_start_date");
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("calendar", calendar);
        outState.putBoolean("is_called_from_start_date", fromStartDate);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // Pass the chosen date back to the target fragment
        Intent i = new Intent();
        i.putExtra("year", year);
        // The month is zero-based, as DatePicker supplies it, and is passed on unchanged.
        i.putExtra("month", month);
        i.putExtra("day", day);
        i.putExtra("is_called_from_start_date", fromStartDate);
        // The caller must have set a target fragment. That fragment's onActivityResult receives
        // the target request code, result code 103 and these extras.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 103, i);
        getDialog().dismiss();
    }
}
