package brivitia.common.paging

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled down to its last row, unless a page is loading
 * or the last page has been reached.
 */
abstract class PagingScrollListener : RecyclerView.OnScrollListener() {

    abstract fun getIsLastPage(): Boolean

    abstract fun getIsLoading(): Boolean

    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0 || getIsLoading() || getIsLastPage()) return
        val layoutManager = recyclerView.layoutManager
        val atEnd = if (layoutManager is LinearLayoutManager) {
            layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1
        } else {
            !recyclerView.canScrollVertically(1)
        }
        if (atEnd) onLoadMore()
    }
}
