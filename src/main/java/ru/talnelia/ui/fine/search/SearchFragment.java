/*
 * Runs the search form through a ViewPager. Its first page is a blank SearchItemFragment form for
 * the selected type, and each later page shows one saved garage entry of that type. pageIds maps
 * each page index to its entry's sub_id. The type comes from Preferences, from the tabs in non-tax
 * builds, or from a garage object in the arguments. loadGarage rebuilds the pages through
 * setupPages, selects an entry through selectGarage and sets the button labels. Search clicks go
 * to refreshData, which opens the fine list, saves the entry and rebuilds the pages, while pages
 * report edits through onChanged to keep the search button current.
 */
package ru.talnelia.ui.fine.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import ru.gibddrus.R;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.di2.SearchInjector;
import ru.talnelia.mapper.GarageMapper;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.adapter.TabPagerAdapter;
import ru.talnelia.ui.fragment.BaseGarageFragment;
import ru.talnelia.ui.fragment.FragmentLifecycle;
import ru.talnelia.ui.fragment.GarageItemFragment;

public class SearchFragment extends BaseGarageFragment implements GarageItemFragment.OnChangeListener {
    public static final String TAG = SearchFragment.class.getSimpleName();
    @Inject
    GarageHelper garageHelper;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button searchButton;
    private Button newButton;
    private Button openGarageButton;
    /**
     * Current search type, such as car, driver, inn, uin or post; setupPages, the loadGarage
     * labels and the garage list button all read it.
     */
    private String selectedType;
    /**
     * Runs parallel to the pager: index i holds the sub_id of page i, and page 0, the blank form,
     * holds 0. With saved entries of sub_ids 5 and 9 it is [0, 5, 9].
     */
    private final ArrayList<Integer> pageIds = new ArrayList<>();
    /**
     * Set in onAttach from the host activity.
     */
    private FragmentLifecycle progressListener;

    /**
     * Only page selection matters here: each newly selected page re-checks whether search can be
     * enabled.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			updateSearchButton();
		}

	};

    public SearchFragment() {
        // Keeps this instance, and with it selectedType and pageIds, across a configuration change
        // of the activity.
        setRetainInstance(true);
    }

    private void reloadWithDelay() {
        progressListener.showLoading();

        // Posted on the tab bar's view, so it runs later on the main thread. switchTypedTab is
        // true so the pages are rebuilt for the newly chosen type.
        tabLayout.postDelayed(() -> {
            loadGarage(null, true);
            progressListener.hideLoading();
        }, 300);
    }

    private void disableSearch() {
        searchButton.setEnabled(false);
    }

    private void enableSearch() {
        searchButton.setEnabled(true);
    }

    /**
     * With no stored type the default is "car", or "inn" in tax builds. "driver" and "inn" use
     * the last driver id, vehicle types use the last car id, and other types keep id 0.
     */
    private GarageObject findCurrentGarage() {
        GarageObject garageObject = null;

        // Also overwrites selectedType, which changes the type that setupPages uses afterwards.
        selectedType = Preferences.getLastSearchType();

        if (TextUtils.isEmpty(selectedType)) {
            selectedType = "car";

            if (BuildFlags.isTaxBuild()) {
                selectedType = "inn";
            }
        }

        int id = 0;
        final String type = selectedType;
        // Example: "inn" reads the last driver id, and a type that GarageHelper.isCarType accepts
        // reads the last car id. "post" keeps 0.
        if (!"driver".equals(type) && !"inn".equals(type)) {
            if (GarageHelper.isCarType(type)) {
                id = Preferences.getLastSearchCarId();
            }
        } else {
            id = Preferences.getLastSearchDriverId();
        }
        // Id 0 means nothing is remembered, so the last entry of that type is taken and saved as
        // the last search here. An entry found by id is saved later, in selectGarage.
        if (id == 0) {
            List<GarageObject> list = garageHelper.getByType(type);
            if (list != null && !list.isEmpty()) {
                // The last entry in the list for that type is chosen.
                garageObject = list.get(list.size() - 1);
            }
            if (garageObject != null) {
                applyGarage(null, garageObject);
            }
        } else {
            garageObject = garageHelper.findById(id);
        }

        return garageObject;
    }

