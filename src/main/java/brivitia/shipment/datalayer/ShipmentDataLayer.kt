/*
 * Builds shipment requests for the shipment and lookup APIs, and edits the shipment held in
 * ShipmentSingleton's current data. The fetch methods send cmdGrp3 and on-hand lookup requests and
 * hand the caller's onNext and tag to a listener object. The scan methods (shipProduct, shipPack)
 * check a barcode against the on-hand balance and add quantity either to loose product packs or to
 * a chosen box. The delete methods remove entries and queue delete records for those that have an
 * xsysId. command then copies the shared tShip, attaches the queued deletes, renumbers items and
 * sends it. So scans and deletions must be made on the same current data before command is called.
 */
package brivitia.shipment.datalayer

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.shipment.R
import brivitia.shipmentapi.CmdGrp3Model
import brivitia.shipmentapi.CommandModel
import brivitia.shipmentapi.Module
import brivitia.shipmentapi.ShipmentApi

/**
 * Holds only the activity, which is passed to every API call and used to resolve error strings.
 * All shipment state is read from ShipmentSingleton.instance?.currentData through safe calls, so
 * with no current data the quantity methods return 0.0 and the scan methods report
 * product_not_found.
 */
class ShipmentDataLayer(val activity: AppCompatActivity) {

    // Get Command Ship
    fun getCmdGrp3(shipId: Int, tag: String, onNext: (response: CmdGrp3Model.Response?) -> Unit) {
        // Sends an empty request; the ship is chosen only through pointId on ShipmentApi, and the
        // cache listener receives onNext and the tag, passed twice.
        val request = CmdGrp3Model.Request()

        ShipmentApi(pointId = shipId).cmdGrp3(
            activity,
            request,
            ShipmentDataLayerGetCmdGrp3CacheListener(this, onNext, tag, activity, tag)
        )
    }

    // Get Command
    fun getCmdGrp3(tag: String, onNext: (response: CmdGrp3Model.Response?) -> Unit) {
        val request = CmdGrp3Model.Request()
        // Reuses the controlSessionRequest of the cmdGrp stored in the shared current data; it is
        // null when nothing is loaded.
        request.controlSessionRequest =
            ShipmentSingleton.instance?.currentData?.cmdGrp?.controlSessionRequest
        ShipmentApi().cmdGrp3(
            activity,
            request,
            ShipmentDataLayerGetCmdGrp3Listener(this, onNext, tag, activity, tag)
        )
    }

    // Get Command in view mode
    fun getViewCmdGrp3(shipId: Int, tag: String, onNext: (response: CmdGrp3Model.Response?) -> Unit) {
        val request = CmdGrp3Model.Request()
        // This is the same shipId-addressed call as the first getCmdGrp3, but viewMode is set to 0
        // and a different listener is used.
        request.viewMode = 0

        ShipmentApi(pointId = shipId).cmdGrp3(
            activity,
            request,
            ShipmentDataLayerGetViewCmdGrp3Listener(this, onNext, tag, activity, tag)
        )
    }

