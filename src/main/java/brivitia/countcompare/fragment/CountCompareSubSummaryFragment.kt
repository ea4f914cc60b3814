/*
 * Shows one product's count comparison. It filters the shared CountCompareModel detail rows by
 * prodId and builds a three-level tree of location, pallet and lot entries with summed quantities.
 * The tree is shown in a RecyclerView under a header comparing expected and counted totals.
 * initial() must run transferItemCountLocationDao() before initialValue(), because the header and
 * the list read the itemSelected and itemCountLocationDao that the transfer fills. Tapping remove
 * on a row stores it in mItemDelete and opens a confirm dialog. Confirming deletes the matching
 * data from the model and runs initial() again, so the tree and the totals are rebuilt.
 */
package brivitia.countcompare.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.dialog.AlertDialog2
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.countcompare.R
import brivitia.countcompare.adapter.CountFirstLevelAdapter
import brivitia.countcompare.dao.ItemCountLocationDao
import brivitia.countcompare.dao.ItemCountLotDao
import brivitia.countcompare.dao.ItemCountPalletDao
import brivitia.countcompare.model.CountCompareModel
import brivitia.countcompareapi.dao.CmdGrp3Dao.Response.TCount.TCountDet

class CountCompareSubSummaryFragment : BaseFragmentX() {

    /**
     * Holds one shared instance in the companion's fragment field, which only destroyFragment()
     * clears.
     */
    companion object {
        var fragment: CountCompareSubSummaryFragment? = null
        /**
         * Returns the existing instance when there is one, so a second call reuses it and only
         * swaps in a fresh Bundle holding the new prodId, dropping the previous arguments.
         */
        fun newInstance(prodId: Int?): CountCompareSubSummaryFragment {
            if (fragment == null) fragment = CountCompareSubSummaryFragment()
            fragment?.arguments = Bundle()
            fragment?.arguments?.putInt("prodId", prodId)
            return fragment!!
        }
    }

    var prodId: Int? = null
    override fun getArgument() {
        // Bundle.getInt returns 0 when the key is absent, so prodId stays null only when the
        // fragment has no arguments at all.
        prodId = arguments?.getInt("prodId")
    }

    /**
     * Detail rows of the model that belong to prodId; they feed the header totals and every level
     * of the tree.
     */
    var itemSelected: ArrayList<TCountDet?>? = ArrayList()
    /**
     * Top level of the tree, one entry per source location, each holding its pallets and their
     * lots; this list is what the adapter is given.
     */
    var itemCountLocationDao: ArrayList<ItemCountLocationDao>? = ArrayList()
    /**
     * Row picked for removal; it is set when the remove listener fires and is never reset in this
     * class.
     */
    var mItemDelete: ItemCountLocationDao? = null

    override fun getInflateLayout(): Int {
        return R.layout.fragment_count_compare_sub_summary
    }

    override fun getTitleToolbar(): String {
        return getString(R.string.product_detail)
    }

    override fun destroyFragment() {
        // Clearing the static reference makes the next newInstance() create a fresh fragment
        // instead of reusing this one.
        fragment = null
    }

    override fun setWidgetEvent() {
    }

    override fun initial() {
        transferItemCountLocationDao()
        initialValue()
    }

