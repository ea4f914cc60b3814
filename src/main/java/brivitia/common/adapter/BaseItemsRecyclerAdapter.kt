/*
 * Builds list rows from one shared layout, filling up to three text lines, a check mark and an
 * optional image from per-position hooks that subclasses override. Binding calls these hooks in a
 * fixed order and hides each text line whose value is null or blank. It then counts the visible
 * lines to pick the row's vertical margins. A single stored click listener, set directly or from a
 * lambda, receives the row view and the item cast to T. After that, setWidgetEvent lets a subclass
 * wire its own widgets.
 */
package brivitia.common.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.margin
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView

@Suppress("UNCHECKED_CAST")
abstract class BaseItemsRecyclerAdapter<T>() :
    BasePagingRecyclerAdapter<BaseItemsRecyclerAdapter.ViewHolder>() {

    /**
     * While this is null, row taps do nothing, because the click handler reaches it through a safe
     * call.
     */
    private var onItemClickListener: OnItemClickListener<T>? = null

    interface OnItemClickListener<T> {
        fun onItemClick(view: View, data: T)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Wraps the lambda in an OnItemClickListener and replaces any listener stored before.
     */
    fun setOnItemClickListener(callback: (View, T) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener<T> {
            override fun onItemClick(view: View, data: T) {
                callback(view, data)
            }
        }
    }

    fun getOnItemClickListener(): OnItemClickListener<T>? {
        return onItemClickListener
    }

    /**
     * Each lookup is nullable, so the inflated layout may lack any of these ids and binding then
     * skips that widget.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        val textViewText2: XTextView? = v.findViewById(R.id.textView_Text2)
        val textViewText3: XTextView? = v.findViewById(R.id.textView_Text3)
        val imageView: XImageView? = v.findViewById(R.id.imageView)
        val imageViewChecked: XImageView? = v.findViewById(R.id.imageView_Checked)
        val constraintBody: ConstraintLayout? = v.findViewById(R.id.constraint_Body)
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_base_items, parent, false),
            parent.context
        )
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        val text = getText(holder, position)
        holder.textViewText?.text = text
        // A blank value such as "  " also gives GONE, so an empty line takes no space in the row.
        holder.textViewText?.visibility =
            if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        // A null color skips setTextColor, so the text keeps whatever color the view already has.
        getTextColor(holder, position)?.let {
            holder.textViewText?.setTextColor(it)
        }
        val text2 = getText2(holder, position)
        holder.textViewText2?.text = text2
        holder.textViewText2?.visibility =
            if (text2.isNullOrBlank()) View.GONE else View.VISIBLE
        getText2Color(holder, position)?.let {
            holder.textViewText2?.setTextColor(it)
        }
        val text3 = getText3(holder, position)
        holder.textViewText3?.text = text3
        holder.textViewText3?.visibility =
            if (text3.isNullOrBlank()) View.GONE else View.VISIBLE
        getText3Color(holder, position)?.let {
            holder.textViewText3?.setTextColor(it)
        }
        // True both selects and shows the check image, while false hides it.
        getChecked(holder, position).let {
            holder.imageViewChecked?.isSelected = it
            holder.imageViewChecked?.visibility =
                if (it) View.VISIBLE else View.GONE
        }
        getImage(holder, position)
            .also {
                if (it != null) {
                    holder.imageView?.visibility = View.VISIBLE
                    holder.imageView?.setImageDrawable(it)
                } else
                    holder.imageView?.visibility = View.GONE
            }
        // Rows showing more than one line of text get extra vertical spacing
        var textCount = 0
        // These visibilities were set above from the same strings. For example, text and text3
        // present with text2 null gives textCount 2, so the body gets top and bottom margins of
        // 12.
        holder.textViewText?.also {
            if (it.visibility == View.VISIBLE) textCount++
        }
        holder.textViewText2?.also {
            if (it.visibility == View.VISIBLE) textCount++
        }
        holder.textViewText3?.also {
            if (it.visibility == View.VISIBLE) textCount++
        }
        if (textCount > 1) {
            holder.constraintBody?.margin(top = 12f, bottom = 12f)
        } else {
            holder.constraintBody?.margin(top = 0f, bottom = 0f)
        }
        // A new listener is set on every bind and keeps this bind's position, which it passes to
        // getItem when tapped.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                try {
                    getOnItemClickListener()?.onItemClick(holder.itemView, getItem(position) as T)
                } catch (e: Exception) {
                }
            }
        })
        // This runs last, so a subclass can override anything set above, including the row click
        // listener.
        setWidgetEvent(holder, position)
    }

    open fun setWidgetEvent(holder: ViewHolder, position: Int) {

    }

    abstract override fun getItemCount(): Int

    /**
     * The result may be null, and the click handler casts it to T as it is.
     */
    abstract fun getItem(position: Int): T?

    abstract fun getText(holder: ViewHolder, position: Int): String?

    open fun getTextColor(holder: ViewHolder, position: Int): Int? = null

    open fun getText2(holder: ViewHolder, position: Int): String? = null

    open fun getText2Color(holder: ViewHolder, position: Int): Int? = null

    open fun getText3(holder: ViewHolder, position: Int): String? = null

    open fun getText3Color(holder: ViewHolder, position: Int): Int? = null

    /**
     * Unlike the other optional hooks, this has no default, so each subclass must decide the check
     * state for every row.
     */
    abstract fun getChecked(holder: ViewHolder, position: Int): Boolean

    open fun getImage(holder: ViewHolder, position: Int): Drawable? = null
}