    // Command
    fun command(cfmTyp: String, tag: String, onNext: (response: CommandModel.Response?) -> Unit) {
        val request = CommandModel.Request()
        request.controlSessionRequest =
            ShipmentSingleton.instance?.currentData?.cmdGrp?.controlSessionRequest

        val mCmdGrp3 = ShipmentSingleton.instance?.currentData?.cmdGrp
        // Works on a copy: the shared tShip is serialised with Gson and parsed into the request's
        // TShip type, so the renumbering and product rebuilding below do not touch the singleton's
        // cmdGrp. Fields are matched by JSON name, and any parse failure leaves the copy null.
        val mTShipRequest = mCmdGrp3?.tShip?.let {
            val toJson = gsonCreate().toJson(it)
            try {
                gsonCreate().fromJson(
                    toJson,
                    CommandModel.Request.TShip::class.java
                )
            } catch (e: Exception) {
                null
            }
        }
        // cfmTyp is set on the copy only; if the copy is null, this and every later edit of it is
        // skipped by the safe calls.
        mTShipRequest?.cfmTyp = cfmTyp

        if (request.tShip == null) {
            request.tShip = arrayListOf()
        }

        // Fresh lists for product and lot deletes, filled below from the copied products.
        request.tShipProdDelete = arrayListOf()
        request.tShipProdLotDelete = arrayListOf()

        /**** Delete Operation ****/
        request.tShipDetDelete = arrayListOf()
        request.tShipPackTypDelete = arrayListOf()
        request.tShipPackTypProdDelete = arrayListOf()
        request.tShipProdPackDelete = arrayListOf()

        // These replace the empty lists just built with the lists collected in current data:
        // deleteBox fills the pack-type and pack-type-product lists, and deleteProd fills the
        // loose-pack list. If current data is missing, the fields become null.
        request.tShipDetDelete = ShipmentSingleton.instance?.currentData?.tShipDetDelete
        request.tShipPackTypDelete = ShipmentSingleton.instance?.currentData?.tShipPackTypDelete
        request.tShipPackTypProdDelete =
            ShipmentSingleton.instance?.currentData?.tShipPackTypProdDelete
        request.tShipProdPackDelete =
            ShipmentSingleton.instance?.currentData?.tShipProdPackDelete
        /**** Delete Operation ****/

        /**** Manage Lot or Assort Lot or Plan ****/
        mTShipRequest?.tShipProd?.filter {
            // Only products carrying an xsysId get a delete record, and each lot with an xsysId
            // under such a product gets its own lot delete. This runs whether or not the products
            // are rebuilt below.
            it?.xsysId != null
        }?.forEach {
            request.tShipProdDelete?.add(
                CommandModel.Request.TShipProdDelete().also { model ->
                    model.xsysId = it?.xsysId
                }
            )

            it?.tShipProdLot?.filter { situation ->
                situation?.xsysId != null
            }?.forEach { lot ->
                request.tShipProdLotDelete?.add(
                    CommandModel.Request.TShipProdLotDelete().also { mLot ->
                        mLot.xsysId = lot?.xsysId
                    }
                )
            }
        }
        /**** Manage Lot or Assort Lot or Plan ****/

        /**** Not From Onhand ****/
        var needPlan = false
        // The plan is rebuilt when at least one detail row lacks an xsysId; an empty or null
        // tShipDet leaves needPlan false.
        if (mTShipRequest?.tShipDet?.any { it?.xsysId == null } == true) {
            needPlan = true
        }

        // Rebuild the products from the on-hand plan
        if (needPlan) {

            // Groups on-hand rows by the (prodId, assortId) pair, so all lots of one product and
            // assortment fall into one group. groupBy keeps first-seen order, so each key yields
            // one product in that order.
            val mapPlan = ShipmentSingleton.instance?.currentData?.dataOnHand?.vLookupOnhandAllResponse
                ?.groupBy { it.prodId to it.assortId }

            // The copied products are discarded and replaced by one entry per group.
            mTShipRequest?.tShipProd?.clear()
            mTShipRequest?.tShipProd = arrayListOf()

            // itemNo (Double) and shipItem (Int) both start at 1 and step together per group.
            // Three groups give itemNo 1.0, 2.0, 3.0 and shipItem 1, 2, 3, and every lot takes its
            // parent's shipItem.
            var itemNo = 1
            var shipItem = 1
            mapPlan?.forEach { entry ->
                val first = entry.value.first()
                // The product is seeded from the group's first on-hand row by a JSON round trip,
                // so fields with the same name carry over.
                val firstJson = gsonCreate().toJson(first)
                val preTShipProd = try {
                    gsonCreate().fromJson(
                        firstJson,
                        CommandModel.Request.TShip.TShipProd::class.java
                    )
                } catch (e: Exception) {
                    null
                }
                preTShipProd?.shipItem = shipItem

                // The branch depends only on the first row's prodLotId. Without a lot, shipQty,
                // and assortQty when assortId is set, take that first row's balQty only.
                when (first.prodLotId) {
                    null -> {
                        if (preTShipProd?.assortId != null) {
                            preTShipProd.assortQty = first.balQty
                        }
                        preTShipProd?.shipQty = first.balQty
                    }
                    else -> {
                        // Lot Plan
                        preTShipProd?.tShipProdLot = arrayListOf()
                        // Each row of the group becomes a lot whose shipQty is its own balQty.
                        // Rows with 3.0 and 2.5 give two lots and a product shipQty of 5.5, which
                        // is also copied to assortQty when assortId is set. Null lot quantities
                        // count as 0.0.
                        entry.value.forEach {
                            val toJson = gsonCreate().toJson(it)
                            val tShipProdLot = try {
                                gsonCreate().fromJson(
                                    toJson,
                                    CommandModel.Request.TShip.TShipProd.TShipProdLot::class.java
                                )
                            } catch (e: Exception) {
                                null
                            }
                            tShipProdLot?.shipItem = shipItem
                            tShipProdLot?.shipQty = it.balQty
                            preTShipProd?.tShipProdLot?.add(tShipProdLot)
                        }

                        // Assort Lot Qty
                        if (preTShipProd?.assortId != null) {
                            preTShipProd.assortQty = preTShipProd.tShipProdLot?.sumOf {
                                it?.shipQty ?: 0.0
                            }
                        }
                        preTShipProd?.shipQty = preTShipProd?.tShipProdLot?.sumOf { it?.shipQty ?: 0.0 }
                    }
                }

                preTShipProd?.itemNo = itemNo.toDouble()
                itemNo += 1
                mTShipRequest?.tShipProd?.add(preTShipProd)
                shipItem += 1
            }
        }
        /**** Not From Onhand ****/

        /**** Shipment Detail Item No ****/
        var tempItemNo = 1.0
        // Detail rows are renumbered 1.0, 2.0, and so on in list order, replacing whatever itemNo
        // they had.
        mTShipRequest?.tShipDet?.forEach { tShipDet ->
            tShipDet?.itemNo = tempItemNo
            tempItemNo += 1
        }
        /**** Shipment Detail Item No ****/

        /**** Box & Item No  ****/
        var boxItemNo = 1.0
        // Boxes are numbered from 1.0 upward, and product numbers restart at 1.0 inside each box.
        // Boxes holding 2 and 3 products get itemNos 1.0 and 2.0, and their products get 1.0, 2.0
        // and 1.0, 2.0, 3.0.
        mTShipRequest?.tShipPackTyp?.forEach { tShipBox ->
            tShipBox?.itemNo = boxItemNo
            boxItemNo += 1
            var itemInBox = 1.0
            tShipBox?.tShipPackTypProd?.forEach { itemBox ->
                itemBox?.itemNo = itemInBox
                itemInBox += 1
            }
        }
        /**** Box & Item No  ****/

        request.tShip?.add(mTShipRequest)

        // The edited copy is the single tShip entry, sent through a ShipmentApi built without
        // pointId, unlike the shipId fetches.
        ShipmentApi().command(
            activity,
            request,
            ShipmentDataLayerCommandListener(this, onNext, tag, activity, tag)
        )
    }

