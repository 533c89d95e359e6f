/*
 * Shows a payment confirmation screen: it reads a fine list, a JSON totals string and a
 * payment-parameter map from the fragment arguments, fills in the sum, fee and total, and lists
 * the fines. The card and Google Pay buttons pass the parameters and totals to the host activity's
 * controller. The call order matters: onAttach captures the controller, onCreateView picks a
 * layout by build flag, onViewCreated looks up the views and sets payButtonsEnabled, and
 * onActivityCreated parses the arguments and then calls bindSummary followed by bindFines.
 */
package ru.talnelia.ui.pay

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import org.json.JSONException
import org.json.JSONObject

import ru.gibddrus.R
import ru.talnelia.api.model.FineItem
import ru.talnelia.db.table.GarageObject
import ru.talnelia.device.BuildFlags
import ru.talnelia.fineservice.FineUtils
import ru.talnelia.mvp.BasePresenter
import ru.talnelia.mvp.EmptyPresenter
import ru.talnelia.typography.RubleFormatter
import ru.talnelia.ui.adapter.FineSelectAdapter
import ru.talnelia.ui.fragment.BaseGarageFragment
import ru.talnelia.ui.fragment.IPayFragmentsController
import ru.talnelia.ui.widget.TypefaceButton

class VerifyPayInfoFragment : BaseGarageFragment() {
    private var controller: IPayFragmentsController? = null
    private lateinit var sumInfoView: TextView
    private lateinit var sumView: TextView
    private lateinit var discountInfoView: TextView
    private lateinit var taxInfoView: TextView
    private lateinit var taxView: TextView
    private lateinit var totalView: TextView
    private lateinit var promoInfoView: TextView
    private lateinit var finesListView: ListView
    private lateinit var backButton: TypefaceButton
    private lateinit var cardButton: View
    /**
     * Nullable because the chosen layout may have no btn_pay_google view.
     */
    private var googlePayButton: View? = null
    /**
     * Set to true in onViewCreated; bindFines copies it onto both buttons when there are fines to
     * pay.
     */
    private var payButtonsEnabled: Boolean = false
    private var pendingParams: HashMap<*, *>? = null

    /**
     * A retained instance keeps these fields across configuration changes, while the views are
     * inflated and looked up again each time.
     */
    init {
        setRetainInstance(true)
    }

    /**
     * A list with fewer than two items picks the singular strings: 1 fine gives
     * billing_sum_info_one and billing_promo_one, 3 fines give the "few" variants. The amounts
     * come from the "sum", "fee" and "sumWithFee" keys, read with optString so a missing key does
     * not throw.
     */
    private fun bindSummary(list: ArrayList<FineItem>, total: JSONObject) {
        val single = list.size < 2
        sumInfoView.setText(if (single) R.string.billing_sum_info_one else R.string.billing_sum_info_few)
        sumView.setText(RubleFormatter.formatPrice(context, total.optString("sum")))
        if (FineUtils.hasDiscounted(list)) {
            discountInfoView.visibility = View.VISIBLE
        } else {
            discountInfoView.visibility = View.GONE
        }
        taxInfoView.setText(R.string.billing_tax_info_one)
        taxView.setText(RubleFormatter.formatPrice(context, total.optString("fee")))
        totalView.setText(RubleFormatter.formatPrice(context, total.optString("sumWithFee")))
        // The base promo string is used as a format pattern, and the singular or plural fragment
        // is inserted into it.
        promoInfoView.text = String.format(getString(R.string.billing_promo_base), getString(if (single) R.string.billing_promo_one else R.string.billing_promo_few))
    }

