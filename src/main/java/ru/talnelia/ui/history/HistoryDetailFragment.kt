/*
 * Shows the details of one past payment and lets the user delete it. A PayObject arrives through
 * the arguments set by newInstance. It is read in onActivityCreated, copied into text views bound
 * in onViewCreated, and then passed to the injected presenter to check its payment state. The
 * HistoryDetailView methods toggle a spinner, show toasts and render the state text, and for a
 * successful payment they embed a receipt child fragment. Deletion goes through a confirmation
 * dialog to the presenter, and a positive result is broadcast locally before the screen is closed.
 */
package ru.talnelia.ui.history

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.URLSpan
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.afollestad.materialdialogs.MaterialDialog
import javax.inject.Inject
import ru.gibddrus.R
import ru.talnelia.db.table.GarageObject
import ru.talnelia.db.table.PayObject
import ru.talnelia.di2.HistoryPayInjector
import ru.talnelia.mvp.BasePresenter
import ru.talnelia.payments.ReceiptsFragment
import ru.talnelia.ui.fragment.BaseGarageFragment
import timber.log.Timber

class HistoryDetailFragment : BaseGarageFragment(), HistoryDetailView {

    /**
     * Filled by injectDependencies during onCreate, so it must not be touched before that
     * callback.
     */
    @Inject
    lateinit var historyDetailPresenter: HistoryDetailPresenter

    /**
     * No garage object is tied to this screen, so the base class always gets null here.
     */
    override fun getGarageObject(): GarageObject? =
        null

    override fun getViewPresenter(): BasePresenter<*, *>? =
        historyDetailPresenter

    /**
     * Read from the arguments in onActivityCreated. It stays null until then.
     */
    private var payObject: PayObject? = null
    private lateinit var fullName: TextView
    private lateinit var date: TextView
    private lateinit var billId: TextView
    private lateinit var totalAmount: TextView
    private lateinit var billInfo: TextView
    private lateinit var id: TextView
    private lateinit var state: TextView
    private lateinit var progressBar: ProgressBar


    override fun refreshData() {

    }

