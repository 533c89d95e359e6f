/*
 * Collects the payer's last, first and middle names and forwards them, together with the chosen
 * fines, to the host activity's IPayFragmentsController. onViewCreated sets up the inputs.
 * onActivityCreated then reads the "extra_go" and "extra_l" arguments, fills in saved names and
 * prepares the pay button. Each field's MaskedTextWatcher calls onComplete, which enables the
 * button only while all three fields hold at least 2 characters. On click the names are saved to
 * Preferences, under the driver document or under a single global entry depending on BuildFlags,
 * read back from that same place and passed on.
 */
package ru.talnelia.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.validation.FieldValidator;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.fineservice.FineUtils;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.widget.TypefaceButton;
import ru.talnelia.ui.widget.WatchedEditText;
import ru.talnelia.typography.textinput.InputCompleteListener;
import ru.talnelia.typography.textinput.MaskedTextWatcher;

public class BillingAddressFragment extends BaseGarageFragment implements InputCompleteListener {
    public static final String TAG = BillingAddressFragment.class.getSimpleName();

    /**
     * A run of 255 'a' characters, the same length as each field's maximum, given to every
     * MaskedTextWatcher as its only mask string.
     */
    private static final String filler = repeatChar('a', 255);

    private WatchedEditText firstNameInput;
    private WatchedEditText lastNameInput;
    private WatchedEditText middleNameInput;
    /**
     * Filled from the arguments in onActivityCreated; the driver-document branches need it to be
     * non-null.
     */
    GarageObject garageObject;

    private TypefaceButton payNextButton;
    private IPayFragmentsController paymentController;



    @Override
    protected BasePresenter getViewPresenter() {
        return null;
    }



    @Override
    public GarageObject getGarageObject() {
        return null;
    }



    @Override
    public void refreshData() {
    }

    public BillingAddressFragment() {
        // The instance is retained across configuration changes, but its view is still recreated,
        // so onViewCreated runs again.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement the controller throws
        // IllegalArgumentException.
        if (context instanceof IPayFragmentsController) {
            this.paymentController = (IPayFragmentsController) context;
        } else {
            throw new IllegalArgumentException("Must implement " + IPayFragmentsController.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_billing_address, container, false);
    }

    public static BillingAddressFragment newInstance() {
        return new BillingAddressFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.lastNameInput = (WatchedEditText) view.findViewById(R.id.et_billing_last_name);
        this.lastNameInput.setMaxLength(255);
        this.lastNameInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        this.lastNameInput.addTextChangedListener(new MaskedTextWatcher(this.lastNameInput, null, null,
                FieldValidator.textPattern, new String[]{filler}, this));

        this.firstNameInput = (WatchedEditText) view.findViewById(R.id.et_billing_first_name);
        this.firstNameInput.setMaxLength(255);
        this.firstNameInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        this.firstNameInput.addTextChangedListener(new MaskedTextWatcher(this.firstNameInput, null, null,
                FieldValidator.textPattern, new String[]{filler}, this));

        this.middleNameInput = (WatchedEditText) view.findViewById(R.id.et_billing_mid_name);
        this.middleNameInput.setMaxLength(255);
        this.middleNameInput.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        this.middleNameInput.addTextChangedListener(new MaskedTextWatcher(this.middleNameInput, null, null,
                FieldValidator.textPattern, new String[]{filler}, this));


        this.payNextButton = (TypefaceButton) view.findViewById(R.id.btn_pay_next);
        // The button stays disabled until setupPayButton or onComplete finds the form valid.
        this.payNextButton.setEnabled(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment must be created with arguments; without them getArguments() returns null
        // and this line throws.
        this.garageObject = getArguments().getParcelable("extra_go");
        ArrayList<FineItem> fineItems = getArguments().getParcelableArrayList("extra_l");
        // Names are filled in before setupPayButton, so its isFormValid check sees the loaded
        // text.
        fillNameFields();
        // With no fine list, the button stays visible and disabled, and it has no click handler.
        if (fineItems != null) {
            setupPayButton(fineItems);
        }
    }

    @Override
    public void onComplete() {
        this.payNextButton.setEnabled(isFormValid());
    }

    public boolean isFormValid() {
        // Only length is checked, with no trimming: "ab", "cd" and "ef" pass, a single character
        // fails, and two spaces count as valid.
        return hasMinLength(this.firstNameInput, 2)
                && hasMinLength(this.lastNameInput, 2)
                && hasMinLength(this.middleNameInput, 2);
    }

    private boolean hasMinLength(EditText editText, int minLength) {
        return editText.getText().length() >= minLength;
    }

    private void setupPayButton(final ArrayList<FineItem> fineItems) {
        // An empty fine list hides the button entirely.
        if (fineItems.isEmpty()) {
            this.payNextButton.setVisibility(View.GONE);
        } else {
            this.payNextButton.setEnabled(isFormValid());
            this.payNextButton.setOnClickListener(view -> {
                // The form is checked again at click time, because the button state only updates
                // through onComplete.
                if (!isFormValid()) {
                    return;
                }
                // The names are saved before payer info is read, and the read uses the same
                // flag-selected store, so it follows the save.
                saveNameFields();

                Map<String, String> payerInfo;
                if (BuildFlags.useDriverDocument()) {
                    payerInfo = Preferences.getPayerInfo(this.garageObject.getDriverDocument());
                } else {
                    payerInfo = Preferences.getName();
                }
                // A missing stored entry becomes an empty map, so the controller never receives
                // null.
                if (payerInfo == null) {
                    payerInfo = new LinkedHashMap<>();
                }

                // The copy turns the string map into the Map<String, Object> that
                // onPayerInfoEntered takes; the fines are passed as JSON text made by
                // FineUtils.toJson.
                paymentController.onPayerInfoEntered(
                    new LinkedHashMap<>(payerInfo),
                    FineUtils.toJson(fineItems));
            });
        }
    }

    private void saveNameFields() {
        Map<String, String> nameToSave = new LinkedHashMap<>();
        // textOf turns a null Editable into an empty string.
        nameToSave.put("firstName", textOf(this.firstNameInput.getText()));
        nameToSave.put("lastName", textOf(this.lastNameInput.getText()));
        nameToSave.put("middleName", textOf(this.middleNameInput.getText()));

        // The same flag chooses the store here as in fillNameFields and the click handler, so
        // saves and loads use one place.
        if (BuildFlags.useDriverDocument()) {
            Preferences.savePayerInfo(this.garageObject.getDriverDocument(), nameToSave);
        } else {
            Preferences.saveName(nameToSave);
        }
    }

    private void fillNameFields() {
        Map<String, String> loadedName;
        if (BuildFlags.useDriverDocument()) {
            loadedName = Preferences.getPayerInfo(this.garageObject.getDriverDocument());
        } else {
            loadedName = Preferences.getName();
        }

        // When nothing is stored, the fields keep whatever text they already hold.
        if (loadedName != null) {
            this.firstNameInput.setText(loadedName.get("firstName"));
            this.lastNameInput.setText(loadedName.get("lastName"));
            this.middleNameInput.setText(loadedName.get("middleName"));
        }
    }

    private static String textOf(Editable editable) {
        return editable != null ? editable.toString() : "";
    }

    /**
     * The loop appends times characters: for 3, --times yields 2, 1 and 0, giving three appends; 0
     * or less yields an empty string.
     */
    private static String repeatChar(char c, int times) {
        StringBuilder builder = new StringBuilder(times);

        while (--times >= 0) {
            builder.append(c);
        }

        return builder.toString();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The controller reference is dropped on detach and set again by onAttach.
        this.paymentController = null;
    }
}
