package brivitia.stockcount

import androidx.fragment.app.Fragment
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.model.BaseCmdGrp1
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.status.Status
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.CommandModel
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.StockCountModel

class StockCountCommon {

    companion object {

        fun command(fragment: Fragment, statusType: Status.Type?, cmdGrp1: CmdGrp1Model.Response?, cmgGrp3Retrieve: CmdGrp3Model.Response?
                   , controlSession: ArrayList<ControlSessionModel>?
                   , tagApi: String
                   , onNext: (response: CommandModel.Response) -> Unit) {

            // Response models are copied into request models through a JSON round trip
            val cmdGrp1Json = gsonCreate().toJson(cmdGrp1)
            // A failed parse, or a null source that serializes to "null", falls back to an empty
            // request.
            val request: CommandModel.Request = try {
                gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request()
            request.controlSessionRequest = cmgGrp3Retrieve?.controlSessionRequest ?: ArrayList()

            val tChkStkJson = gsonCreate().toJson(cmgGrp3Retrieve?.tChkStk?.firstOrNull())
            val tChkStk = try {
                gsonCreate().fromJson(tChkStkJson, CommandModel.Request.TChkStk::class.java)
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request.TChkStk()

            // Left null when no status type is given.
            tChkStk.cfmTyp = statusType?.no
            request.tChkStk = arrayListOf(tChkStk)
            // The request carries no deletions from this path.
            request.tChkStkProdDelete = null
            request.tChkStkProdLotDelete = null
            // Rebuilt from the retrieve response, so any product list copied in through JSON is
            // discarded.
            tChkStk.tChkStkProd = arrayListOf()

            cmgGrp3Retrieve?.tChkStkProd?.forEach { tChkStkProd ->
                val tChkStkProdJson = gsonCreate().toJson(tChkStkProd)
                val tChkStkProdRequest = try {
                    gsonCreate().fromJson(tChkStkProdJson, CommandModel.Request.TChkStk.TChkStkProd::class.java)
                } catch (e: Exception) {
                    null
                } ?: CommandModel.Request.TChkStk.TChkStkProd()
                tChkStkProdRequest.tChkStkProdLot = arrayListOf()
                // Lots belong to a product only when both chkStkId and chkStkItem match.
                val tChkStkProdLotJson = gsonCreate().toJson(cmgGrp3Retrieve.tChkStkProdLot?.filter {
                    it.chkStkId == tChkStkProd.chkStkId && it.chkStkItem == tChkStkProd.chkStkItem
                })
                @Suppress("UNCHECKED_CAST")
                tChkStkProdRequest.tChkStkProdLot = try {
                    gsonCreate().fromJson(tChkStkProdLotJson, ArrayList::class.java)
                } catch (e: Exception) {
                    null
                } as ArrayList<CommandModel.Request.TChkStk.TChkStkProd.TChkStkProdLot>?
                tChkStk.tChkStkProd?.add(tChkStkProdRequest)
            }

            StockCountApi().command(fragment.context!!, request, object : OnApiAlertHandlerListener(fragment, tagApi) {
                override fun onNext(value: CommandModel.Response) {
                    onNext(value)
                }
            })

        }

        /**
         * Returns -1 to 2: location "Y" starts at 0, otherwise -1; pallet "Y" adds 1, and lot "Y"
         * adds 1 only when lotTypIdx is not null. For example, all three "Y" with an index gives
         * 2, and only location and pallet gives 1.
         */
        fun getFlag(xMVar: BaseCmdGrp1.XMVar?, lotTypIdx: Int?): Int {

            var flag = if (xMVar?.xUseLocationFlag.orEmpty() == "Y") 0 else -1
            if (xMVar?.xUsePalletFlag.orEmpty() == "Y") flag += 1
            if (xMVar?.xUseProdLotFlag.orEmpty() == "Y") if (lotTypIdx != null) flag += 1

            return flag

        }

        fun prepareProdItemOnRemove(prodItems: ArrayList<StockCountModel.ProdItems>?
                                    , chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>?
                                    , chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>?
                                    , xMCmdGrp1Retrieve: BaseCmdGrp1.XMVar?) {

            prodItems?.forEach {items ->
                val flag = getFlag(xMCmdGrp1Retrieve, items.lotTypIdx)

                if (flag == 2) {
                    items.location?.forEach { location ->
                        location.pallet?.filter { it.prodLot.isNullOrEmpty() }?.forEach { pallet ->
                            addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete)
                            location.pallet?.remove(pallet)
                        }
                    }
                    // Runs after the pallet pass, so a location whose last pallet was just pruned
                    // is dropped in the same call.
                    items.location?.filter { it.pallet.isNullOrEmpty() && it.prodLot.isNullOrEmpty() }?.forEach { location ->
                        addXsysChkStkProdDelete(location.xsysId, chkStkProdDelete)
                        items.location?.remove(location)
                    }
                }

                if (flag == 1) {
                    items.location?.filter { it.pallet.isNullOrEmpty() && it.prodLot.isNullOrEmpty() }?.forEach { location ->
                        addXsysChkStkProdDelete(location.xsysId, chkStkProdDelete)
                        items.location?.remove(location)
                    }
                    items.pallet?.filter { it.prodLot.isNullOrEmpty() }?.forEach { pallet ->
                        addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete)
                        items.pallet?.remove(pallet)
                    }
                }

            }

            // Product items are removed only after their locations and pallets have been pruned
            // above.
            prodItems?.filter { it.location.isNullOrEmpty() && it.pallet.isNullOrEmpty() && it.prodLot.isNullOrEmpty() }?.forEach {
                it.setXSysRemoveProdItem(chkStkProdDelete, chkStkProdLotDelete, xMCmdGrp1Retrieve)
                prodItems.remove(it)
            }
        }

    }

}
