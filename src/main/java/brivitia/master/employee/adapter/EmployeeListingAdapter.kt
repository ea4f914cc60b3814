/*
 * Binds each UspMPerson's name and a department label into a row of a paged employee list, and
 * reports row taps through a callback. It fills the hooks of BasePagingRecyclerAdapter on the same
 * data list the owner passes in. addItemLoading appends a placeholder marked as loading,
 * getLastItemLoading reports whether one is present, and removeItemLoading strips them out again.
 */
package brivitia.master.employee.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.masterapi.employee.ListingModel.Response.UspMPerson

class EmployeeListingAdapter(
    var data: ArrayList<UspMPerson>?
) : BasePagingRecyclerAdapter<EmployeeListingAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    override fun addItemLoading() {
        data?.add(
            UspMPerson().apply {
                setLoading(true)
            }
        )
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips binding for positions past the end of the list instead of throwing.
        data?.getOrNull(position).let { item ->
            if (item != null) {
                holder.textViewEmployeeName?.text = item.personName

                // Joins the department and colon string resources with a space between them and a
                // trailing space.
                val depart = "${holder.context.getString(R.string.department)} ${holder.context.getString(R.string.colon)} "
                holder.textViewDepartment?.text = depart

                holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        // The item captured at bind time is reported, so a tap always matches the
                        // row currently shown.
                        onItemClickListener?.onItemClick(holder.itemView, item)
                    }
                })
            }
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_employee_listing, parent, false)

        return ViewHolder(v, context = parent.context)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * An empty list gives -1 from lastIndex, while a null list gives 0.
     */
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.filter { it.isLoading() }?.size != 0
    }

    /**
     * The position argument is unused and every loading placeholder is removed. Any exception
     * during filtering or removal is reported as false.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            val item = data?.filter { it.isLoading() }
            data?.removeAll(item ?: arrayListOf())
            true
        }catch (ex: Exception) { false }
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewEmployeeName: XTextView?
        val textViewDepartment: XTextView?

        init {
            textViewEmployeeName = v.findViewById(R.id.textView_EmployeeName)
            textViewDepartment = v.findViewById(R.id.textView_Department)
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: UspMPerson)
    }

    /**
     * Replaces any earlier callback. The field is read at tap time, so rows bound before this call
     * also use it.
     */
    fun setOnItemClickListener(callback: (View, UspMPerson) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: UspMPerson) {
                callback.invoke(view, data)
            }
        }
    }
}
