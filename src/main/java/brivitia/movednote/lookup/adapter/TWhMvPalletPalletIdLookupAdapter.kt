/*
 * Supplies the base recycler adapter with pallet lookup rows, built from the public, mutable data
 * list. Each row shows the pallet code, an origin-location line when xUseLocationFlag is true, and
 * a formatted product count. A row is checked when dataSelected already holds a matching pallet. A
 * placeholder row flagged isLoading is appended by addItemLoading and stripped by
 * removeItemLoading, and getLastItemLoading reports whether one is present.
 */
package brivitia.movednote.lookup.adapter

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.toDoubleFormat
import brivitia.movednote.R
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel

class TWhMvPalletPalletIdLookupAdapter(
    var data: ArrayList<LookupTWhMvPalletPalletIdModel.Response>?,
    var dataSelected: CmdGrp3Model.Response?,
    var xUseLocationFlag: Boolean?
) : BaseItemsRecyclerAdapter<LookupTWhMvPalletPalletIdModel.Response>() {
    override fun getItem(position: Int): LookupTWhMvPalletPalletIdModel.Response? {
        return this.data?.get(position)
    }

    override fun getChecked(
        holder: ViewHolder,
        position: Int
    ): Boolean {
        // When dataSelected or its tWhMvPallet is null, the count is null and the elvis returns
        // false, so the row is unchecked. A match needs both palletId and fromLocationId, so the
        // same pallet from another location stays unchecked.
        val count = dataSelected?.tWhMvPallet?.count {
            it.palletId == getItem(position)?.palletId &&
                    it.fromLocationId == getItem(position)?.fromLocationId
        } ?: return false

        return count > 0
    }

    override fun getLastItemLoading(): Boolean {
        // A null list reports true, the same answer as when a loading row is present.
        return this.data?.any { it.isLoading } ?: true
    }

    override fun getText(
        holder: ViewHolder,
        position: Int
    ): String? {
        return getItem(position)?.palletCode
    }

    override fun getText2(
        holder: ViewHolder,
        position: Int
    ): String? {
        // Only an explicit true adds this line, while false or null hide it. A null locationNameCN
        // falls back to the no_location_specified text.
        return if (xUseLocationFlag == true) {
            "${holder.context.getString(R.string.origin_location)} ${
                holder.context.getString(
                    R.string.colon
                )
            } ${getItem(position)?.locationNameCN ?: holder.context.getString(R.string.no_location_specified)}"
        } else {
            null
        }
    }

    override fun getText3(
        holder: ViewHolder,
        position: Int
    ): String? {
        // Product count as "#,###.##", rounded half up; empty if formatting fails
        val prodCount = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            // For example, 1234.567 prints as 1,234.57, and 5.0 prints as 5 because optional #
            // digits drop trailing zeros.
            df.format(getItem(position)?.palletProdCount.toDoubleFormat())
        } catch (ex: Exception) {
            ""
        }
        return "${holder.context.getString(R.string.product_list)} ${
            holder.context.getString(
                R.string.colon
            )
        } ${prodCount} ${
            holder.context.getString(
                R.string.list
            )
        }"
    }

    override fun getText3Color(
        holder: ViewHolder,
        position: Int
    ): Int? {
        return ColorsTheme.COLOR6.getColor()
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun addItemLoading() {
        // The placeholder is appended, so it becomes the last index until removeItemLoading strips
        // it.
        this.data?.add(
            LookupTWhMvPalletPalletIdModel.Response().apply { isLoading = true }
        )
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // The position argument is ignored and every isLoading row is removed. A null list
            // still returns true, and only a thrown exception gives false.
            this.data?.removeAll(this.data?.filter { it.isLoading } ?: listOf())
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getLastIndexItems(): Int {
        // A null list gives 0, but an empty list gives -1.
        return this.data?.lastIndex ?: 0
    }
}
