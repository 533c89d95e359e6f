/*
 * Offers a grid of apps that can receive a plain-text share and starts the one picked. onCreate
 * injects SharePresenter through a component built from the host activity's AppComponent.
 * onCreateDialog builds the grid and loading layout, and onActivityCreated gives the presenter the
 * package manager and a send intent so it can resolve targets, which come back through
 * showTargets. A tap rebuilds the send intent, aims it at the chosen activity, starts it and
 * dismisses the dialog.
 */
package ru.talnelia.share2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.List;

import ru.gibddrus.R;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.di2.ShareComponent;
import ru.talnelia.di3.SharePresenterModule;
import ru.talnelia.di3.ShareTargetSourceModule;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.share.ShareTarget;
import ru.talnelia.ui.activity.BaseFragmentActivity;
import ru.talnelia.ui.fragment.BasePresenterFragment;

public class ShareDialogFragment extends BasePresenterFragment implements ShareView {

    public static final String TAG = ShareDialogFragment.class.getSimpleName();

    /**
     * Package-private so SharePresenterInjector can assign it; it stays null until initComponent
     * runs in onCreate.
     */
    SharePresenter presenter;

    private GridView gridView;
    private View loadingLayout;

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * The text is kept in the arguments under share_text and read again each time
     * createShareIntent builds an intent.
     */
    public static ShareDialogFragment newInstance(String text) {
        ShareDialogFragment shareFragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("share_text", text);
        shareFragment.setArguments(args);
        return shareFragment;
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(int resId) {
        Toast.makeText(getContext(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setTarget only stores these values; the presenter's start reads them and returns early
        // if either is still null.
        presenter.setTarget(getActivity().getPackageManager(), createShareIntent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs here so the presenter field is set before onActivityCreated calls
        // setTarget on it.
        initComponent();
    }

    @Override
    public void showTargets(List<ShareTarget> targets) {
        // A new adapter replaces the grid's contents on every call.
        gridView.setAdapter(new ShareAdapter(getContext(), targets));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.YourAlertDialogTheme);

        FrameLayout root = new FrameLayout(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_share, root, false);
        gridView = (GridView) view.findViewById(R.id.share_list_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // The clicked target is read back from the adapter that showTargets installed.
                ShareTarget item = (ShareTarget) adapter.getItem(position);

                Intent intent = createShareIntent();
                // Naming the package and activity makes the intent explicit, so it goes straight
                // to the chosen app instead of through a chooser.
                intent.setClassName(item.resolveInfo.activityInfo.packageName, item.resolveInfo.activityInfo.name);

                session.startIntent(getContext(), intent);

                dismiss();
            }
        });

        // loadingLayout is only assigned here, so showLoading and hideLoading need the dialog to
        // exist first.
        loadingLayout = view.findViewById(R.id.loading_progress_bar_layout);

        builder.setTitle(R.string.menu_share);
        builder.setView(view);
        // A null listener means the cancel button just closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // The window background is replaced with a drawable made from the popup_background color.
        android.graphics.drawable.Drawable back_drawable = new android.graphics.drawable.ColorDrawable(ContextCompat.getColor(getContext(), R.color.popup_background)).getCurrent();
        dialog.getWindow().setBackgroundDrawable(back_drawable);
        return dialog;
    }

    private Intent createShareIntent() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getArguments().getString("share_text"));
        intent.setType("text/plain");

        return intent;
    }

    private void initComponent() {
        ShareComponent.ShareBuilder builder = ShareComponent.builder();
        // The host must be a BaseFragmentActivity whose getAppComponent().get() yields an
        // AppComponent, or these casts throw.
        builder.appComponent((AppComponent) ((BaseFragmentActivity) getActivity()).getAppComponent()
                .get());
        builder.sharePresenterModule(new SharePresenterModule());
        builder.shareTargetSourceModule(new ShareTargetSourceModule());
        builder.build().inject(this);
    }
}
