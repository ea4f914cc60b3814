/*
 * Shows and edits the issue entries for one product and unit, taken from the shared IssueSingleton
 * page data and matched against the entry passed in the launching intent. initial() recomputes the
 * header (name and total quantity) and rebinds the list: entries are grouped by location in
 * IssueDetailAdapter when the location flag is "Y", and shown flat in IssueDetailPalletAdapter
 * otherwise. Click handlers open IssueAddDetailActivity with a Gson deep copy as data and, for
 * edits, the matched entry as dataEdit; onActivityResult calls initial() again after RESULT_OK.
 * Delete handlers remove items from the shared list in place, then call initial(), so the screen
 * always reflects the singleton's current list.
 */
package brivitia.issue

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
import brivitia.issue.adapter.IssueDetailAdapter
import brivitia.issue.adapter.IssueDetailPalletAdapter
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.datalayer.IssueSingleton.GroupProductUnitLocationPallet
import brivitia.issue.datalayer.IssueSingleton.IssueIsuProd
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueProdModel

private const val EXT_PROD_DATA = "EXT_PROD_DATA"

/**
 * Same value as the literal request code 1 that the add button sends and onActivityResult handles.
 */
private const val REQ_ADD_PRODUCT = 1

/**
 * Same value as the literal request code 2 used by every edit and add-detail launch in this class.
 */
private const val REQ_EDIT_PRODUCT = 2

class IssueDetailActivity : BaseActivity() {

