/*
 * Shows the photos attached to a fine in a swipeable pager with tab indicators. The fragment reads
 * a garage object and a fine item from its arguments in onViewCreated and hands them to
 * FinePhotosPresenter. In onActivityCreated it either redraws bitmaps kept from an earlier load or
 * asks the presenter to load them. The presenter calls back through the FinePhotosView methods to
 * toggle the progress bar and deliver the bitmaps or an error message. Because the instance is
 * retained, the presenter and the weak bitmap cache outlive recreation of the view.
 */
package ru.talnelia.finephotos;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.WeakReference;

import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.fines.images.FineImageRemoteSource;
import ru.talnelia.fines.images.FineImageUseCase;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.ui.fine.view.PhotoPagerAdapter;
import ru.talnelia.ui.fragment.BaseGarageFragment;
import ru.talnelia.view.EmptyView;
import ru.talnelia.view.WrapContentViewPager;

public class FinePhotosFragment extends BaseGarageFragment implements FinePhotosView {

    private FinePhotosPresenter presenter;
    private ProgressBar
            progressBar;
    private EmptyView emptyView;
    private WrapContentViewPager viewPager;
    private SmartTabLayout tabLayout;
    private GarageObject garageObject;
    private FineItem fineItem;
    /**
     * Holds the last shown bitmaps weakly, so they can be reused when the view is rebuilt but may
     * be reclaimed by the garbage collector at any time; a cleared reference sends
     * onActivityCreated back to a fresh load.
     */
    private WeakReference<Bitmap[]> cachedBitmaps;

    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new FinePhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public FinePhotosFragment() {
        // Retaining the instance keeps the presenter and cachedBitmaps across configuration
        // changes instead of building a new fragment.
        setRetainInstance(true);

        // The presenter and its use case are built here, once per fragment instance, rather than
        // passed in.
        presenter = new FinePhotosPresenter(new FineImageUseCase(new FineImageRemoteSource()));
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
        return inflater.inflate(R.layout.fragment_fine_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (WrapContentViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.viewpager_tab);
        // Tabs stay hidden and the progress bar shows until displayPhotos has a result.
        tabLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_launch);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.main), PorterDuff.Mode.SRC_IN);

        emptyView = (EmptyView) view.findViewById(R.id.ev_empty);
        emptyView.setType(EmptyView.PHOTO_FI_ERROR_VIEW);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnButtonOneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.start();
            }
        });

        // The keys extra_go and extra_fi must match the bundle given to newInstance; a missing
        // value stays null and makes onActivityCreated finish the activity.
        garageObject = getArguments().getParcelable("extra_go");
        fineItem = getArguments().getParcelable("extra_fi");

        // setItems only stores the pair; the presenter's loadPhotos refuses to run without both.
        presenter.setItems(garageObject, fineItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without either item there is nothing to load, so getActivity() is finished instead.
        if (fineItem != null && garageObject != null) {
            // A surviving cache skips the load entirely, so showLoading and hideLoading are never
            // called on this path.
            if (cachedBitmaps != null && cachedBitmaps.get() != null) {
                displayPhotos(cachedBitmaps.get());
            } else {
                presenter.loadPhotos();
            }
        } else {
            getActivity().finish();
        }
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
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showPhotos(Bitmap[] images) {
        displayPhotos(images);
    }

    private void displayPhotos(Bitmap[] bitmaps) {
        // A null or zero-length result shows the photo error view with its retry button, and
        // nothing is cached.
        if (bitmaps == null || bitmaps.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            viewPager.setAdapter(new PhotoPagerAdapter(getContext(), bitmaps));
            tabLayout.setViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);

            // Setting the limit to the photo count keeps every page alive; for example three
            // bitmaps give a limit of three.
            viewPager.setOffscreenPageLimit(bitmaps.length);

            // Only a non-empty result is cached, replacing any earlier reference.
            cachedBitmaps = new WeakReference<>(bitmaps);
        }
        // The progress bar is hidden in both branches, which matters on the cached path where
        // hideLoading is never called.
        progressBar.setVisibility(View.GONE);
    }
}
