/*
 * Collects an amount, a remark and an "other payment" type, then hands them to a listener. On
 * start, the amount argument is shown with two decimals, and the shop's payment types are queried
 * through ShopPaymentApi; the first one returned becomes the default. The lookup field opens
 * OtherPaidLookupActivity for a result, which replaces paymentType. paymentType is also kept
 * across state saves through a Bundle. Commit checks that a type exists, parses the amount text
 * and calls the first available listener: the set field, then the parent fragment or activity,
 * else the dialog dismisses itself.
 */
package brivitia.pos.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getColorX
import brivitia.common.utility.setMinMax
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.pos.R
import brivitia.pos.sell.OtherPaidLookupActivity
import brivitia.posapi.shoppayment.QueryOthPaymentTypModel
import brivitia.posapi.shoppayment.QueryOthPaymentTypModel.Response.QueryOthPaymentTypResponse
import brivitia.posapi.shoppayment.ShopPaymentApi
import brivitia.shopmasterapi.shop.MPsShopPosModel

/**
 * onActivityResult matches this request code to know that the result came from the payment-type
 * lookup.
 */
private const val REQ_LOOK_UP_OTHER_PAID = 1

private const val ARG_AMOUNT = "ARG_AMOUNT"

private const val SS_PAYMENT_TYPE = "SS_PAYMENT_TYPE"

private const val TAG_API_PAYMENT_TYPE = "TAG_API_PAYMENT_TYPE"

class OtherPaidDialogFragment(): BaseDialogFragment() {

    interface OnCommitClickListener{

        fun onOtherPaidDialogClose(v: View?, tag: String?, dialog: OtherPaidDialogFragment?)

        fun onOtherPaidDialogCommit(v: View?, tag :String?, dialog: OtherPaidDialogFragment?, amount: Double, remark : String,
                                    paymentType: QueryOthPaymentTypResponse?)

    }

    companion object {
        /**
         * The shop goes under the literal key "ARG_MPS_SHOP", which the mpsShopResponse getter
         * reads back, and the amount goes under ARG_AMOUNT.
         */
        fun newInstance(mpsShop: MPsShopPosModel.Response?, amount: Double): OtherPaidDialogFragment {
            val fragment = OtherPaidDialogFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.apply {
                putParcelable("ARG_MPS_SHOP",mpsShop)
                putDouble(ARG_AMOUNT, amount)
            }
            return fragment
        }
    }

    private var onCommitClickListener: OnCommitClickListener? = null

    /**
     * Returns 0.00 when there are no arguments; Bundle.getDouble also yields 0.0 when the key is
     * absent.
     */
    private val amount: Double
        get() {
            arguments?.apply {
                return getDouble(ARG_AMOUNT)
            }
            return 0.00
        }

    private val mpsShopResponse : MPsShopPosModel.Response?
         get() = arguments?.getParcelable("ARG_MPS_SHOP")

    /**
     * Starts as an empty object rather than null, so vaildate's null check passes before the
     * default query answers; it becomes null only through a lookup result or restored state
     * without a value.
     */
    private var paymentType : QueryOthPaymentTypResponse? = QueryOthPaymentTypResponse()

    override fun getBackgroundColor(): Int {
        // Uses the themed colour first, then the plain resource, and 0 when there is no context.
        return getColorResourceTheme(context,brivitia.common.R.color.color12)
            ?: context?.getColorX(brivitia.common.R.color.color12)
            ?: 0
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {

        val dContentView = null

        return inflater.inflate(R.layout.fragment_other_paid_dialog, dContentView)

    }


    override fun initial() {
        requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid).apply {
            setMinMax(0.00)
            val amountText = try {
                // Locale.US fixes "," as the grouping sign and "." as the decimal point, which the
                // commit parser depends on when it strips commas; for example 1234.5 shows as
                // "1,234.50" and 0.125 rounds HALF_UP to "0.13".
                DecimalFormat("##,##0.00", DecimalFormatSymbols(Locale.US)).apply {
                    roundingMode = RoundingMode.HALF_UP
                }.format(amount)
            } catch (e: Exception) {
                ""
            }
            setText("$amountText")
        }
        setDefaultType()
    }

