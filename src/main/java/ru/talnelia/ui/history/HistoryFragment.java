/*
 * A payment history list driven by HistoryListPresenter through the HistoryView methods. onAttach
 * requires the host to implement PayClickListener, and onCreate injects the presenter from the
 * host's HistoryPayInjector. onActivityCreated sets the host as router, resets the title whenever
 * the back stack empties, and registers a local receiver that restarts the presenter on
 * "ru.talnelia.action.HISTORY_ITEM_UPDATE". Tapping a row hands the payment to the router, and the
 * refresh item runs a sync.
 */
package ru.talnelia.ui.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import ru.gibddrus.R;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.di2.HistoryPayInjector;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.ui.fragment.BaseGarageFragment;
import ru.talnelia.device.BuildFlags;

public class HistoryFragment extends BaseGarageFragment implements HistoryView {

    public static final String TAG = HistoryFragment.class.getSimpleName();

    /**
     * Package-private so that HistoryFragmentInjector can assign it.
     */
    HistoryListPresenter presenter;

    private BroadcastReceiver receiver;
    private ListView listView;
    private ProgressBar progressBar;

    public HistoryFragment () {
        // Retained across configuration changes. The options menu is offered only when the build
        // flag does not hide menus, and onCreateOptionsMenu repeats the same check.
        setRetainInstance(true);
        if(!BuildFlags.isMenuHidden()) {
            setHasOptionsMenu(true);
        }
    }

    public static Fragment newInstance(){
        return new HistoryFragment();
    }

    @Override
    protected BasePresenter getViewPresenter() {
        return presenter;
    }

    protected void injectDependencies() {
        // The host must supply a HistoryPayInjector; HistoryActivity returns its screen component
        // for this.
        getHost(HistoryPayInjector.class).inject(this);
    }

    @Override
    public GarageObject getGarageObject() {
        // This screen is tied to no garage record, and refreshData does nothing, because reloads
        // come from the presenter instead.
        return null;
    }

    @Override
    public void refreshData(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(int id) {
        Toast.makeText(getContext(), getString(id), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here at attach time is what makes the router cast in onActivityCreated safe to
        // rely on.
        if(!(context instanceof PayClickListener)){
            throw new IllegalArgumentException("Must implement " + PayClickListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!BuildFlags.isMenuHidden()) {
            inflater.inflate(R.menu.menu_fine_list, menu);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_history_list);
        progressBar = view.findViewById(R.id.progress_launch);
    }

    @Override
    public void showMessage(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void setItems(List<PayObject> items) {
        // A list that arrives before onViewCreated has set listView is dropped.
        if (listView == null) {
            return;
        }

        // A new adapter and click listener are set on every update, replacing the previous ones.
        HistoryAdapter adapter = new HistoryAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns null for an out-of-range position, so such clicks are
                // ignored.
                PayObject item = (PayObject)listView.getAdapter().getItem(position);

                if (item != null) {
                    presenter.getRouter().onPayObjectSelected(item);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter.setRouter((PayClickListener)getActivity());
        getActivity().setTitle(R.string.history_activity_title);
        getParentFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Once detail screens are popped and the back stack count reaches 0, the list
                // title comes back.
                if (getParentFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().setTitle(R.string.history_activity_title);
                }
            }
        });

        // Each history update broadcast restarts the presenter, which reloads the list. The
        // receiver is removed and nulled in onDetach.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                presenter.start();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ru.talnelia.action.HISTORY_ITEM_UPDATE");
        // Local broadcasts reach this receiver only from inside the app's own process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The null check skips unregistering when onActivityCreated never registered a receiver,
        // or when it was already removed.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void showItems(List<PayObject> list) {
        // A null list from the presenter is shown as an empty list.
        if (list == null) {
            list = new ArrayList<PayObject>();
        }

        setItems(list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh runs the history sync rather than a plain reload. Other items go to the host
        // activity.
        if (id == R.id.action_refresh) {
            presenter.syncHistory();
            return true;
        } else {
            return getActivity().onOptionsItemSelected(item);
        }
    }
}