    // Command After Group 3
    fun commandByGroup3(
        mCmdGrp3: CmdGrp3Model.Response?,
        mNewCfmTyp: String? = null,
        tag: String,
        onNext: (response: CommandModel.Response?) -> Unit
    ) {
        // Unlike command, this takes the session and tShip from the given response rather than
        // current data. It sends no delete lists and does no numbering or plan rebuild. Only
        // cfmTyp changes, and the default null overwrites any cfmTyp the response carried.
        val request = CommandModel.Request()
        request.controlSessionRequest = mCmdGrp3?.controlSessionRequest

        val mTShipRequest = mCmdGrp3?.tShip?.let {
            val toJson = gsonCreate().toJson(it)
            try {
                gsonCreate().fromJson(
                    toJson,
                    CommandModel.Request.TShip::class.java
                )
            } catch (e: Exception) {
                null
            }
        }
        if (request.tShip == null) {
            request.tShip = arrayListOf()
        }
        mTShipRequest?.cfmTyp = mNewCfmTyp
        request.tShip?.add(mTShipRequest)

        ShipmentApi().command(
            activity,
            request,
            ShipmentDataLayerCommandByGroup3Listener(this, onNext, tag, activity, tag)
        )
    }

    // Get Look Up On Hand
    fun vLookupOnhandAll(tag: String, onNext: (response: VLookupOnhandAllModel.Response?) -> Unit) {
        val request = VLookupOnhandAllModel.Request()
        val onhandRequest = VLookupOnhandAllModel.Request.VLookupOnhandAllRequest()
        // The lookup is scoped to the shipment module and to the reference ids of the current
        // detail rows.
        onhandRequest.objId = Module.SHIPMENT.id

        // Null shipRefIds are dropped. The ids are appended to the request's existing
        // trackOrdRefId list, so if that list is null they are not sent.
        ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipDet?.mapNotNull { it?.shipRefId }
            ?.forEach {
                onhandRequest.trackOrdRefId?.add(it)
            }
        // In both overloads the reference type comes from the shared tShip.
        onhandRequest.trackOrdRefTypIdx = ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.shipRefTypIdx
        request.vLookupOnhandAllRequest = onhandRequest

        LookupMasterApi().vlookupOnhandAll(
            activity,
            request,
            ShipmentDataLayerVLookupOnhandAllListener(this, onNext, tag, activity, tag)
        )
    }

