/*
 * Shows the receive rows of one product passed in the intent: a summary of its name and total
 * quantity, then a list grouped either by location or by pallet, depending on xUseLocationFlag.
 * All rows live in ReceiveSingleton's currentPageData.rcvProd list. Delete handlers edit that list
 * in place and then call initial() to rebuild the screen. Add and edit actions open
 * ReceiveAddDetailActivity with request code 1 or 2, and onActivityResult rebuilds whenever either
 * returns RESULT_OK.
 */
package brivitia.receive

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XTextView
import brivitia.receive.adapter.ReceiveDetailAdapter
import brivitia.receive.adapter.ReceiveDetailPalletAdapter
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceiveProdModel

class ReceiveDetailActivity : BaseActivity() {

    //region ---------- ___________________________ private functions _______________________________
    private fun getProd(): ReceiveSingleton.ReceiveRcvProd? {
        // The extra is read again on every call and is not cached. If it is absent, every
        // comparison below is made against a null prodId, uomId and rcvOrdRefItem.
        return intent.getParcelableExtra("EXT_PROD_DATA")
    }

    private fun initial() {
        val mProdsData = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd

        // Rows are matched through filterTRcvProd on three pairs: prodId, uomId and rcvOrdRefItem.
        // Every other argument pair is passed as null.
        val mProdData = mProdsData?.filter {
            val receiveLogic = ReceiveLogic()
            receiveLogic.filterTRcvProd(
                it?.tRcvProd?.prodId,
                this.getProd()?.tRcvProd?.prodId,
                it?.tRcvProd?.uomId,
                this.getProd()?.tRcvProd?.uomId,
                null,
                null,
                it?.tRcvProd?.rcvOrdRefItem,
                this.getProd()?.tRcvProd?.rcvOrdRefItem,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }?.groupBy { it?.toKeyUomProduct() }?.map {
            // Each group keyed by toKeyUomProduct becomes one summary item, and only the first
            // group is kept by firstOrNull. If the filter lets through rows with different keys,
            // the later groups are never shown.
            ReceiveProdModel.Item().apply {
                this.prodId = it.key?.prodId
                this.uomId = it.key?.uomId
                this.name = it.key?.prodName
                // A null rcvQty counts as 0.0. Rows with 2.0, null and 5.0 give 7.0.
                this.qty = it.value.sumOf { row -> row?.tRcvProd?.rcvQty ?: 0.0 }
                // Null locations are dropped, but repeated locations stay. Unlike lots below, "A"
                // on two rows gives "A,A".
                this.locations = it.value.mapNotNull { row -> row?.tRcvProd?.locationIdXShow }.joinToString(",")
                // Pallets are joined the same way as locations, so repeated pallet names are kept.
                this.pallets = it.value.mapNotNull { row -> row?.tRcvProd?.palletIdXShow }.joinToString(",")
                // Rows with no lots are skipped, the remaining rows' lot names are taken as one list,
                // and repeated names collapse. Rows with lots [L1, L2], [L1, L2] and [L3] give
                // "L1,L2,L3".
                this.lots = it.value.asSequence().filter { row -> row?.tRcvProdLot?.isNotEmpty() == true }
                    .mapNotNull { row -> row?.tRcvProdLot?.mapNotNull { lot -> lot?.prodLotIdXShow } }
                    .flatten()
                    .groupBy { lotNames -> lotNames }.mapNotNull { group -> group.key }.joinToString(",")
            }
        }?.firstOrNull()

        // When no row matches, the name shows as empty.
        findViewById<XTextView>(R.id.textView_ProductName).text = mProdData?.name ?: ""
        // The quantity reads as the label, the summed number and the unit. It falls back to 0.0
        // when there is no summary.
        findViewById<XTextView>(R.id.textView_Qty).text = "${this.getString(R.string.qty_receive)} ${mProdData?.qty
            ?: 0.0} ${this.getString(R.string.unit)}"

        // The list is rebuilt after the summary, so every call to initial() refreshes both parts.
        setAdapter()
    }

    private fun setAdapter() {
        val data = ReceiveSingleton.getInstance()
        val xUseLocationFlag = data?.mCmdGrp1Default?.xMVar?.xUseLocationFlag
        // Only the exact string "Y" selects the location layout. Null or any other value falls to
        // the pallet-only list.
        if (xUseLocationFlag == "Y") {
            setAdapterUseLocation()
        } else {
            setAdapterUnUseLocation()
        }
    }