    override fun setWidgetEvent() {
        // The current type id is passed so the lookup receives the selection along with the shop.
        requireView().findViewById<XInputText>(R.id.inputText_Other_Paid_Lookup).setOnXClickOnlyClickListener {
            OtherPaidLookupActivity.newInstance(requireContext(),mpsShopResponse, paymentType?.othPaymentTypId)
                .start(this@OtherPaidDialogFragment, REQ_LOOK_UP_OTHER_PAID)
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                (onCommitClickListener?:onConfirmClickListener)?.onOtherPaidDialogClose(view,tag,this@OtherPaidDialogFragment) ?: dismiss()
            }
        })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Stops the commit, with an alert, when no payment type is set.
                if (!vaildate()) return
                // apply returns the non-null listener, so the fallback runs only when the field is
                // null, and dismiss() only when neither listener exists. A commit never closes the
                // dialog by itself.
                onCommitClickListener?.apply {
                    onOtherPaidDialogCommit(this@OtherPaidDialogFragment.view, this@OtherPaidDialogFragment.tag, this@OtherPaidDialogFragment,
                        requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid).text.let { amountText ->
                            // Empty or unparsable input counts as zero; thousands separators are ignored
                            try {
                                if (amountText.isNullOrEmpty()) 0.00 else amountText.replace(",", "").toDouble()
                            } catch (e: Exception) {
                                0.00
                            }
                        },
                        requireView().findViewById<XInputText>(R.id.inputText_Remark).text?:"",paymentType)
                } ?: onConfirmClickListener?.run {
                    // Same parsing as above, so "1,234.50" reaches the listener as 1234.5.
                    onOtherPaidDialogCommit(this@OtherPaidDialogFragment.view, this@OtherPaidDialogFragment.tag, this@OtherPaidDialogFragment,
                        requireView().findViewById<XInputText>(R.id.inputText_AmountToPaid).text.let { amountText ->
                            try {
                                if (amountText.isNullOrEmpty()) 0.00 else amountText.replace(",", "").toDouble()
                            } catch (e: Exception) {
                                0.00
                            }
                        },
                        requireView().findViewById<XInputText>(R.id.inputText_Remark).text?:"",paymentType)
                } ?: dismiss()
            }
        })
    }

    /**
     * The parent fragment takes precedence: if one exists but does not implement the interface,
     * the cast throws, null is returned and the activity is never tried.
     */
    private val onConfirmClickListener : OnCommitClickListener?
        get() {
            try {
                parentFragment?.run {
                    return parentFragment as OnCommitClickListener
                }
                activity?.run {
                    return activity as OnCommitClickListener
                }
                return null
            } catch (e: ClassCastException) {
                return null
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled, so a cancelled lookup keeps the previous type.
        requestCode.takeIf { resultCode == Activity.RESULT_OK }?.run {

            when (this) {

                REQ_LOOK_UP_OTHER_PAID-> {
                    // A missing extra sets paymentType to null, which later makes vaildate block
                    // the commit.
                    paymentType = data?.getParcelableExtra("EXT_DATA_OTHER_PAYMENT")
                    setTypeUI()
                }

            }

        }

    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // A null ss also clears paymentType to null.
        paymentType = ss?.getParcelable(SS_PAYMENT_TYPE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_PAYMENT_TYPE, paymentType)
    }

    private fun setTypeUI() {

        requireView().findViewById<XInputText>(R.id.inputText_Other_Paid_Lookup).setText(paymentType?.othPaymentTypName)
    }

    private fun setDefaultType() {

        // Only the first shop entry's shopId is used; with no shop or an empty list, no query runs
        // and the initial empty type remains.
        this.mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.apply {
            val request = QueryOthPaymentTypModel.Request()
            val queryRequest = QueryOthPaymentTypModel.Request.QueryOthPaymentTypRequest()
            queryRequest.shopId = shopId
            request.queryOthPaymentTypRequest = queryRequest
            // The progress shown here is dismissed in alertSuccess.
            activity.showLoadingProgress(childFragmentManager)
            ShopPaymentApi().getQueryOthPaymentTyp(requireContext(),
                request
                ,object  : ApiAlertFragmentListener<QueryOthPaymentTypModel.Response>(this@OtherPaidDialogFragment, TAG_API_PAYMENT_TYPE){

                    override fun alertSuccess(oResponse: ServiceResponse, data: QueryOthPaymentTypModel.Response?,
                                              responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        activity.dismissLoadingProgress(childFragmentManager)
                        // The type is replaced only when the list is non-empty; an empty or
                        // missing list keeps the current selection.
                        data?.queryOthPaymentTypResponse?.size.takeIf { (it?:0) > 0 }?.run {
                            paymentType = data?.queryOthPaymentTypResponse?.firstOrNull()
                            setTypeUI()
                        }
                    }

                })
        }
    }

    /**
     * Checks only the payment type; the amount field relies on the 0.00 minimum set in initial.
     */
    private fun vaildate(): Boolean {
        var result = true

        if (paymentType == null) {
            val strMessager = getString(brivitia.common.R.string.please_specify)
            val edtPaymentType = requireView().findViewById<XInputText>(R.id.inputText_Other_Paid_Lookup)

            // Builds the alert text from the "please specify" string followed by the lookup
            // field's hint.
            val msg = "$strMessager ${edtPaymentType.hint}"

            AlertIntervalDialog.Builder(null, msg, null as Int?)
                .build().show(childFragmentManager,"")

            result = false
        }

        return result
    }
}
