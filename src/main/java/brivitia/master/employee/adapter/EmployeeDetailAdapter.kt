/*
 * Shows a person's department assignments as rows of names, each with a remove icon. The owner
 * passes in the list as data and registers a callback through setOnItemRemoveListener. Tapping a
 * row's icon hands that row's MDepPerson to the callback. The adapter never edits the list itself,
 * so the caller must remove the entry and notify the adapter.
 */
package brivitia.master.employee.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.masterapi.employee.CmdGrp3Model.Response.MDepPerson

class EmployeeDetailAdapter(
    var data: ArrayList<MDepPerson>?
) : RecyclerView.Adapter<EmployeeDetailAdapter.ViewHolder>() {

    /**
     * Null until setOnItemRemoveListener runs, and taps before then are ignored by the safe call.
     */
    private var onItemRemoveListener: OnItemRemoveListener? = null

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.let { dataList ->
            val item = dataList[position]
            holder.textViewShopName?.text = item.depName

            // A new listener is set on each bind, so a recycled holder reports the item it now
            // shows rather than one bound earlier.
            holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemRemoveListener?.onItemRemove(v, item)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_employee_shop, parent, false)

        return ViewHolder(v, context = parent.context)
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewShopName: XTextView?
        val imageViewRemove: XImageView?

        init {
            textViewShopName = v.findViewById(R.id.textView_ShopName)
            imageViewRemove = v.findViewById(R.id.imageView_Remove)
        }
    }

    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: MDepPerson)
    }

    /**
     * Wraps the lambda in the private interface, and calling this again replaces the earlier
     * callback. Rows bound before the call also use it, because the field is read at tap time.
     */
    fun setOnItemRemoveListener(callback: (View, MDepPerson) -> Unit) {
        this.onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: MDepPerson) {
                callback.invoke(view, data)
            }
        }
    }
}
