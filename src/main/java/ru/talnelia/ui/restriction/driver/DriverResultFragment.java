/*
 * Shows one driver check: a progress bar while fetching, then either an error toast or the
 * driver's details. The details are the category, validity date and birth date, an optional wanted
 * notice and the list of decisions. DriverCheckFragment creates this screen through newInstance
 * with the credentials and itself as listener. onViewCreated binds the views and builds the
 * DriverCheckPresenter, and onActivityCreated, which runs after it, passes the credentials on. The
 * presenter then calls showLoading, hideLoading and showResult or showMessage, and the listener's
 * button stays disabled between showLoading and hideLoading.
 */
package ru.talnelia.ui.restriction.driver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import ru.gibddrus.R;
import ru.talnelia.api.model.DriverDetails;
import ru.talnelia.ui.adapter.SpacingItemDecoration;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.mvp.ToggleView;
import ru.talnelia.driver.cache.DriverFetcher;
import ru.talnelia.driver.cache.DriverSource;
import ru.talnelia.ui.fragment.BaseGarageFragment;
import ru.talnelia.ui.widget.MyRecyclerView;

public class DriverResultFragment extends BaseGarageFragment implements DriverResultView {

    public static final String TAG = DriverResultFragment.class.getSimpleName();

    private String document;
    private String date;
    private ToggleView listener;

    private View infoView;
    private TextView wantedText;
    private TextView categoryText;
    private TextView untilText;
    private TextView birthDateText;

    private ProgressBar progressBar;
    private MyRecyclerView recyclerView;

    private DriverCheckPresenter presenter;

    /**
     * The credentials and listener live only in fields set by newInstance, so the instance is
     * retained to keep them across configuration changes.
     */
    public DriverResultFragment() {
        setRetainInstance(true);
    }

    /**
     * document and date are the credentials later handed to the presenter. The listener may be
     * null.
     */
    public static DriverResultFragment newInstance(String document, String date, ToggleView listener) {
        DriverResultFragment resultFragment = new DriverResultFragment();
        resultFragment.document = document;
        resultFragment.date = date;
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
        return inflater.inflate(R.layout.fragment_check_driver_result, container, false);
    }

    @Override
    public void showLoading() {
        // Hides the earlier details and disables the check button, so a second check cannot start
        // from that button while this one loads.
        progressBar.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.GONE);
        wantedText.setVisibility(View.GONE);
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

        infoView = view.findViewById(R.id.info);
        // INVISIBLE keeps the info block's space before the first result, while showLoading later
        // uses GONE.
        infoView.setVisibility(View.INVISIBLE);

        wantedText = (TextView) view.findViewById(R.id.tv_wanted);
        wantedText.setVisibility(View.GONE);

        categoryText = (TextView) view.findViewById(R.id.tv_cat);
        untilText = (TextView) view.findViewById(R.id.tv_until);
        birthDateText = (TextView) view.findViewById(R.id.tv_bdate);

        recyclerView = (MyRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        SpacingItemDecoration decoration = new SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.fines_list_divider_height));
        recyclerView.addItemDecoration(decoration);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_launch);

        // Built here, before onActivityCreated hands it the credentials.
        presenter = new DriverCheckPresenter(new DriverSource(new DriverFetcher() {}));
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showResult(DriverDetails driverDetails) {
        // Error codes map to messages: 1 to check_error_1, 2 to check_error_2, and any other
        // positive code, such as 7, to check_error_3. An error only shows a long toast, so the
        // info block and wanted notice stay hidden as showLoading left them.
        if(driverDetails.getErrorCode() > 0) {
            int msgId;
            switch (driverDetails.getErrorCode()) {
                case 1: msgId = R.string.check_error_1;
                    break;
                case 2: msgId = R.string.check_error_2;
                    break;
                default: msgId = R.string.check_error_3;
            }
            Toast.makeText(getContext(), msgId, Toast.LENGTH_LONG).show();

        } else {
            infoView.setVisibility(View.VISIBLE);
            // wantedText is never hidden here; showLoading hides it before each fetch, so a wanted
            // flag from an earlier check does not linger.
            if(driverDetails.isWanted()) {
                wantedText.setVisibility(View.VISIBLE);
            }

            categoryText.setText(driverDetails.getCategory());
            untilText.setText(driverDetails.getUntil());
            birthDateText.setText(driverDetails.getBdate());

            // A new adapter per successful result replaces the earlier decisions; showLoading
            // never hides the list.
            DriverDecisAdapter adapter = new DriverDecisAdapter(driverDetails.getDecisions());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void hideLoading() {
        // Called before showResult or showMessage in the presenter's callbacks, so the spinner is
        // gone whatever the outcome.
        progressBar.setVisibility(View.GONE);
        if (listener != null) {
            listener.setChecked(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null document or date makes the presenter's start return without fetching.
        presenter.setCredentials(document, date);
    }
}