    /**
     * Same lookup, but the caller supplies the reference ids instead of taking them from the
     * current detail rows.
     */
    fun vLookupOnhandAll(
        docId: ArrayList<Int>,
        tag: String,
        onNext: (response: VLookupOnhandAllModel.Response?) -> Unit
    ) {
        val request = VLookupOnhandAllModel.Request()
        val onhandRequest = VLookupOnhandAllModel.Request.VLookupOnhandAllRequest()
        onhandRequest.objId = Module.SHIPMENT.id
        // The caller's list is assigned as is rather than appended to.
        onhandRequest.trackOrdRefId = docId
        onhandRequest.trackOrdRefTypIdx = ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.shipRefTypIdx
        request.vLookupOnhandAllRequest = onhandRequest

        LookupMasterApi().vlookupOnhandAll(
            activity,
            request,
            ShipmentDataLayerVLookupOnhandAllByDocIdListener(this, onNext, tag, activity, tag)
        )
    }

    /**
     * PRODUCT
     */

    fun getItemOnShip(mCmdGrp3: CmdGrp3Model.Response?): Int {
        // Gathers every product line from all boxes into one list of the box-product type.
        val prodBox: ArrayList<CmdGrp3Model.Response.TShip.TShipPackTyp.TShipPackTypProd?> =
            arrayListOf()

        mCmdGrp3?.tShip?.tShipPackTyp?.forEach {
            prodBox.addAll(it?.tShipPackTypProd?.toCollection(arrayListOf()) ?: arrayListOf())
        }

        mCmdGrp3?.tShip?.tShipProdPack?.forEach {
            // Loose packs are converted to the box-product type by a JSON round trip so both kinds
            // share one key function; a failed conversion adds null.
            val toJson = gsonCreate().toJson(it)
            val tShipPackTypProd =
                try {
                    gsonCreate().fromJson(
                        toJson,
                        CmdGrp3Model.Response.TShip.TShipPackTyp.TShipPackTypProd::class.java
                    )
                } catch (e: Exception) {
                    null
                }
            prodBox.add(tShipPackTypProd)
        }

        // The result counts distinct keys, not lines or quantity. The same product in two boxes
        // and loose counts once if toKeyTShipPackTypProd gives equal keys, and null entries share
        // a null key and count as one.
        val groupProd = prodBox.groupBy {
            it?.toKeyTShipPackTypProd()
        }
        return groupProd.count()
    }

    /**
     * Despite its name, this sums what is already on the ship for one exact product: shipQty of
     * matching box products plus prodPackQty of matching loose packs. All five fields must be
     * equal, and a null argument matches only a null field. For example, 2.0 and 1.0 in two boxes
     * plus 3.0 loose gives 6.0.
     */
    fun getQtyOnHand(
        prodId: Int?,
        lotId: Int?,
        assortId: Int?,
        uomId: Int?,
        prodBarcode: String?
    ): Double {
        var pack = ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.mapNotNull { parent ->
            parent?.tShipPackTypProd?.filter { child ->
                child?.prodId == prodId &&
                        child?.prodLotId == lotId &&
                        child?.assortId == assortId &&
                        child?.uomId == uomId &&
                        child?.prodBarcode == prodBarcode
            }?.sumOf { it?.shipQty ?: 0.0 }
        }?.sum() ?: 0.0

        pack += ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack?.filter {
            it?.prodId == prodId &&
                    it?.prodLotId == lotId &&
                    it?.assortId == assortId &&
                    it?.uomId == uomId &&
                    it?.prodBarcode == prodBarcode
        }?.sumOf { it?.prodPackQty ?: 0.0 } ?: 0.0
        return pack
    }

