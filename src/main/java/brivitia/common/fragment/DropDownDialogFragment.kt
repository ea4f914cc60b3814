/*
 * Shows a dialog with an optional title and a vertical list of DropDownItem rows, reading the
 * title, items and selected id from the arguments bundle that newInstance fills. viewCreated sets
 * the title, loads the items into mDropDownItems and then calls setAdapter, which builds a
 * DropDownRecyclerAdapter the first time and refreshes it after that. A row tap passes the
 * fragment's root view, its tag and the tapped item to the listener, then dismisses the dialog.
 * The listener is kept only in a field, not in the arguments.
 */
package brivitia.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.adapter.DropDownItem
import brivitia.common.adapter.DropDownRecyclerAdapter
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView

private const val ARG_DROP_DOWN_ITEMS: String = "ARG_DROP_DOWN_ITEMS"
private const val ARG_SELECTED_ID: String = "ARG_SELECTED_ID"
private const val ARG_TITLE: String = "ARG_TITLE"

class DropDownDialogFragment : BaseDialogFragment() {

    private var mDropDownItems: ArrayList<DropDownItem>? = null

    private fun getDropDownItems(): ArrayList<DropDownItem>? {
        val args = this.arguments
        // Returns null when there are no arguments or when they hold no entry for the items key.
        if (args != null && args.get(ARG_DROP_DOWN_ITEMS) != null)
            return args.getParcelableArrayList<DropDownItem>(ARG_DROP_DOWN_ITEMS)
        return null
    }

    private fun getSelectedId(): Int? {
        val args = this.arguments
        if (args != null)
            return args.getIntOrNull(ARG_SELECTED_ID)
        return null
    }

    private fun getTitle(): String? {
        val args = this.arguments
        if (args != null)
            return args.getString(ARG_TITLE)
        return null
    }

    private fun setAdapter() {
        // An adapter is built only if the list has none; otherwise the existing adapter gets the
        // new items and selection.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(context, true)

            val adapter = DropDownRecyclerAdapter(mDropDownItems, true, getSelectedId())
            adapter.setOnItemClickListener { _, data ->
                onDropDownDialogItemSelectedClickListener?.onSelected(view, tag, data)
                dismiss()
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
            // An adapter of any other type is left unchanged.
            if (adapter is DropDownRecyclerAdapter) {
                adapter.data = mDropDownItems
                adapter.selectedId = getSelectedId()
                // Every row is rebound, because both the list and the selected id may have
                // changed.
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_drop_down_dialog_fragment, null)
    }

    private var onDropDownDialogItemSelectedClickListener: OnDropDownDialogItemSelectedClickListener? = null

    fun setOnDropDownDialogItemSelectedClickListener(onDropDownDialogItemSelectedClickListener: OnDropDownDialogItemSelectedClickListener) {
        this.onDropDownDialogItemSelectedClickListener = onDropDownDialogItemSelectedClickListener
    }

    /**
     * Wraps the lambda in an anonymous listener, which replaces any listener set earlier.
     */
    fun setOnDropDownDialogItemSelectedClickListener(callback: (view: View?, tag: String?, data: DropDownItem?) -> Unit) {
        setOnDropDownDialogItemSelectedClickListener(object : OnDropDownDialogItemSelectedClickListener {
            override fun onSelected(v: View?, tag: String?, data: DropDownItem?) {
                callback(v, tag, data)
            }
        })
    }

    interface OnDropDownDialogItemSelectedClickListener {
        fun onSelected(v: View?, tag: String?, data: DropDownItem?)
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        requireView().findViewById<XTextView>(R.id.textView_Title).text = getTitle()
        // The title is hidden when it is null or empty, for example after newInstance() with its
        // defaults.
        requireView().findViewById<XTextView>(R.id.textView_Title).isVisible = !(getTitle().isNullOrEmpty())

        // This must run before setAdapter, which reads mDropDownItems.
        mDropDownItems = getDropDownItems()
        setAdapter()
    }

    companion object {

        fun newInstance(title: String? = null, dropDownItems: ArrayList<DropDownItem>? = null, selectedId: Int? = null) =
                DropDownDialogFragment().apply {
                    // The title and items are stored even when null, and the getters then return
                    // null.
                    arguments = (this.arguments ?: Bundle()).apply {
                        putString(ARG_TITLE, title)
                        putParcelableArrayList(ARG_DROP_DOWN_ITEMS, dropDownItems)
                        putInt(ARG_SELECTED_ID, selectedId)
                    }
                }
    }
}
