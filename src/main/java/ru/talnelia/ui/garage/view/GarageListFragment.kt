/*
 * Shows the garage objects of one type, taken from the "extra_f" argument, as tabs in a ViewPager,
 * one GarageItemFragment per object, with edit, select and delete buttons that act on the current
 * tab. onCreate injects mGarageHelper and onViewCreated binds the views, and both must happen
 * before onResume calls restorePageState, which runs loadPage and then showGarageObjects to
 * rebuild the adapter from mGarageHelper.getByType. The current page index is saved in onStop and
 * read back on each reload, so the selected tab survives resumes, edits and deletions. refreshData
 * turns the current object into search parameters for the fines list.
 */
package ru.talnelia.ui.garage.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import timber.log.Timber
import javax.inject.Inject
import ru.gibddrus.R
import ru.talnelia.App
import ru.talnelia.data.GarageHelper
import ru.talnelia.db.table.GarageObject
import ru.talnelia.fineservice.FineUtils
import ru.talnelia.mapper.GarageMapper
import ru.talnelia.mvp.BasePresenter
import ru.talnelia.prefs.Preferences
import ru.talnelia.typography.RubleFormatter
import ru.talnelia.ui.adapter.TabPagerAdapter
import ru.talnelia.ui.fragment.BaseGarageFragment
import ru.talnelia.ui.widget.TypefaceTextView
import ru.talnelia.view.EmptyView

class GarageListFragment : BaseGarageFragment() {
    @Inject lateinit var mGarageHelper: GarageHelper
    /**
     * Returned by getViewPresenter as this fragment's presenter.
     */
    private val presenter: GarageLifecycleLogger = GarageLifecycleLogger()

    private lateinit var emptyView: EmptyView
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: SmartTabLayout
    private lateinit var subButtonsLayout: RelativeLayout
    private lateinit var editButton: ImageView
    private lateinit var selectButton: ImageView
    private lateinit var deleteButton: ImageView

    /**
     * The list last passed to the pager, null until the first load; getGarageObject and
     * refreshData index it with the pager's current item.
     */
    private var garageObjects: List<GarageObject>? = null
    /**
     * Read from the "extra_f" argument in onViewCreated; it picks the objects loaded, the tab
     * titles, the empty-view type and the tab typeface.
     */
    private var filterType: String? = null

    init {
        setHasOptionsMenu(true)
    }

    /**
     * Reloads the list at the page index last saved under pageStorageKey.
     */
    private fun restorePageState() {
        loadPage(App.getInstance().loadPageIndex(pageStorageKey))
    }

