/*
 * Binds each row of one scan-item layout from values that subclasses supply through abstract and
 * open hooks, and styles the row by its selected and readonly state. onCreateViewHolder always
 * inflates item_base_items_scan into a ViewHolderItemScan. onBindViewHolder then asks the hooks,
 * per position, for sequence label, title, text, group label and footer visibility. Row and group
 * clicks go to the stored click listeners, which are read when the click happens, so they can be
 * set before or after binding. Subclasses must keep getItem, getItemCount and getLastIndex
 * consistent with one another.
 */
package brivitia.common.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView

/**
 * Covers the casts of getItem results to T inside the click listeners.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseItemsScanAdapter<T> : RecyclerView.Adapter<BaseItemsScanAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener<T>? = null
    private var onLongItemClickListener: OnLongItemClickListener<T>? = null
    /**
     * Both drawables are built once when the adapter is constructed, so their colours are the ones
     * getColor returns at that moment, and each instance is reused as the background of every
     * sequence view in that state.
     */
    private val mGradientButtonActive =
        GradientDrawable().apply {
            setColor(getColor(ColorsTheme.COLOR19)) // Solid color
            shape = GradientDrawable.OVAL // Circle shape
            // GradientDrawable.setSize takes pixels, so this intrinsic size does not scale with
            // screen density.
            setSize(34, 34)
        }

    private val mGradientButtonNonActive =
        GradientDrawable().apply {
            setColor(getColor(ColorsTheme.COLOR7)) // Solid color
            shape = GradientDrawable.OVAL // Circle shape
            setSize(34, 34)
        }

    /**
     * Redeclared abstract so every subclass must state its row count itself.
     */
    abstract override fun getItemCount(): Int

    /**
     * Hooks read once per bind. Only a getSelected result of true counts as selected, so null
     * behaves like false. getLastIndex is compared with the bound position, so a null result
     * matches no row and leaves the footer line shown everywhere.
     */
    abstract fun getText(holder: ViewHolder, position: Int): String?

    abstract fun getTitle(holder: ViewHolder, position: Int): String?

    abstract fun getSelected(holder: ViewHolder, position: Int): Boolean?

    abstract fun getItem(position: Int): T?

    abstract fun getLastIndex(): Int?

    open fun isVisibleGroup(holder: ViewHolder, position: Int): String? {
        // A null or empty label hides the group card, so by default no row shows one.
        return null
    }

    open fun getItemReadonly(holder: ViewHolder, position: Int): Boolean? {
        // By default every row is treated as explicitly editable, which gets the COLOR12
        // background and click listeners.
        return false
    }

    open fun getSeq(holder: ViewHolder, position: Int): String? {
        // Sequence labels are one-based, so position 0 shows "1" and position 4 shows "5".
        return (position + 1).toString()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only ViewHolderItemScan is handled, and onCreateViewHolder only creates that type.
        when (holder) {
            is ViewHolderItemScan -> {
                holder.textViewSeq?.text = getSeq(holder, position)
                holder.textViewTitle?.text = getTitle(holder, position)
                holder.textViewText?.text = getText(holder, position)
                if (getSelected(holder, position) == true) {
                    holder.textViewSeq?.background = mGradientButtonActive

                    holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR19))
                    holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR12))
                    holder.textViewText?.setHintTextColor(getColor(ColorsTheme.COLOR5))
                } else {
                    holder.textViewSeq?.background = mGradientButtonNonActive

                    holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR7))
                    holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR9))
                    holder.textViewText?.setHintTextColor(getColor(ColorsTheme.COLOR6))
                }

                // A true result gives a COLOR9 background, while false or null give COLOR12. Only
                // false enables clicks below, so a null row looks editable but stays unclickable.
                val readonly = getItemReadonly(holder, position)
                holder.itemView.setBackgroundColor(
                    getColor(
                        if (readonly == true) ColorsTheme.COLOR9 else ColorsTheme.COLOR12,
                    ),
                )

                // The footer line is hidden on the last row and shown on every other row.
                if (position == getLastIndex()) {
                    holder.viewFooterLine?.visibility = View.GONE
                } else {
                    holder.viewFooterLine?.visibility = View.VISIBLE
                }

                if (isVisibleGroup(holder, position).isNullOrEmpty()) {
                    // INVISIBLE keeps the card's space in the layout, so rows with and without a
                    // group keep the same geometry.
                    holder.mcGroup.visibility = View.INVISIBLE
                } else {
                    holder.mcGroup.visibility = View.VISIBLE
                    holder.tvGroup?.text = isVisibleGroup(holder, position)
                    // The position captured here is the one from this bind, and getItem is called
                    // with it only when the card is tapped.
                    holder.mcGroup.setOnClickListener(
                        object : OnSingleClickListener() {
                            override fun onSingleClick(v: View) {
                                val listener = onItemClickListener
                                if (listener != null) {
                                    listener.onGroupClick(holder.mcGroup, getItem(position) as T)
                                }
                            }
                        },
                    )
                }

                // Only explicitly editable items react to clicks
                if (readonly == false) {
                    holder.itemView.setOnClickListener(
                        object : OnSingleClickListener() {
                            override fun onSingleClick(v: View) {
                                // Any exception from getItem, the cast or the listener is
                                // swallowed, so a failing click simply does nothing.
                                try {
                                    val listener = onItemClickListener
                                    if (listener != null) {
                                        listener.onItemClick(holder.itemView, getItem(position) as T)
                                    }
                                } catch (_: Exception) {
                                }
                            }
                        },
                    )

                    holder.itemView.setOnLongClickListener(
                        object : View.OnLongClickListener {
                            override fun onLongClick(v: View): Boolean {
                                try {
                                    // Returns the listener's result when one is set and false
                                    // otherwise, and the View treats false as an unconsumed long
                                    // press. If the field turns null between the check and the
                                    // safe call, the thrown exception is caught below and false is
                                    // returned.
                                    return if (onLongItemClickListener != null) {
                                        onLongItemClickListener?.onLongItemClick(holder.itemView, getItem(position) as T)
                                            ?: throw NullPointerException()
                                    } else {
                                        false
                                    }
                                } catch (_: Exception) {
                                }
                                return false
                            }
                        },
                    )
                } else {
                    // Holders are recycled, so a row first bound as editable would keep its old
                    // listeners without this. The order matters because View.setOnClickListener
                    // marks the view clickable even when passed null, so the clickable flags are
                    // cleared afterwards.
                    holder.itemView.setOnClickListener(null)
                    holder.itemView.setOnLongClickListener(null)
                    holder.itemView.isClickable = false
                    holder.itemView.isLongClickable = false
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_base_items_scan,
                parent,
                false,
            )
        // One view type only; viewType is not consulted.
        return ViewHolderItemScan(view, parent.context)
    }

    fun getOnItemClickListener(): OnItemClickListener<T>? = onItemClickListener

    fun getOnLongItemClickListener(): OnLongItemClickListener<T>? = onLongItemClickListener

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<T>?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Both group and item clicks reach the same callback, and the passed view (mcGroup or
     * itemView) is the only way to tell them apart.
     */
    fun setOnItemClickListener(callback: (view: View, data: T) -> Unit) {
        onItemClickListener =
            object : OnItemClickListener<T> {
                override fun onGroupClick(
                    view: View,
                    data: T,
                ) = callback.invoke(view, data)

                override fun onItemClick(
                    view: View,
                    data: T,
                ) = callback.invoke(view, data)
            }
    }

    fun setOnLongItemClickListener(onLongItemClickListener: OnLongItemClickListener<T>?) {
        this.onLongItemClickListener = onLongItemClickListener
    }

    /**
     * The lambda's Boolean becomes the long-click result, where true marks the press as consumed.
     */
    fun setOnLongItemClickListener(callback: (view: View, data: T) -> Boolean) {
        onLongItemClickListener =
            object : OnLongItemClickListener<T> {
                override fun onLongItemClick(
                    view: View,
                    data: T,
                ): Boolean = callback.invoke(view, data)
            }
    }

    interface OnItemClickListener<T> {
        fun onGroupClick(
            view: View,
            data: T,
        )

        fun onItemClick(
            view: View,
            data: T,
        )
    }

    interface OnLongItemClickListener<T> {
        fun onLongItemClick(
            view: View,
            data: T,
        ): Boolean
    }

    /**
     * Carries the parent's context so that subclasses binding through the hooks can reach it from
     * the holder.
     */
    abstract class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v)

    class ViewHolderItemScan(v: View, context: Context) : ViewHolder(v, context) {
        var textViewSeq: XTextView? = v.findViewById(R.id.textView_Seq)
        var textViewTitle: XTextView? = v.findViewById(R.id.textView_Title)
        var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        var constraintSeq: ConstraintLayout? = v.findViewById(R.id.constraint_Seq)
        var viewFooterLine: View? = v.findViewById(R.id.view_FooterLine)
        /**
         * Declared non-null, so the inflated layout must contain McGroup or creating the holder
         * fails.
         */
        var mcGroup: MaterialCardView = v.findViewById(R.id.McGroup)
        var tvGroup: XTextView? = v.findViewById(R.id.tvGroup)
    }
}
