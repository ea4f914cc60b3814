package brivitia.receive.singleton

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.UUID
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receive.singleton.ReceiveSingleton.ReceivePage
import brivitia.receive.singleton.ReceiveSingleton.ReceiveRcvProd
import brivitia.receive.singleton.ReceiveSingleton.ReceiveRcvProd.KeyUomProduct
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceiveProdModel

class ReceiveLogic {
    enum class ReceiveType(var id: Int) {
        RECEIVE_PRODUCT_REGULAR_ID(1),
        RECEIVE_PRODUCT_PALLET_ID(2)
    }

    /**
     * Groups the received products of the current page by product and unit
     * and builds one summary item per group. Returns null when there is no current page data.
     */
    fun getSummaryOfProduct(): List<ReceiveProdModel.Item>? {
        return ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.let { rcvProd ->
            val listSumReq = ArrayList<ReceiveProdModel.Item>()
            // Null entries share the null key, so they form one group with null product fields.
            val rcvProdGroup: Map<KeyUomProduct?, List<ReceiveRcvProd?>> = rcvProd.groupBy { e -> e?.toKeyUomProduct() }
            for ((key, value) in rcvProdGroup) {
                val item = ReceiveProdModel.Item()
                item.prodId = key?.prodId
                item.uomId = key?.uomId
                item.name = key?.prodName
                item.qty = value.map { e -> e?.tRcvProd?.rcvQty ?: 0.0 }.sumOf { it }
                item.locations = value.filter { e -> e?.tRcvProd?.locationIdXShow != null }.map { e -> e?.tRcvProd?.locationIdXShow }.joinToString(",")
                item.pallets = value.filter { e -> e?.tRcvProd?.palletIdXShow != null }.map { e -> e?.tRcvProd?.palletIdXShow }.joinToString(",")
                // Duplicate lot lists are collapsed by equality before joining.
                item.lots = value.asSequence().filter { e -> e?.tRcvProdLot != null }.mapNotNull { e -> e?.tRcvProdLot }.groupBy { it }.mapNotNull { it.key }.joinToString(",")
                item.prodBarcode = key?.prodBarcode
                // Each entry adds one field, and a null itemNo gives an empty one. For example,
                // 1234.565 formats as "1,234.57", with separators from the default locale.
                item.itemNo = value.map { e -> "${e?.tRcvProd?.itemNo?.let { DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(it) } ?: ""}" }.joinToString(",")
                // The order reference item number comes only from the group's first entry.
                item.rcvOrdRefItemNo = value.getOrNull(0)?.tRcvProd?.rcvOrdRefItemNo
                item.rcvOrdRefItem = key?.rcvOrdRefItem
                listSumReq.add(item)
            }
            listSumReq
        }
    }

    /**
     * Builds a new edit page from mCmdGrp3, keeping the reference data and delete lists of the
     * page it replaces.
     */
    fun setDataBeforeEdit(
        controlSession: ArrayList<ControlSessionModel>?,
        mCmdGrp1: CmdGrp1Model.Response?,
        mCmdGrp3: CmdGrp3Model.Response?,
        onNext:()->Unit
    ) {
        val rcv = mCmdGrp3?.tRcv?.getOrNull(0)
        val rcvProd = mCmdGrp3?.tRcvProd
        val rcvProdLot = mCmdGrp3?.tRcvProdLot
        val rcvPallet = mCmdGrp3?.tRcvPallet

        // These are read before the page is replaced, because the new ReceivePage below would drop
        // them and the edit page carries them over.
        val oldD: VLookupOnhandAllModel.Response? = ReceiveSingleton.getInstance()?.currentPageData?.dataReferent
        val oldRcvPalletDelete = ReceiveSingleton.getInstance()?.currentPageData?.rcvPalletDelete
        val oldProdDelete = ReceiveSingleton.getInstance()?.currentPageData?.rcvProdDelete

        // The current page is stored before it is replaced. Swapping these lines would lose it.
        ReceiveSingleton.getInstance()?.addCurrentPageToTemp()
        ReceiveSingleton.getInstance()?.currentPageData = ReceivePage()
        ReceiveSingleton.getInstance()?.currentPageData?.index = UUID.randomUUID().toString()

        if (rcv != null) {
            ReceiveSingleton.getInstance()?.currentPageData?.dataReferent = oldD
            ReceiveSingleton.getInstance()?.currentPageData?.rcvPalletDelete = oldRcvPalletDelete ?: arrayListOf()
            ReceiveSingleton.getInstance()?.currentPageData?.rcvProdDelete = oldProdDelete

            // Deep copy through JSON so the page keeps its own instance
            ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv = gsonCreate().toJson(rcv).let { json -> try { gsonCreate().fromJson(json, CmdGrp3Model.Response.TRcv::class.java) } catch (e: Exception) {null} }

            ReceiveSingleton.getInstance()?.currentPageData?.whName = rcv.whIdXShow ?: ""
            ReceiveSingleton.getInstance()?.currentPageData?.locationName = rcv.locationIdXShow ?: ""
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3 = mCmdGrp3
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1 = mCmdGrp1
            ReceiveSingleton.getInstance()?.currentPageData?.controlSession = controlSession
            ReceiveSingleton.getInstance()?.currentPageData?.rcvId = rcv.rcvId
            ReceiveSingleton.getInstance()?.currentPageData?.edit = true
            ReceiveSingleton.getInstance()?.currentPageData?.rcvPallet = rcvPallet ?: arrayListOf()

            // Any palletTypIdx other than 1 or 2 falls back to the regular type.
            ReceiveSingleton.getInstance()?.currentPageData?.receiveType =
                if (rcv.palletTypIdx == ReceiveType.RECEIVE_PRODUCT_REGULAR_ID.id) ReceiveType.RECEIVE_PRODUCT_REGULAR_ID
                else if (rcv.palletTypIdx == ReceiveType.RECEIVE_PRODUCT_PALLET_ID.id) ReceiveType.RECEIVE_PRODUCT_PALLET_ID
                else ReceiveType.RECEIVE_PRODUCT_REGULAR_ID
            if (rcvProd != null) {
                for (e in rcvProd) {
                    val o = ReceiveRcvProd()
                    // If the JSON copy fails, tRcvProd stays null and the summary counts this
                    // entry with quantity 0.
                    o.tRcvProd = gsonCreate().toJson(e).let { json -> try { gsonCreate().fromJson(json, CmdGrp3Model.Response.TRcvProd::class.java) } catch (e: Exception) {null} }
                    // Lots belong to a product when their rcvItem matches. A product with no
                    // matching lots keeps tRcvProdLot unset.
                    val lotFiltered = rcvProdLot?.filter { e1 -> e1.rcvItem == e.rcvItem }
                    if ((lotFiltered?.size ?: 0) > 0) {
                        o.tRcvProdLot = ArrayList()
                        val arr = gsonCreate().toJson(lotFiltered).let { json -> try { gsonCreate().fromJson(json, Array<CmdGrp3Model.Response.TRcvProdLot>::class.java) } catch (e: Exception) {null} }
                        if (arr != null) for (e in arr) o.tRcvProdLot?.add(e)
                    }
                    ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.add(o)
                }
            }
        }
        // This runs even when there is no receive header, leaving an empty new page as current.
        onNext()
    }
}
