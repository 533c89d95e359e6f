/*
 * AutoCheckFragment creates this screen through newInstance with a VIN and itself as listener.
 * onViewCreated binds the views and builds the AutoCheckPresenter, and onActivityCreated, which
 * runs after it, hands the presenter the VIN. The presenter then calls showLoading, hideLoading
 * and either showResult or showMessage. showLoading hides the previous result and disables the
 * listener's check button, and hideLoading re-enables it.
 */
package ru.talnelia.ui.restriction.auto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import ru.gibddrus.R;
import ru.talnelia.api.model.VehicleInfoResponse;
import ru.talnelia.ui.adapter.SpacingItemDecoration;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.mvp.ToggleView;
import ru.talnelia.auto.cache.AutoFetcher;
import ru.talnelia.auto.cache.AutoSource;
import ru.talnelia.ui.fragment.BaseGarageFragment;
import ru.talnelia.ui.widget.MyRecyclerView;

/**
 * Shows one VIN check: a progress bar while fetching, then an error toast, an empty notice or
 * the list of items.
 */
public class AutoResultFragment extends BaseGarageFragment implements AutoResultView {

    public static final String TAG = AutoResultFragment.class.getSimpleName();

    private String vin;
    private ToggleView listener;

    private TextView attentionText;
    private TextView emptyText;

    private ProgressBar progressBar;
    private MyRecyclerView recyclerView;

    private AutoCheckPresenter presenter;

    /**
     * vin and listener are set only as fields by newInstance, not kept in arguments, so retaining
     * the instance keeps them across configuration changes.
     */
    public AutoResultFragment() {
        setRetainInstance(true);
    }

    /**
     * Sets the VIN to check and the view whose button is toggled during loading. The listener
     * may be null.
     */
    public static AutoResultFragment newInstance(String vin, ToggleView listener) {
        AutoResultFragment resultFragment = new AutoResultFragment();
        resultFragment.vin = vin;
        resultFragment.listener = listener;
        return resultFragment;
    }

    @Override
    public GarageObject getGarageObject() {
        return null;
    }

    @Override
    protected BasePresenter getViewPresenter() {
        return presenter;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_auto_result, container, false);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        attentionText.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        if (listener != null) {
            listener.setChecked(false);
        }
    }

    @Override
    public void showMessage(int messageResId) {
        Toast.makeText(getContext(), getString(messageResId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The attention and empty notices start hidden, so nothing but the list area shows before
        // the first result.
        attentionText = (TextView) view.findViewById(R.id.tv_attention);
        attentionText.setVisibility(View.GONE);

        recyclerView = (MyRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        emptyText.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        SpacingItemDecoration decoration = new SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.fines_list_divider_height));
        recyclerView.addItemDecoration(decoration);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_launch);

        // The presenter is rebuilt on every view creation, and it must exist before
        // onActivityCreated passes the VIN to it.
        presenter = new AutoCheckPresenter(new AutoSource(new AutoFetcher() {}));
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showResult(VehicleInfoResponse vehicleInfoResponse) {
        // A positive error code shows only a long toast and leaves the result views as showLoading
        // hid them. Code 1 maps to check_error_2, and any other positive code, such as 2 or 5,
        // maps to check_error_3. Zero or negative codes fall through to the item list.
        if(vehicleInfoResponse.getError() > 0) {
            int msgId = vehicleInfoResponse.getError() != 1 ? R.string.check_error_3 : R.string.check_error_2;
            Toast.makeText(getContext(), msgId, Toast.LENGTH_LONG).show();

        } else {
            // An empty list shows only the empty notice; attentionText stays hidden from
            // showLoading.
            if(vehicleInfoResponse.getItems().isEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                attentionText.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);

                recyclerView.setVisibility(View.VISIBLE);

                // A new adapter per response replaces the previous one, so no items from an
                // earlier check remain.
                AutoVinAdapter adapter = new AutoVinAdapter<>(vehicleInfoResponse.getItems());
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void hideLoading() {
        // Runs before showResult and showMessage in the presenter's callbacks, so the spinner is
        // gone on every outcome.
        progressBar.setVisibility(View.GONE);
        if (listener != null) {
            listener.setChecked(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null VIN makes the presenter's start return without fetching.
        presenter.setVin(vin);
    }
}