    /**
     * Returns whatever the current page's applyType gives for selectedType, or null when the pager
     * has no page at the current position.
     */
    private GarageObject findSelectedGarage() {
        GarageObject garageObject = null;
        GarageItemFragment page = getCurrentPage();
        if (page != null) {
            garageObject = page.applyType(selectedType);
        }
        return garageObject;
    }

    public static Fragment newInstance() {
        return new SearchFragment();
    }

    /**
     * On the blank page this clears the fields, except in tax builds with a "uin" form, where
     * the garage opens instead. On any other page it goes back to page 0 and focuses it.
     */
    private void onNewClick() {
        if (viewPager.getCurrentItem() == 0) {
            SearchItemFragment searchItemFragment = getPage(0);
            if (searchItemFragment != null) {
                if (BuildFlags.isTaxBuild() && searchItemFragment.getGarageObject() != null && "uin".equals(searchItemFragment.getGarageObject().getType())) {
                    session.openGarageList(getActivity(), null);
                } else {
                    searchItemFragment.clearFieldsForType();
                }
            }
        } else {
            viewPager.setCurrentItem(0);
            GarageItemFragment page = getPage(0);
            if (page != null) {
                page.focusFirstField();
            }
        }
    }

    /**
     * Tabs exist only in non-tax builds, with "car" and "driver" values, so in tax builds
     * nothing is selected here.
     */
    private void selectTabByType() {
        // There is nothing to match before a type is known.
        if (selectedType == null) {
            return;
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab selectedTab = tabLayout.getTabAt(i);
            if (selectedTab == null) {
                continue;
            }

            if (selectedType.equals(selectedTab.getTag())) {
                // Once onActivityCreated has added the tab listener, selecting a tab that is not
                // already selected also runs onTabSelected. That handler stores the type and
                // reloads the pages after 300 ms.
                selectedTab.select();
                break;
            }
        }
    }

    private void selectFirstTab() {
        // Moves the pager to page 0, the blank form; the tabs are not touched.
        setPage(0);
    }

    private void updateSearchButton() {
        final GarageItemFragment page = getCurrentPage();
        // No page, or an invalid one, disables search.
        if (page == null || !page.isValid()) {
            disableSearch();
        } else {
            enableSearch();
        }
        // clearFocusedHint depends only on isValidFor(true), separately from the enabled state set
        // above.
        if (page != null && page.isValidFor(true)) {
            page.clearFocusedHint();
        }
    }

    private void refreshPages() {
        // setupPages sets a new adapter, which returns the pager to page 0, so the position is
        // read first and restored. If the rebuilt list has fewer pages, ViewPager limits the
        // position to the last page.
        int position = viewPager.getCurrentItem();
        setupPages(null);
        viewPager.setCurrentItem(position);
    }

    private int indexOfGarage(GarageObject garageObject) {
        // Returns -1 when no page holds that sub_id.
        return pageIds.indexOf(garageObject.getSub_id());
    }

