/*
 * Shows a dialog that lists box choices in a wrapping flow layout and reports a tapped entry to a
 * listener. bindWidget gives the RecyclerView its layout manager, and setAdepter gives it its
 * ChooseBoxDialogAdapter; both find the list through the inflated view. Each click goes to the
 * callback set through setOnItemClickListener when there is one, and otherwise to a parent
 * fragment or activity that implements OnItemClickListener.
 */
package brivitia.shipment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import brivitia.common.dialog.BaseDialogFragment
import brivitia.shipment.R
import brivitia.shipment.adapter.ChooseBoxDialogAdapter

class ChooseBoxDialogFragment: BaseDialogFragment()
{
    // region Variable Member
    private var onItemClickListener: OnItemClickListener? = null
    // endregion Variable Member

    // region Override Member
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View
    {
        // There is no view yet while the dialog builds its content, so the layout is inflated
        // without a parent.
        return inflater.inflate(R.layout.fragment_choose_box_dialog, view
            ?.findViewById<LinearLayout>(R.id.constraint_RootLayout))
    }


    override fun initial()
    {
        setAdepter()
    }


    override fun setWidgetEvent()
    {
        bindWidget()
    }
    // endregion Override Member


    // Function--------------------------------------------------------------------------------------------------------------------------------------------------
    private fun bindWidget()
    {
        // Lifting the per-line limit lets each row hold as many items as fit its width, and
        // auto-measure lets the list size itself from its measured children.
        FlowLayoutManager().also { flowLayoutManager ->
            flowLayoutManager.removeItemPerLineLimit()
            flowLayoutManager.setAutoMeasureEnabled(true)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).also {
                it.layoutManager = flowLayoutManager
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).also {
                // Turning off nested scrolling keeps the list out of nested scroll handling with a
                // scrolling parent.
                it.isNestedScrollingEnabled = false
            }
        }
    }


    /**
     * Wraps the Kotlin lambda in an OnItemClickListener, and a later call replaces the earlier
     * callback. It is held only in a field, so a fragment the system recreates starts without it
     * and clicks fall back to the host lookup.
     */
    fun setOnItemClickListener(callback: (ChooseBoxDialogFragment, Int?) -> Unit)
    {
        onItemClickListener = object : OnItemClickListener
        {
            override fun onChooseBoxItemClick(dialog: ChooseBoxDialogFragment, shipPackItem: Int?)
            {
                callback(dialog, shipPackItem)
            }
        }
    }


    // The parent fragment takes precedence; a host that does not implement the listener yields null
    private fun getOnItemClickListener(): OnItemClickListener?
    {
        return try
        {
            // When a parent fragment exists, only it is tried. If it does not implement the
            // interface, the cast throws and the activity is never consulted.
            parentFragment?.let {
                it as OnItemClickListener
            } ?: activity as OnItemClickListener?
        }
        catch (e: ClassCastException)
        {
            null
        }
    }


    private fun setAdepter()
    {
        // On a later call the existing adapter is kept and only refreshed, so the click wiring
        // made the first time stays in place.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).also { recyclerView ->
            if (recyclerView.adapter == null)
            {
                var adapter = ChooseBoxDialogAdapter()
                // The listener is looked up on every click, so a callback set after the adapter
                // was created still takes effect. When no listener is found, the click is dropped.
                adapter.setOnItemClickListener { _, adapterPosition ->
                    val listener = onItemClickListener ?: getOnItemClickListener() ?: return@setOnItemClickListener
                    listener.onChooseBoxItemClick(this@ChooseBoxDialogFragment, adapterPosition)
                }
                requireView().findViewById<RecyclerView>(R.id.recyclerView).also { recyclerView ->
                    recyclerView.adapter = adapter
                }
            }
            else
            {
                (recyclerView.adapter as? ChooseBoxDialogAdapter)?.notifyDataSetChanged()
            }
        }
    }
    // End Function----------------------------------------------------------------------------------------------------------------------------------------------


    // OnItemClickListener ---------------------------------------------------------------------------------------------------------------------------------------
    interface OnItemClickListener
    {
        // shipPackItem carries the second value passed to the adapter's click callback.
        fun onChooseBoxItemClick(dialog: ChooseBoxDialogFragment, shipPackItem: Int?)
    }
    // End OnItemClickListener-----------------------------------------------------------------------------------------------------------------------------------
}