    /**
     * Only redraws from the current fields, which after restoreInstanceState are the deserialized
     * lists rather than a fresh filter of the model.
     */
    override fun onViewReCreated() {
        initialValue()
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        // The shared model is written into the same Bundle first, so its state is restored
        // together with these fields.
        CountCompareModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.apply {
            putInt("prodId", prodId)
            // Lists are stored as JSON strings under these keys and read back with matching
            // TypeTokens in restoreInstanceState.
            putString("itemSelected", gsonCreate().toJson(itemSelected))
            putString("itemCountLocationDao", gsonCreate().toJson(itemCountLocationDao))
            putString("mItemDelete", gsonCreate().toJson(mItemDelete))
        }
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        CountCompareModel.newInstance().onRestoreInstanceState(savedInstanceState)
        savedInstanceState.let {
            // getInt gives 0 if the key is missing, so a restored prodId is never null.
            prodId = it.getInt("prodId")
            itemSelected = try {
                val type = object : TypeToken<ArrayList<TCountDet?>>() {}.type
                GsonBuilder().create().fromJson<ArrayList<TCountDet?>>(it.getString("itemSelected"), type)
            } catch (ex: Exception) {
                // A missing or unparsable entry leaves the field null instead of failing the whole
                // restore.
                null
            }
            itemCountLocationDao = try {
                val type = object : TypeToken<ArrayList<ItemCountLocationDao>>() {}.type
                GsonBuilder().create().fromJson<ArrayList<ItemCountLocationDao>>(it.getString("itemCountLocationDao"), type)
            } catch (ex: Exception) {
                null
            }
            mItemDelete = try {
                gsonCreate().fromJson(
                    it.getString("mItemDelete"),
                    ItemCountLocationDao::class.java
                )
            } catch (ex: Exception) {
                null
            }
        }
    }

    private fun initialValue() {
        // Name, code and unit in the header come only from the first selected row.
        requireView().findViewById<XTextView>(R.id.tvProduct)
            .setText(itemSelected?.firstOrNull()?.prodName)
        requireView().findViewById<XTextView>(R.id.tvProdId)
            .setText("${mActivity.getString(R.string.prodId)} : ${itemSelected?.firstOrNull()?.prodCode}")
        // Quantities are summed as Double, so 2.5 and 2.5 total 5 and the ".##" decimals can show
        // here.
        val totalItemQty = itemSelected?.sumOf { it?.itemQty ?: 0.0 }
        val totalCountQty = itemSelected?.sumOf { it?.countQty ?: 0.0 }
        // format() is called with a Double?, so when itemSelected is null the sum is null,
        // DecimalFormat throws IllegalArgumentException and the text falls back to empty;
        // otherwise at most two decimals show, e.g. 1234.5 as 1,234.5 and 3.456 as 3.46.
        val totalItemQtyText = try {
            DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(totalItemQty)
        } catch (ex: Exception) {
            ""
        }
        val totalCountQtyText = try {
            DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(totalCountQty)
        } catch (ex: Exception) {
            ""
        }
        requireView().findViewById<XTextView>(R.id.tvAmount).setText(
            "${getString(R.string.amount_of_count_compare)} : ${totalItemQtyText}/${totalCountQtyText} ${itemSelected?.firstOrNull()?.uomName}"
        )
        // The unformatted sums are compared, so totals of 2.004 and 2.0 both display as 2 but
        // still get color13; two null sums count as equal.
        if (totalItemQty == totalCountQty) {
            requireView().findViewById<XTextView>(R.id.tvAmount)
                ?.setTextColor(ContextCompat.getColor(mActivity as Context, R.color.color15))
        } else {
            requireView().findViewById<XTextView>(R.id.tvAmount)
                ?.setTextColor(ContextCompat.getColor(mActivity as Context, R.color.color13))
        }
        notifyDataCountDaoSetChanged()
    }