    private void handleScanResult(IntentResult scanResult) {
        int message = 0;
        if (scanResult.getContents() != null) {
            String contents = scanResult.getContents();
            String format = scanResult.getFormatName();

            // message stays 0 unless an error string is chosen. CODE_128 contents are cut to their
            // first 20 characters, QR_CODE contents are kept whole, and other formats are
            // rejected.
            String document = contents;
            switch (format) {
                case "CODE_128":
                    String sub = document;

                    if (sub.length() > 20) {
                        sub = sub.substring(0, 20);
                    }

                    document = sub;
                    break;
                case "QR_CODE":
                    break;
                default:
                    message = R.string.scan_unknown_format;
                    break;
            }

            if (message == 0) {
                // Only exactly 20 characters are accepted. A 25-character CODE_128 scan is cut to
                // 20 and passes, while a 19-character QR_CODE scan ends with scan_bad_data.
                if (document.length() == 20) {
                    // The scanned value always goes to the second field of the blank form, which
                    // is shown first, so that its page exists whatever page was shown.
                    setPage(0);
                    SearchItemFragment page = getPage(0);
                    page.setPostNumberText(document);
                } else {
                    message = R.string.scan_bad_data;
                }
            }
        } else {
            // Null contents means the scan was cancelled: the toast is shown and the method
            // returns at once.
            Toast.makeText(getContext(), "Cancelled", Toast.LENGTH_LONG).show();
            return;
        }

        if (message != 0) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An entry not yet saved (sub_id 0) is rebuilt from the form data, with the type taken from
     * that data, before it is saved as the last search.
     */
    private void applyGarage(HashMap<String, Object> data, GarageObject garageObject) {
        // With data null, or an entry that already has a sub_id, the object is saved as given.
        if (garageObject.getSub_id() == 0 && data != null) {
            garageObject = GarageMapper.toGarageObject(data, GarageHelper.typeOf(data));
        }
        saveLastSearch(garageHelper, garageObject);
    }

    /**
     * Null falls back to the first page. In tax builds an "inn" entry that lands on page 0 has
     * its document filled in and the search started at once through refreshData.
     */
    private void selectGarage(GarageObject data) {
        if (data == null) {
            selectTabByType();
            selectFirstTab();
        } else {
            // Is -1 when the selected type has no page for this entry.
            int pageIndex = indexOfGarage(data);

            selectTabByType();
            setPage(pageIndex);

            // Saved as the last search through saveLastSearch.
            applyGarage(null, data);

            if (BuildFlags.isTaxBuild() && pageIndex == 0) {
                if ("inn".equals(data.getType())) {
                    getCurrentPage().fillDocument(data.getDriverDocument());

                    searchButton.performClick();
                }
            }
        }
    }

    private SearchItemFragment getPage(int position) {
        // The casts hold because setupPages always sets a TabPagerAdapter whose pages are all
        // SearchItemFragment.
        FragmentStatePagerItemAdapter adapter = (FragmentStatePagerItemAdapter) viewPager.getAdapter();
        return (SearchItemFragment) adapter.getPage(position);
    }

    private void setPage(int position) {
        viewPager.setCurrentItem(position);
    }

    private void setupPages(Bundle savedInstanceState) {
        // pageIds is rebuilt together with the pages so the two stay in step.
        pageIds.clear();

        List<GarageObject> list = garageHelper.getByType(selectedType);
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getContext());

        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        // A restored state bundle becomes page 0's arguments. This carries the "extra_m" form map
        // stored by saveSearchState to the blank form's onCreate, which refills the form;
        // "extra_f" gives the form its type.
        savedInstanceState.putInt("id", 0);

        if (BuildFlags.isTaxBuild()) {
            // This flag is copied to the blank form only in tax builds.
            savedInstanceState.putBoolean("fucked_info", getArguments().getBoolean("fucked_info"));
        }

        savedInstanceState.putString("extra_f", selectedType);
        creator.add("", SearchItemFragment.class, savedInstanceState);
        // Page 0 is always the blank form with sub_id 0, and saved entries follow from page 1.
        pageIds.add(0, 0);

        for (int i = 0; list != null && i < list.size(); ++i) {
            GarageObject garageObject = list.get(i);
            creator.add("", SearchItemFragment.class,
                      new Bundler().putInt("id", i + 1).putParcelable("extra_go", garageObject).get());
            // Example: entries with sub_ids 5 and 9 become pages 1 and 2, with arguments id 1 and
            // id 2, and pageIds becomes [0, 5, 9].
            pageIds.add(i + 1, garageObject.getSub_id());
        }

        FragmentPagerItems pages = creator.create();

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        // Removed before it is added, so repeated setups leave a single registration.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Static field shared by all pages. Each page calls onChanged through it when resumed,
        // which updates the search button.
        GarageItemFragment.changeListener = this;
    }


