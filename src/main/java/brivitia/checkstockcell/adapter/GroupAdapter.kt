/*
 * Shows lookup responses for count group indexes as clickable cards, each displaying its
 * countGrpIdx as text. Binding sets the card text and attaches a click handler. That handler
 * forwards to the single listener stored by setOnItemClickListener, which wraps a plain Kotlin
 * lambda in OnItemClickListener. Until a listener is set, card clicks do nothing.
 */
package brivitia.checkstockcell.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import brivitia.checkstockcell.R
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCountGrpIdxModel
import brivitia.common.widget.XTextView

class GroupAdapter(var item: ArrayList<LookupTHHChkStkCountGrpIdxModel.Response>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View, data: LookupTHHChkStkCountGrpIdxModel.Response?)
    }

    override fun getItemCount(): Int = item?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only this adapter's own ViewHolder is bound; any other holder type is left untouched.
        if (holder is ViewHolder) {
            val model = item?.get(position)
            holder.apply {
                // A null model or a null countGrpIdx sets the text to null.
                tvGroup?.text = model?.countGrpIdx?.toString()
            }
            // The handler is replaced on every bind. It reads item at the bound position when
            // clicked, so it passes whatever the list holds at that index at click time.
            holder.McGroup.setOnClickListener {
                onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_group, parent, false)
        return ViewHolder(v, parent.context)
    }

    /**
     * Holds at most one listener, and each call to setOnItemClickListener replaces the previous
     * one.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(callback: (view: View, data: LookupTHHChkStkCountGrpIdxModel.Response?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: LookupTHHChkStkCountGrpIdxModel.Response?) {
                callback.invoke(view, data)
            }
        }
    }

    class ViewHolder constructor(v: View, val context: Context) :
        RecyclerView.ViewHolder(v) {

        /**
         * The card is non-null and gets the click handler, while tvGroup is nullable and only
         * written through a safe call.
         */
        var McGroup: MaterialCardView = v.findViewById(R.id.McGroup)
        var tvGroup: XTextView? = v.findViewById(R.id.tvGroup)
    }
}
