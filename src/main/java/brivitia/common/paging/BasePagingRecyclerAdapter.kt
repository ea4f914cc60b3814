package brivitia.common.paging

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R

/**
 * Adapter of a paged list. The subclass keeps the rows; while a page loads it appends a
 * placeholder row (addItemLoading), which is the last row and is drawn as a progress row.
 */
abstract class BasePagingRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    class LoadingViewHolder(v: View) : RecyclerView.ViewHolder(v)

    abstract fun addItemLoading()

    abstract fun removeItemLoading(position: Int): Boolean

    abstract fun getLastIndexItems(): Int

    abstract fun getLastItemLoading(): Boolean

    abstract fun getCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun getBindViewHolder(holder: VH, position: Int)

    val lastItemLoading: Boolean
        @JvmName("lastItemLoadingValue") get() = getLastItemLoading()

    fun getViewTypeLoading(): Int = VIEW_TYPE_LOADING

    /**
     * Appends the loading row unless one is already there. True when a row was added, which is
     * when the caller asks for the next page.
     */
    fun addLoading(): Boolean {
        if (getLastItemLoading()) return false
        addItemLoading()
        notifyItemInserted(getLastIndexItems())
        return true
    }

    fun removeLoading(): Boolean {
        if (!getLastItemLoading()) return false
        val position = getLastIndexItems()
        val removed = removeItemLoading(position)
        if (removed) notifyItemRemoved(position)
        return removed
    }

    override fun getItemViewType(position: Int): Int {
        return if (getLastItemLoading() && position == getLastIndexItems()) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (viewType == VIEW_TYPE_LOADING) {
            return LoadingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)) as VH
        }
        return getCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder is LoadingViewHolder) return
        getBindViewHolder(holder, position)
    }

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_LOADING = -1
    }
}
