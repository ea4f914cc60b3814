package brivitia.receive.singleton

import brivitia.common.utility.gsonCreate
import brivitia.receiveapi.CmdGrp3Model

class ReceiveLogic {

    fun generateDataProdForSave(
        mRcvProd: ReceiveSingleton.ReceiveRcvProd?,
        qty: String?,
        remark: String?,
        cost: String?,
        weight: String?,
        uomId: Int?,
        rcvOrdRefItem: Int?,
        lotId: Int?,
        lotCode: String?
    ): ReceiveSingleton.ReceiveRcvProd? {
        // create new data by deep clone
        val mString =
            if (mRcvProd != null)
                gsonCreate().toJson(mRcvProd)
            else null
        // Deep clone by JSON round trip so later edits never touch mRcvProd. If the input is null
        // or the clone fails, the result is null, every assignment below is skipped by the safe
        // calls, and null is returned.
        val mReceiveRcvProd = try {
            gsonCreate().fromJson(
                mString,
                ReceiveSingleton.ReceiveRcvProd::class.java
            )
        } catch (e: Exception) {
            null
        }
        // set new change value
        mReceiveRcvProd?.tRcvProd?.rcvQty = try {
            // Commas are stripped so "1,250.5" parses as 1250.5. A blank or unparsable qty falls
            // back to 1.0, while cost and weight fall back to 0.0.
            if (!qty.isNullOrEmpty())
                qty.replace(",", "")
                    .toDouble()
            else
                null
        } catch (e: Exception) {
            null
        } ?: 1.0
        mReceiveRcvProd?.tRcvProd?.remark = remark
        mReceiveRcvProd?.tRcvProd?.unitCost = try {
            if (!cost.isNullOrEmpty())
                cost.replace(",", "").toDouble()
            else
                null
        } catch (e: Exception) {
            null
        } ?: 0.0
        mReceiveRcvProd?.tRcvProd?.prodGrossWgt = try {
            if (!weight.isNullOrEmpty())
                weight.replace(",", "").toDouble()
            else
                null
        } catch (e: Exception) {
            null
        } ?: 0.0
        mReceiveRcvProd?.tRcvProd?.exceptionFlag =
            ReceiveSingleton.getInstance()?.mCmdGrp3Default?.tRcvProd?.firstOrNull()?.exceptionFlag
        val mProdBarcode =
            ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.filter {
                ReceiveLogic().filterTRcvProd(
                    it.prodId,
                    mReceiveRcvProd?.tRcvProd?.prodId,
                    it.uomId,
                    uomId,
                    trackRefItem = it.trackRefItem,
                    rcvOrdRefItem = rcvOrdRefItem
                )
            }?.firstOrNull()?.prodBarcode
        // set prod barcode
        if (!mProdBarcode.isNullOrEmpty())
            mReceiveRcvProd?.tRcvProd?.prodBarcode = mProdBarcode
        // max rcv item running
        val mRcvItem =
            (ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.maxByOrNull { it?.tRcvProd?.rcvItem ?: 0 }?.tRcvProd?.rcvItem
                ?: 0) + 1
        mReceiveRcvProd?.tRcvProd?.rcvItem = mRcvItem
        mReceiveRcvProd?.tRcvProd?.itemNo = mRcvItem.toDouble()
        // prepare data lot
        lotId?.let { thisProdLotId ->
            val mTRcvProdLot = ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.firstOrNull()
            // create new data by deep clone
            val mLotString =
                if (mTRcvProdLot != null)
                    gsonCreate().toJson(mTRcvProdLot)
                else null
            val mProdLot = try {
                gsonCreate().fromJson(
                    mLotString,
                    CmdGrp3Model.Response.TRcvProdLot::class.java
                )
            } catch (e: Exception) {
                null
            } ?: CmdGrp3Model.Response.TRcvProdLot()
            mProdLot.prodLotId = thisProdLotId
            mProdLot.prodLotIdXShow = lotCode
            mProdLot.rcvQty = try {
                if (!qty.isNullOrEmpty())
                    qty.replace(",", "")
                        .toDouble()
                else
                    null
            } catch (e: Exception) {
                null
            } ?: 1.0
            // set lot barcode
            val mProdLotBarcode =
                ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllBarcodeResponse?.filter {
                    // Unlike the product lookup, this matches the clone's own uomId, ignores
                    // trackRefItem and also requires the same lot. With no match it uses the
                    // barcode of the original mRcvProd.
                    ReceiveLogic().filterTRcvProd(
                        it.prodId,
                        prodId2 = mReceiveRcvProd?.tRcvProd?.prodId,
                        uomId1 = it.uomId,
                        uomId2 = mReceiveRcvProd?.tRcvProd?.uomId
                    ) && it.prodLotId == thisProdLotId
                }?.firstOrNull()?.prodBarcode ?: mRcvProd?.tRcvProd?.prodBarcode
            mProdLot.prodBarcode = mProdLotBarcode
            // With a lot, the barcode lives on the lot row, not the product row.
            mReceiveRcvProd?.tRcvProd?.prodBarcode = null
            // The lot itemNo is taken from the global lot list before that list is filtered below.
            mProdLot.itemNo =
                ((ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo
                    ?: 0.0) + 1.0)
            mProdLot.rcvItem = mReceiveRcvProd?.tRcvProd?.rcvItem
            // update data rcv_prod_lot
            mReceiveRcvProd?.tRcvProdLot?.clear()
            mReceiveRcvProd?.tRcvProdLot?.add(mProdLot)
            // keep only the global rcv_prod_lot rows that have a lot and a rcv item
            val mReceiveRcvProdLotListTemp = mutableListOf<CmdGrp3Model.Response.TRcvProdLot>()
            // get data lot if have
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.filter { it.prodLotId != null && it.rcvItem != null }
                ?.let {
                    mReceiveRcvProdLotListTemp.addAll(
                        it
                    )
                }
            // The new lot row is not added here. Only filtered existing rows are put back into the
            // global list.
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.clear()
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcvProdLot?.addAll(
                mReceiveRcvProdLotListTemp
            )
        }

        return mReceiveRcvProd
    }
}
