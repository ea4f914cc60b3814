/*
 * Shows a dialog whose grid lists the payment entries passed to newInstance, and reports the
 * tapped entry to a listener. newInstance stores the list in the fragment arguments. setAdapter
 * reads the list back from there each time initial or onRestoreState runs: it builds the grid on
 * the first call and only refreshes the data on later calls. A tap goes to the listener field if
 * it is set, otherwise to the parent fragment or, with no parent, to the hosting activity.
 * dataMenu is kept apart from the grid and only passes through saved state.
 */
package brivitia.pos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.utility.setStaggeredGridVertical
import brivitia.pos.R
import brivitia.pos.adapter.OtherPaidRecyclerAdapter
import brivitia.posapi.sell.OtherPaidMenuModel
import brivitia.posapi.shoppayment.QueryCCPaymentModel

private const val ARG_CC_PAYMENT_DATA: String = "ARG_CC_PAYMENT_DATA"

private const val SS_MENU_DATA: String = "SS_MENU_DATA"

class OtherPaidMenuDialogFragment : BaseDialogFragment() {

    /**
     * The host implements this to decide what a tapped entry does. When a host handles the tap,
     * the dialog does not dismiss itself, because the call returns Unit and the `?: dismiss()`
     * fallback never runs.
     */
    interface OnPaidOtherClickListener {
        fun onPaidMenuOtherClick(
            v: View?,
            tag: String?,
            dialog: OtherPaidMenuDialogFragment?,
            menu: QueryCCPaymentModel.Response.QueryCCPaymentResponse
        )
    }

    /**
     * On each tap this field is checked before the parent and activity lookup. When neither gives
     * a listener, the tap dismisses the dialog instead.
     */
    private var onCreditClickListener: OnPaidOtherClickListener? = null

    /**
     * A missing arguments bundle and a missing key both give an empty list, so the adapter never
     * receives null.
     */
    private fun getCCPaymentData(): ArrayList<QueryCCPaymentModel.Response.QueryCCPaymentResponse> {
        return arguments?.getParcelableArrayList(
            ARG_CC_PAYMENT_DATA
        ) ?: arrayListOf()
    }

    /**
     * A parent fragment takes priority. If one exists but does not implement the interface, the
     * cast throws, null is returned and the activity is never tried. A null activity gives null
     * through the nullable cast.
     */
    private fun getOnPaidOtherClickListener(): OnPaidOtherClickListener? {
        val parent: Fragment? = this.parentFragment
        return try {
            if (parent != null) {
                parent as OnPaidOtherClickListener
            } else {
                this.activity as OnPaidOtherClickListener?
            }
        } catch (_: ClassCastException) {
            null
        }
    }

    /**
     * Returns the first entry whose qrTypIdx is 1 and payTypIdx is 3, or null when no entry
     * matches.
     */
    private fun getThaiQr(): QueryCCPaymentModel.Response.QueryCCPaymentResponse? {
        return getCCPaymentData().find { it.qrTypIdx == 1 && it.payTypIdx == 3 }
    }

    var dataMenu: ArrayList<OtherPaidMenuModel.Response> = arrayListOf()

    private fun setAdapter() {

        // An adapter that is already attached means the view was set up before, so only its data
        // is swapped and the grid layout is left as it is.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setStaggeredGridVertical(
                resources.getInteger(brivitia.purchaseblueflag.R.integer.item_column_count)
            )

            // สร้าง adapter
            val adapterRight = OtherPaidRecyclerAdapter(
                getCCPaymentData()
            )

            // เพิ่ม event onClick เพื่อรับค่าที่กด
            adapterRight.setOnItemClickListener { v, data ->
                (onCreditClickListener ?: getOnPaidOtherClickListener())?.onPaidMenuOtherClick(
                    v, tag, this@OtherPaidMenuDialogFragment, data
                ) ?: dismiss()
            }

            // กำหนด adapter ให้กับ RecyclerView
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterRight

        } else {
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? OtherPaidRecyclerAdapter)?.let {
                // Replaces the whole list with the one from the arguments rather than from
                // dataMenu.
                it.data = getCCPaymentData()
                // Redraws every item, because no position range is given.
                it.notifyDataSetChanged()
            }
        }
    }

    override fun initial() {
        setAdapter()
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // A null saved-state bundle resets dataMenu to an empty list.
        dataMenu =
            ss?.getParcelableArrayList(SS_MENU_DATA) ?: arrayListOf()
        // If initial already created the adapter, this call takes the refresh branch instead of
        // building a second adapter.
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            SS_MENU_DATA,
            dataMenu
        )
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(
            R.layout.fragment_other_paid_menu_dialog,
            null
        )

    companion object {
        // The list travels in the arguments bundle, so it survives fragment recreation. Its items
        // must be Parcelable to be stored there.
        fun newInstance(
            queryCCPaymentData: ArrayList<QueryCCPaymentModel.Response.QueryCCPaymentResponse>
        ) = OtherPaidMenuDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(
                    ARG_CC_PAYMENT_DATA, queryCCPaymentData
                )
            }
        }
    }
}