    private fun showGarageObjects(garageList: List<GarageObject>?, pagerIndex: Int) {
        // A null list is treated as empty, so the empty view is shown and the sub buttons are
        // hidden.
        val garages: List<GarageObject> = garageList ?: arrayListOf()

        garageObjects = garages

        if (garages.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            subButtonsLayout.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            subButtonsLayout.visibility = View.VISIBLE
        }

        // Builds one page per object and passes the object under "extra_go" for GarageItemFragment
        // to read.
        val creator = FragmentPagerItems.with(activity)
        for (i in 0 until garages.size) {
            val garageObject = garages[i]
            val tabName = when {
                // Car types use the full formatted registration as the title and fall back to
                // no_number_title when it is empty; other types use carName or no_name_title.
                GarageHelper.isCarType(filterType) -> {
                    val carRegFull: String = GarageHelper.formatCarFull(garageObject, false)
                    if (TextUtils.isEmpty(carRegFull)) {
                        resources.getString(R.string.no_number_title)
                    } else {
                        carRegFull
                    }
                }
                else -> {
                    var name: String = garageObject.carName
                    if (TextUtils.isEmpty(name)) {
                        name = resources.getString(R.string.no_name_title)
                    }
                    name
                }
            }
            val bundler = Bundler()
            bundler.putParcelable("extra_go", garageObject)
            creator.add(tabName, GarageItemFragment::class.java, bundler.get())
        }

        val pagerItems = creator.create()

        // A new adapter is set on each call, so each load replaces every page.
        val adapter = TabPagerAdapter(childFragmentManager, pagerItems)
        viewPager.adapter = adapter
        // ViewPager clamps the index to the page range, so a saved index of 3 with only two
        // objects shows tab 1.
        viewPager.currentItem = pagerIndex

        tabLayout.setViewPager(viewPager)

        // set typeface for garage list tabs
        if (filterType == "driver" || filterType == "inn") {
            // Only the "driver" and "inn" filters get the custom typeface on each tab's
            // custom_text view.
            for (tabIndex in 0 until adapter.count) {
                val tab = tabLayout.getTabAt(tabIndex)
                val tvTab = tab.findViewById<View>(R.id.custom_text) as TypefaceTextView
                tvTab.typeface = RubleFormatter.loadTypeface(context, resources.getString(R.string.tfb_typeface))
            }
        }

        // The listeners capture this call's list and read the pager position at click time, so
        // they act on whatever tab is shown when tapped.
        editButton.setOnClickListener { onEditClick(garages[viewPager.currentItem]) }
        selectButton.setOnClickListener { onSelectClick(garages[viewPager.currentItem]) }
        deleteButton.setOnClickListener { onDeleteClick(garages[viewPager.currentItem]) }

        // set request count info for garage list tabs
        for (tabIndex in garages.indices) {
            // Each tab's count_text badge shows the object's request count and is hidden when the
            // count is 0 or below.
            val count = FineUtils.getRequestCount(garages[tabIndex])

            val tab = tabLayout.getTabAt(tabIndex)
            val tvCount = tab.findViewById<View>(R.id.count_text) as TextView
            if (count > 0) {
                tvCount.visibility = View.VISIBLE
                tvCount.text = count.toString()
            } else {
                tvCount.visibility = View.GONE
            }
        }
    }

    private fun loadPage(pageIndex: Int) {
        // If filterType is null, the method returns here with the empty view hidden and the pager
        // left unchanged.
        emptyView.visibility = View.GONE

        val filterType: String = filterType ?: run {
            if (DEBUG) Timber.e("NO EXTRA DATA")

            return
        }

        if (GarageHelper.isCarType(filterType)) {
            emptyView.setType(EmptyView.GO_EMPTY_VIEW)
        } else {
            emptyView.setType(EmptyView.DRIVER_EMPTY_VIEW)
        }

        val garages: List<GarageObject> = mGarageHelper.getByType(filterType)
        showGarageObjects(garages, pageIndex)
    }

    override fun getGarageObject(): GarageObject? {
        val garageObjects = this.garageObjects
        // Returns the object on the current tab, or null before the first load or when the list is
        // empty.
        return if (garageObjects != null && !garageObjects.isEmpty()) garageObjects[viewPager.currentItem] else null
    }

    override fun getViewPresenter(): BasePresenter<*, *> = presenter

