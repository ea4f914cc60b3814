/*
 * Shows a nullable list of printer responses as rows with name, IP and MAC address, and sends row
 * taps to a single callback. The caller sets that callback with setOnItemClickListener, which
 * wraps the lambda in a private listener. Each bind installs a click handler that reads the field
 * at tap time, so a callback set after binding still applies. A null list shows no rows.
 */
package brivitia.commonprinter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.commonprinter.R
import brivitia.commonprinterapi.GetPrinterModel

class PrinterSelectPrinterRecyclerAdapter(var data: ArrayList<GetPrinterModel.Response.PrinterResponse>?) :
    RecyclerView.Adapter<PrinterSelectPrinterRecyclerAdapter.ViewHolder>() {

    //region属性イベント
    private var onItemClickListener: OnItemClickListener? = null
    //endregion属性

    //region共通メソッド
    override fun getItemCount() = data?.size ?: 0
    /**
     * getOrNull skips binding when the position is outside the list rather than throwing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            data?.getOrNull(position)?.let { data ->
                textViewDestName.text = "${context.getString(R.string.printer_name)} : ${data.destName}"
                textViewIpAddress.text = "${context.getString(R.string.ip_address)} : ${data.iPAddress}"
                // A null or empty address hides the whole row, so its label never appears alone;
                // the MAC row below follows the same rule.
                textViewIpAddress.visibility = if (data.iPAddress.isNullOrEmpty()) View.GONE else View.VISIBLE

                textViewMacAddress.text = "${context.getString(R.string.mac_address)} : ${data.macAddress}"
                textViewMacAddress.visibility = if (data.macAddress.isNullOrEmpty()) View.GONE else View.VISIBLE

                // The handler captures the item bound here, so a tap reports that row's printer.
                itemView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemClickListener?.onItemClick(v, data)
                    }
                })
            }
        }
    }

    /**
     * Passing false lets RecyclerView attach the row itself while the parent's layout params still
     * apply; the context is kept for string lookups when binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_printer_select_for_print, parent, false),
            parent.context
        )
    //endregion共通メソッド

    //region独自メソッド
    fun setOnItemClickListener(
        callback: (view: View, data: GetPrinterModel.Response.PrinterResponse) -> Unit
    ) {
        // Replaces any earlier callback, so only one is active at a time.
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: GetPrinterModel.Response.PrinterResponse) {
                callback(view, data)
            }
        }
    }
    //endregion独自メソッド

    //region内部専用クラス
    private interface OnItemClickListener {

        fun onItemClick(view: View, data: GetPrinterModel.Response.PrinterResponse)
    }

    /**
     * Views are looked up once per holder, so binding does not search the view tree again.
     */
    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {

        var textViewDestName: XTextView = view.findViewById(R.id.textViewDestName)
        var textViewIpAddress: XTextView = view.findViewById(R.id.textViewIpAddress)
        var textViewMacAddress: XTextView = view.findViewById(R.id.textViewMacAddress)
    }
    //endregion内部専用クラス
}
