/*
 * Hosts the driver form and shows the check result in a child fragment. The form takes a document
 * number plus a birth date, typed into day, month and year fields or picked from a dialog. The
 * Bundle from newArguments carries a garage object of type "driver", which onViewCreated reads
 * back before binding the inherited fields. refreshValidation enables the check button only for a
 * complete form. A click sends the document and the year-month-day date to a new
 * DriverResultFragment, which toggles this fragment's button through setChecked while it loads.
 */
package ru.talnelia.ui.restriction.driver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.gibddrus.R;
import ru.talnelia.datepicker.DatePickerFragment;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.mvp.ToggleView;
import ru.talnelia.ui.fragment.GarageItemFragment;
import ru.talnelia.ui.widget.TypefaceButton;

public class DriverCheckFragment extends GarageItemFragment implements DatePickerFragment.DateSelectedListener, ToggleView {

    public static final String TAG = DriverCheckFragment.class.getSimpleName();

    private Button checkButton;

    public DriverCheckFragment() {
        setRetainInstance(true);
    }

    /**
     * Replaces any previous result fragment under the same tag, passing this fragment as the
     * ToggleView.
     */
    private void showResult(String document, String date) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_enter,
                R.anim.slide_bottom_exit,
                R.anim.slide_bottom_enter,
                R.anim.slide_bottom_exit);
        fragmentTransaction.replace(R.id.result_fragment, DriverResultFragment.newInstance(document, date, this), DriverResultFragment.TAG);
        fragmentTransaction.commit();
    }

    @SuppressLint("DefaultLocale")
    private String padTwoDigits(int i) {
        // Pads single digits with a leading zero: 5 gives "05", 12 stays "12", and a four-digit
        // year such as 1990 passes through unchanged.
        return (i < 10) ? String.format("0%d", i) : String.valueOf(i);
    }

    public static Bundle newArguments() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_go", GarageHelper.createWithType("driver"));
        return bundle;
    }

    private String getDottedDate() {
        // Day.month.year, e.g. "05.03.1990"; used only to check the length in refreshValidation.
        return String.format("%s.%s.%s", dateEdit.getTextWithoutSpaces(), monthEdit.getTextWithoutSpaces(), yearEdit.getTextWithoutSpaces());
    }

    private String getIsoDate() {
        // The same date as year-month-day, e.g. "1990-03-05". This is the form sent as the date
        // credential.
        return String.format("%s-%s-%s", yearEdit.getTextWithoutSpaces(), monthEdit.getTextWithoutSpaces(), dateEdit.getTextWithoutSpaces());
    }

    public static Fragment newInstance() {
        return new DriverCheckFragment();
    }

    private void showDatePicker() {
        DatePickerFragment dpf = new DatePickerFragment();
        // The picker is shown through the activity's fragment manager with this fragment as its
        // target, and this fragment implements DateSelectedListener to receive onDateSelected.
        dpf.setTargetFragment(this, 0);
        dpf.show(getActivity().getSupportFragmentManager().beginTransaction(), DatePickerFragment.TAG);
    }

    @Override
    public GarageObject getGarageObject() {
        return garageObject;
    }

    @Override
    protected BasePresenter getViewPresenter() {
        return null;
    }

    @Override
    public void refreshData() {
        // The raw document and the year-month-day date are the two credentials.
        showResult(getDriverDocument(), getIsoDate());
    }

    @Override
    protected String getDriverDocument() {
        return documentEdit.getTextWithoutSpaces();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_driver_activity, container, false);
    }

    @Override
    protected void refreshValidation() {
        // Both values must be exactly 10 characters. A 10-character document with "05.03.1990"
        // enables the button, while a 9-character document or a one-digit day such as "5.03.1990"
        // disables it.
        boolean filled = getDriverDocument().length() == 10 && getDottedDate().length() == 10;
        setChecked(filled);
    }

    @Override
    protected void onImageClicked(View v) {

    }

    @Override
    public void onDateSelected(int year, int month, int dayOfMonth) {
        dateEdit.setText(padTwoDigits(dayOfMonth));
        monthEdit.setText(padTwoDigits(month + 1));
        yearEdit.setText(padTwoDigits(year));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments, as from newArguments; type is taken from the garage object only when
        // one is present.
        garageObject =  getArguments().getParcelable("extra_go");
        if(garageObject != null) {
            type = garageObject.getType();
        }

        bindViews(view);

        setupDocumentField();
        setupDateFields();

        documentTitleEdit.setText(R.string.garage_item_driver_license_title);

        TextView addDateView = (TextView) view.findViewById(R.id.btn_open_datepicker);
        addDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        checkButton = (TypefaceButton) view.findViewById(R.id.btn_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        checkButton.setEnabled(checked);
    }
}
