/*
 * Handles the CHECK_FINE action by querying fines for one garage entry passed in the intent, or
 * for every stored entry, and gets the replies through the FineQueryManager.FineObserver
 * callbacks. onSuccess writes the raw reply into the params map under the lrq, lrqe and lrt keys.
 * onComplete compares the new reply with the stored previous one, syncs the entry, saves fines and
 * notifies about new or paid fines. saveFines also removes expired hidden fines and sends discount
 * reminders. Injection in onCreate has to finish before any callback uses the lateinit helpers.
 */
package ru.talnelia.service

import android.content.Intent
import androidx.core.app.JobIntentService
import javax.inject.Inject
import org.json.JSONObject
import ru.gibddrus.R
import ru.talnelia.api.model.FineItem
import ru.talnelia.data.FineFactory
import ru.talnelia.data.GarageHelper
import ru.talnelia.db.table.FineObject
import ru.talnelia.db.table.GarageObject
import ru.talnelia.dateutil.DateUtils
import ru.talnelia.di.Supplier
import ru.talnelia.di2.AppComponent
import ru.talnelia.di2.ReceiverComponent
import ru.talnelia.fineapi.FineQueryManager
import ru.talnelia.fineservice.FineUtils
import ru.talnelia.fineservice.Notifier
import ru.talnelia.garage.sync.GarageSyncPresenter
import ru.talnelia.mapper.FineMapper
import ru.talnelia.mapper.GarageMapper
import ru.talnelia.parser.FineParser
import ru.talnelia.prefs.Preferences
import timber.log.Timber

class CheckFineService : JobIntentService(), FineQueryManager.FineObserver {

    companion object {

        private val DEBUG = false

        var jobId: Int = 3

        /**
         * Intent extra key for a single GarageObject; when it is absent, all stored garage entries
         * are checked.
         */
        var garageObjectExtra: String = "garage_object"

        /**
         * Only the presence of this extra is tested, not its value; when present, the recency
         * check is bypassed.
         */
        var ignoreTimeExtra: String = "ignore_time"
    }

    @Inject lateinit var mGarageHelper: GarageHelper
    @Inject lateinit var mFineFactory: FineFactory

    init {
        if (DEBUG) Timber.e("CheckFineService()")
    }

    override fun onCreate() {
        super.onCreate()
        // The unchecked cast requires the Application to implement Supplier, or this throws
        // ClassCastException. Injection must finish here, before onHandleWork touches the lateinit
        // fields.
        val app = application as Supplier<AppComponent>
        ReceiverComponent.builder()
            .appComponent(app.get())
            .build()
            .inject(this)
    }

    override fun onHandleWork(intent: Intent) {
        val action = intent.action
        if (DEBUG) Timber.e("onHandleWork action:${action!!}")
        if ("ru.talnelia.action.CHECK_FINE" == action) {
            val garageObject = intent.getParcelableExtra<GarageObject?>(garageObjectExtra)
            // A single-element list is built from the extra; otherwise it falls back to
            // mGarageHelper.all, and a null result skips the loop.
            val garage = garageObject?.let { arrayListOf(it) } ?: mGarageHelper.all
            garage?.forEach { gar ->
                if (!intent.hasExtra(ignoreTimeExtra) && FineUtils.isRecent(gar)) {
                    if (DEBUG) Timber.w("SKIP startGetFines : isActualRequestData")
                } else {
                    val params = GarageHelper.toFullMap(gar)
                    params["b"] = 1
                    if (DEBUG) Timber.e("CHECK_FINE params:$params")
                    // Entries without a document for their type are skipped silently, so no
                    // callback fires for them.
                    if (GarageHelper.hasDocument(params, GarageHelper.typeOf(params))) {
                        // This service is the observer, so the results of each query come back
                        // through onSuccess and onComplete.
                        FineQueryManager.getInstance().fetchFine(params, this)
                    }
                }
            }
        }
    }

    override fun onError(params: Map<String, Any?>, throwable: Throwable) {
        if (DEBUG) Timber.e("onError throwable:${throwable}")
    }

    /**
     * The returned JSON has error 4, which the error > 0 checks in onSuccess and onComplete treat
     * as a failed reply.
     */
    override fun onRetry(params: Map<String, Any?>, retryCount: Int): JSONObject {
        if (DEBUG) Timber.e("onParseException retryCount:${retryCount}")
        val map = HashMap<String, Any>(1)
        map["error"] = 4
        return JSONObject(map)
    }

    override fun onSuccess(params: Map<String, Any?>, jsonObject: JSONObject?) {
        if (DEBUG) Timber.e("cache jsonObject:${jsonObject!!}")
        if (jsonObject != null) {
            val newError = jsonObject.optInt("error")
            val garageObject = params as MutableMap<String, Any?>
            // An error reply goes only into lrqe, so the last good lrq and lrt stay in place; a
            // good reply clears lrqe and records lrq with the current time in milliseconds.
            if (newError > 0) {
                garageObject["lrqe"] = jsonObject.toString()
            } else {
                garageObject["lrqe"] = ""
                garageObject["lrq"] = jsonObject.toString()
                garageObject["lrt"] = System.currentTimeMillis()
            }
        }
    }

