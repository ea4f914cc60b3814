/*
 * Supplies the shared scan-list adapter with the values of each MovedNoteScan in data, read by
 * position on every call.
 */
package brivitia.movednote.adapter

import brivitia.common.adapter.BaseItemsScanAdapter
import brivitia.movednote.model.MovedNoteScan

class MovedNoteScanAdapter(var data: ArrayList<MovedNoteScan>?) : BaseItemsScanAdapter<MovedNoteScan>() {

    /**
     * getOrNull returns null for a position outside data, so each accessor yields null rather than
     * throwing, and data itself may be null.
     */
    override fun getItem(position: Int): MovedNoteScan? = data?.getOrNull(position)
    override fun getItemCount(): Int = data?.size ?: 0
    override fun getItemReadonly(holder: BaseItemsScanAdapter.ViewHolder, position: Int): Boolean? = data?.getOrNull(position)?.isReadOnly
    /**
     * An empty list gives -1 and a null list gives null.
     */
    override fun getLastIndex(): Int? = data?.lastIndex
    override fun getSelected(holder: BaseItemsScanAdapter.ViewHolder, position: Int): Boolean? = data?.getOrNull(position)?.isSelected
    override fun getText(holder: BaseItemsScanAdapter.ViewHolder, position: Int): String? = data?.getOrNull(position)?.text
    override fun getTitle(holder: BaseItemsScanAdapter.ViewHolder, position: Int): String? = data?.getOrNull(position)?.title
}