    companion object {
        /**
         * ReqCode 1 : เพิ่ม Product
         * ReqCode 2 : เพิ่ม Location , Pallet
         */

        private const val EXT_PROD_DATA = "EXT_PROD_DATA"
        /**
         * prod may be null; the filters then compare against null, so only entries whose prodId
         * and uomId are null would match.
         */
        fun newInstance(context: Context, prod: IssueIsuProd?): Intent {
            return Intent().also {
                it.setClass(context, IssueDetailActivity::class.java)
                it.putExtra(EXT_PROD_DATA, prod)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_detail)
        setDefaultToolbar(getString(R.string.product_detail))
        // Listeners are attached on every creation, but data is bound here only on a fresh start;
        // after recreation, onRestoreInstanceState does the binding instead.
        setEvent()
        if (savedInstanceState == null)
            initial()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onStart on recreation; the new views have no adapter yet, so the adapter and
        // its listeners are created again.
        initial()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing extra is saved: the product comes from the intent and the entries from the
        // singleton.
        super.onSaveInstanceState(outState)
    }

    /**
     * Read from the launching intent on each access rather than kept in a field.
     */
    private val prod get() = intent.getParcelableExtra<IssueIsuProd?>(EXT_PROD_DATA)

    private fun initial() {

        // Filters to this product and unit, groups by the product/unit key, and takes the first
        // group. qty treats a missing isuQty as 0.0, e.g. 2.0, null and 3.5 give 5.5. Lots are
        // flattened and de-duplicated through groupBy keys in first-seen order, e.g. [A,B] and [B]
        // give "A,B", while locations and pallets are joined without removing repeats.
        val prodUnit = IssueSingleton.getInstance()?.currentPageData
            ?.isuProd
            ?.filter { it.tIsuProd?.prodId == prod?.tIsuProd?.prodId }
            ?.filter { it.tIsuProd?.uomId == prod?.tIsuProd?.uomId }
            ?.groupBy(IssueIsuProd::toKeyUomProduct)
            ?.map { (key, mapped) ->
                IssueProdModel.Item().apply {
                    prodId = key.prodId
                    uomId = key.uomId
                    name = key.prodName
                    qty = mapped.sumOf { it.tIsuProd?.isuQty ?: 0.0 }
                    locations = mapped.mapNotNull { it.tIsuProd?.locationIdXShow }
                        .joinToString(",")
                    pallets = mapped.mapNotNull { it.tIsuProd?.palletIdXShow }
                        .joinToString(",")
                    lots = mapped
                        .filter { it.tIsuProdLot.isNullOrEmpty().not() }
                        .mapNotNull { it.tIsuProdLot?.mapNotNull { iIsuProdLot -> iIsuProdLot.prodLotIdXShow } }
                        .flatten()
                        .groupBy { it }.keys.joinToString(",")
                }
            }
            ?.firstOrNull()

        // With no matching entries the name is blank and the quantity reads 0.0.
        findViewById<XTextView>(R.id.textView_ProductName).text = prodUnit?.name ?: ""
        findViewById<XTextView>(R.id.textView_Qty).text =
            "${getString(R.string.qty_issue)} ${prodUnit?.qty ?: 0.0} ${getString(R.string.unit)}"

        // Runs last, so the header and the list are always refreshed from the same state of the
        // shared list.
        setAdapter()
    }

    private fun setEvent() {
        // Launches the add screen with the first matching entry as its template and request code
        // 1; nothing happens when no entry matches.
        findViewById<XButton>(R.id.button_Add_Detail).setOnXClickListener {
            IssueSingleton.getInstance()?.currentPageData
                ?.isuProd
                ?.filter { it.tIsuProd?.prodId == prod?.tIsuProd?.prodId }
                ?.filter { it.tIsuProd?.uomId == prod?.tIsuProd?.uomId }
                ?.let {
                    if (it.isNotEmpty()) {
                        start(
                            IssueAddDetailActivity.newInstance(
                                this@IssueDetailActivity,
                                it[0],
                                null
                            ), this, 1
                        )
                    }

                }
        }

        findViewById<XButton>(R.id.button_Commit).setOnXClickListener {
            // Edits were already applied to the shared list in place, so only the result code is
            // returned.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun setAdapter() {
        // Exact match with "Y"; a missing singleton, setting or flag falls through to the flat
        // pallet layout.
        val isUseLocation = IssueSingleton.getInstance()
            ?.mCmdGrp1Default
            ?.xMVar
            ?.xUseLocationFlag == "Y"

        if (isUseLocation) {
            setAdapterUseLocation()
        } else {
            setAdapterUnUseLocation()
        }
    }

    private fun setAdapterUseLocation() {
        val groups = IssueSingleton.getInstance()
            ?.currentPageData
            ?.isuProd
            ?.filter { it.tIsuProd?.prodId == prod?.tIsuProd?.prodId }
            ?.filter { it.tIsuProd?.uomId == prod?.tIsuProd?.uomId }
            ?.groupBy(IssueIsuProd::toKeyLocation)
            ?.map {
                // One group per location key; palletId stays null because a group can span several
                // pallets, and isuProd holds every entry in that group.
                GroupProductUnitLocationPallet().apply {
                    prodId = it.key.prodId
                    prodIdXShow = it.key.prodIdXShow
                    uomId = it.key.uomId
                    uomIdXShow = it.key.uomIdXShow
                    locationId = it.key.locationId
                    locationIdXShow = it.key.locationIdXShow
                    palletId = null
                    palletIdXShow = null
                    isuProd.addAll(it.value)
                }
            }


        // A separate list is passed to the adapter, so later changes to groups do not reach the
        // adapter's data.
        var innerInnerData = ArrayList(groups ?: listOf())

        // The adapter and its listeners are set up only on the first bind; later calls only swap
        // in new data. If the existing adapter is of the other type, the as? cast gives null and
        // the list is left unchanged.
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {

            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)
            val adapter = IssueDetailAdapter(data = ArrayList(innerInnerData))

            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

            adapter.setOnPalletClickListener { _, _, dataPallet ->
                setOnPalletClickListener(dataPallet)
            }

            adapter.setOnLotClickListener { _, _, dataPallet, dataLot ->
                setOnLotClickListener(dataPallet, dataLot)
            }

            // Removes every entry for the same product, unit and location.
            adapter.setOnLocationDeleteListener { _, location ->

                IssueSingleton.getInstance()?.currentPageData
                    ?.isuProd
                    ?.filter {
                        // filter builds a new list, so removeAll below does not modify the list it
                        // is iterating over.
                        it.tIsuProd?.prodId == prod?.tIsuProd?.prodId &&
                                it.tIsuProd?.uomId == prod?.tIsuProd?.uomId &&
                                it.tIsuProd?.locationId == location.locationId
                    }
                    ?.let {
                        IssueSingleton.getInstance()?.currentPageData
                            ?.isuProd
                            ?.removeAll(it)
                    }
                initial()
            }

            adapter.setOnLocationClickListener { _, location ->
                if (location.isuProd.size == 1 && (location.isuProd[0].tIsuProdLot?.size
                        ?: 0) <= 1
                ) {
                    // Editing is offered only for a location holding exactly one entry with at
                    // most one lot. The Gson round trip gives the edit screen a deep copy to
                    // change, while the original is passed for matching; a parse failure passes
                    // null as data.
                    val original = location.isuProd.first()
                    val json = gsonCreate().toJson(original)
                    val copy = try {
                        gsonCreate().fromJson(json, IssueIsuProd::class.java)
                    } catch (e: Exception) {
                        null
                    }

                    start(
                        IssueAddDetailActivity.newInstance(
                            this@IssueDetailActivity,
                            data = copy,
                            dataEdit = original
                        ), this, 2
                    )
                }
            }

            adapter.setOnPalletDeleteListener { _, location, pallet ->
                setOnPalletDeleteListener(location, pallet)
            }
            adapter.setOnLotDeleteListener { _, location, pallet, lot ->
                setOnLotDeleteListener(location, pallet, lot)
            }

            // The deep-copied entry is sent along with the location and pallet preset from that
            // entry, so the new lot is added under the same place.
            adapter.setOnLotAddListener { btn, location, isuProd ->
                val json = gsonCreate().toJson(isuProd)
                val copy = try {
                    gsonCreate().fromJson(json, IssueIsuProd::class.java)
                } catch (e: Exception) {
                    null
                }
                start(
                    IssueAddDetailActivity.newInstance(
                        this@IssueDetailActivity,
                        data = copy,
                        locationIdDefault = location.locationId,
                        locationIdShowDefault = location.locationIdXShow,
                        palletIdDefault = isuProd.tIsuProd?.palletId,
                        palletIdShowDefault = isuProd.tIsuProd?.palletIdXShow
                    ), this, 2
                )
            }

            // Uses the location's first entry as a template and presets only the location, so a
            // new pallet is chosen on the add screen; empty groups are ignored.
            adapter.setPalletAddListener { btn, location ->
                if (location.isuProd.size > 0) {
                    val firstIsuProd = location.isuProd[0]
                    val json = gsonCreate().toJson(firstIsuProd)
                    val copy = try {
                        gsonCreate().fromJson(json, IssueIsuProd::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    start(
                        IssueAddDetailActivity.newInstance(
                            this@IssueDetailActivity,
                            data = copy,
                            locationIdDefault = location.locationId,
                            locationIdShowDefault = location.locationIdXShow,
                        ), this, 2
                    )
                }
            }

        } else {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as? IssueDetailAdapter)?.apply {
                data = ArrayList(innerInnerData)
                notifyDataSetChanged()
            }
        }
    }
    private fun setAdapterUnUseLocation() {
        val groups = IssueSingleton.getInstance()
            ?.currentPageData
            ?.isuProd
            ?.filter { it.tIsuProd?.prodId == prod?.tIsuProd?.prodId }
            ?.filter { it.tIsuProd?.uomId == prod?.tIsuProd?.uomId }

        val groupsData = ArrayList<IssueIsuProd>()
        // Grouping, then flattening, places entries with the same pallet key next to each other,
        // in order of each key's first appearance; e.g. keys P1,P2,P1 become P1,P1,P2.
        groups?.groupBy(IssueIsuProd::toKeyPallet)?.forEach {
            groupsData.addAll(it.value)
        }

        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {

            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)
            val adapter = IssueDetailPalletAdapter(null,groupsData)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

            // No location is passed, so the delete matches only entries whose locationId is null.
            adapter.setOnLotDeleteListener { _, pallet, lot ->
                setOnLotDeleteListener(null,pallet, lot)
            }
            adapter.setOnPalletDeleteListener { _, pallet ->
                setOnPalletDeleteListener(null,pallet)
            }

            adapter.setOnPalletClickListener { _, data ->
                setOnPalletClickListener(data)
            }

            adapter.setOnLotClickListener { _, pallet, data ->
                setOnLotClickListener(pallet, data)
            }

            adapter.setOnLotAddListener { btn, data ->
            }

        } else {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as? IssueDetailPalletAdapter)?.apply {
                // dataGroup is cleared because this layout has no location group.
                data = groupsData
                dataGroup = null
                notifyDataSetChanged()
            }
        }
    }

