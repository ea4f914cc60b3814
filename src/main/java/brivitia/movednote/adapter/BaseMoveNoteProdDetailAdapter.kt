/*
 * Base adapter for product detail rows that holds one optional click listener and one optional
 * remove listener, each called with the row's view and its WhMvProdDetailItem. The setter methods
 * wrap a Kotlin lambda in the matching interface, and the public properties let subclasses fire
 * the listeners from their own rows.
 */
package brivitia.movednote.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import brivitia.movednote.MovedNoteCommon

abstract class BaseMoveNoteProdDetailAdapter<T: RecyclerView.ViewHolder?>: RecyclerView.Adapter<T>() {

    interface OnItemClickListener {
        fun onItemClick(
            view: View,
            data: MovedNoteCommon.WhMvProdDetailItem?
        )
    }
    interface OnItemRemoveListener {
        fun onItemRemove(
            view: View,
            data: MovedNoteCommon.WhMvProdDetailItem?
        )
    }

    var onItemClickListener: OnItemClickListener? = null
    var onItemRemoveListener: OnItemRemoveListener? = null

    /**
     * Each call replaces the earlier listener, so only the latest callback is kept.
     */
    fun setOnItemClickListener(callback: (view: View, data: MovedNoteCommon.WhMvProdDetailItem?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: MovedNoteCommon.WhMvProdDetailItem?) {
                callback(view, data)
            }
        }
    }

    fun setOnItemRemoveListener(callback: (view: View, data: MovedNoteCommon.WhMvProdDetailItem?) -> Unit) {
        this.onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: MovedNoteCommon.WhMvProdDetailItem?) {
                callback(view, data)
            }
        }
    }

}
