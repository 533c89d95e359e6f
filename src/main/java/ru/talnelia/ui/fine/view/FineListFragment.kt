/*
 * Shows the fines for one garage record with a header, a total, a pay-all button, swipe gestures
 * and pull-to-refresh. The record is picked by the serialized map under "extra_m" in the
 * arguments. After injection in onCreate and view binding in onViewCreated, onActivityCreated
 * stores that map and calls refreshHeader, which fills the header, loads the response cached on
 * the record and calls loadFines. loadFines joins a running FineQueryManager query, starts a new
 * one, or replays the cache through onComplete, which runs showError and then fillData to filter
 * the list, build the adapter and update the total. onSuccess saves a network result back onto the
 * record through GarageSyncPresenter, and onError falls back to the cache.
 */
package ru.talnelia.ui.fine.view

import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

import ru.gibddrus.R
import ru.talnelia.api.model.FineItem
import ru.talnelia.data.FineFactory
import ru.talnelia.data.GarageHelper
import ru.talnelia.db.table.GarageObject
import ru.talnelia.device.BuildFlags
import ru.talnelia.fineapi.FineQueryManager
import ru.talnelia.fineservice.FineUtils
import ru.talnelia.garage.sync.GarageSyncPresenter
import ru.talnelia.mvp.BasePresenter
import ru.talnelia.parser.FineParser
import ru.talnelia.prefs.Preferences
import ru.talnelia.typography.RubleFormatter
import ru.talnelia.ui.adapter.SpacingItemDecoration
import ru.talnelia.ui.fragment.BaseGarageFragment
import ru.talnelia.ui.widget.MyRecyclerView
import ru.talnelia.ui.widget.TypefaceButton
import ru.talnelia.utils.ViewUtils
import ru.talnelia.view.EmptyView
import timber.log.Timber

/**
 * Serves as fine observer, complete listener and pull-to-refresh listener itself, so
 * FineQueryManager callbacks land here and are matched against initParams before touching the UI.
 */