    private void saveSearchState(Bundle outState) {
        // Only the blank form's fields are saved; pages for saved entries are rebuilt from the
        // garage.
        GarageItemFragment page = getPage(0);
        if (page != null) {
            outState.putSerializable("extra_m", page.getDocumentMap());
        }
    }

    @Override
    public GarageObject getGarageObject() {
        return findSelectedGarage();
    }

    @Override
    protected BasePresenter getViewPresenter() {
        return null;
    }

    /**
     * Runs on a search click. When the fine list cannot be opened, search is disabled. For "post"
     * and "uin" nothing more happens here.
     */
    @Override
    public void refreshData() {
        final GarageItemFragment page = getCurrentPage();
        if (page == null) {
            disableSearch();
            return;
        }

        HashMap<String, Object> data = page.getDocumentMap();
        // A false result from openFinesList shows a validation toast and stops the search here.
        if (        !openFinesList(data) ) {
            Toast.makeText(getActivity(), R.string.error_validation, Toast.LENGTH_SHORT).show();

            disableSearch();
            return;
        }

        final String type = selectedType;

        if (!"post".equals(type) && !"uin".equals(type)) {
            // The type stored in the form data, not selectedType, decides how the entry is saved.
            if (saveToGarage(garageHelper, data, (String) data.get("type"))) {
                Toast.makeText(getActivity(), R.string.saved_success_message, Toast.LENGTH_SHORT).show();
            }

            // Only when the data has a document is the current entry recorded as the last search
            // and the pages rebuilt, so a newly saved entry gets its own page.
            if (GarageHelper.hasDocument(data, (String) data.get("type"))) {
                GarageObject garageObject = findSelectedGarage();
                if (garageObject != null) {
                    applyGarage(data, garageObject);
                }

                refreshPages();
            }
        }
    }