    /**
     * Without this flag the framework would not call onCreateOptionsMenu, and the delete action
     * would not appear.
     */
    init {
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs here, before onActivityCreated uses the presenter.
        injectDependencies()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history_item_detail, container, false)
    }

    /**
     * Views are bound here because onActivityCreated, which runs later, fills them through
     * populateViews.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fullName = view.findViewById(R.id.tv_billing_full_name)!!
        totalAmount = view.findViewById(R.id.tv_billing_sum)!!
        date = view.findViewById(R.id.tv_billing_date)!!
        billId = view.findViewById(R.id.tv_billing_bill_id)!!
        billInfo = view.findViewById(R.id.tv_billing_bill_info)!!
        id = view.findViewById(R.id.tv_billing_id)!!
        state = view.findViewById(R.id.tv_billing_state)!!
        progressBar = view.findViewById(R.id.progress_launch)!!
    }

    /**
     * The host is asked for a HistoryPayInjector, which fills the lateinit presenter.
     */
    protected fun injectDependencies() {
        getHost(HistoryPayInjector::class.java).inject(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This cast is made safe by onAttach, which rejects any host that is not a
        // PayClickListener.
        historyDetailPresenter.setRouter(activity as PayClickListener?)
        activity!!.setTitle(R.string.history_detail_title)
        // Arguments exist only when the fragment was built by newInstance. Creating it any other
        // way makes this line throw.
        payObject = arguments!!.getParcelable(PAY_OBJECT_KEY)
        // This must follow reading payObject, because populateViews dereferences it with !!.
        populateViews()
        historyDetailPresenter.checkPaymentState(payObject)
    }

    /**
     * Fails fast at attach time so that the router cast in onActivityCreated cannot fail later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is PayClickListener) {
            throw IllegalArgumentException("Must implement " + PayClickListener::class.java.simpleName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_history_detail, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_delete) {
            showDeleteDialog()
            return true
        }
        // Only the delete item is consumed here. Every other item, such as Up, is forwarded to the
        // activity.
        return activity!!.onOptionsItemSelected(item)
    }

    /**
     * The old state text is cleared so that it does not show next to the spinner while a new state
     * loads.
     */
    override fun showProgress() {
        state.text = ""
        progressBar.visibility = View.VISIBLE

    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(messageRes: Int) {
        Toast.makeText(context, getString(messageRes), Toast.LENGTH_SHORT).show()
    }

    override fun showDeleteResult(deletedCount: Int?) {
        handleDeleteResult(deletedCount!!)
    }

    /**
     * For example, 1 sets the success text and opens the receipt, 3 sets the revoked text with no
     * receipt, and null or any unlisted code keeps the "unavailable" text.
     */
    override fun showPaymentState(paymentState: Int?) {
        var message = R.string.state_payment_state_is_unavailable
        var needShowReceipt = false
        // Payment state codes: 0 in progress, 1 success, 2 error, 3 revoked
        when (paymentState) {
            0 -> message = R.string.state_payment_in_progress
            1 -> {
                message = R.string.state_payment_success
                needShowReceipt = true
            }
            2 -> message = R.string.state_payment_error
            3 -> message = R.string.state_payment_is_revoked
            else -> {
            }
        }
        state.text = resources.getString(message)
        // A receipt is only embedded for a successful payment, and only once payObject has been
        // loaded.
        if (needShowReceipt) {
            if (payObject != null) {
                showReceiptFragment(payObject!!)
            }
        }
    }

    private fun populateViews() {
        val item = payObject!!
        // The name parts are joined in the order last, first, middle, with single spaces between
        // them.
        val name = String.format("%s %s %s", item.last, item.first, item.middle)
        fullName.text = name

        date.text = item.payDate

        billId.text = item.billId
        totalAmount.text = item.sum

        // When a result URL exists, the whole id becomes a link. The click listener opens the same
        // address through session.openWebPage.
        val resultUrl = item.resultUrl
        if (!TextUtils.isEmpty(resultUrl)) {
            val id = item.id
            val ss = SpannableStringBuilder(id)
            // The span runs from 0 to the full length, so the entire id text is clickable.
            ss.setSpan(URLSpan(resultUrl), 0, ss.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            this.id.text = ss
            this.id.isClickable = true
            this.id.setOnClickListener { session.openWebPage(activity!!, Uri.parse(resultUrl)) }
        } else {
            this.id.text = item.id
        }

        val infoUrl = item.infoUrl
        if (!TextUtils.isEmpty(infoUrl)) {
            // The label keeps its text from the layout and is only wrapped in a link. Without an
            // info URL the label is hidden entirely.
            val information = billInfo.text
            val infoSb = SpannableStringBuilder(information)
            infoSb.setSpan(URLSpan(infoUrl), 0, infoSb.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            billInfo.text = infoSb
            billInfo.isClickable = true
            billInfo.setOnClickListener { session.openWebPage(activity!!, Uri.parse(infoUrl)) }
            billInfo.visibility = View.VISIBLE
        } else {
            billInfo.visibility = View.GONE
        }
    }

    /**
     * Any count above zero counts as success. Zero or a negative count leaves the screen open and
     * shows an error toast.
     */
    fun handleDeleteResult(paymentListItemsDeleted: Int) {
        if (paymentListItemsDeleted > 0) {
            // Lets other screens in the app that listen for this action refresh their history
            // list.
            val intent = Intent("ru.talnelia.action.HISTORY_ITEM_UPDATE")
            LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
            activity!!.onBackPressed()
        } else {
            showMessage(R.string.error_on_delete_history_item)
        }
    }

    /**
     * Вызов диалога для удаления записи
     */
    private fun showDeleteDialog() {
        val dialogBuilder = MaterialDialog(context!!)
        dialogBuilder.cancelable(true)
        dialogBuilder.title(R.string.delete_dialog_title)
        dialogBuilder.message(R.string.delete_history_item)
        // The presenter performs the delete and reports back through showDeleteResult. Choosing
        // "no" just closes the dialog.
        dialogBuilder.positiveButton(R.string.yes) { historyDetailPresenter.deletePayment(payObject) }
        dialogBuilder.negativeButton(R.string.no) { }
        dialogBuilder.show()
    }

    private fun showReceiptFragment(payObject: PayObject) {
        if (DEBUG) {
            Timber.d("showReceiptFragment:$payObject")
        }
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        // An existing receipt fragment is found by its tag so that repeated state updates do not
        // stack duplicates.
        var fragment: ReceiptsFragment? = fm.findFragmentByTag(ReceiptsFragment.tag) as ReceiptsFragment?
        if (fragment != null) {
            // The comparison is by reference, so a distinct but equal PayObject still causes a
            // fresh ReceiptsFragment. When it is the same object, the existing fragment is reused.
            if (fragment.payObject !== payObject) {
                ft.remove(fragment)
                fragment = ReceiptsFragment.newInstance(payObject, false)
            }
        } else {
            fragment = ReceiptsFragment.newInstance(payObject, false)
        }
        // The same slide animation is used for enter and exit, and for the pop-back pair as well.
        ft.setCustomAnimations(
                R.anim.slide_bottom_enter,
                R.anim.slide_bottom_exit,
                R.anim.slide_bottom_enter,
                R.anim.slide_bottom_exit)
        // The fragment goes into the receipt_fragment container in this fragment's own layout,
        // under the shared tag.
        ft.replace(R.id.receipt_fragment, fragment, ReceiptsFragment.tag)
        ft.commit()
    }

    companion object {

        private val TAG = HistoryDetailFragment::class.java.simpleName

        /**
         * The same key is used by newInstance to write the PayObject and by onActivityCreated to
         * read it.
         */
        private const val PAY_OBJECT_KEY = "pay_object"
        private const val DEBUG = false

        val fragmentTag: String
            get() = TAG

        /**
         * This is the only shown path that sets the arguments onActivityCreated requires.
         */
        fun newInstance(payObject: PayObject): Fragment {
            val fragment = HistoryDetailFragment()
            val args = Bundle()
            args.putParcelable(PAY_OBJECT_KEY, payObject)
            fragment.arguments = args
            return fragment
        }
    }
}
