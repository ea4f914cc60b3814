/*
 * Supplies the shared recycler base with rows for pallet lookup results: the pallet code, a
 * location line whose label depends on the moved-note type, and a formatted product count. The
 * data list is shared, mutable state. The loading methods change it in place, appending a Response
 * flagged isLoading and later stripping every flagged entry. A row counts as checked only when
 * both its pallet id and location id equal the selected pair held in the constructor fields.
 */
package brivitia.movednote.lookup.adapter

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.toDoubleFormat
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.R
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel

class TWhMvProdPalletIdLookupAdapter(
        data: ArrayList<LookupTWhMvProdPalletIdModel.Response>?,
        var palletId: Int? = null,
        var locationId: Int? = null,
        var palletTypIdx: Int? = null
) : BaseItemsRecyclerAdapter<LookupTWhMvProdPalletIdModel.Response>() {

    /**
     * Nullable on purpose: while it is null the count is zero and addItemLoading does nothing.
     */
    var data: ArrayList<LookupTWhMvProdPalletIdModel.Response>? = data

    override fun getItemCount(): Int = data?.size ?: 0

    override fun getText(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): String? {
        getItem(position)?.let {
            return it.palletCode
        }
        return null
    }


    override fun getText2(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): String {
        // palletTypIdx picks the label. IN_PALLET shows the destination wording, OUT_PALLET the
        // origin wording, and any other or unmapped type the generic location wording.
        val destination = when (MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)) {
            MovedNoteCommon.MovedNoteType.IN_PALLET -> R.string.destination_location
            MovedNoteCommon.MovedNoteType.OUT_PALLET -> R.string.origin_location
            else -> R.string.location
        }
        // Built as "<label> <colon> <name>". When the row or its locationNameCN is null, the
        // no-location text takes the name's place.
        return "${holder.context.getString(destination)} ${holder.context.getString(R.string.colon)} ${getItem(position)?.locationNameCN
                ?: holder.context.getString(R.string.no_location_specified)}"
    }

    override fun getText3(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): String {
        var pallet = "${holder.context.getString(R.string.product_list)} ${holder.context.getString(R.string.colon)} "
        var prodCount = ""
        val count = getItem(position)?.palletProdCount.toDoubleFormat()
        try {
            // Groups thousands and keeps at most two decimals, rounding half up. For example,
            // 1234.567 becomes "1,234.57" and 12.0 becomes "12". If formatting throws, prodCount
            // stays empty, so the line still renders with only its labels.
            val decimalFormat = DecimalFormat("#,###.##")
            decimalFormat.roundingMode = RoundingMode.HALF_UP
            prodCount = decimalFormat.format(count)
        } catch (e: Exception) {
        }
        return "$pallet$prodCount ${holder.context.getString(R.string.list)}"
    }

    override fun getText3Color(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): Int? = getColor(ColorsTheme.COLOR6)

    override fun getItem(position: Int): LookupTWhMvProdPalletIdModel.Response? =
            data?.get(position)


    /**
     * Gives 0 for a null list but -1 for an empty one, since lastIndex of an empty list is -1.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    override fun addItemLoading() {
        data?.let {
            val progressBar = LookupTWhMvProdPalletIdModel.Response()
            progressBar.isLoading = true
            it.add(progressBar)
        }
    }

    /**
     * The position argument is not used. Every isLoading entry is removed, and the result is false
     * only if that removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean =
            try {
                data?.filter { it.isLoading }?.let {

                    data?.removeAll(it)
                }
                true
            } catch (e: Exception) {
                false
            }

    /**
     * When data is null the count is null, which is not equal to 0, so this returns true.
     */
    override fun getLastItemLoading(): Boolean = data?.filter { it.isLoading }?.count() != 0

    /**
     * When data is null, the item is null and both comparisons reduce to null checks. The row then
     * reads as checked only if palletId and locationId are both null.
     */
    override fun getChecked(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): Boolean =

            data?.get(position).let {
                it?.palletId == palletId && it?.locationId == locationId
            }

}
