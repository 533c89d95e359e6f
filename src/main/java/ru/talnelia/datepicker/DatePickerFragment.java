package ru.talnelia.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

import ru.gibddrus.R;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.mvp.EmptyPresenter;
import ru.talnelia.ui.fragment.BasePresenterFragment;

/**
 * Dialog that lets the user pick a date no later than today and passes it to a
 * DateSelectedListener.
 */
public class DatePickerFragment extends BasePresenterFragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = DatePickerFragment.class.getSimpleName();

    private DateSelectedListener listener;

    @Override
    protected BasePresenter getPresenter() {
        return EmptyPresenter.NONE;
    }

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int dayOfMonth);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context is the listener when it implements DateSelectedListener. Otherwise the
        // result of getTargetFragment() is cast to the listener instead.
        listener = (DateSelectedListener) (!(context instanceof DateSelectedListener) ? getTargetFragment() : context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which matches what DatePickerDialog
        // expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.side_nav_bar_main);

        // getDatePicker() exists only from Honeycomb on. The cap stops the user picking a date
        // after now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The listener gets the month as the picker reports it, zero-based. If no listener was
        // resolved, the date is dropped.
        if (listener != null) {
            listener.onDateSelected(year, month, day);
        }
    }
}