    /**
     * Sums the on-hand balQty for a barcode entry. assortId is not compared here, so rows
     * differing only in assortment are added together.
     */
    fun getQtyOnPlan(product: VLookupOnhandAllModel.Response.VLookupOnhandAllBarcodeResponse?): Double {
        return ShipmentSingleton.instance?.currentData?.dataOnHand?.vLookupOnhandAllResponse?.filter {
            it.prodId == product?.prodId &&
                    it.prodLotId == product?.prodLotId &&
                    it.uomId == product?.uomId &&
                    it.prodBarcode == product?.prodBarcode
        }?.sumOf { it.balQty ?: 0.0 } ?: 0.0
    }

    /**
     * Total shipped quantity across every box product and loose pack, with null quantities counted
     * as 0.0.
     */
    fun getQtyOnShip(): Double {
        var pack = ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.mapNotNull { parent ->
            parent?.tShipPackTypProd?.sumOf { child ->
                child?.shipQty ?: 0.0
            }
        }?.sum() ?:0.0

        pack += ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack?.sumOf { it?.prodPackQty ?: 0.0 } ?:0.0
        return pack
    }

    /**
     * Shipped quantity for one barcode entry. Like getQtyOnPlan it ignores assortId, whereas
     * getQtyOnHand compares it.
     */
    fun getQtyOnShip(product: VLookupOnhandAllModel.Response.VLookupOnhandAllBarcodeResponse?): Double {
        var pack = ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.mapNotNull { parent ->
            parent?.tShipPackTypProd?.filter { situation ->
                situation?.prodId == product?.prodId &&
                        situation?.prodLotId == product?.prodLotId &&
                        situation?.uomId == product?.uomId &&
                        situation?.prodBarcode == product?.prodBarcode
            }?.sumOf { it?.shipQty ?: 0.0 }
        }?.sum() ?:0.0

        pack += ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack?.filter {
            it?.prodId == product?.prodId &&
                    it?.prodLotId == product?.prodLotId &&
                    it?.uomId == product?.uomId &&
                    it?.prodBarcode == product?.prodBarcode
        }?.sumOf {it?.prodPackQty ?: 0.0}  ?: 0.0
        return pack
    }

    /**
     * Adds a scanned quantity to the loose product packs. An empty string means success; otherwise
     * a localized error message is returned.
     */
    fun shipProduct(barcode: String, qtyScan: Double): String {
        var mVLookupAllModel =
            ShipmentSingleton.instance?.currentData?.dataOnHand?.vLookupOnhandAllResponse?.filter { it.prodBarcode == barcode }

        if (mVLookupAllModel.isNullOrEmpty()) {
            return activity.getString(R.string.product_not_found)
        }

        // Model
        val mProdId = mVLookupAllModel.first()?.prodId
        // The first on-hand row with this barcode fixes the five-field key used for the balance
        // and for the existing-pack search.
        val mProdLotId = mVLookupAllModel.first()?.prodLotId
        val mAssortId = mVLookupAllModel.first()?.assortId
        val mUomId = mVLookupAllModel.first()?.uomId
        val mProdBarcode = mVLookupAllModel.first()?.prodBarcode

        // balQty adds up all on-hand rows with that key, such as one product split over several
        // rows.
        val balQty =
            ShipmentSingleton.instance?.currentData?.dataOnHand?.vLookupOnhandAllResponse?.filter {
                it.prodId == mProdId &&
                        it.prodLotId == mProdLotId &&
                        it.assortId == mAssortId &&
                        it.uomId == mUomId &&
                        it.prodBarcode == mProdBarcode
            }?.sumOf { it.balQty ?: 0.0 } ?: 0.0


        // The check counts both boxes and loose packs plus this scan. With a balance of 10.0 and
        // 8.0 already shipped, a scan of 3.0 gives 11.0 and is rejected, while a scan of 2.0
        // reaching exactly 10.0 is allowed.
        var qtyOnShip = getQtyOnHand(mProdId, mProdLotId, mAssortId, mUomId, mProdBarcode)
        qtyOnShip += qtyScan

        if (qtyOnShip > balQty) {
            return activity.getString(R.string.over_extra_qty)
        }

        val mProdPackJustScan =
            ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack
        // If a loose pack with the same key exists, its quantity grows in place; first below
        // cannot fail because any has just found a match.
        if (mProdPackJustScan?.any {
                it?.prodId == mProdId &&
                        it?.prodLotId == mProdLotId &&
                        it?.assortId == mAssortId &&
                        it?.uomId == mUomId &&
                        it?.prodBarcode == mProdBarcode
            } == true) {

            val packObj = ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack?.first {
                it?.prodId == mProdId &&
                        it?.prodLotId == mProdLotId &&
                        it?.assortId == mAssortId &&
                        it?.uomId == mUomId &&
                        it?.prodBarcode == mProdBarcode
            }

            if (packObj != null) {
                var tempQty = (packObj.prodPackQty ?: 0.0)
                tempQty += qtyScan
                packObj.prodPackQty = tempQty
            }
            return ""
        }

        // The display name comes from the first barcode entry with the same prodId, matched on
        // prodId alone.
        val mBarcode =
            ShipmentSingleton.instance?.currentData?.dataOnHand?.vLookupOnhandAllBarcodeResponse?.firstOrNull { it.prodId == mProdId }
        // A new loose pack is seeded from the first on-hand row by a JSON round trip and given the
        // scanned quantity.
        val prodPackJson = gsonCreate().toJson(mVLookupAllModel.firstOrNull())
        val mProdPack = try {
            gsonCreate().fromJson(
                prodPackJson,
                CmdGrp3Model.Response.TShip.TShipProdPack::class.java
            )
        } catch (e: Exception) {
            null
        }

        mProdPack?.prodPackQty = qtyScan
        // Creates the list so the first scan can be stored. If tShip itself is null, the new pack
        // is dropped and the method still returns an empty string.
        if (ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack == null) {
            ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack = arrayListOf()
        }
        // itemNo and shipProdPackItem are each one above the current maximum, with nulls read as
        // 0. An empty list therefore starts at 1.0 and 1, and numbers freed by deleteProd are not
        // reused.
        mProdPack?.itemNo =
            ((ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo
                ?: 0.0) + 1)
        mProdPack?.prodIdXShow = mBarcode?.prodName
        mProdPack?.shipProdPackItem =
            (ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack?.maxByOrNull { it?.shipProdPackItem ?: 0 }?.shipProdPackItem
                ?: 0) + 1
        ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack?.let { list -> mProdPack?.let { list.add(it) } }
        return ""
    }

