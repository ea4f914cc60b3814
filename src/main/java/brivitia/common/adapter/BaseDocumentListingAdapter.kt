/*
 * Provides a base RecyclerView adapter for document list rows built from item_document_listing.
 * For each position it asks subclass hooks for a document number, date, reference, total item
 * count, status number and optional right-side image resource. Each row control shows only when
 * its hook returns something. Clicks on the row, the status widget or the right image go to three
 * optional listener fields, which the setters at the end fill from lambdas, and each listener
 * receives getItem(position) cast to T. Subclasses can add their own wiring in setWidgetEvent,
 * which runs last in every bind.
 */
package brivitia.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView

/**
 * Covers the casts of getItem(position) to T in the click handlers.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseDocumentListingAdapter<T> : BasePagingRecyclerAdapter<BaseDocumentListingAdapter.ViewHolder>() {

    /**
     * These stay null until the matching setter runs, and a click with a null listener does
     * nothing.
     */
    internal var onItemClickListener: OnItemClickListener<T>? = null
    internal var onItemStatusClickListener: OnItemStatusClickListener<T>? = null
    internal var onImageRightClickListener: OnImageRightListener<T>? = null

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_document_listing, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Each text field follows one pattern: read the hook, set the text, and show the view only
     * when the value is non-blank, so null or whitespace-only values hide it.
     */
    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        val documentNo = getDocumentNo(holder, position)
        holder.textViewDocumentNo?.text = documentNo
        holder.textViewDocumentNo?.visibility =
            if (!documentNo.isNullOrBlank()) View.VISIBLE else View.GONE

        val documentDate = getDocumentDate(holder, position)
        holder.textViewDocumentDate?.text = documentDate
        holder.textViewDocumentDate?.visibility =
            if (!documentDate.isNullOrBlank()) View.VISIBLE else View.GONE

        val refDocument = getRefDocument(holder, position)
        holder.textViewRefDocument?.text = refDocument
        holder.textViewRefDocument?.visibility =
            if (!refDocument.isNullOrBlank()) View.VISIBLE else View.GONE

        val totalItem = getTotalItem(holder, position)
        holder.textViewTotalItem?.text = totalItem
        holder.textViewTotalItem?.visibility =
            if (!totalItem.isNullOrBlank()) View.VISIBLE else View.GONE

        // Status visibility is not toggled here; setByNo gets the hook's value even when it is
        // null.
        holder.status?.setByNo(getStatusNo(holder, position))

        val imageRightRes = getImageRightRes(holder, position)
        // Visibility is reset on every bind, so a recycled holder that showed an image for one row
        // hides it for a row whose hook returns null.
        imageRightRes?.let { holder.imageRight?.setImageResourceTheme(it) }
        holder.imageRight?.visibility = if (imageRightRes != null) View.VISIBLE else View.GONE

        // Listeners are rebuilt on each bind, and the position captured here is the one passed to
        // getItem when the click happens.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(holder.itemView, getItem(position) as T)
            }
        })
        holder.status?.setOnXClickListener {
            onItemStatusClickListener?.onItemStatusClick(holder.itemView, getItem(position) as T)
        }
        holder.imageRight?.setOnClickListener {
            onImageRightClickListener?.onImageRightClick(holder.itemView, getItem(position) as T)
        }
        // Runs after the standard listeners are attached, so a subclass can replace them for this
        // holder.
        setWidgetEvent(holder, position)
    }

    open fun setWidgetEvent(holder: ViewHolder, position: Int) {
    }

    /**
     * Abstract hooks must be supplied, while the open ones default to null, which hides the
     * reference, total item and right image.
     */
    abstract fun getDocumentNo(holder: ViewHolder, position: Int): String?
    abstract fun getDocumentDate(holder: ViewHolder, position: Int): String?
    open fun getRefDocument(holder: ViewHolder, position: Int): String? { return null }
    open fun getTotalItem(holder: ViewHolder, position: Int): String? { return null }
    abstract fun getStatusNo(holder: ViewHolder, position: Int): String?
    open fun getImageRightRes(holder: ViewHolder, position: Int): Int? { return null }
    /**
     * Supplies the data handed to all three click listeners.
     */
    abstract fun getItem(position: Int): T?
    abstract override fun getItemCount(): Int

    /**
     * Looks up row views once per inflated view; all are nullable, so binding skips any the layout
     * lacks through safe calls.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        val textViewDocumentNo: XTextView?
        val textViewDocumentDate: XTextView?
        val textViewRefDocument: XTextView?
        val textViewTotalItem: XTextView?
        val status: XStatus?
        var imageRight: XImageView?
        val context: Context

        constructor(v: View, context: Context) : super(v) {
            this.context = context
            textViewDocumentNo = v.findViewById(R.id.textView_DocumentNo)
            textViewDocumentDate = v.findViewById(R.id.textView_DocumentDate)
            textViewRefDocument = v.findViewById(R.id.textView_RefDocument)
            textViewTotalItem = v.findViewById(R.id.textView_TotalItem)
            status = v.findViewById(R.id.status)
            imageRight = v.findViewById(R.id.imageView_Right)
        }
    }

    interface OnItemClickListener<T> {
        fun onItemClick(view: View, data: T)
    }

    internal interface OnItemStatusClickListener<T> {
        fun onItemStatusClick(view: View, data: T)
    }

    interface OnImageRightListener<T> {
        fun onImageRightClick(view: View, data: T)
    }

    /**
     * Each setter wraps the lambda in the matching listener interface and replaces any listener
     * set earlier.
     */
    fun setOnItemClickListener(callback: (View, T) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener<T> {
            override fun onItemClick(view: View, data: T) {
                callback(view, data)
            }
        }
    }

    fun setOnImageRightListener(callback: (View, T) -> Unit) {
        this.onImageRightClickListener = object : OnImageRightListener<T> {
            override fun onImageRightClick(view: View, data: T) {
                callback(view, data)
            }
        }
    }

    fun setOnItemStatusClickListener(callback: (View, T) -> Unit) {
        this.onItemStatusClickListener = object : OnItemStatusClickListener<T> {
            override fun onItemStatusClick(view: View, data: T) {
                callback(view, data)
            }
        }
    }
}