    override fun onComplete(params: Map<String, Any?>, jsonObject: JSONObject?) {
        if (DEBUG) Timber.e("onGetData nextJson:${jsonObject!!}");
        if (jsonObject == null) return
        // For a car whose reply has gis > 0, nothing else happens: no sync, save or notification.
        val hasGis = jsonObject.optInt("gis") > 0
        val isCar = GarageHelper.isCarMap(params)
        if (hasGis && isCar) {
            if (DEBUG) Timber.e("has GIS from server")
        } else {
            var prevJson: JSONObject? = null
            // Any failure to find the entry or parse its lastRequest leaves prevJson null, and the
            // diff helpers receive that null as the previous reply.
            try {
                val garage = mGarageHelper.findByMap(params)
                prevJson = JSONObject(garage.lastRequest)
            } catch (_: Exception) {
            }
            // Sync runs whether notifications are on or not; everything below depends on the
            // new-event preference.
            GarageSyncPresenter.create().sync(params)
            if (Preferences.isNotificationsNewEvent()) {
                val error = jsonObject.optInt("error") > 0
                // On an error reply, fines are saved again from the previous reply if one could be
                // read, and no notification is posted.
                if (error) {
                    if (DEBUG) Timber.e("has ERROR from server")
                    if (prevJson != null) {
                        saveFines(params, prevJson)
                    }
                } else {
                    saveFines(params, jsonObject)
                    // New fines come from comparing the current reply with the previous one;
                    // reverseDiff gives those in the previous reply but no longer in the current
                    // one, counted as paid.
                    val newFineItems = FineUtils.newFines(mFineFactory, jsonObject, prevJson)
                    val payFinesList = FineUtils.reverseDiff(mFineFactory, jsonObject, prevJson)
                    if (DEBUG) Timber.e("newFineItemList:$newFineItems")
                    val prevError = prevJson?.optInt("error")
                    val newCount = jsonObject.optInt("count")
                    val newFinesCount = newFineItems.size
                    val payedFinesCount = payFinesList.size
                    // For example, 2 new and 0 paid fines still post a notification; 0 and 0 only
                    // reach the debug log.
                    if (newFinesCount > 0 || payedFinesCount > 0) {
                        val notificationInfo = Notifier.NotificationInfo()
                        // params["id"] must hold an Int, because any other value, or none, makes
                        // this cast throw.
                        notificationInfo.notificationId = params.get("id") as Int
                        notificationInfo.vehicleData = GarageHelper.normalizeMap(params)
                        notificationInfo.isError = error
                        if (error) {
                            notificationInfo.errorText = getString(R.string.notification_error_caption)
                        }
                        notificationInfo.newFinesCount = newFinesCount
                        notificationInfo.payedFinesCount = payedFinesCount
                        notificationInfo.totalFinesCount = newCount
                        if (DEBUG) Timber.e("showNotification")
                        // For a car, num and reg are joined with no separator, so num "X1" with
                        // reg 77 gives "X177"; otherwise the vu value is used.
                        val desc = if (isCar) String.format("%s%s", params.get("num").toString(), params.get("reg"))
                        else params.get("vu") as String?
                        val ticker = resources.getString(R.string.has_new_info_about_fines_ticker)
                        val body = resources.getString(R.string.has_new_info_about_fines_title)
                        val title = String.format(body, desc)
                        Notifier.notifyFines(this, ticker, title, notificationInfo)
                    } else if (DEBUG) Timber.e("NO NEW FINES")
                }
            }
        }
    }

    // Removes hidden expired fines and reminds when 1, 3 or 5 days are left
    private fun saveFines(garageProps: Map<String, Any?>, json: JSONObject) {
        // Nothing is saved or reminded unless DateUtils.isHourPassed(8) returns true.
        if (!DateUtils.isHourPassed(8)) return
        // Only discounted fines from the parsed reply are examined.
        val results = FineUtils.filterDiscounted(FineParser.parseFines(json))
        if (results.isNotEmpty()) {
            var i = 0
            while (i < results.size) {
                val fineItem: FineItem = results[i]
                val daysLeft = DateUtils.daysUntil(fineItem.discountUntil)
                // A pos of -1 means the fine is not in mFineFactory yet, so a new FineObject is
                // mapped and is stored only if a reminder fires.
                val pos = mFineFactory.indexOfBill(fineItem)
                val fine: FineObject = if (pos != -1) mFineFactory.fines[pos] else FineMapper.toFineObject(mFineFactory, fineItem)
                when {
                    daysLeft <= 0 && fine.visibility == 0 -> mFineFactory.removeFine(fine)
                    daysLeft == 1.toLong() || daysLeft == 3.toLong() || daysLeft == 5.toLong() -> {
                        // notifDate keeps the last reminder day, so each of days 5, 3 and 1
                        // notifies at most once; with notifDate 5 and daysLeft 3, it is set to 3,
                        // saved, and a reminder is sent.
                        if (fine.notifDate.toLong() != daysLeft) {
                            fine.notifDate = daysLeft.toInt()
                            if (pos != -1) mFineFactory.updateFine(fine)
                            else mFineFactory.addFine(fine)
                            Notifier.notifyDayReminder(this, GarageMapper.toGarageObject(garageProps, GarageHelper.typeOf(garageProps)), fineItem, daysLeft.toInt())
                        }
                    }
                }
                i++
            }
        }
    }
}
