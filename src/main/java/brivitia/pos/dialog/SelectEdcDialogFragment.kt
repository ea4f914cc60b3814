/*
 * Shows a list of bank EDC records in a staggered vertical grid. initial copies the argument list
 * into mQueryBankEDC and builds the adapter. The list is also saved into the instance-state bundle
 * and rebuilt from it in onRestoreState. setAdapter creates the adapter once and afterwards only
 * swaps its data. Tapping an item shows its bank code in a toast.
 */
package brivitia.pos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.fragment_select_edc_dialog.*
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.setStaggeredGridVertical
import brivitia.pos.R
import brivitia.pos.adapter.SelectEdcRecyclerAdapter
import brivitia.posapi.shoppayment.QueryBankEDCModel.Response.QueryBankEDCResponse

/**
 * Argument key for the list passed to newInstance.
 */
private const val ARG_EDC_DATA = "ARG_EDC_DATA"

/**
 * Instance-state key used by onSaveInstanceState and onRestoreState.
 */
private const val SS_QUERY_BANK_EDC = "SS_QUERY_BANK_EDC"

class SelectEdcDialogFragment : BaseDialogFragment() {


    private var onSelectEdcListener: OnSelectEdcListener? = null
    /**
     * Holds the list currently backing the adapter; initial and onRestoreState replace it as a
     * whole.
     */
    private var mQueryBankEDC: ArrayList<QueryBankEDCResponse> = arrayListOf()


    /**
     * Falls back to an empty list when the arguments or the key are missing.
     */
    private fun getData(): ArrayList<QueryBankEDCResponse> {
        return arguments?.getParcelableArrayList(ARG_EDC_DATA) ?: arrayListOf()
    }

    /**
     * Parent fragment first, then the host activity; null when neither implements the interface.
     */
    private fun getOnSelectEdcListener(): OnSelectEdcListener? {
        return try {
            if (parentFragment != null) parentFragment as? OnSelectEdcListener else activity as? OnSelectEdcListener
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * The first call sets the grid, using the column count from an integer resource, and attaches
     * a new adapter. Later calls reuse that adapter, replace its data and refresh every item.
     */
    private fun setAdapter() {
        if (recyclerView.adapter == null) {
            recyclerView.setStaggeredGridVertical(resources.getInteger(brivitia.purchaseblueflag.R.integer.item_column_count))
            SelectEdcRecyclerAdapter(mQueryBankEDC)
                .apply {
                    // A null item or bank code gives a toast with no code in it.
                    setOnItemClickListener { _: View, item: QueryBankEDCResponse? ->
                        Toast.makeText(context, item?.bankCode, Toast.LENGTH_SHORT).show()
                    }
                }
                .also { recyclerView.adapter = it }
        } else {
            (recyclerView.adapter as? SelectEdcRecyclerAdapter)?.also {
                it.data = mQueryBankEDC
                it.notifyDataSetChanged()
            }
        }
    }

    interface OnSelectEdcListener {
        fun onSelectEdc(
            v: View,
            tag: String,
            dialog: SelectEdcDialogFragment,
            bankEdc: QueryBankEDCResponse?,
        )
    }

    companion object {

        fun newInstance(data: ArrayList<QueryBankEDCResponse>) =
            SelectEdcDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_EDC_DATA, data)
                }
            }
    }

    /**
     * The theme colour is tried first, then the plain colour resource, and 0 when there is no
     * context.
     */
    override fun getBackgroundColor(): Int {
        return getColorResourceTheme(context, brivitia.common.R.color.color12)
            ?: context?.getColorX(brivitia.common.R.color.color12) ?: 0
    }


    override fun initial() {
        mQueryBankEDC = getData()
        setAdapter()
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // If the bundle is null or lacks the key, the list is reset to empty; the argument list is
        // not reloaded.
        ss?.getParcelableArrayList<QueryBankEDCResponse>(SS_QUERY_BANK_EDC)
            ?.also {
                mQueryBankEDC = it
                setAdapter()
            } ?: run {
            mQueryBankEDC = arrayListOf()
            setAdapter()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the current list so onRestoreState can rebuild the grid from it.
        outState.putParcelableArrayList(SS_QUERY_BANK_EDC, mQueryBankEDC)
    }

    /**
     * When the lookup in the current view returns null, the layout is inflated without a parent.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(
            R.layout.fragment_select_edc_dialog,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
        )

    override fun setWidgetEvent() {}

}
