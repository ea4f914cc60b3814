/*
 * Shows the EDC card-number entries passed in the arguments as a vertical RecyclerView list.
 * initial copies that list into data, and setAdapter then either creates the adapter or refreshes
 * the existing one with it.
 */
package brivitia.pos.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.setLinearVertical
import brivitia.pos.R
import brivitia.pos.adapter.EdcPaidDialogRecyclerAdapter
import brivitia.posapi.sell.EdcCardNumberModel

private const val ARG_DATA = "ARG_DATA"

class EdcPaidInfoDialogFragment : BaseDialogFragment() {

    companion object{
        fun newInstance(data: ArrayList<EdcCardNumberModel>): EdcPaidInfoDialogFragment {
            return EdcPaidInfoDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_DATA, data)
                }
            }
        }
    }

    private var onConfirmClickListener: OnIncrementDialogClickListener? = null
    private fun getKeyData(): ArrayList<EdcCardNumberModel> {
        // Returns an empty list when there are no arguments or no list under ARG_DATA, and the
        // view then shows no rows.
        return arguments?.getParcelableArrayList<EdcCardNumberModel>(ARG_DATA)?: arrayListOf()
    }

    /**
     * Replaced as a whole by initial; setAdapter passes this list to the adapter.
     */
    var data = arrayListOf<EdcCardNumberModel>()
    private fun setAdapter() {
        // The layout manager is set only when the adapter is first attached; later calls swap the
        // adapter's data and redraw every row.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(context)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = EdcPaidDialogRecyclerAdapter(data)
        } else {
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? EdcPaidDialogRecyclerAdapter)?.also {
                it.data = data
                it.notifyDataSetChanged()
            }
        }
    }
    override fun getBackgroundColor(): Int {
        // Prefers the themed color12, then the plain resource, then 0.
        return getColorResourceTheme(context, R.color.color12)?: context?.getColorX(R.color.color12)?: 0
    }
    override fun initial() {
        data = getKeyData()
        setAdapter()
    }
    fun setButtonLeftClickListener(onConfirmClickListener: OnIncrementDialogClickListener) {
        this.onConfirmClickListener = onConfirmClickListener
    }
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_edc_paid_info_dialog, null)
    }
    /**
     * This dialog registers no click handlers of its own.
     */
    override fun setWidgetEvent() {}

    interface OnIncrementDialogClickListener{
        fun onIncrementDialogClick(v: View, tag: String?, dialog: EdcPaidInfoDialogFragment)
    }
}