    /**
     * BOX
     */

    fun shipPack(barcode: String, qtyScan: Double, shipPackItem: Int?): String {
        // Runs the same barcode and balance check as shipProduct, but the quantity goes into the
        // box whose shipPackItem is given.
        var mVLookupAllModel =
            ShipmentSingleton.instance?.currentData?.dataOnHand?.vLookupOnhandAllResponse?.filter { it.prodBarcode == barcode }

        if (mVLookupAllModel.isNullOrEmpty()) {
            return activity.getString(R.string.product_not_found)
        }

        // Model
        val mProdId = mVLookupAllModel.first()?.prodId
        val mProdLotId = mVLookupAllModel.first()?.prodLotId
        val mAssortId = mVLookupAllModel.first()?.assortId
        val mUomId = mVLookupAllModel.first()?.uomId
        val mProdBarcode = mVLookupAllModel.first()?.prodBarcode

        // Balance Qty Product
        val balQty =
            ShipmentSingleton.instance?.currentData?.dataOnHand?.vLookupOnhandAllResponse?.filter {
                it.prodId == mProdId &&
                        it.prodLotId == mProdLotId &&
                        it.assortId == mAssortId &&
                        it.uomId == mUomId &&
                        it.prodBarcode == mProdBarcode
            }?.sumOf { it.balQty ?: 0.0 } ?: 0.0

        var qtyOnShip = getQtyOnHand(mProdId, mProdLotId, mAssortId, mUomId, mProdBarcode)
        qtyOnShip += qtyScan

        if (qtyOnShip > balQty) {
            return activity.getString(R.string.over_extra_qty)
        }

        val mCurrentBoxPack =
            ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.first {
                it?.shipPackItem == shipPackItem
            }

        if (mCurrentBoxPack?.tShipPackTypProd?.any {
                it?.prodId == mProdId &&
                        it?.prodLotId == mProdLotId &&
                        it?.assortId == mAssortId &&
                        it?.uomId == mUomId &&
                        it?.prodBarcode == mProdBarcode
            } == true) {
            val mBarcodeCheckExist = mCurrentBoxPack?.tShipPackTypProd?.first {
                it?.prodId == mProdId &&
                        it?.prodLotId == mProdLotId &&
                        it?.assortId == mAssortId &&
                        it?.uomId == mUomId &&
                        it?.prodBarcode == mProdBarcode
            }

            // For assortment products assortQty moves with shipQty, so both grow by the scan;
            // other products change only shipQty.
            if (mAssortId != null) {
                mBarcodeCheckExist?.shipQty = (mBarcodeCheckExist?.shipQty ?: 0.0) + qtyScan
                mBarcodeCheckExist?.assortQty = (mBarcodeCheckExist?.assortQty ?: 0.0) + qtyScan
            } else {
                mBarcodeCheckExist?.shipQty = (mBarcodeCheckExist?.shipQty ?: 0.0) + qtyScan
            }
        } else {
            val mBarcode =
                ShipmentSingleton.instance?.currentData?.dataOnHand?.vLookupOnhandAllBarcodeResponse?.firstOrNull { it.prodId == mProdId }
            // A new box product is seeded from the first on-hand row by a JSON round trip and
            // named from the first barcode entry with the same prodId.
            val prodJson = gsonCreate().toJson(mVLookupAllModel.firstOrNull())
            val mTShipProd = try {
                gsonCreate().fromJson(
                    prodJson,
                    CmdGrp3Model.Response.TShip.TShipPackTyp.TShipPackTypProd::class.java
                )
            } catch (e: Exception) {
                null
            }

            mTShipProd?.prodIdXShow = mBarcode?.prodName
            if (mAssortId != null) {
                mTShipProd?.shipQty = qtyScan
                mTShipProd?.assortQty = qtyScan
            } else {
                mTShipProd?.shipQty = qtyScan
            }
            if (mCurrentBoxPack?.tShipPackTypProd == null) {
                mCurrentBoxPack?.tShipPackTypProd = arrayListOf()
            }

            mTShipProd?.shipPackItem = shipPackItem
            // shipPackDetItem is numbered within this box only: one above the box's current
            // maximum, or 1 for an empty box.
            mTShipProd?.shipPackDetItem =
                (mCurrentBoxPack?.tShipPackTypProd?.maxByOrNull { it?.shipPackDetItem ?: 0 }?.shipPackDetItem
                    ?: 0) + 1
            mCurrentBoxPack?.tShipPackTypProd?.let { list -> mTShipProd?.let { list.add(it) } }
        }
        return ""
    }

