/*
 * Hosts the VIN entry form and its check button, and shows the check result in a child fragment
 * below it. onViewCreated binds the inherited form views and wires the button to refreshData,
 * which reads the VIN and puts a new AutoResultFragment into R.id.result_fragment in place of
 * whatever was there. This fragment passes itself as the ToggleView, so the result screen disables
 * the button while a fetch runs and re-enables it afterwards. refreshValidation drives the same
 * setChecked from the VIN length.
 */
package ru.talnelia.ui.restriction.auto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.gibddrus.R;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.mvp.ToggleView;
import ru.talnelia.ui.fragment.GarageItemFragment;

public class AutoCheckFragment extends GarageItemFragment implements ToggleView {

    public static final String TAG = AutoCheckFragment.class.getSimpleName();

    private Button checkButton;

    public AutoCheckFragment() {
        setRetainInstance(true);
    }

    /**
     * Each call builds a fresh AutoResultFragment and replaces the current one under the same tag,
     * so only the latest check stays in the container. The four animations cover enter, exit, pop
     * enter and pop exit.
     */
    private void showResult(String vin) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_enter,
                R.anim.slide_bottom_exit,
                R.anim.slide_bottom_enter,
                R.anim.slide_bottom_exit);
        fragmentTransaction.replace(R.id.result_fragment, AutoResultFragment.newInstance(vin, this), AutoResultFragment.TAG);
        fragmentTransaction.commit();
    }

    public static Bundle newArguments() {
        return new Bundle();
    }

    public static Fragment newInstance() {
        return new AutoCheckFragment();
    }

    @Override
    public GarageObject getGarageObject() {
        return null;
    }

    @Override
    protected BasePresenter getViewPresenter() {
        return null;
    }

    @Override
    public void refreshData() {
        showResult(getVin());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_auto_activity, container, false);
    }

    @Override
    protected void refreshValidation() {
        // Five or more characters enable the button: "AB123" passes, "AB12" does not.
        boolean filled = getVin().length() >= 5;
        setChecked(filled);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupVinField();
        checkButton = view.findViewById(R.id.btn_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    /**
     * checkButton is assigned only in onViewCreated, so this must not run before the view exists.
     */
    @Override
    public void setChecked(boolean checked) {
        checkButton.setEnabled(checked);
    }

    @Override
    protected void onImageClicked(View v) {

    }

    /**
     * Raw text of vinEdit. This is also the VIN handed to the result screen.
     */
    public String getVin() {
        return vinEdit.getTextWithoutSpaces();
    }
}
