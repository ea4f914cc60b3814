/*
 * Feeds a list of CheckStockCellScan rows to BaseItemsScanAdapter and answers each per-row query
 * by looking up the row at that position. A null list or an out-of-range position gives null, an
 * empty string for text and title, or a count of zero.
 */
package brivitia.checkstockcell.adapter

import brivitia.checkstockcell.model.CheckStockCellScan
import brivitia.common.adapter.BaseItemsScanAdapter

class CheckStockCellScanAdapter(var data: ArrayList<CheckStockCellScan>?) :
    BaseItemsScanAdapter<CheckStockCellScan?>() {

    override fun getItem(position: Int) = data?.getOrNull(position)

    override fun getItemCount() = data?.size ?: 0

    override fun getItemReadonly(holder: ViewHolder, position: Int) =
        data?.getOrNull(position)?.isReadOnly

    override fun getLastIndex() = data?.lastIndex

    override fun getSelected(holder: ViewHolder, position: Int) =
        data?.getOrNull(position)?.isSelected

    override fun getText(holder: ViewHolder, position: Int) = data?.getOrNull(position)?.text ?: ""

    override fun getTitle(holder: ViewHolder, position: Int) = data?.getOrNull(position)?.title ?: ""

    /**
     * The row's Group value is what answers the group-visibility query.
     */
    override fun isVisibleGroup(holder: ViewHolder, position: Int) =
        data?.getOrNull(position)?.Group

}