    /**
     * The displayed fines are parsed from the same totals JSON, not taken from the parcelable list
     * that bindSummary receives.
     */
    private fun bindFines(total: JSONObject) {
        val fineList = FineUtils.parseFines(total)
        finesListView.adapter = FineSelectAdapter(context, fineList, false, null)
        backButton.setOnClickListener { activity!!.onBackPressed() }
        // When the parsed list is empty, both buttons are disabled and no click listeners are
        // attached.
        if (fineList.isEmpty()) {
            cardButton.setEnabled(false)
            if (googlePayButton != null) {
                googlePayButton!!.setEnabled(false)
            }
        } else {
            cardButton.setEnabled(payButtonsEnabled)
            if (googlePayButton != null) {
                googlePayButton!!.setEnabled(payButtonsEnabled)
            }
            cardButton.setOnClickListener {
                // The parameters are read again from the arguments at click time; if "extra_p" is
                // absent, the click does nothing. The controller must still be attached, because
                // it is non-null only between onAttach and onDetach.
                val params = arguments!!.getSerializable("extra_p") as HashMap<String, Any>?
                if (params != null) {
                    controller!!.startPayment(
                        IPayFragmentsController.PayType.CARD,
                        params,
                        total
                    )
                }
            }
            if (googlePayButton != null) {
                googlePayButton!!.setOnClickListener {
                    val params = arguments!!.getSerializable("extra_p") as HashMap<String, Any>?
                    if (params != null) {
                        controller!!.startPayment(
                            IPayFragmentsController.PayType.GPAY,
                            params,
                            total
                        )
                    }
                }
            }
        }
    }

    /**
     * Satisfies the BaseGarageFragment contract with no garage object, the shared empty presenter
     * and a refresh that does nothing.
     */
    override fun getGarageObject(): GarageObject? { return null }

    protected override fun getViewPresenter(): BasePresenter<*, *> { return EmptyPresenter.NONE }

    override fun refreshData() { }

    /**
     * Empties the map in place rather than dropping the reference; onDestroyView calls this.
     */
    fun clearPendingParams() {
        if (pendingParams != null) {
            pendingParams!!.clear()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The without-Google-Pay flag and the fallback branch both use fragment_verify_pay_info2;
        // only the with-Google-Pay flag selects the layout that has the extra button.
        val layoutId =
            if (BuildFlags.isWithoutGooglePay()) R.layout.fragment_verify_pay_info2
            else if (BuildFlags.isWithGooglePay()) R.layout.fragment_verify_pay_info_with_gp
            else {
                BuildFlags.isOtherBuild()
                R.layout.fragment_verify_pay_info2
            }
        return inflater.inflate(layoutId, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller reference is kept until onDetach sets it back to null.
        if (context is IPayFragmentsController) {
            controller = context
            return
        }
        // Attaching to a host that does not implement the controller interface fails immediately.
        throw IllegalArgumentException("Must implement " + IPayFragmentsController::class.java.getSimpleName())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sumInfoView = view.findViewById<View>(R.id.tv_billing_sum_info) as TextView
        sumView = view.findViewById<View>(R.id.tv_billing_sum) as TextView
        discountInfoView = view.findViewById<View>(R.id.tv_billing_with_discount_info) as TextView
        taxInfoView = view.findViewById<View>(R.id.tv_billing_tax_info) as TextView
        taxView = view.findViewById<View>(R.id.tv_billing_tax) as TextView
        totalView = view.findViewById<View>(R.id.tv_billing_total) as TextView
        promoInfoView = view.findViewById<View>(R.id.tv_billing_promo_info) as TextView
        finesListView = view.findViewById<View>(R.id.lv_pay_fines_list) as ListView
        backButton = view.findViewById<View>(R.id.btn_pay_back) as TypefaceButton
        // The card button must exist in every layout, and it starts disabled until bindFines
        // decides its state.
        cardButton = view.findViewById(R.id.btn_pay_card)!!
        cardButton.setEnabled(false)
        googlePayButton = view.findViewById(R.id.btn_pay_google)
        payButtonsEnabled = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // "extra_l" holds the fine list and "extra_d" holds the JSON totals; malformed JSON is
        // swallowed and leaves total null.
        val fines = arguments!!.getParcelableArrayList<FineItem>("extra_l")
        var total: JSONObject? = null
        try {
            total = JSONObject(arguments!!.getSerializable("extra_d") as String)
        } catch (ignored: JSONException) { }
        // If either input is missing, nothing is bound and the card button stays disabled from
        // onViewCreated.
        if (fines != null && total != null) {
            bindSummary(fines, total)
            bindFines(total)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearPendingParams()
    }

    override fun onDetach() {
        super.onDetach()
        controller = null
    }

    companion object {
        /**
         * Uses the class's simple name as a stable tag string.
         */
        val fragmentTag: String = VerifyPayInfoFragment::class.java.simpleName

        /**
         * Returns an instance without arguments, although the lifecycle methods later read the
         * arguments with !!.
         */
        fun newInstance(): VerifyPayInfoFragment {
            return VerifyPayInfoFragment()
        }
    }
}