    private fun setOnLotClickListener(
        pallet: IssueIsuProd,
        lot: CmdGrp3Model.Response.TIsuProdLot
    ) {
        // New entry holding a copy of the pallet's product and only the clicked lot
        val copy = IssueIsuProd()
        // Deep copy of the product row, so edits to the copy do not touch the pallet's row; it
        // becomes null if parsing fails.
        copy.tIsuProd = pallet.tIsuProd?.let {
            val json = gsonCreate().toJson(it)
            try {
                gsonCreate().fromJson(json, CmdGrp3Model.Response.TIsuProd::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // If a new IssueIsuProd has no lot list, the lot is not added.
        copy.tIsuProdLot?.add(lot)

        val json = gsonCreate().toJson(copy)
        val isuProdCopy = try {
            gsonCreate().fromJson(json, IssueIsuProd::class.java)
        } catch (e: Exception) {
            null
        }
        // Unlike the other edit paths, dataEdit here is a new object, not an entry from the shared
        // list.
        start(
            IssueAddDetailActivity.newInstance(
                this@IssueDetailActivity,
                data = isuProdCopy,
                dataEdit = copy,
            ), this, 2
        )
    }

    private fun setOnPalletClickListener(pallet: IssueIsuProd) {
        // Pallet-level editing is offered only when the entry has at most one lot.
        if ((pallet.tIsuProdLot?.size
                ?: 0) <= 1
        ) {
            val json = gsonCreate().toJson(pallet)
            val copy = try {
                gsonCreate().fromJson(json, IssueIsuProd::class.java)
            } catch (e: Exception) {
                null
            }

            start(
                IssueAddDetailActivity.newInstance(
                    this@IssueDetailActivity,
                    data = copy,
                    dataEdit = pallet
                ), this, 2
            )
        }
    }

    private fun setOnLotDeleteListener(
        location: GroupProductUnitLocationPallet?,
        pallet: IssueIsuProd?,
        lot: CmdGrp3Model.Response.TIsuProdLot
    ) {
        // Matches the first entry for this product, unit, location (null in the flat layout) and
        // pallet that contains the lot.
        IssueSingleton.getInstance()?.currentPageData
            ?.isuProd
            ?.find {
                it.tIsuProd?.prodId == prod?.tIsuProd?.prodId &&
                        it.tIsuProd?.uomId == prod?.tIsuProd?.uomId &&
                        it.tIsuProd?.locationId == location?.locationId &&
                        it.tIsuProd?.palletId == pallet?.tIsuProd?.palletId &&
                        it.tIsuProdLot?.any { prodLot -> prodLot.prodLotId == lot.prodLotId } == true
            }
            ?.let {
                it.tIsuProdLot?.let it2Lot@{
                    // Removes only the first lot with that id; the entry stays in the list even
                    // when its lot list becomes empty.
                    val filter = it.find { value -> value.prodLotId == lot.prodLotId }
                        ?: return@it2Lot
                    it.remove(filter)
                }
                // The refresh runs only when a matching entry was found.
                initial()
            }
    }

    private fun setOnPalletDeleteListener(
        location: GroupProductUnitLocationPallet?,
        pallet: IssueIsuProd,
    ) {
        // Only the first matching entry is removed, even if several share the same location and
        // pallet.
        IssueSingleton.getInstance()?.currentPageData
            ?.isuProd
            ?.find {
                it.tIsuProd?.prodId == prod?.tIsuProd?.prodId &&
                        it.tIsuProd?.uomId == prod?.tIsuProd?.uomId &&
                        it.tIsuProd?.locationId == location?.locationId &&
                        it.tIsuProd?.palletId == pallet.tIsuProd?.palletId
            }
            ?.let {
                IssueSingleton.getInstance()?.currentPageData
                    ?.isuProd
                    ?.remove(it)
            }

        // Unlike the lot delete, this refresh runs even when nothing matched.
        initial()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes only trigger a refresh; a cancelled or failed result leaves the
        // screen as it was.
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    initial()
                }
            }
            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    initial()
                }
            }
        }
    }
}
