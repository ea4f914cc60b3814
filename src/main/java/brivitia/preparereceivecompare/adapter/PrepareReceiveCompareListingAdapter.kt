/*
 * Backs a paged RecyclerView list of prepare-receive-compare records held in the mutable data
 * list, which the adapter shares with whoever passed it in. The paging hooks addItemLoading,
 * getLastItemLoading and removeItemLoading manage placeholder rows flagged isLoading in that same
 * list, so item counts and positions include them. getCreateViewHolder inflates a row and caches
 * its views in ViewHolder. getBindViewHolder then fills those views and wires click handlers that
 * forward the row's model to callbacks registered through the three setter methods. Until a setter
 * is called, its listener stays null and the matching tap does nothing.
 */
package brivitia.preparereceivecompare.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.preparereceivecompare.R
import brivitia.preparereceivecompareapi.ListingModel

/**
 * The list reference is used in place, so changes made to it from outside show up on the next
 * count or bind. A null list counts as zero rows and binds nothing.
 */
class PrepareReceiveCompareListingAdapter(var data: ArrayList<ListingModel.Response.UspTPrepareRcvCompare>?) : BasePagingRecyclerAdapter<PrepareReceiveCompareListingAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemPrintClickListener: OnItemPrintClickListener? = null
    private var onItemStatusClickListener: OnItemStatusClickListener? = null

    override fun addItemLoading() {
        data?.let {
            // A default-constructed model with isLoading set serves as the loading placeholder
            // row; nothing is added when data is null.
            val model = ListingModel.Response.UspTPrepareRcvCompare()

            model.isLoading = true

            it.add(model)
        }
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull leaves the holder untouched for an out-of-range position instead of throwing.
        data?.getOrNull(position)?.let { model ->
            holder.textViewDocumentNo?.text = model.prepareRcvCompareNo

            // Parses the timestamp string with the first pattern, then renders it as
            // day/month/year for display.
            holder.textViewDocumentDate?.text = model.prepareRcvCompareDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")

            // The result reads as label, space, colon, space, number; interpolating getText into
            // the template turns it into a plain string, so any styling on the label is dropped.
            val refDocument = "${holder.context.getText(R.string.prepare_receive_no)} ${holder.context.getString(R.string.colon)} ${model.prepareRcvNo}"

            holder.textViewRefDocument?.text = refDocument

            holder.status?.setByNo(model.cfmTyp)

            // Listeners are re-attached on every bind, so a recycled holder reports the model of
            // the row it currently shows, not one it showed before.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(holder.itemView, model)
                }
            })

            holder.imageViewPrint?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemPrintClickListener?.onPrintClick(holder.itemView, model)
                }
            })

            holder.status?.setOnXClickListener {
                onItemStatusClickListener?.onItemStatusClick(holder.itemView, model)
            }
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_prepare_receive_compare_listing, parent, false)

        return ViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * For an empty list lastIndex is -1, while a null list reports 0.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * True when any row in the list is a loading placeholder, not only the last one.
     */
    override fun getLastItemLoading(): Boolean = data?.count { it.isLoading } != 0

    /**
     * The position argument is not used: every placeholder is removed in one pass, and false is
     * returned only if that removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.let {
                data?.removeAll(it)
            }

            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Each setter replaces any earlier callback by wrapping the lambda in the private interface
     * stored in its field.
     */
    fun setOnItemClickListener(callback: (View, ListingModel.Response.UspTPrepareRcvCompare) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ListingModel.Response.UspTPrepareRcvCompare) {
                callback.invoke(view, data)
            }
        }
    }

    fun setOnItemPrintClickListener(callback: (View, ListingModel.Response.UspTPrepareRcvCompare) -> Unit) {
        this.onItemPrintClickListener = object : OnItemPrintClickListener {
            override fun onPrintClick(view: View, data: ListingModel.Response.UspTPrepareRcvCompare) {
                callback.invoke(view, data)
            }
        }
    }

    fun setOnItemStatusClickListener(callback: (View, ListingModel.Response.UspTPrepareRcvCompare) -> Unit) {
        this.onItemStatusClickListener = object : OnItemStatusClickListener {
            override fun onItemStatusClick(view: View, data: ListingModel.Response.UspTPrepareRcvCompare) {
                callback.invoke(view, data)
            }
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: ListingModel.Response.UspTPrepareRcvCompare)
    }

    private interface OnItemPrintClickListener {
        fun onPrintClick(view: View, data: ListingModel.Response.UspTPrepareRcvCompare)
    }

    private interface OnItemStatusClickListener {
        fun onItemStatusClick(view: View, data: ListingModel.Response.UspTPrepareRcvCompare)
    }

    /**
     * Views are looked up once per holder. The nullable lookups let a layout missing one of these
     * ids still bind, since every use in getBindViewHolder goes through a safe call.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewDocumentNo = v.findViewById<XTextView?>(R.id.textView_DocumentNo)

        val textViewDocumentDate = v.findViewById<XTextView?>(R.id.textView_DocumentDate)

        val textViewRefDocument = v.findViewById<XTextView?>(R.id.textView_RefDocument)

        val imageViewPrint = v.findViewById<XImageView?>(R.id.imageViewPrint)

        val status = v.findViewById<XStatus?>(R.id.status)
    }
}