class FineListFragment : BaseGarageFragment(), FineQueryManager.FineObserver,
        FineQueryManager.CompleteListener, SwipeRefreshLayout.OnRefreshListener {

    @Inject
    lateinit var garageHelper: GarageHelper
    @Inject
    lateinit var fineFactory: FineFactory
    /**
     * Created in onActivityCreated only after the first refreshHeader call; onSuccess dereferences
     * it with !! when saving a response onto the garage record.
     */
    private var syncPresenter: GarageSyncPresenter? = null
    private val presenter = LoggingPresenter()

    private lateinit var amountView: TextView
    private lateinit var numberHeader: View
    private lateinit var documentHeader: View
    private lateinit var postHeader: View
    private lateinit var postTextView: TextView
    private lateinit var documentTextView: TextView
    private lateinit var numberTextView: TextView
    private lateinit var regionTextView: TextView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var emptyView: EmptyView
    /**
     * Nullable so onDestroyView can drop it; its visibility also serves as the busy flag that
     * onRefresh checks.
     */
    private var progressBar: ProgressBar? = null
    private lateinit var subButtonsView: View
    private lateinit var amountContainer: View
    private lateinit var payAllButton: TypefaceButton
    private lateinit var recyclerView: MyRecyclerView

    /**
     * Row callbacks passed to each adapter built in fillData: a long press asks to remove the row,
     * and a tap opens the detail screen for that fine and the current garage record.
     */
    private val adapterListener = object : FineListAdapter.FineActionListener {
        override fun onItemLongPressed(position: Int) {
            confirmRemove(position)
        }

        override fun onItemClicked(fineItem: FineItem) {
            session.openFineDetail(activity!!, fineItem, getGarageObject())
        }
    }
    /**
     * Null until the first fillData, which replaces it with a new adapter on every result;
     * onRefresh will not reload while it is null, because loadFines(true, ...) calls clearAll on
     * it.
     */
    private var adapter: FineListAdapter? = null
    /**
     * Identifies the garage record for garageHelper.findByMap and is compared with callback params
     * through GarageHelper.isSameGarage.
     */
    private var initParams: Map<String, Any>? = null
    /**
     * Last known response: loaded from the record's lastRequest, replaced in onSuccess, cleared by
     * a refresh or the "extra_c" argument, and replayed by loadFines and onError.
     */
    private var cachedJson:JSONObject? = null
    private var cachedTime: Long = 0
    /**
     * Handed to every new FineListAdapter; its value is kept in Preferences between views.
     */
    private var filterHidden: Boolean = false
    /**
     * Built once on first use, so fillData attaches the same helper each time after setting a new
     * adapter.
     */
    private val touchHelper by lazy { ItemTouchHelper(createItemTouchCallback()) }

    init {
        // retainInstance keeps this instance, with its cache and adapter, across activity
        // re-creation while the view fields are rebound in onViewCreated; setHasOptionsMenu makes
        // the host call onCreateOptionsMenu.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    private fun hideRefreshing() {
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
    }

    /**
     * заполнить шапку данными
     */
    private fun refreshHeader() {
        // Re-read from the garage store on every call, so a call from onFineComplete sees whatever
        // the finished query left on the record.
        val garage = garageHelper.findByMap(initParams!!)
        if (DEBUG)
            Timber.d("garageObject:$garage")
        // Each listed type shows exactly one of the three headers; a type outside these eight
        // leaves the header visibilities as they were. Post and uin also switch the empty view to
        // its post variant.
        when (garage.type) {
            "driver", "inn" -> {
                numberHeader.visibility = View.GONE
                documentHeader.visibility = View.VISIBLE
                postHeader.visibility = View.GONE
                documentTextView.text = garage.driverDocument
            }
            "post", "uin" -> {
                numberHeader.visibility = View.GONE
                documentHeader.visibility = View.GONE
                postHeader.visibility = View.VISIBLE
                postTextView.text = garage.postNumber
                emptyView.setType(EmptyView.POST_EMPTY_VIEW)
            }
            "taxi", "car", "moto" -> {
                numberHeader.visibility = View.VISIBLE
                documentHeader.visibility = View.GONE
                postHeader.visibility = View.GONE
                numberTextView.text = GarageHelper.formatCarNumber(garage, false)
                regionTextView.text = garage.carRegion
            }
        }


        // A lastRequest that does not parse as a JSON object is ignored, and cachedJson and
        // cachedTime keep their earlier values.
        try {
            cachedJson = JSONObject(garage.lastRequest)
            cachedTime = garage.lastRequestTime
        } catch (ignore: Exception) {
        }

        // When "extra_c" is true the stored response is discarded, so the loadFines call below
        // must fetch because cachedJson is null.
        val clearCache = arguments!!.get("extra_c")
        if (clearCache != null && clearCache as Boolean) {
            cachedJson = null
            cachedTime = 0
        }

        if (DEBUG) {
            Timber.d("mCached:$cachedJson")
            Timber.d("mCachedTime:$cachedTime")
            Timber.d("System.currentTimeMillis():" + System.currentTimeMillis())
            Timber.d("isActualRequestData:" + FineUtils.isRecent(garage))
        }
        // isOverTime is the negation of FineUtils.isRecent, so a record that is not recent forces
        // a fetch even with a cache present; isRefresh is false, so the list is not cleared first.
        loadFines(false, !FineUtils.isRecent(garage))
    }

    private fun updateTotalAmount() {
        // Only the adapter's visible items are summed, so rows hidden by swipe are left out of
        // both the total and the payment.
        val listVisible = adapter!!.visibleItems
        val amount = FineUtils.sumFines(listVisible)
        // A total of zero or below hides the amount while keeping its space, and removes the pay
        // buttons entirely.
        if (amount > 0) {
            amountContainer.visibility = View.VISIBLE
            amountView.text = RubleFormatter.formatNumber(amount)
            subButtonsView.visibility = View.VISIBLE
            // The listener is replaced on each call and captures this call's visible list, so
            // payment uses the list as of the last total update.
            payAllButton.setOnClickListener { _ ->
                val garage = garageHelper.findByMap(initParams!!)
                session.openPayment(activity!!, garage, listVisible)
            }
        } else {
            amountContainer.visibility = View.INVISIBLE
            subButtonsView.visibility = View.GONE
        }
    }

    /**
     * Reached from a long press and from a right swipe through onSwiped.
     */
    private fun confirmRemove(position: Int) {
        val dialog = MaterialDialog(context!!)
        dialog.cancelable(true)
        dialog.title(R.string.remove_fine_dialog_title)
        dialog.message(
                text = ViewUtils.fromHtmlCompat(
                        getString(R.string.remove_fine_content)
                )
        )
        dialog.positiveButton(R.string.yes, click = {
            adapter!!.deleteItem(position)
            updateTotalAmount()
            Toast.makeText(activity, R.string.remove_fine, Toast.LENGTH_SHORT).show()
        })
        // A swiped row has already slid out of view; notifyItemChanged rebinds it so it is drawn
        // back in place when the user says no.
        dialog.negativeButton(R.string.no, click = {
            adapter!!.notifyItemChanged(position)
        })
        dialog.show()
    }

    fun createItemTouchCallback(): ItemTouchHelper.Callback {
        return object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView,
                                          viewHolder: RecyclerView.ViewHolder): Int {
                // A left swipe hides or unhides the row, a right swipe asks to delete it.
                return makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            }

            /**
             * No drag flags are set, so moving rows is never accepted.
             */
            override fun onMove(recyclerView: RecyclerView,
                                viewHolder: RecyclerView.ViewHolder,
                                target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                // handleSwipe returns a pair: a first value of 1 means the row went to hidden, 2
                // means it left hidden, and anything else asks to remove the row at the position
                // held in the second value.
                val result = adapter!!.handleSwipe(direction, viewHolder.getAdapterPosition())
                if (result[0] == 1) {
                    Toast.makeText(activity, R.string.add_to_hidden,
                            Toast.LENGTH_SHORT).show()
                } else if (result[0] == 2) {
                    Toast.makeText(activity, R.string.rmv_from_hidden,
                            Toast.LENGTH_SHORT).show()
                } else {
                    confirmRemove(result[1])
                }
                // Runs for every outcome, since hiding or unhiding changes the visible items that
                // make up the total.
                updateTotalAmount()
            }

            /**
             * During a swipe only the front layout moves, and the adapter draws the swipe hints
             * behind it; in any other state the back layout is drawn.
             */
            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView,
                                     viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
                                     actionState: Int, isCurrentlyActive: Boolean) {
                val itemViewHolder = viewHolder as FineListAdapter.FineViewHolder
                val drawView: View
                val uiUtils = getDefaultUIUtil()

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    drawView = itemViewHolder.frontLayout
                    adapter!!.drawSwipeHints(c, this@FineListFragment.recyclerView, itemViewHolder, dX, actionState, isCurrentlyActive)
                } else {
                    drawView = itemViewHolder.backLayout
                }
                uiUtils.onDraw(c, recyclerView, drawView, dX, dY, actionState, isCurrentlyActive)
            }

            /**
             * Mirrors onChildDraw for the draw-over pass: the front layout during a swipe,
             * otherwise the back layout.
             */
            override fun onChildDrawOver(c: Canvas, recyclerView: RecyclerView,
                                         viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
                                         actionState: Int, isCurrentlyActive: Boolean) {
                val frontView: View
                val backView: View
                val uiUtils = getDefaultUIUtil()
                val itemViewHolder = viewHolder as FineListAdapter.FineViewHolder
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    frontView = itemViewHolder.frontLayout
                    uiUtils.onDrawOver(c, recyclerView, frontView, dX, dY, actionState, isCurrentlyActive)
                } else {
                    backView = itemViewHolder.backLayout
                    uiUtils.onDraw(c, recyclerView, backView, dX, dY, actionState, isCurrentlyActive)
                }
            }

            /**
             * Applies selection to the same layout that onChildDraw moves; viewHolder is null when
             * a gesture ends, and then nothing is done.
             */
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                val frontView: View
                val backView: View
                var itemViewHolder = viewHolder

                if (itemViewHolder != null) {
                    val uiUtils = getDefaultUIUtil()
                    itemViewHolder = viewHolder as FineListAdapter.FineViewHolder

                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        frontView = itemViewHolder.frontLayout
                        uiUtils.onSelected(frontView)
                    } else {
                        backView = itemViewHolder.backLayout
                        uiUtils.onSelected(backView)
                    }
                }
            }

            /**
             * Resets the front layout a swipe moved, then lets the holder reset its own state
             * before reuse.
             */
            override fun clearView(recyclerView: RecyclerView,
                                   viewHolder: RecyclerView.ViewHolder) {
                val uiUtils = getDefaultUIUtil()
                val itemViewHolder = viewHolder as FineListAdapter.FineViewHolder
                val frontView = itemViewHolder.frontLayout
                uiUtils.clearView(frontView)
                itemViewHolder.recycle()
            }
        }
    }

    /**
     * Looked up on every call rather than stored, so it reflects the saved record; initParams must
     * already be set.
     */
    override fun getGarageObject(): GarageObject = garageHelper.findByMap(initParams!!)

    override fun getViewPresenter(): BasePresenter<*, *> {
        return presenter
    }

    /**
     * Left empty; reloads go through onRefresh and loadFines.
     */
    override fun refreshData() {

    }

    /**
     * Answers a retry with an object whose "error" is 4; showError and fillData treat any "error"
     * above zero as a failure.
     */
    override fun onRetry(params: Map<String, Any?>, reason: Int): JSONObject {
        return JSONObject(HashMap<String, Any>(1).apply {
            put("error", 4)
        } as Map<*, *>?)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?,
                              bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_fines_list, viewGroup, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        numberHeader = view.findViewById(R.id.rl_header_number)!!
        documentHeader = view.findViewById(R.id.rl_header_document)!!
        postHeader = view.findViewById(R.id.rl_header_post)!!

        postTextView = view.findViewById(R.id.tv_post)!!
        documentTextView = view.findViewById(R.id.tv_document)!!
        numberTextView = view.findViewById(R.id.tv_number)!!
        regionTextView = view.findViewById(R.id.tv_region)!!

        swipeRefresh = view.findViewById(R.id.swipe_container)!!
        swipeRefresh.setOnRefreshListener(this)
        swipeRefresh.setColorSchemeResources(R.color.main_light, R.color.main, R.color.main_dark, R.color.main)
        recyclerView = view.findViewById(R.id.recycler_view)!!
        recyclerView.setHasFixedSize(true)
        val llm = LinearLayoutManager(context)
        recyclerView.layoutManager = llm
        val decorator = SpacingItemDecoration(
                resources.getDimensionPixelSize(R.dimen.fines_list_divider_height)
        )
        recyclerView.addItemDecoration(decorator)
        val anim = DefaultItemAnimator()
        anim.addDuration = 500
        recyclerView.itemAnimator = anim
        // Pull-to-refresh works only at the top: findFirstVisibleItemPosition gives -1 for an
        // empty list and 0 at the top, both keeping it enabled, while 3 disables it.
        recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                swipeRefresh.isEnabled = llm.findFirstVisibleItemPosition() <= 0
            }
        })

        progressBar = view.findViewById(R.id.progress_launch)
        // Stays visible until fillData ends; onRefresh reads this visibility to tell whether a
        // load is under way.
        progressBar!!.visibility = View.VISIBLE

        emptyView = view.findViewById(R.id.ev_empty)!!
        emptyView.setType(EmptyView.FI_EMPTY_VIEW)
        emptyView.visibility = View.GONE
        // The first empty-view button reloads; the second exists only with the tax build flag and
        // opens a search for a new "uin" record.
        emptyView.setOnButtonOneClickListener(View.OnClickListener { onRefresh() })
        if (BuildFlags.isTaxBuild())
            emptyView.setOnButtonTwoClickListener(View.OnClickListener {
                session.openSearch(activity!!, GarageHelper.createWithType("uin"))
            })
        amountContainer = view.findViewById(R.id.container_amount)!!
        amountView = view.findViewById(R.id.tv_amount)!!
        payAllButton = view.findViewById(R.id.btn_pay_all)!!
        subButtonsView = view.findViewById(R.id.ll_fines_sub_buttons)!!
        // The filter-hidden choice is read from preferences here and written back in onDestroyView.
        filterHidden = Preferences.isFilter()
    }

    private fun fillData(jsonObject: JSONObject?) {
        if (DEBUG)
            Timber.d("fillData jsonObject:" + jsonObject)
        // 5 stands for a missing object, so a null input with no fines shows the error view; an
        // object lacking "error" gives 0 through optInt.
        var errorCode = 5
        if (jsonObject != null)
            errorCode = jsonObject.optInt("error")
        val list = FineParser.parseFines(jsonObject)

        // убираем скрытые штрафы
        val itr = list.iterator()
        while (itr.hasNext()) {
            val fineItem = itr.next()
            // An explicit iterator lets items be removed during the pass without a concurrent
            // modification error.
            if (fineFactory.hasVisibility(fineItem, 1)) {
                itr.remove()
            }
        }

        // Worked case: "error" 2 with no fines shows the error view; "error" 0 with no fines shows
        // the empty view for the record type.
        if (list.isEmpty()) {
            if (errorCode > 0) {
                emptyView.setType(EmptyView.FI_ERROR_VIEW)
            } else {
                if ("post" != GarageHelper.typeOf(initParams!!)) {
                    // An empty result for "inn" with the flag on also opens the "uin" search.
                    if (BuildFlags.isTaxBuild() && "inn" == GarageHelper.typeOf(initParams!!)) {
                        emptyView.setType(EmptyView.INN_VIEW)
                        session.openFineSearch(activity!!, GarageHelper.createWithType("uin"))
                    } else {
                        emptyView.setType(EmptyView.FI_EMPTY_VIEW)
                    }
                } else {
                    emptyView.setType(EmptyView.POST_EMPTY_VIEW)
                }
            }
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
        // A new adapter is built on each result instead of updating the old one, so hidden-row
        // state comes afresh from fineFactory and filterHidden.
        adapter = FineListAdapter(context!!, list, adapterListener, filterHidden, fineFactory)
        recyclerView.adapter = adapter
        // attach swipe helper (one per fragment: attaching it to the same list again does nothing)
        touchHelper.attachToRecyclerView(recyclerView)

        updateTotalAmount()
        // Marks the load as finished for onRefresh.
        progressBar!!.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything reads garageHelper or fineFactory, which this injection sets.
        appComponent.get().injectFineListFragment(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initParams = arguments!!.getSerializable("extra_m") as Map<String, Any>
        if (DEBUG)
            Timber.d("mInitParams:" + initParams!!)

        if (initParams == null) {
            if (DEBUG)
                Timber.w("NO EXTRA DATA")
            return
        }
        // Runs the first load; syncPresenter is created only after it returns.
        refreshHeader()
        syncPresenter = GarageSyncPresenter.create()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_fine_list, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
    }

    /**
     * Only refresh is handled here; other items go to the activity's handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> {
                onRefresh()
                return true
            }
            else -> return activity!!.onOptionsItemSelected(item)
        }
    }

    override fun onRefresh() {
        // Ignored while the progress bar shows a load, or before the first adapter exists, since
        // loadFines(true, ...) clears the adapter.
        if (progressBar!!.visibility == View.INVISIBLE && null != adapter) {
            loadFines(true, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops only the progress bar reference; the other views are lateinit and reassigned when
        // the view is next created.
        progressBar = null
        Preferences.setFilter(filterHidden)
    }

    /**
     * After a failed fetch the cached response is shown instead; with no cache fillData gets null
     * and shows the error view.
     */
    override fun onError(params: Map<String, Any?>, throwable: Throwable) {
        if (DEBUG) {
            Timber.w("onError throwable:$throwable")
        }
        // Skips UI work once the fragment has no activity.
        if (activity == null) {
            return
        }
        Toast.makeText(context, resources.getString(R.string.error_unknown), Toast.LENGTH_LONG).show()
        fillData(cachedJson)
    }

    override fun onSuccess(params: Map<String, Any?>, result: JSONObject?) {
        if (DEBUG) {
            Timber.d("cache params:$params")
            Timber.d("cache jsonObject:$result")
        }
        if (result == null) {
            if (DEBUG)
                Timber.w("jsonObject is null")
            return
        }
        // Responses with a positive "gis", and every result for post or uin records below, are
        // neither cached nor saved.
        if (result.optInt("gis") > 0) {
            if (DEBUG) Timber.w("has GIS from server")
            return
        }
        if ("post" == GarageHelper.typeOf(params) || "uin" == GarageHelper.typeOf(params)) {
            if (DEBUG) {
                Timber.e("skip cache")
            }
            return
        }
        // кэширование ответа
        cachedJson = result
        // Copies the params so the keys below are added without changing the caller's map.
        val update = params.toMutableMap()

        // A failed response goes only into "lrqe" and keeps the earlier "lrq" and "lrt"; a good
        // one clears "lrqe" and stores the body with the current time. cachedJson takes the result
        // in both cases.
        if(result.optInt("error") > 0) {
            update["lrqe"] = result.toString()
        } else {
            update["lrqe"] = ""
            update["lrq"] = result.toString()
            update["lrt"] = System.currentTimeMillis()
            cachedTime = System.currentTimeMillis()
        }

        syncPresenter!!.sync(update)
    }

    override fun onComplete(params: Map<String, Any?>, jsonObject: JSONObject?) {

        if (activity == null) {
            return
        }

        // Callbacks whose params do not match this fragment's garage record are ignored.
        if (GarageHelper.isSameGarage(initParams, params)) {
            hideRefreshing()
            // The toast runs before fillData rebuilds the list from the same object.
            showError(jsonObject)
            fillData(jsonObject)
        }
    }
    /**
     * Показать ошибку из ответа сервера.
     */
    private fun showError(jsonObject: JSONObject?) {
        // Codes 1, 2 and 3 always use fixed strings; other positive codes use "descr" when
        // present, else the generic string. A non-integer "error" throws JSONException, which is
        // swallowed, so no toast appears.
        try {
            if (null != jsonObject) {
                if (jsonObject.has("error")) {
                    val errorCode = jsonObject.getInt("error")
                    if (errorCode > 0) {
                        var errorMessage = if (jsonObject.has("descr"))
                            jsonObject.getString("descr")
                        else
                            getString(R.string.error_unknown)
                        when (errorCode) {
                            1 -> errorMessage = getString(R.string.error_1)
                            2 -> errorMessage = getString(R.string.error_2)
                            3 -> errorMessage = getString(R.string.error_3)
                        }

                        // Show a toast
                        Toast.makeText(activity, getString(R.string.error_title) + errorMessage,
                                Toast.LENGTH_LONG).show()
                    }
                }
            }
        } catch (je: JSONException) {
        }

    }

    /**
     * Called when a query joined through attachCompleteListener ends; it unsubscribes and runs
     * refreshHeader, which re-reads the record and calls loadFines again.
     */
    override fun onFineComplete(params: Map<String, Any?>) {
        if (DEBUG) Timber.d("onComplete params: $params")
        if (activity == null) {
            return
        }
        if (GarageHelper.isSameGarage(initParams, params)) {
            hideRefreshing()
            FineQueryManager.getInstance().removeCompleteListener(this)
            refreshHeader()
        }
    }

    /**
     * @param isRefresh - пропустить кэш или нет
     */
    fun loadFines(isRefresh: Boolean, isOverTime: Boolean) {
        if (DEBUG)
            Timber.w("load refresh:$isRefresh overTime:$isOverTime")
        // Total and pay buttons stay hidden during the load; fillData restores them through
        // updateTotalAmount.
        progressBar!!.visibility = View.VISIBLE
        amountContainer.visibility = View.INVISIBLE
        subButtonsView.visibility = View.GONE
        // A refresh empties the cache and list first, so the cache check below cannot replay the
        // old response.
        if (isRefresh) {
            cachedJson = null
            cachedTime = 0
            adapter!!.clearAll()
            emptyView.visibility = View.GONE
        }
        // The query runs on the map from normalizeMap; with the tax build flag its "vu" key is set
        // to null before use.
        val map = GarageHelper.normalizeMap(initParams!!)
        // Load data
        if (BuildFlags.isTaxBuild()) {
            map["vu"] = null
        }
        val fineQueryManager = FineQueryManager.getInstance()
        // When a matching query is already running this fragment only subscribes, and the result
        // arrives through onFineComplete rather than onComplete.
        if (fineQueryManager.attachCompleteListener(map, this)) {
            if (DEBUG)
                Timber.d("LOAD: subscribe to running")
            return
        }
        // Worked case: a non-recent record gives isOverTime true and fetches; a recent record with
        // a stored response replays cachedJson through onComplete with initParams, with no network
        // call.
        if (isOverTime || cachedJson == null) {
            // время вышло или пустой кэш
            if (DEBUG)
                Timber.d("LOAD: startGetFines")
            fineQueryManager.fetchFine(map, this)
        } else {
            if (DEBUG)
                Timber.d("LOAD: get cached")
            onComplete(initParams!!, cachedJson!!)
        }
    }

    companion object {
        /**
         * Gates every Timber call in this class; while false none of them runs.
         */
        private const val DEBUG = false
        val TAG = FineListFragment::class.java.simpleName
        /**
         * Takes no arguments; the caller must set "extra_m", and may set "extra_c", in the
         * arguments before onActivityCreated reads them.
         */
        fun newInstance(): Fragment {
            return FineListFragment()
        }
    }

}