    // Delete
    fun deleteBox(shipPackItem: Int?) {
        // Removes a box from the shared tShip. The box must exist, because first throws otherwise.
        val mCurrentBoxPack =
            ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.first {
                it?.shipPackItem == shipPackItem
            }


        // Only a box with an xsysId queues a pack-type delete, plus one delete for each of its
        // products that has an xsysId. Products without one are dropped with the box. Records are
        // appended only if the shared delete lists exist, and command later sends them.
        if (mCurrentBoxPack?.xsysId != null) {
            ShipmentSingleton.instance?.currentData?.tShipPackTypDelete?.add(
                CommandModel.Request.TShipPackTypDelete().also {
                    it.xsysId = mCurrentBoxPack.xsysId
                }
            )
            mCurrentBoxPack.tShipPackTypProd?.filter { child ->
                child?.xsysId != null
            }?.forEach { itemInBox ->
                ShipmentSingleton.instance?.currentData?.tShipPackTypProdDelete?.add(
                    CommandModel.Request.TShipPackTypProdDelete().also {
                        it.xsysId = itemInBox?.xsysId
                    }
                )
            }

        }

        ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp?.remove(
            mCurrentBoxPack
        )
    }

    // Delete
    fun deleteProd(prodId: Int?) {
        // Removes only the first loose pack with this prodId, whatever its lot, assortment, unit
        // or barcode. At least one such pack must exist, because first throws otherwise.
        val prodObj =
            ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack?.first {
                it?.prodId == prodId
            }
        // A pack with an xsysId is queued in current data for command to send as a loose-pack
        // delete before it leaves the list.
        if (prodObj?.xsysId != null) {
            ShipmentSingleton.instance?.currentData?.tShipProdPackDelete?.add(
                CommandModel.Request.TShipProdPackDelete().also {
                    it.xsysId = prodObj.xsysId
                }
            )
        }

        ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipProdPack?.remove(
            prodObj
        )
    }

}