    private fun notifyDataCountDaoSetChanged() {
        // The adapter is created once per view. Later calls only hand it the current list, because
        // transferItemCountLocationDao() assigns a new list object that the adapter would not
        // otherwise see.
        when (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter) {
            null -> {
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .setLinearVertical(mActivity as Context)
                addRecyclerViewProperties(requireView().findViewById<RecyclerView>(R.id.recyclerView))
                val adapter = CountFirstLevelAdapter(mActivity as Context, itemCountLocationDao)
                // The first callback argument is ignored; the dialog's right button is handled by
                // tag in onAlertDialog2ButtonRightClick.
                adapter.setOnItemRemoveListener { _, item ->
                    mItemDelete = item
                    AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                        .show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_DELETE_ITEM)
                }
                addRecyclerViewAdapter(adapter)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            }
            else -> {
                // An adapter of any other type is left untouched and not refreshed.
                if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is CountFirstLevelAdapter) {
                    val adapter =
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter
                    (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as CountFirstLevelAdapter).item =
                        itemCountLocationDao
                    (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as CountFirstLevelAdapter).context = mActivity
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Rebuilds itemSelected and the location, pallet and lot tree from the model's tCountDet. It
     * then gives each node a type code based on which of location name, pallet code and lot id are
     * present.
     */
    fun transferItemCountLocationDao() {
        // The old lists are emptied before new ones are assigned, so an adapter still holding the
        // old reference sees them empty until notifyDataCountDaoSetChanged() passes the new list.
        itemSelected?.clear()
        itemCountLocationDao?.clear()
        // With no tCountDet in the model, both itemSelected and itemCountLocationDao become null;
        // when prodId is null, only rows whose prodId is also null match.
        itemSelected = CountCompareModel.newInstance().tCountDet?.filter { it?.prodId == prodId }?.toCollection(ArrayList())
        // Builds one location entry per distinct fromLocationId. Descriptive fields come from the
        // group's first row, warehouse fields from cmdGrp3.tCount, and quantities are summed with
        // null counted as 0. For example, rows at one location with itemQty 3, null and 2 give
        // itemQty 5.
        itemCountLocationDao = itemSelected?.groupBy { it?.fromLocationId }
            ?.map { entry ->
                ItemCountLocationDao(
                    countRefIdXShow = CountCompareModel.newInstance().cmdGrp3?.tCount?.countRefIdXShow,
                    countId = entry.value.firstOrNull()?.countId,
                    countItem = entry.value.firstOrNull()?.countItem,
                    itemNo = entry.value.firstOrNull()?.itemNo,
                    whId = CountCompareModel.newInstance().cmdGrp3?.tCount?.whId,
                    whNameCN = CountCompareModel.newInstance().cmdGrp3?.tCount?.whNameCN,
                    prodId = entry.value.firstOrNull()?.prodId,
                    itemBarcode = entry.value.firstOrNull()?.itemBarcode,
                    prodName = entry.value.firstOrNull()?.prodName,
                    locationId = entry.value.firstOrNull()?.fromLocationId,
                    locationBarcode = entry.value.firstOrNull()?.fromLocationBarcode,
                    locationNameCN = entry.value.firstOrNull()?.fromLocationNameCN,
                    palletId = entry.value.firstOrNull()?.palletId,
                    palletBarcode = entry.value.firstOrNull()?.palletBarcode,
                    palletCode = entry.value.firstOrNull()?.palletCode,
                    prodLotId = entry.value.firstOrNull()?.prodLotId,
                    prodLotCode = entry.value.firstOrNull()?.prodLotCode,
                    uomName = entry.value.firstOrNull()?.uomName,
                    itemQty = entry.value.sumOf { it?.itemQty ?: 0.toDouble() },
                    countQty = entry.value.sumOf { it?.countQty ?: 0.toDouble() },
                    xsysId = entry.value.firstOrNull()?.xsysId
                )
            }?.toCollection(ArrayList())
        for (i in 0 until (itemCountLocationDao?.size ?: 0)) {
            // Pallets are grouped by palletId and location together, so the same pallet at two
            // locations yields one entry under each. The full itemSelected list is regrouped for
            // every location and then filtered to that location's id.
            itemCountLocationDao?.get(i)?.itemCountPalletDao = itemSelected
                ?.groupBy { Pair(it?.palletId, it?.fromLocationId) }
                ?.filter { it.value.firstOrNull()?.fromLocationId == itemCountLocationDao?.get(i)?.locationId }
                ?.map { entry ->
                    ItemCountPalletDao(
                        countRefIdXShow = CountCompareModel.newInstance().cmdGrp3?.tCount?.countRefIdXShow,
                        countId = entry.value.firstOrNull()?.countId,
                        countItem = entry.value.firstOrNull()?.countItem,
                        itemNo = entry.value.firstOrNull()?.itemNo,
                        whId = CountCompareModel.newInstance().cmdGrp3?.tCount?.whId,
                        whNameCN = CountCompareModel.newInstance().cmdGrp3?.tCount?.whNameCN,
                        prodId = entry.value.firstOrNull()?.prodId,
                        itemBarcode = entry.value.firstOrNull()?.itemBarcode,
                        prodName = entry.value.firstOrNull()?.prodName,
                        locationId = entry.value.firstOrNull()?.fromLocationId,
                        locationBarcode = entry.value.firstOrNull()?.fromLocationBarcode,
                        locationNameCN = entry.value.firstOrNull()?.fromLocationNameCN,
                        palletId = entry.value.firstOrNull()?.palletId,
                        palletBarcode = entry.value.firstOrNull()?.palletBarcode,
                        palletCode = entry.value.firstOrNull()?.palletCode,
                        prodLotId = entry.value.firstOrNull()?.prodLotId,
                        prodLotCode = entry.value.firstOrNull()?.prodLotCode,
                        uomName = entry.value.firstOrNull()?.uomName,
                        itemQty = entry.value.sumOf { it?.itemQty ?: 0.toDouble() },
                        countQty = entry.value.sumOf { it?.countQty ?: 0.toDouble() },
                        xsysId = entry.value.firstOrNull()?.xsysId
                    )
                }?.toCollection(ArrayList())
        }
        for (location in 0 until (itemCountLocationDao?.size ?: 0))
            for (pallet in 0 until (itemCountLocationDao?.get(location)?.itemCountPalletDao?.size
                ?: 0))
                // Lots are grouped by toKeyLotProduct(). A group is kept only where its first row
                // matches this location's locationId and this pallet's palletId.
                itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(pallet)?.itemCountLotDao =
                    itemSelected?.groupBy { it?.toKeyLotProduct() }
                        ?.filter {
                            it.value.firstOrNull()?.fromLocationId == itemCountLocationDao?.get(
                                location
                            )?.locationId
                                    &&
                                    it.value.firstOrNull()?.palletId == itemCountLocationDao?.get(
                                location
                            )?.itemCountPalletDao?.get(pallet)?.palletId
                        }
                        ?.map { entry ->
                            ItemCountLotDao(
                                countRefIdXShow = CountCompareModel.newInstance().cmdGrp3?.tCount?.countRefIdXShow,
                                countId = entry.value.firstOrNull()?.countId,
                                countItem = entry.value.firstOrNull()?.countItem,
                                itemNo = entry.value.firstOrNull()?.itemNo,
                                whId = CountCompareModel.newInstance().cmdGrp3?.tCount?.whId,
                                whNameCN = CountCompareModel.newInstance().cmdGrp3?.tCount?.whNameCN,
                                prodId = entry.value.firstOrNull()?.prodId,
                                itemBarcode = entry.value.firstOrNull()?.itemBarcode,
                                prodName = entry.value.firstOrNull()?.prodName,
                                locationId = entry.value.firstOrNull()?.fromLocationId,
                                locationBarcode = entry.value.firstOrNull()?.fromLocationBarcode,
                                locationNameCN = entry.value.firstOrNull()?.fromLocationNameCN,
                                palletId = entry.value.firstOrNull()?.palletId,
                                palletBarcode = entry.value.firstOrNull()?.palletBarcode,
                                palletCode = entry.value.firstOrNull()?.palletCode,
                                prodLotId = entry.value.firstOrNull()?.prodLotId,
                                prodLotCode = entry.value.firstOrNull()?.prodLotCode,
                                uomName = entry.value.firstOrNull()?.uomName,
                                itemQty = entry.value.sumOf { it?.itemQty ?: 0.toDouble() },
                                countQty = entry.value.sumOf { it?.countQty ?: 0.toDouble() },
                                xsysId = entry.value.firstOrNull()?.xsysId
                            )
                        }?.toCollection(ArrayList())

        // Flags are read per lot, and location and pallet types are written inside the lot loop,
        // so the last lot visited decides them. Example: with location and pallet present, a first
        // lot with a prodLotId sets type 4 on all three levels; a second lot without one then
        // resets location and pallet to 1 while the first lot keeps 4. A pallet with no lots gets
        // no type here.
        for (location in 0 until (itemCountLocationDao?.size ?: 0)) {
            val isAddLocation =
                itemCountLocationDao?.get(location)?.locationNameCN.isNullOrEmpty().not()
            for (pallet in 0 until (itemCountLocationDao?.get(location)?.itemCountPalletDao?.size
                ?: 0)) {
                val isAddPallet =
                    itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(pallet)?.palletCode.isNullOrEmpty()
                        .not()
                for (lot in 0 until (itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(
                    pallet
                )?.itemCountLotDao?.size ?: 0)) {
                    val isAddLot =
                        itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(pallet)?.itemCountLotDao?.get(
                            lot
                        )?.prodLotId.isNull().not()
                    // Branches are tested in order, and the last three catch the remaining mixes.
                    // A location alone sets the location to 0; a pallet alone, with no location or
                    // lot, sets the pallet to 0; with neither location nor pallet, the lot gets 0.
                    when {
                        isAddLocation && isAddPallet && isAddLot -> {
                            itemCountLocationDao?.get(location)?.type = 4
                            itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(pallet)?.type =
                                4
                            itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(pallet)?.itemCountLotDao?.get(
                                lot
                            )?.type = 4
                        }
                        // No lot type is written in this branch, so that lot keeps whatever type
                        // it already had.
                        isAddLocation && isAddPallet && !isAddLot -> {
                            itemCountLocationDao?.get(location)?.type = 1
                            itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(pallet)?.type =
                                1
                        }
                        // This branch marks the location and the current pallet.
                        isAddLocation && !isAddPallet && isAddLot -> {
                            itemCountLocationDao?.get(location)?.type = 2
                            itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(
                                pallet
                            )?.type = 2
                        }
                        !isAddLocation && isAddPallet && isAddLot -> {
                            itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(pallet)?.apply {
                                val itemCountLocationDaoTmp = gsonCreate().toJson(this)
                                val itemCountLocationDaoTmpCopy = try {
                                    gsonCreate().fromJson(
                                        itemCountLocationDaoTmp,
                                        ItemCountLocationDao::class.java
                                    ) ?: ItemCountLocationDao()
                                } catch (ex: Exception) {
                                    ItemCountLocationDao()
                                }
                                itemCountLocationDaoTmpCopy.apply {
                                    type = 3
                                    itemCountPalletDao?.get(
                                        itemCountPalletDao?.size?.minus(
                                            1
                                        ) ?: 0
                                    )?.type = 3
                                }
                            }
                            // Type 3 goes on the location, the pallet and the lot, even though the
                            // location has no name.
                            itemCountLocationDao?.get(location)?.type = 3
                            itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(pallet)?.type =
                                3
                            itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(pallet)?.itemCountLotDao?.get(
                                lot
                            )?.type = 3
                        }
                        isAddLocation        -> itemCountLocationDao?.get(location)?.type = 0
                        isAddPallet          -> itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(
                            pallet
                        )?.type = 0
                        else                 -> itemCountLocationDao?.get(location)?.itemCountPalletDao?.get(
                            pallet
                        )?.itemCountLotDao?.get(lot)?.type = 0
                    }
                }
            }
        }
    }

    /**
     * Only the delete tag is handled after super. The stored row is converted by
     * transferDataFromDisplay and passed to deleteTCountDet, then initial() rebuilds the tree and
     * the header from the reduced data.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            CountCompareModel.newInstance().TAG_DIALOG_DELETE_ITEM -> {
                CountCompareModel.newInstance().deleteTCountDet(
                    CountCompareModel.newInstance().transferDataFromDisplay(mItemDelete)
                )
                initial()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // mItemDelete is not reset in this class, so after any remove tap, whether confirmed or
        // cancelled, back goes through popStackFragment(-1) instead of the default handling.
        return when (mItemDelete != null) {
            true -> popStackFragment(-1)
            else -> super.onBackPressed()
        }
    }

}