    private fun setAdapterUnUseLocation() {
        // This path filters on prodId and uomId only, not on rcvOrdRefItem as the location path
        // does.
        val dataProds = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.filter {
            it?.tRcvProd?.prodId == this.getProd()?.tRcvProd?.prodId && it?.tRcvProd?.uomId == this.getProd()?.tRcvProd?.uomId
        }

        val dataAdapt = ArrayList<ReceiveSingleton.ReceiveRcvProd?>()
        // Grouping by pallet key and then flattening into dataAdapt places rows of the same pallet
        // next to each other. Keys appear in order of their first occurrence: rows P1, P2, P1
        // become P1, P1, P2. The list returned by map is discarded.
        dataProds?.groupBy { it?.toKeyPallet() }?.map {
            it.value.toCollection(dataAdapt)
        }

        // The adapter is created once. Later calls keep its listeners and only swap in the new
        // data.
        if (this.findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)
            // The first argument, the group, is null in this layout.
            val adapter = ReceiveDetailPalletAdapter(null, dataAdapt).apply {
                // The location argument is forwarded as null. Deletes therefore match only rows
                // whose locationId equals null.
                this.setOnLotDeleteListener { _, dataPallet, dataLot -> this@ReceiveDetailActivity.setOnLotDeleteListener(null, dataPallet, dataLot) }
                this.setOnPalletDeleteListener { _, dataPallet -> this@ReceiveDetailActivity.setOnPalletDeleteListener(null, dataPallet) }
                this.setOnPalletClickListener { _, dataPallet -> this@ReceiveDetailActivity.setOnPalletClickListener(dataPallet) }
                this.setOnLotClickListener { _, dataPallet, dataLot -> this@ReceiveDetailActivity.setOnLotClickListener(dataPallet, dataLot) }
                // Adding a lot does nothing in the pallet-only layout.
                this.setOnLotAddListener { _, _ -> }
            }
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter
            if (adapter is ReceiveDetailPalletAdapter) {
                // The group data is cleared along with the swap, and the whole list is redrawn.
                adapter.data = dataAdapt
                adapter.dataGroup = null
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setAdapterUseLocation() {
        val dataProds = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.filter {
            val receiveLogic = ReceiveLogic()
            receiveLogic.filterTRcvProd(
                it?.tRcvProd?.prodId,
                this.getProd()?.tRcvProd?.prodId,
                it?.tRcvProd?.uomId,
                this.getProd()?.tRcvProd?.uomId,
                null,
                null,
                it?.tRcvProd?.rcvOrdRefItem,
                this.getProd()?.tRcvProd?.rcvOrdRefItem,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }

        // Each location key becomes one group. The pallet fields are nulled because pallets are
        // listed inside the group.
        val dataAdapt = dataProds?.groupBy { it?.toKeyLocation() }?.map {
            ReceiveSingleton.GroupProductUnitLocationPallet().apply {
                this.prodId = it.key?.prodId
                this.prodIdXShow = it.key?.prodIdXShow
                this.uomId = it.key?.uomId
                this.uomIdXShow = it.key?.uomIdXShow
                this.locationId = it.key?.locationId
                this.locationIdXShow = it.key?.locationIdXShow
                this.palletId = null
                this.palletIdXShow = null
                // The group's rows are appended to the group's rcvProd list, in their filtered
                // order.
                it.value.toCollection(this.rcvProd ?: ArrayList())
            }
        }

        val dataAdapt2 = ArrayList<ReceiveSingleton.GroupProductUnitLocationPallet>()
        // A null grouping result leaves an empty list, so the adapter always receives a non-null
        // list.
        dataAdapt?.let { dataAdapt2.addAll(it) }

        if (this.findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)
            val adapter = ReceiveDetailAdapter(dataAdapt2).apply {
                this.setOnLocationDeleteListener { _, location ->
                    ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.also { rcvProdList ->
                        val rowToRemove = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.find {
                            // Only the first row matching product, unit and location is removed.
                            // Other pallets at the same location stay. When nothing matches,
                            // remove gets null and leaves the list unchanged.
                            it?.tRcvProd?.prodId == this@ReceiveDetailActivity.getProd()?.tRcvProd?.prodId &&
                                    it?.tRcvProd?.uomId == this@ReceiveDetailActivity.getProd()?.tRcvProd?.uomId &&
                                    it?.tRcvProd?.locationId == location?.locationId
                        }
                        rcvProdList.remove(rowToRemove)
                    }
                    // A rebuild is needed so the summary and the list both reflect the removal.
                    this@ReceiveDetailActivity.initial()
                }

                this.setOnLocationClickListener { _, dataPallet ->
                    val xItemAdjust = dataPallet.rcvProd?.size == 1 &&
                            (dataPallet.rcvProd?.get(0))?.tRcvProdLot?.size?.let { it <= 1 } ?: true
                    if (xItemAdjust) {
                        val prod = dataPallet.rcvProd?.first()
                        // The row is sent as JSON, so the editor works on a serialized copy.
                        // Request code 2 triggers a rebuild on RESULT_OK.
                        ReceiveAddDetailActivity.newInstance(this@ReceiveDetailActivity, gsonCreate().toJson(prod))
                            .start(this@ReceiveDetailActivity, 2)
                    }
                }

                // Both layouts share the Activity's delete and click handlers. Here the real
                // location group is passed in.
                this.setOnPalletDeleteListener { _, dataPallet, dataProd ->
                    this@ReceiveDetailActivity.setOnPalletDeleteListener(dataPallet, dataProd)
                }

                this.setOnLotDeleteListener { _, dataLocation, dataPallet, dataLot ->
                    this@ReceiveDetailActivity.setOnLotDeleteListener(dataLocation, dataPallet, dataLot)
                }

                this.setOnPalletClickListener { _, dataLocation, dataPallet ->
                    this@ReceiveDetailActivity.setOnPalletClickListener(dataPallet)
                }

                // The location is not needed to open a lot, so only the pallet and lot are
                // forwarded.
                this.setOnLotClickListener { _, dataLocation, dataPallet, dataLot ->
                    this@ReceiveDetailActivity.setOnLotClickListener(dataPallet, dataLot)
                }

                // The editor opens preset with this location's and pallet's ids and display names,
                // so the new lot lands on that pallet.
                this.setOnLotAddListener { _, dataLocation, dataPallet ->
                    ReceiveAddDetailActivity.newInstance(this@ReceiveDetailActivity, gsonCreate().toJson(dataPallet), dataLocation?.locationId, dataLocation?.locationIdXShow, dataPallet?.tRcvProd?.palletId, dataPallet?.tRcvProd?.palletIdXShow)
                        .start(this@ReceiveDetailActivity, 2)
                }

                // The location's first row is the template for a new pallet. A location with no
                // rows does nothing.
                this.setPalletAddListener { _, dataLocation ->
                    if ((dataLocation?.rcvProd?.size ?: 0) > 0) {
                        val prod = dataLocation?.rcvProd?.get(0)
                        ReceiveAddDetailActivity.newInstance(this@ReceiveDetailActivity, gsonCreate().toJson(prod), dataLocation?.locationId, dataLocation?.locationIdXShow)
                            .start(this@ReceiveDetailActivity, 2)
                    }
                }
            }
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter
            if (adapter is ReceiveDetailAdapter) {
                adapter.data = dataAdapt2
                // This path replaces data only. There is no dataGroup to clear here, unlike the
                // pallet adapter.
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setEvent() {
        findViewById<XButton>(R.id.button_Add_Detail).setOnXClickListener {
            val dataProds = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.filter {
                // The first row matching product and unit is the template. The location, pallet
                // and lot arguments are fixed at -99 and "".
                it?.tRcvProd?.prodId == getProd()?.tRcvProd?.prodId && it?.tRcvProd?.uomId == getProd()?.tRcvProd?.uomId
            }
            dataProds?.let {
                // With no matching row, the button does nothing.
                if (it.isNotEmpty()) {
                    // Request code 1. Its OK result also rebuilds the screen.
                    ReceiveAddDetailActivity.newInstance(this, gsonCreate().toJson(dataProds[0]), -99, "", -99, "", -99, "")
                        .start(this, 1)
                }
            }
        }

        findViewById<XButton>(R.id.button_Commit).setOnXClickListener {
            // Edits are already stored in the singleton, so committing only reports RESULT_OK and
            // closes.
            this.setResult(Activity.RESULT_OK)
            this.finish()
        }
    }

    private fun setOnLotClickListener(dataPallet: ReceiveSingleton.ReceiveRcvProd?, dataLot: CmdGrp3Model.Response.TRcvProdLot?) {
        // Builds a new row holding a copy of the pallet's product and only the clicked lot. The
        // editor therefore sees that single lot, not the whole pallet.
        val lotEntryCopy = ReceiveSingleton.ReceiveRcvProd().apply {
            // Copy the product through JSON so the original is not modified
            val json = dataPallet?.tRcvProd?.let { gsonCreate().toJson(it) }
            // A null product gives null JSON, and a parse failure is caught. In both cases the new
            // row has a null tRcvProd.
            this.tRcvProd = try {
                gsonCreate().fromJson(json, CmdGrp3Model.Response.TRcvProd::class.java)
            } catch (e: Exception) {
                null
            }
            // The lot is added only when the new row's lot list exists.
            dataLot?.let { this.tRcvProdLot?.add(it) }
        }
        ReceiveAddDetailActivity.newInstance(this@ReceiveDetailActivity, gsonCreate().toJson(lotEntryCopy))
            .start(this@ReceiveDetailActivity, 2)
    }

    private fun setOnLotDeleteListener(dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?, dataPallet: ReceiveSingleton.ReceiveRcvProd?, dataLot: CmdGrp3Model.Response.TRcvProdLot?) {
        // The row must match product, unit, location and pallet, and must also contain the lot id.
        // This guarantees that first() below finds a lot.
        val data = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.find {
            it?.tRcvProd?.prodId == getProd()?.tRcvProd?.prodId &&
                    it?.tRcvProd?.uomId == getProd()?.tRcvProd?.uomId &&
                    it?.tRcvProd?.locationId == dataLocation?.locationId &&
                    it?.tRcvProd?.palletId == dataPallet?.tRcvProd?.palletId &&
                    it?.tRcvProdLot?.map { lot -> lot?.prodLotId }?.contains(dataLot?.prodLotId) == true
        }
        data?.also {
            // Only the first lot with that id is removed from the row. The row itself stays, even
            // if it now has no lots.
            data.tRcvProdLot?.remove(data.tRcvProdLot?.first { lot -> lot?.prodLotId == dataLot?.prodLotId })
            initial()
        }
    }

    private fun setOnPalletClickListener(dataPallet: ReceiveSingleton.ReceiveRcvProd?) {
        // A pallet with more than one lot is not edited as a whole. A null lot list counts as
        // editable.
        val xItemAdjust = dataPallet?.tRcvProdLot?.size?.let { it <= 1 } ?: true
        if (xItemAdjust) {
            ReceiveAddDetailActivity.newInstance(this@ReceiveDetailActivity, gsonCreate().toJson(dataPallet))
                .start(this@ReceiveDetailActivity, 2)
        }
    }

    private fun setOnPalletDeleteListener(dataLocation: ReceiveSingleton.GroupProductUnitLocationPallet?, dataPallet: ReceiveSingleton.ReceiveRcvProd?) {
        ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.also { rcvProdList ->
            val rowToRemove = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.find {
                // Only the first row matching product, unit, location and pallet is removed. With
                // a null dataLocation, as in the pallet-only layout, the row's locationId must be
                // null to match.
                it?.tRcvProd?.prodId == getProd()?.tRcvProd?.prodId &&
                        it?.tRcvProd?.uomId == getProd()?.tRcvProd?.uomId &&
                        it?.tRcvProd?.locationId == dataLocation?.locationId && it?.tRcvProd?.palletId == dataPallet?.tRcvProd?.palletId
            }
            rcvProdList.remove(rowToRemove)
        }
        // The screen is rebuilt even when no row was removed.
        this@ReceiveDetailActivity.initial()
    }
    //endregion ---------- private functions ----------

    //region ---------- _____________________________ public functions ________________________________
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Codes 1 and 2 both rebuild only on RESULT_OK. Other codes and cancellations leave the
        // screen as it is.
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) this.initial()
            2 -> if (resultCode == Activity.RESULT_OK) this@ReceiveDetailActivity.initial()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_detail)
        this.setDefaultToolbar(getString(R.string.product_detail))

        // The button listeners are set on every creation, before any data is loaded.
        this.setEvent()

        // initial() runs here only on a fresh start. After recreation, onRestoreInstanceState
        // rebuilds instead, so it never runs twice.
        savedInstanceState ?: run {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // The views are new after recreation, so this call creates a fresh adapter from the
        // singleton's current data.
        this.initial()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing extra is saved. The product comes from the intent and the rows from the
        // singleton.
        super.onSaveInstanceState(outState)
    }
    //endregion ---------- public functions ----------



    //region ---------- ___________________________ companion function ____________________________
    companion object {
        /**
         * The row travels as a Parcelable extra and is read back by getProd().
         */
        fun newInstance(context: Context, prod: ReceiveSingleton.ReceiveRcvProd?) =
            Intent().apply {
                this.setClass(context, ReceiveDetailActivity::class.java)
                // The key must stay identical to the one getProd() reads.
                this.putExtra("EXT_PROD_DATA", prod)
            }
    }
    //endregion ---------- companion function ----------
}