    override fun refreshData() {
        if (garageObjects == null || garageObjects!!.isEmpty()) return

        var garageObject = garageObjects!![viewPager.currentItem] ?: return

        val searchParams = HashMap<String, Any>()

        // The map keys are type, num, reg, sts and vu, filled from the object's type, number,
        // region, document and driver document.
        searchParams["type"] = garageObject.type
        searchParams["num"] = garageObject.carNumber
        searchParams["reg"] = garageObject.carRegion
        searchParams["sts"] = garageObject.carDocument
        searchParams["vu"] = garageObject.driverDocument

        if (DEBUG) Timber.w("search params:$searchParams")

        // The fines list is opened first, then the parameters are saved to the garage, and last
        // the search is stored as the last search.
        openFinesList(searchParams)
        saveToGarage(mGarageHelper, searchParams, filterType!!)

        if (DEBUG) Timber.w("search garageObject:$garageObject")
        // A sub_id of 0 makes the saved last search use an object rebuilt from the search
        // parameters instead of the stored one.
        if (garageObject.sub_id == 0) {
            garageObject = GarageMapper.toGarageObject(searchParams, filterType)
        }
        saveLastSearch(mGarageHelper, garageObject)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_garage_list_activity, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (DEBUG) Timber.w("onActivityResult: $requestCode $resultCode $data")
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result with request code 208 and RESULT_OK reloads the list, keeping the saved
        // page index.
        if (requestCode == 208 && resultCode == Activity.RESULT_OK) {
            restorePageState()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // get fragment arguments
        val args = arguments
        // Throws if the fragment was created without arguments.
        filterType = args!!.getString("extra_f")

        viewPager = view.findViewById<View>(R.id.viewpager) as ViewPager
        tabLayout = view.findViewById<View>(R.id.viewpager_tab) as SmartTabLayout
        subButtonsLayout = view.findViewById<View>(R.id.rl_sub_buttons) as RelativeLayout
        editButton = view.findViewById<View>(R.id.ic_edit) as ImageView
        selectButton = view.findViewById<View>(R.id.ic_select) as ImageView
        deleteButton = view.findViewById<View>(R.id.ic_delete) as ImageView
        emptyView = view.findViewById<View>(R.id.ev_empty) as EmptyView
        emptyView.visibility = View.GONE
        // Button one opens a new search for an empty object of this type and finishes the host
        // activity.
        emptyView.setOnButtonOneClickListener {
            val activity = requireActivity()
            // "uin" filter opens the "inn" garage type
            val searchType: String = if (filterType == "uin") "inn" else filterType!!
            session.openSearch(activity, GarageHelper.createWithType(searchType))
            activity.finish()
        }
        emptyView.setOnButtonTwoClickListener {
            val activity = requireActivity()
            // Uses the same uin-to-inn mapping as button one but opens the edit screen for a new
            // object.
            val searchType: String = if (filterType == "uin") "inn" else filterType!!
            session.openGarageObjectEdit(activity, GarageHelper.createWithType(searchType), true)
        }
    }

    fun onDeleteClick(garageObject: GarageObject) {
        showDeleteDialog(garageObject)
    }

    fun onEditClick(garageObject: GarageObject) {
        session.openGarageObjectEdit(requireActivity(), garageObject, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills mGarageHelper; anything that loads the list depends on this running first.
        appComponent.get().injectGarageListFragment(this)
    }

    fun onSelectClick(garageObject: GarageObject) {
        session.openSearch(requireActivity(), garageObject)
    }

    fun showDeleteDialog(garageObject: GarageObject) {
        val mDeleteDialogInstance = MaterialDialog(requireContext()).apply {
            cancelable(true)

            title(R.string.delete_label)
            message(R.string.delete_content)
            // If removal fails nothing else happens; on success the garage is marked as not sent
            // to the server, the list is reloaded and the removed object's sub_id is broadcast.
            positiveButton(R.string.yes) {
                val removeResult = mGarageHelper.removeGarage(garageObject)
                if (removeResult) {
                    Preferences.setGarageSentToServer(false)

                    if (DEBUG) Timber.w("removed:$garageObject")

                    restorePageState()
                    sendDeletedBroadcast(garageObject.sub_id)
                }
            }
            negativeButton(R.string.no) { }
        }

        mDeleteDialogInstance.show()
    }

    override fun onStop() {
        super.onStop()

        // The saved index is what onResume and every later restorePageState reload from.
        val index = viewPager.currentItem
        App.getInstance().savePageIndex(pageStorageKey, index)
    }

    override fun onResume() {
        super.onResume()
        restorePageState()
    }

    companion object {
        private val DEBUG = false

        /**
         * Lives in the companion, so every instance of this fragment reads and writes the same
         * saved page index.
         */
        private var pageStorageKey = "pg"
        val TAG: String = GarageListFragment::class.java.simpleName

        /**
         * Creates the fragment without arguments, so "extra_f" must be set before onViewCreated
         * runs.
         */
        fun newInstance(): Fragment {
            return GarageListFragment()
        }
    }
}
