/*
 * Feeds the shared scan items adapter with each row's title, text, read-only flag and selected
 * flag, taken from a nullable list of scan models. Every per-position lookup uses getOrNull, so a
 * null list or an out-of-range position yields null rather than throwing.
 */
package brivitia.salesordersetcompare.adapter

import brivitia.common.adapter.BaseItemsScanAdapter
import brivitia.salesordersetcompare.model.SalesOrderSetCompareScanModel

class SalesOrderSetCompareScanAdapter(
    var data: ArrayList<SalesOrderSetCompareScanModel>?
) : BaseItemsScanAdapter<SalesOrderSetCompareScanModel>() {

    override fun getItem(position: Int): SalesOrderSetCompareScanModel? {
        return data?.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItemReadonly(
        holder: ViewHolder,
        position: Int
    ): Boolean? {
        return data?.getOrNull(position)?.isReadOnly
    }

    override fun getLastIndex(): Int? {
        // Gives -1 for an empty list and null when data is null.
        return data?.lastIndex
    }

    override fun getSelected(
        holder: ViewHolder,
        position: Int
    ): Boolean? {
        return data?.getOrNull(position)?.isSelected
    }

    override fun getText(
        holder: ViewHolder,
        position: Int
    ): String? {
        return data?.getOrNull(position)?.text
    }

    override fun getTitle(
        holder: ViewHolder,
        position: Int
    ): String? {
        return data?.getOrNull(position)?.title
    }
}
