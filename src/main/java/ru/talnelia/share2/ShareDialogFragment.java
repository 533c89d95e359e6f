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
import ru.talnelia.di2.FineComponent;
import ru.talnelia.di3.ProcessorModule;
import ru.talnelia.di3.RepositoryModule;
import ru.talnelia.mvp.BaseMessageViewPresenter;
import ru.talnelia.share.ShareTarget;
import ru.talnelia.ui.activity.BaseFragmentActivity;
import ru.talnelia.ui.fragment.BasePresenterFragment;

/**
 * Dialog listing apps that accept the text given to newInstance. Tapping an app sends the text
 * straight to that app.
 */
public class ShareDialogFragment extends BasePresenterFragment implements ShareView {

    public static final String TAG = ShareDialogFragment.class.getSimpleName();

    /**
     * Package-visible so SharePresenterInjector can assign it. It stays null until initComponent
     * runs.
     */
    SharePresenter presenter;

    private GridView gridView;
    private View loadingLayout;

    @Override
    protected BaseMessageViewPresenter getPresenter() {
        return presenter;
    }

    public static ShareDialogFragment newInstance(String text) {
        ShareDialogFragment shareFragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        // createShareIntent reads this key back, both for target lookup and for launching.
        args.putString("share_text", text);
        shareFragment.m(args);
        return shareFragment;
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(int resId) {
        Toast.makeText(C(), b(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String resId) {
        Toast.makeText(C(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        // Gives the presenter the package manager and a fresh share intent to resolve targets for.
        presenter.setTarget(v().getPackageManager(), createShareIntent());
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // initComponent assigns presenter, and getPresenter returns null before this point.
        initComponent();
    }

    @Override
    public void showTargets(List<ShareTarget> targets) {
        gridView.setAdapter(new ShareAdapter(C(), targets));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(v(), R.style.YourAlertDialogTheme);

        // The unattached parent lets the layout's root parameters be resolved without adding the
        // view to it.
        FrameLayout root = new FrameLayout(v());

        LayoutInflater inflater = v().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_share, root, false);
        gridView = (GridView) view.findViewById(R.id.share_list_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                ShareTarget item = (ShareTarget) adapter.getItem(position);

                // A new intent is built for each tap. setClassName makes it explicit, so it goes
                // straight to the chosen activity with no system chooser.
                Intent intent = createShareIntent();
                intent.setClassName(item.resolveInfo.activityInfo.packageName, item.resolveInfo.activityInfo.name);

                session.startActivity(C(), intent);

                dismiss();
            }
        });

        loadingLayout = view.findViewById(R.id.loading_progress_bar_layout);

        builder.a(R.string.menu_share);
        builder.b(view);
        builder.a(R.string.cancel, null);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.a();
        android.graphics.drawable.Drawable back_drawable = new android.graphics.drawable.ColorDrawable(ContextCompat.getColor(C(), R.color.popup_background)).getCurrent();
        dialog.getWindow().setBackgroundDrawable(back_drawable);
        return dialog;
    }

    private Intent createShareIntent() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The lookup and the launch use the same intent shape, so every listed app accepts what is
        // sent.
        intent.putExtra(Intent.EXTRA_TEXT, A().getString("share_text"));
        intent.setType("text/plain");

        return intent;
    }

    private void initComponent() {
        FineComponent.FineBuilder builder = FineComponent.builder();
        // The host must be a BaseFragmentActivity. Any other host throws ClassCastException here.
        builder.appComponent((AppComponent) ((BaseFragmentActivity) v()).getAppComponent()
                .getComponent());
        builder.processorModule(new ProcessorModule());
        builder.repositoryModule(new RepositoryModule());
        builder.build().inject(this);
    }
}
