/*
 * Dialog that lets the user pick which data types (preferences, garage, payment history) to
 * include, plus an append flag for payments, and reports the choice through dispatchResult.
 * Callers build its arguments with newArguments. onViewCreated binds views and listeners, then
 * onActivityCreated reads the arguments and presets the switches, so the views exist before the
 * selection is applied. Each change to the three switches re-runs updateNextButton, which leaves
 * it to DataType to decide whether the set may proceed. Cancel dispatches null and Next dispatches
 * the collected set.
 */
package ru.talnelia.selectdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import ru.gibddrus.R;
import ru.talnelia.cache.DataCache;
import ru.talnelia.click.ClickDelegate;
import ru.talnelia.transfer.DataType;
import ru.talnelia.ui.activity.BaseDialog;

public class SelectDataDialog extends BaseDialog {

    private static final String EXTRA_D = "extra_d";
    private static final String EXTRA_F = "extra_f";
    private static final String EXTRA_SA = "extra_sa";

    private View rlPreferences;
    private View rlGarage;
    private View rlPayments;
    private View rlAppendPayments;

    private SwitchButton cbPreferences;
    private SwitchButton cbGarage;
    private SwitchButton cbPayments;
    private CheckBox cbMergePayments;

    private Button btnNext;

    /**
     * Builds a new set from the current check states. The append checkbox adds its flag on its
     * own, so a result can hold I_AM_RENEGADE_FLAG_APPEND even when payments is off.
     */
    private Set<DataType> collectSelectedTypes() {
        Set<DataType> set = new HashSet<>();

        if (cbPreferences.isChecked()) {
            set.add(DataType.PREFERENCES);
        }

        if (cbGarage.isChecked()) {
            set.add(DataType.GARAGE);
        }

        if (cbPayments.isChecked()) {
            set.add(DataType.PAY_HISTORY);
        }

        if (cbMergePayments.isChecked()) {
            set.add(DataType.I_AM_RENEGADE_FLAG_APPEND);
        }

        return set;
    }

    /**
     * Next is enabled only when DataType.Companion.isValidSelection accepts the set. The merge
     * checkbox has no listener, so toggling only that box does not re-run this method.
     */
    private void updateNextButton() {
        final Set<DataType> types = collectSelectedTypes();
        final boolean enabled = DataType.Companion.isValidSelection(types);
        btnNext.setEnabled(enabled);
    }

    /**
     * These keys must match the ones read in onActivityCreated(). selection is cast to Set<DataType> there, so any other
     * Serializable fails with ClassCastException. showMerge decides whether the append row is
     * shown.
     */
    public static Bundle newArguments(Serializable selection, boolean lockUnselected, boolean showMerge) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_D, selection);
        bundle.putBoolean(EXTRA_F, lockUnselected);
        bundle.putBoolean(EXTRA_SA, showMerge);
        return bundle;
    }

    /**
     * Shared by the three switches. It ignores which button changed and recomputes Next from all
     * of them.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateNextButton();
        }
    };

    /**
     * Clears all three switches first, so only the types in selection end up checked. A row is
     * hidden when DataCache has no handler for its type. With lockUnselected, the unchecked switches are
     * disabled and the checked ones stay enabled. Each setChecked fires checkedChangeListener,
     * which refreshes Next.
     */
    private void applySelection(Set<DataType> selection, boolean lockUnselected) {
        cbPreferences.setChecked(false);
        rlPreferences.setVisibility(DataCache.hasHandler(DataType.PREFERENCES) ? View.VISIBLE : View.GONE);
        cbGarage.setChecked(false);
        rlGarage.setVisibility(DataCache.hasHandler(DataType.GARAGE) ? View.VISIBLE : View.GONE);
        cbPayments.setChecked(false);
        rlPayments.setVisibility(DataCache.hasHandler(DataType.PAY_HISTORY) ? View.VISIBLE : View.GONE);

        if (selection.contains(DataType.PREFERENCES)) {
            cbPreferences.setChecked(true);
        } else if (lockUnselected) {
            cbPreferences.setEnabled(false);
        }

        if (selection.contains(DataType.GARAGE)) {
            cbGarage.setChecked(true);
        } else if (lockUnselected) {
            cbGarage.setEnabled(false);
        }

        if (selection.contains(DataType.PAY_HISTORY)) {
            cbPayments.setChecked(true);
        } else if (lockUnselected) {
            cbPayments.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCancelable(true);

        cbPreferences = (SwitchButton) view.findViewById(R.id.cb_app_preferences);
        cbGarage = (SwitchButton) view.findViewById(R.id.cb_garage);
        cbPayments = (SwitchButton) view.findViewById(R.id.cb_history);
        cbMergePayments = (CheckBox) view.findViewById(R.id.cb_append);

        // Listeners are attached before onActivityCreated applies the arguments, so each
        // setChecked in applySelection passes through updateNextButton.
        cbPreferences.setOnCheckedChangeListener(checkedChangeListener);
        cbGarage.setOnCheckedChangeListener(checkedChangeListener);
        cbPayments.setOnCheckedChangeListener(checkedChangeListener);

        rlPreferences = view.findViewById(R.id.rl_app_preferences);
        rlPreferences.setOnClickListener(new ClickDelegate(cbPreferences));
        rlGarage = view.findViewById(R.id.rl_garage);
        rlGarage.setOnClickListener(new ClickDelegate(cbGarage));
        rlPayments = view.findViewById(R.id.rl_history);
        rlPayments.setOnClickListener(new ClickDelegate(cbPayments));
        rlAppendPayments = view.findViewById(R.id.rl_append);
        rlAppendPayments.setOnClickListener(new ClickDelegate(cbMergePayments));

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchResult(null, true);
            }
        });

        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchResult(collectSelectedTypes(), true);
            }
        });
        // Sets the first enabled state of Next from the layout's default check states, before any
        // arguments are applied.
        updateNextButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast is unchecked, so a selection that is not a Set of DataType fails here. Missing
        // booleans read as false, so by default the merge row is hidden and nothing is locked.
        Set<DataType> selection = (Set<DataType>) getArguments().getSerializable(EXTRA_D);
        boolean lockUnselected = getArguments().getBoolean(EXTRA_F);
        boolean showMerge = getArguments().getBoolean(EXTRA_SA);

        rlAppendPayments.setVisibility(showMerge ? View.VISIBLE : View.GONE);
        // With a null selection, the switch states and row visibility stay as the layout set them,
        // because only applySelection changes them.
        if (selection != null) {
            applySelection(selection, lockUnselected);
        }
    }
}
