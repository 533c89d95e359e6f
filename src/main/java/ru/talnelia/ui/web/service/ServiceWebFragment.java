/*
 * Adds an INN entry box above the base WebView. The ServiceType argument picks the caption and the
 * page URL. The search button is enabled only at 10 or 12 characters. A search from the button,
 * the keyboard action or an inn: link builds a GarageObject and opens it through the inherited
 * session.
 */
package ru.talnelia.ui.web.service;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.gibddrus.R;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.ui.web.WebViewFragment;
import ru.talnelia.ui.widget.WatchedEditText;

public class ServiceWebFragment extends WebViewFragment {
    public static final String TAG = ServiceWebFragment.class.getSimpleName();

	WatchedEditText innInput;
	View searchButton;

    /**
     * Only the service type is stored. No mUrl is set, so the base onCreate leaves url unset until
     * onViewCreated assigns it.
     */
    public static Fragment newInstance(ServiceType serviceType, String version, String carPlate) {
        Fragment fragment = new ServiceWebFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ServiceType", serviceType);
        fragment.setArguments(bundle);
        return fragment;
    }

	private void updateButtonState(Editable editable) {
		// For example, 10 or 12 characters enable the button, while 9 or 11 disable it.
		searchButton.setEnabled(editable.length()== 10 || editable.length() == 12);
	}

    @Override
    public GarageObject getGarageObject() {
		GarageObject garageObject = new GarageObject();
		garageObject.setType("inn");
		garageObject.setDriverDocument(innInput.getTextWithoutSpaces());
		return garageObject;
    }

    @Override
    public void refreshData() {
		// The threshold here is only 10, so an 11-character entry still searches from the keyboard
		// action, even though the button is disabled.
		if (innInput.getTextWithoutSpaces().length() >= 10) {
			session.openSearch(getActivity(), getGarageObject());
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call only destroys any previous WebView; its inflated layout is discarded. This
        // layout must carry the loading_progress_bar and webView ids that the base onViewCreated
        // looks up.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_web_service_c, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ServiceType serviceType = (ServiceType) getArguments().getSerializable("ServiceType");

        View localSearchFrame = view.findViewById(R.id.local_search_frame);
        TextView caption = (TextView) view.findViewById(R.id.caption);

	    innInput = (WatchedEditText) view.findViewById(R.id.et_inn);
		innInput.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				refreshData();
			}
			return false;
		});
		// setMaxLength only records the value; the LengthFilter is what caps typing at 12.
		innInput.setMaxLength(12);
		innInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		innInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		innInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        innInput.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	        }

	        @Override
	        public void afterTextChanged(Editable s) {
				updateButtonState(s);
	        }
        });

	    searchButton = view.findViewById(R.id.btn_search);
		searchButton.setOnClickListener(v -> refreshData());

        // The base onActivityCreated runs after this and loads the url chosen here.
        switch (serviceType) {
            case AUTO_TAX:
		        caption.setText(R.string.webview_fragment_auto_tax_caption);
		        url = "";
                break;
            case HOME_TAX:
		        caption.setText(R.string.webview_fragment_home_tax_caption);
		        url = "";
                break;
            case GROUND_TAX:
		        caption.setText(R.string.webview_fragment_ground_tax_caption);
		        url = "";
		        break;
			case GET_INN:
				localSearchFrame.setVisibility(View.GONE);
				url = "";
				break;
        }

		updateButtonState(innInput.getText());

	    // Stays hidden until the base client's onPageFinished makes it visible.
	    webView.setVisibility(View.INVISIBLE);
    }

	@Override
	protected boolean handleUrl(Uri uri) {
		if (uri.getScheme().equals("inn")) {
			innInput.setText(uri.getHost());
			refreshData();
			return true;
		}
		return super.handleUrl(uri);
	}
}
