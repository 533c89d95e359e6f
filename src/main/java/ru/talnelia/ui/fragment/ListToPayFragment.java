/*
 * Shows a list of fines to pay, taken from the fragment arguments, with a header that depends on
 * the garage object's type and a total that follows the user's selection. The next button passes
 * the selected fines to the host activity's controller. An optional auto-pay checkbox writes
 * preferences and syncs the garage through the injected service. The lifecycle sets things up in
 * order: onAttach stores the controller, onCreate injects the service, onViewCreated finds the
 * views and onActivityCreated fills them.
 */
package ru.talnelia.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.fineservice.FineUtils;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.adapter.FineSelectAdapter;
import ru.talnelia.ui.widget.TypefaceButton;
import ru.talnelia.typography.RubleFormatter;

public class ListToPayFragment extends BaseGarageFragment {
	public static final String TAG = ListToPayFragment.class.getSimpleName();

	/**
	 * Package-private so ListToPayFragmentMembersInjector can assign it. It is filled during
	 * injection in onCreate() and used when the auto-pay checkbox is applied.
	 */
	ru.talnelia.account.GarageService garageService;

	private TextView postNumberTextView, documentTextView, carNumberTextView, carRegionTextView, totalAmountTextView;
	private View amountContainer, carNumberContainer, documentContainer, postNumberContainer;
	private ScrollView scrollView;
	private ListView listView;
	private TypefaceButton nextButton;
	private CheckBox autoPayCheckBox;
	private IPayFragmentsController paymentController;

	public ListToPayFragment() {
		// The instance is kept across configuration changes, so its fields survive, but the views
		// are looked up again in each onViewCreated.
		setRetainInstance(true);
	}