    public SearchItemFragment getCurrentPage() {
        return getPage(viewPager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_dark, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results are handled first; parseActivityResult gives null for any other request
        // code.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            handleScanResult(scanResult);
            return;
        }

        switch (requestCode) {
            case 207:
                // a garage entry was picked, or the list asks to go back to the first page
                if (resultCode == Activity.RESULT_OK) {
                    GarageObject garageObject = data.getParcelableExtra("extra_go");
                    selectGarage(garageObject);
                } else if (resultCode == Activity.RESULT_FIRST_USER) {
                    // RESULT_FIRST_USER only moves the pager to the blank form.
                    selectFirstTab();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement FragmentLifecycle fails here rather than later in
        // reloadWithDelay.
        if (context instanceof FragmentLifecycle) {
            progressListener = (FragmentLifecycle) context;
        } else {
            throw new IllegalArgumentException(context + " must implement " + FragmentLifecycle.class);
        }
    }

    public void loadGarage(Bundle savedInstanceState, boolean switchTypedTab) {
        // Search stays off until a page reports itself valid, through the page change listener or
        // onChanged.
        disableSearch();

        // SearchActivity.onNewIntent writes this argument before calling this method.
        GarageObject extraObject = getArguments().getParcelable("extra_go");

        GarageObject garageObject = null;
        if (extraObject == null
                || !("uin".equals(extraObject.getType())
                        && "post".equals(extraObject.getType()))
                && switchTypedTab) {
            // findCurrentGarage runs before setupPages because it sets selectedType, which decides
            // the pages.
            garageObject = findCurrentGarage();
            setupPages(savedInstanceState);
            selectGarage(garageObject);
        } else {
            if (extraObject != null) {
                // The passed object's type replaces selectedType; its page is then selected and
                // the object saved as the last search.
                selectedType = extraObject.getType();
                setupPages(savedInstanceState);
                selectGarage(extraObject);
                applyGarage(null, extraObject);
            }
        }

        // Sets the tab bar and the two button labels for each known type; any other type leaves
        // them as they were. For "post" the garage button is hidden but still takes up its space.
        switch (selectedType) {
            case "car":
            case "moto":
            case "taxi":
                tabLayout.setVisibility(View.VISIBLE);
                searchButton.setText(getResources().getString(R.string.bt_search_title));
                openGarageButton.setText(getResources().getString(R.string.btn_open_garage));
                openGarageButton.setVisibility(View.VISIBLE);
                break;
            case "uin":
                tabLayout.setVisibility(View.GONE);
                searchButton.setText(getResources().getString(R.string.bt_search_uin_title));
                openGarageButton.setText(getResources().getString(R.string.btn_open_payers));
                openGarageButton.setVisibility(View.VISIBLE);
                break;
            case "driver":
                tabLayout.setVisibility(View.VISIBLE);
                searchButton.setText(getResources().getString(R.string.bt_search_title));
                openGarageButton.setText(getResources().getString(R.string.btn_open_drivers));
                openGarageButton.setVisibility(View.VISIBLE);
                break;
            case "inn":
                tabLayout.setVisibility(View.GONE);
                searchButton.setText(getResources().getString(R.string.bt_search_inn_title));
                openGarageButton.setText(getResources().getString(R.string.btn_open_payers));
                openGarageButton.setVisibility(View.VISIBLE);
                break;
            case "post":
                tabLayout.setVisibility(View.GONE);
                searchButton.setText(getResources().getString(R.string.bt_search_post_title));
                openGarageButton.setText(getResources().getString(R.string.btn_open_posts));
                openGarageButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Same default as findCurrentGarage: "car", or "inn" in tax builds, when no type is
        // stored.
        selectedType = Preferences.getLastSearchType();
        if (TextUtils.isEmpty(selectedType)) {
            selectedType = "car";

            if (BuildFlags.isTaxBuild()) {
                selectedType = "inn";
            }
        }

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        // Tax builds hide the tab bar and add no tabs.
        if (BuildFlags.isTaxBuild()) {
            tabLayout.setVisibility(View.GONE);
        } else {

            TabLayout.Tab carsTab = tabLayout.newTab();
            // Tags are the type strings that selectTabByType matches and onTabSelected stores.
            carsTab.setTag("car");
            carsTab.setText(R.string.cars_list_activity_title);
            tabLayout.addTab(carsTab);

            TabLayout.Tab driversTab = tabLayout.newTab();
            driversTab.setTag("driver");
            driversTab.setText(R.string.drivers_list_activity_title);
            tabLayout.addTab(driversTab);
        }

        viewPager = view.findViewById(R.id.viewpager);

        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshData();
            }
        });

        newButton = view.findViewById(R.id.btn_new);
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNewClick();
            }
        });

        openGarageButton = view.findViewById(R.id.btn_open_garage);
        openGarageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                session.openGarageList(getActivity(), selectedType);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection has to come before loadGarage, which uses garageHelper.
        getHost(SearchInjector.class).inject(this);

        // savedInstanceState is passed on so that setupPages can hand the saved form to page 0.
        loadGarage(savedInstanceState, false);

        // Added only after the first loadGarage, so selecting the stored type's tab during that
        // load does not start another reload.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is "car" or "driver", set in onViewCreated.
                selectedType = (String) tab.getTag();
                Preferences.setLastSearchType(selectedType);
                reloadWithDelay();
            }
        });
     }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds the blank form's fields under "extra_m"; setupPages passes them back to page 0 on
        // restore.
        saveSearchState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current page's entry as the last search, or nothing when no page exists.
        GarageObject garageObject = findSelectedGarage();
        saveLastSearch(garageHelper, garageObject);
    }

    @Override
    public void onChanged() {
        // Each page's onResume calls this through the static changeListener.
        updateSearchButton();
    }

}
