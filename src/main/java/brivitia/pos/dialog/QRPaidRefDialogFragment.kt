/*
 * Shows a dialog built from the fragment_qr_paid_ref_dialog layout. Its left button closes the
 * dialog, and its right button commits a payment amount, a QR code and a second bill payment
 * reference. newInstance puts those values, plus an optional shop response, into the arguments
 * bundle, and the commit handler reads them back from there when the button is clicked. Both
 * buttons look up a listener in the same order: the field, then the parent fragment, then the
 * activity. If none is found, the dialog dismisses itself. qrAmount, qrCode and billPaymentRef2
 * only pass through saved state and are separate from the values the commit sends.
 */
package brivitia.pos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.pos.R
import brivitia.shopmasterapi.shop.MPsShopPosModel

private const val ARG_AMOUNT: String = "ARG_AMOUNT"

private const val ARG_QR_CODE: String = "ARG_QR_CODE"

private const val ARG_BILL_PAYMENT_REF2: String = "ARG_BILL_PAYMENT_REF2"

private const val SS_QR_AMOUNT: String = "SS_QR_AMOUNT"

private const val SS_QR_CODE: String = "SS_QR_CODE"

private const val SS_BILL_PAYMENT_REF2: String = "SS_BILL_PAYMENT_REF2"

class QRPaidRefDialogFragment : BaseDialogFragment() {

    /**
     * Close and commit are separate callbacks. A host that implements this interface must dismiss
     * the dialog itself, because the dismiss fallback only runs when no listener is found.
     */
    interface OnCommitClickListener {
        fun onQRPaidRefDialogClose(v: View?, tag: String?, dialog: QRPaidRefDialogFragment?)
        fun onQRPaidRefDialogCommit(
            v: View?,
            tag: String?,
            dialog: QRPaidRefDialogFragment?,
            amount: Double,
            qrCode: String,
            billPaymentRef2: String
        )
    }

    private var onCommitClickListener: OnCommitClickListener? = null

    /**
     * If a parent fragment exists but does not implement the interface, the ClassCastException is
     * caught and null is returned. The activity is only tried when there is no parent.
     */
    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        val parent: Fragment? = this.parentFragment
        return try {
            if (parent != null) {
                parent as OnCommitClickListener
            } else {
                this.activity as OnCommitClickListener?
            }
        } catch (_: ClassCastException) {
            null
        }
    }

    /**
     * The key is a literal that must match the one used in newInstance exactly, or this returns
     * null.
     */
    private fun getMpsShopResponse(): MPsShopPosModel.Response? {
        return arguments?.getParcelable(
            "ARG_MPS_SHOP"
        )
    }

    /**
     * Bundle.getDouble gives 0.0 for a missing key, and the elvis covers a missing arguments
     * bundle, so both cases give 0.0.
     */
    private fun getAmountValue(): Double {
        return arguments?.getDouble(
            ARG_AMOUNT
        ) ?: 0.0
    }

    /**
     * A missing arguments bundle or a missing key gives an empty string, never null.
     */
    private fun getQrCode(): String {
        return arguments?.getString(
            ARG_QR_CODE
        ) ?: ""
    }

    private fun getBillPaymentRef2(): String {
        return arguments?.getString(
            ARG_BILL_PAYMENT_REF2
        ) ?: ""
    }

    private var qrAmount: Double = 0.0

    private var qrCode: String = ""

    private var billPaymentRef2: String = ""

    /**
     * Tries the themed color first and falls back to the plain color resource when that gives
     * null. Without a context the result is 0.
     */
    override fun getBackgroundColor(): Int {
        return context.getColorResourceTheme(brivitia.common.R.color.color12)
            ?: context?.getColorX(brivitia.common.R.color.color12) ?: 0
    }

    /**
     * There is nothing to set up here, because the button handlers read their values from the
     * arguments when clicked.
     */
    override fun initial() {
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)

        // A null saved-state bundle resets all three fields to 0.0 or an empty string.
        qrAmount = ss?.getDouble(SS_QR_AMOUNT) ?: 0.0

        qrCode = ss?.getString(SS_QR_CODE) ?: ""

        billPaymentRef2 = ss?.getString(SS_BILL_PAYMENT_REF2) ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putDouble(SS_QR_AMOUNT, qrAmount)

        outState.putString(SS_QR_CODE, qrCode)

        outState.putString(SS_BILL_PAYMENT_REF2, billPaymentRef2)
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(
            R.layout.fragment_qr_paid_ref_dialog,
            null
        )

    override fun setWidgetEvent() {
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setOnClickListener(
            object : OnSingleClickListener() {
                // Passes the dialog's root view to the listener, not the clicked view v.
                override fun onSingleClick(v: View) {
                    (onCommitClickListener ?: getOnConfirmClickListener())?.onQRPaidRefDialogClose(
                        this@QRPaidRefDialogFragment.view, tag, this@QRPaidRefDialogFragment
                    ) ?: dismiss()
                }
            })
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setOnClickListener(
            object : OnSingleClickListener() {
                // The values come from the arguments, not from the saved-state fields, so they
                // always match what newInstance received. For example, newInstance(shop, 150.0,
                // code, ref) commits 150.0 even after the fragment is recreated.
                override fun onSingleClick(v: View) {
                    (onCommitClickListener ?: getOnConfirmClickListener())?.onQRPaidRefDialogCommit(
                        this@QRPaidRefDialogFragment.view,
                        tag,
                        this@QRPaidRefDialogFragment,
                        this@QRPaidRefDialogFragment.getAmountValue(),
                        this@QRPaidRefDialogFragment.getQrCode(),
                        this@QRPaidRefDialogFragment.getBillPaymentRef2()
                    ) ?: dismiss()
                }
            })
    }

    companion object {
        /**
         * mpsShop may be null. putParcelable stores the null, and getMpsShopResponse then returns
         * null.
         */
        fun newInstance(
            mpsShop: MPsShopPosModel.Response?,
            amount: Double,
            qrCode: String,
            billPaymentRef2: String
        ) = QRPaidRefDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable(
                    "ARG_MPS_SHOP",
                    mpsShop
                )
                putDouble(
                    ARG_AMOUNT,
                    amount
                )
                putString(
                    ARG_QR_CODE,
                    qrCode
                )
                putString(
                    ARG_BILL_PAYMENT_REF2,
                    billPaymentRef2
                )
            }
        }
    }
}