	public static ListToPayFragment newInstance() {
		return new ListToPayFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_to_pay, container, false);
	}

	@Override
	protected BasePresenter getViewPresenter() {
		// This screen works without a presenter.
		return null;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Verify that the host activity implements the callback interface
		if (!(context instanceof IPayFragmentsController)) {
			throw new IllegalArgumentException("Must implement " + IPayFragmentsController.class.getSimpleName());
		}
		// Kept until onDetach() clears it, so callbacks after that would hit null.
		paymentController = (IPayFragmentsController) context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		carNumberContainer = view.findViewById(R.id.rl_header_number);
		documentContainer = view.findViewById(R.id.rl_header_document);
		postNumberContainer = view.findViewById(R.id.rl_header_post);
		postNumberTextView = view.findViewById(R.id.tv_post);
		documentTextView = view.findViewById(R.id.tv_document);
		carNumberTextView = view.findViewById(R.id.tv_number);
		carRegionTextView = view.findViewById(R.id.tv_region);

		amountContainer = view.findViewById(R.id.container_amount);
		amountContainer.setVisibility(View.GONE);
		scrollView = view.findViewById(R.id.sv_pay);
		totalAmountTextView = view.findViewById(R.id.tv_pay_total_amount);
		listView = view.findViewById(R.id.lv_pay_fines_list);
		nextButton = view.findViewById(R.id.btn_pay_next);
		// The button stays disabled until showGarageFines receives a non-empty list.
		nextButton.setEnabled(false);
		autoPayCheckBox = view.findViewById(R.id.cb_auto_pay);
	}

	@Override
	public GarageObject getGarageObject() {
		return null;
	}

	@Override
	public void refreshData() {
		// not supported
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() must be non-null here. A null list under "extra_l" skips filling
		// entirely, which leaves the next button disabled and the total empty.
		final GarageObject garageObject = getArguments().getParcelable("extra_go");
		final ArrayList<FineItem> list = getArguments().getParcelableArrayList("extra_l");
		if (list != null) {
			showGarageFines(garageObject, list);
		}
	}

	private void showGarageFines(final GarageObject garageObject, ArrayList<FineItem> list) {
		// All three header rows are hidden when there is no object or GarageHelper finds no
		// document for its type.
		if (garageObject == null || !GarageHelper.hasDocument(GarageHelper.toFullMap(garageObject), garageObject.getType())) {
			carNumberContainer.setVisibility(View.GONE);
			documentContainer.setVisibility(View.GONE);
			postNumberContainer.setVisibility(View.GONE);
		} else {
			// The switch has no default branch, so any other type string leaves the three rows
			// with their current visibility.
			switch (garageObject.getType()) {
				case "car":
				case "moto":
				case "taxi":
					carNumberContainer.setVisibility(View.VISIBLE);
					documentContainer.setVisibility(View.GONE);
					postNumberContainer.setVisibility(View.GONE);
					carNumberTextView.setText(GarageHelper.formatCarNumber(garageObject, false));
					carRegionTextView.setText(garageObject.getCarRegion());
					break;
				case "driver":
				case "inn":
					carNumberContainer.setVisibility(View.GONE);
					documentContainer.setVisibility(View.VISIBLE);
					postNumberContainer.setVisibility(View.GONE);
					documentTextView.setText(garageObject.getDriverDocument());
					break;
				case "uin":
				case "post":
					carNumberContainer.setVisibility(View.GONE);
					documentContainer.setVisibility(View.GONE);
					postNumberContainer.setVisibility(View.VISIBLE);
					postNumberTextView.setText(garageObject.getPostNumber());
					break;
			}
		}
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scroll view always lets its parent intercept touches again. Returning false
				// lets the normal touch handling continue.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// The list blocks its parent from intercepting touches while canSwipeChild returns
				// true for this event, so the list can scroll inside the scroll view.
				v.getParent().requestDisallowInterceptTouchEvent(canSwipeChild((ViewGroup) v, motionEvent));
				return false;
			}
		});
		// The first total sums every fine, and the selection listener then recomputes it from the
		// selected items only. For example, fines of 500 and 300 show 800; deselecting the 300
		// shows 500.
		totalAmountTextView.setText(RubleFormatter.formatNumber(FineUtils.sumFines(list)));

		final FineSelectAdapter adapter = new FineSelectAdapter(getContext(), list, true, new FineSelectAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(List<FineItem> selectedItems) {
				totalAmountTextView.setText(RubleFormatter.formatNumber(FineUtils.sumFines(selectedItems)));
			}
		});
		listView.setAdapter(adapter);
		// With an empty list no click listener is set, so the button does nothing.
		if (list.isEmpty()) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ArrayList<FineItem> selectedItems = adapter.getSelectedItems();
					if (selectedItems.isEmpty()) {
						Toast.makeText(getContext(), R.string.error_empty_list_to_pay, Toast.LENGTH_SHORT).show();
					} else {
						// The controller is called before the auto-pay settings are applied.
						// Auto-pay is switched on only when the build allows it, the suggestion is
						// still active and the box is checked. Disabling the suggestion afterwards
						// hides the checkbox the next time fines are shown.
						paymentController.onFinesSelected(garageObject, selectedItems);
						if (BuildFlags.isAutoPayAvailable() && !Preferences.isAutopaySuggestionDisabled()
								&& autoPayCheckBox.isChecked()) {
							Preferences.setAutopayEnabled(true);
							Preferences.setAutopaySuggestionDisabled(true);
							garageService.syncGarage();
						}
					}
				}
			});
		}

		if (Preferences.isAutopaySuggestionDisabled() || !BuildFlags.isAutoPayAvailable()) {
			autoPayCheckBox.setVisibility(View.GONE);
		} else {
			autoPayCheckBox.setVisibility(View.VISIBLE);
			// The box is checked before the listener is attached, so this default does not write a
			// preference or trigger a sync.
			autoPayCheckBox.setChecked(true);
			autoPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Every toggle stores the new choice and syncs the garage right away, whether
					// or not a payment follows.
					Preferences.setAutopayEnabled(isChecked);
					garageService.syncGarage();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the application supplies an AppComponent; otherwise the cast
		// throws.
		AppComponent appComponent = getAppComponent().get();
		// This fills garageService, which the click and checkbox handlers use. It runs in
		// onCreate, before any of those handlers can fire.
		appComponent.injectListToPayFragment(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// This drops the host reference, so callbacks that arrive after detaching would find it
		// null.
		paymentController = null;
	}
}
