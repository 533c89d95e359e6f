/*
 * Dialog fragment where the user enters or confirms a promo code and sends it through
 * EnterPromoCodePresenter. It is created with a prefilled code and injects its presenter in
 * onCreate. onViewCreated wires the input and buttons, and onActivityCreated attaches the fragment
 * to the presenter. The presenter then drives it through the EnterPromoCodeView methods. It
 * disables input while the request runs, enables it again afterwards, shows a message on error and
 * dismisses the dialog on success or cancel.
 */
package ru.talnelia.ui.promo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ru.gibddrus.R;
import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.di2.PromoComponent;
import ru.talnelia.di3.PromoModule;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.ui.fragment.BasePresenterFragment;
import ru.talnelia.ui.widget.TypefaceButton;

public class EnterPromoCodeFragment extends BasePresenterFragment implements EnterPromoCodeView {

	public static final String TAG = EnterPromoCodeFragment.class.getSimpleName();

	private EditText codeInput;

	private TypefaceButton okButton;

	private TypefaceButton cancelButton;

	EnterPromoCodePresenter presenter;

	public static EnterPromoCodeFragment newInstance(String code) {
		EnterPromoCodeFragment f = new EnterPromoCodeFragment();
		Bundle args = new Bundle();
		args.putString("code", code);
		f.setArguments(args);
		// Back can close the dialog without calling presenter.cancel(), which leaves the code
		// stored in Preferences as it was.
		f.setCancelable(true);
		return f;
	}

	protected void injectDependencies() {
		// The application object must implement Supplier and return an AppComponent; a new
		// PromoComponent is built on every call.
		AppComponent appComponent = (AppComponent) ((Supplier) getContext().getApplicationContext()).get();
		PromoComponent.builder()
				.appComponent(appComponent)
				.promoModule(new PromoModule())
				.build()
				.inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_enter_promo_code, container, false);
	}

	@Override
	public void showMessage(int msgId) {
		Toast.makeText(getContext(), getString(msgId), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showMessage(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		codeInput = view.findViewById(R.id.et_promo_code);
		okButton =  view.findViewById(R.id.btn_ok);
		cancelButton = view.findViewById(R.id.btn_cancel);
		okButton.setOnClickListener(v -> presenter.submitCode(codeInput.getText().toString()));
		cancelButton.setOnClickListener(v -> presenter.cancel());
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps OK disabled while the field is empty; enableInput turns it on regardless,
				// which is why submitCode checks for an empty code too.
				okButton.setEnabled(s.length() > 0);
			}
		});
		// Setting the prefilled code fires afterTextChanged, so OK starts enabled only when a code
		// was passed; the cursor is then put at the end.
		codeInput.setText(getArguments().getString("code"));
		codeInput.setSelection(codeInput.getText().length());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Attached once the views exist, so presenter callbacks can reach codeInput and the
		// buttons.
		presenter.setView(this);
	}

	@Override
	public void enableInput() {
		codeInput.setEnabled(true);
		okButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}

	@Override
	public void disableInput() {
		codeInput.setEnabled(false);
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onViewCreated, so the presenter field is set before any click listener can
		// fire.
		injectDependencies();
	}

	@Override
	protected BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
