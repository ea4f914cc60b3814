/*
 * Sends the check-stock-cell API calls and reshapes a CmdGrp3Model.Response into grouped product
 * views for the screens. The companion functions build requests, call CheckStockCellApi and pass
 * the result to onNext from the listener callbacks. The command functions copy the CmdGrp1 and
 * CmdGrp3 response models into CommandModel request types by a Gson round trip, then assemble a
 * single header with its cell and detail rows. The remove extensions edit a response's cell and
 * detail lists in place and append server row ids to delete lists that the activity command can
 * send. The transform extensions group detail rows by barcode, product and unit for list and
 * detail views.
 */
package brivitia.checkstockcell

import brivitia.checkstockcell.model.CheckStockCellModel.GroupProdItem
import brivitia.checkstockcell.model.CheckStockCellModel.ItemDetailProdItem
import brivitia.checkstockcell.model.CheckStockCellModel.ItemDetailProdItem.Location
import brivitia.checkstockcell.model.CheckStockCellModel.ItemDetailProdItem.Pallet
import brivitia.checkstockcell.model.CheckStockCellModel.ItemDetailProdItem.ProdLot
import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.checkstockcellapi.CommandModel
import brivitia.common.utility.isNullOrEmpty
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import brivitia.checkstockcellapi.CheckStockCellApi
import brivitia.checkstockcellapi.CmdGrp1Model
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.preferences.AppPreferences
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isNull
import brivitia.common.widget.status.Status

/**
 * Has no state of its own; every function lives in the companion, so callers use them without
 * creating an instance.
 */
class CheckStockCellCommon {

    companion object {

        /**
         * Sends an empty CmdGrp1 request. onNext is called only from alertSuccess, with data that
         * may be null; any other outcome is left to the listener's inherited handling.
         */
        fun cmdGrp1(activity: AppCompatActivity, tagApi: String, onNext: (CmdGrp1Model.Response?) -> Unit) {
            val request = CmdGrp1Model.Request()
            val api = CheckStockCellApi()
            api.cmdGrp1(activity, request, object : ApiAlertActivityListener<CmdGrp1Model.Response>(activity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
        }

        /**
         * Same shape as cmdGrp1: an empty request on a default-built API, with onNext called only
         * on success.
         */
        fun cmdGrp3(activity: AppCompatActivity, tagApi: String, onNext: (CmdGrp3Model.Response?) -> Unit) {
            val request = CmdGrp3Model.Request()
            val api = CheckStockCellApi()
            api.cmdGrp3(activity, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
        }

        /**
         * Unlike cmdGrp3, the API is built with the given header id and the request carries the
         * control sessions, which are sent as an empty list rather than null.
         */
        fun cmdGrp3Retrieve(activity: AppCompatActivity, hHChkStkId: Int?, controlSession: ArrayList<ControlSessionModel>?, tagApi: String, onNext: (CmdGrp3Model.Response?) -> Unit) {
            val request = CmdGrp3Model.Request()
            request.controlSessionRequest = controlSession ?: arrayListOf()
            val api = CheckStockCellApi(hHChkStkId)
            api.cmdGrp3(activity, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
        }

        /**
         * Assembles a full save request: the header plus every retrieved cell, each with its
         * details, plus both delete lists. onNext gets true from alertSuccess and false from
         * alertMessage.
         */
        fun command(activity: AppCompatActivity
                    , statusType: Status.Type?
                    , response: CmdGrp1Model.Response?
                    , cmgGrp3: CmdGrp3Model.Response?
                    , cmgGrp3Retrieve: CmdGrp3Model.Response?
                    , tHHChkStkCellDelete: ArrayList<CommandModel.Request.THHChkStkCellDelete>?
                    , tHHChkStkDetDelete: ArrayList<CommandModel.Request.THHChkStkDetDelete>?
                    , controlSession: ArrayList<ControlSessionModel>?
                    , tagApi: String
                    , onNext: (CommandModel.Response?, Boolean) -> Unit) {

            // Models are converted through a Gson round trip; a failed conversion falls back to an empty model
            val requestJson = gsonCreate().toJson(response)
            // The CmdGrp1 response becomes the base request by serialized field names, so only
            // fields whose names also exist in CommandModel.Request carry over. If parsing throws
            // or yields null, a blank request is used instead.
            val request = ((try {
                gsonCreate().fromJson(requestJson, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request()).also {
                // Control sessions are taken from the retrieved response, not from the
                // controlSession parameter.
                it.controlSessionRequest = cmgGrp3Retrieve?.controlSessionRequest ?: arrayListOf()
            }

            // The header starts from the first header row of cmgGrp3; a missing row or a failed
            // parse gives a blank header.
            val stkJson = gsonCreate().toJson(cmgGrp3?.tHHChkStk?.firstOrNull())
            var mTHHChkStk = (try {
                gsonCreate().fromJson(stkJson, CommandModel.Request.THHChkStk::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request.THHChkStk()

            // A retrieved header takes precedence over the one from cmgGrp3
            if (cmgGrp3Retrieve?.tHHChkStk?.firstOrNull() != null) {
                val retrieveStkJson = gsonCreate().toJson(cmgGrp3Retrieve?.tHHChkStk?.firstOrNull())
                val retrieveStk = try {
                    gsonCreate().fromJson(retrieveStkJson, CommandModel.Request.THHChkStk::class.java)
                } catch (e: Exception) {
                    null
                }
                // If the retrieved header fails to parse, the cmgGrp3 header is kept rather than
                // replaced by a blank one.
                if (retrieveStk != null) {
                    mTHHChkStk = retrieveStk
                }
            }

            mTHHChkStk.also {
                // Device fields are filled from preferences only when the header lacks them, so
                // values already on the row are kept.
                if (it.deviceId.isNull()) {
                    it.deviceId = AppPreferences.userInfo?.deviceId
                }
                if (it.handheldName.isNullOrEmpty()) {
                    it.handheldName = AppPreferences.deviceInfo?.deviceId
                }
                // cfmTyp is always overwritten and becomes null when statusType is null.
                it.cfmTyp = statusType?.no
                // If runNoFlag is "Y", a null or empty number becomes the literal "TEMP".
                // Otherwise a null or empty number becomes null. An existing number is kept in
                // both cases.
                it.hHChkStkNo = if (request.xMDepObj?.runNoFlag == "Y") {
                    if (it.hHChkStkNo.isNullOrEmpty()) "TEMP" else it.hHChkStkNo
                } else {
                    if (it.hHChkStkNo.isNullOrEmpty()) null else it.hHChkStkNo
                }
            }

            // The cell and detail templates built from the first rows of cmgGrp3 are only used as
            // fallbacks when converting a retrieved row fails.
            val cellJson = gsonCreate().toJson(cmgGrp3?.tHHChkStkCell?.firstOrNull())
            val mTHHChkStkCell = (try {
                gsonCreate().fromJson(cellJson, CommandModel.Request.THHChkStk.THHChkStkCell::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request.THHChkStk.THHChkStkCell()

            val detJson = gsonCreate().toJson(cmgGrp3?.tHHChkStkDet?.firstOrNull())
            val mTHHChkStkDet = (try {
                gsonCreate().fromJson(detJson, CommandModel.Request.THHChkStk.THHChkStkCell.THHChkStkDet::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request.THHChkStk.THHChkStkCell.THHChkStkDet()

            // Highest item numbers already used; new rows continue from them
            var mCurThhChkStkCell = cmgGrp3Retrieve?.tHHChkStkCell?.maxBy { it.itemNo ?: 0.0 }?.itemNo ?: 0.0
            var mCurThhChkStkDet = cmgGrp3Retrieve?.tHHChkStkDet?.maxBy { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

            // Each retrieved cell is appended to the header, so the request carries every
            // retrieved cell, not only the first.
            cmgGrp3Retrieve?.tHHChkStkCell?.forEach { tHHChkStkCell ->
                val cellItemJson = gsonCreate().toJson(tHHChkStkCell)
                val mTHHChkStkCellItem = (try {
                    gsonCreate().fromJson(cellItemJson, CommandModel.Request.THHChkStk.THHChkStkCell::class.java)
                } catch (e: Exception) {
                    null
                }) ?: mTHHChkStkCell

                // A row without xsysId counts as new and is renumbered after the current maximum.
                // A row that has one keeps its own itemNo.
                if (mTHHChkStkCellItem.xsysId == null) {
                    mTHHChkStkCellItem.itemNo = ++mCurThhChkStkCell
                }

                // Details are attached to the cell with the same cellId, so details whose cellId
                // matches no retrieved cell are not sent. Detail numbering continues across all
                // cells rather than restarting for each cell.
                cmgGrp3Retrieve?.tHHChkStkDet?.filter { it.cellId == tHHChkStkCell.cellId }?.forEach { tHHChkStkDet ->
                    if (mTHHChkStkCellItem.tHHChkStkDet == null) mTHHChkStkCellItem.tHHChkStkDet = arrayListOf()

                    val detItemJson = gsonCreate().toJson(tHHChkStkDet)
                    val mTHHChkStkDetItem = (try {
                        gsonCreate().fromJson(detItemJson, CommandModel.Request.THHChkStk.THHChkStkCell.THHChkStkDet::class.java)
                    } catch (e: Exception) {
                        null
                    }) ?: mTHHChkStkDet

                    if (mTHHChkStkDetItem.xsysId == null) {
                        mTHHChkStkDetItem.itemNo = ++mCurThhChkStkDet
                    }

                    if (mTHHChkStkCellItem.tHHChkStkDet == null) mTHHChkStkCellItem.tHHChkStkDet = arrayListOf()
                    mTHHChkStkCellItem.tHHChkStkDet?.add(mTHHChkStkDetItem)
                }

                if (mTHHChkStk.tHHChkStkCell == null) mTHHChkStk.tHHChkStkCell = arrayListOf()
                mTHHChkStk.tHHChkStkCell?.add(mTHHChkStkCellItem)
            }

            // Exactly one header is sent, replacing any header list carried over from the CmdGrp1
            // copy.
            request.tHHChkStk = arrayListOf()
            request.tHHChkStk?.add(mTHHChkStk)

            // These are the lists that removeProdCellItem and removeProdItem append to; they are
            // passed through unchanged, and null stays null.
            request.tHHChkStkCellDelete = tHHChkStkCellDelete
            request.tHHChkStkDetDelete = tHHChkStkDetDelete

            val api = CheckStockCellApi()
            // The call uses the application context, while the listener keeps the activity for its
            // alerts.
            api.command(activity.applicationContext, request, object : ApiAlertActivityListener<CommandModel.Response>(activity, tagApi) {
                // onNext is told false before super shows the default alert, so the caller reacts
                // before that alert appears.
                override fun alertMessage(oResponse: ServiceResponse, data: CommandModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
                    onNext(data, false)
                    super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
                }

                // The success path calls only onNext(data, true); super is not called.
                override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data, true)
                }
            })
        }

        /**
         * Lighter variant. It sends the retrieved header with only cfmTyp changed, adds no rows
         * from the response's separate cell and detail lists, and sends both delete lists as null.
         * onNext receives only the data, and only on success.
         */
        fun command(fragment: Fragment
                    , statusType: Status.Type?
                    , response: CmdGrp1Model.Response?
                    , cmgGrp3Retrieve: CmdGrp3Model.Response?
                    , controlSession: ArrayList<ControlSessionModel>?
                    , tagApi: String
                    , onNext: (CommandModel.Response?) -> Unit) {

            val requestJson = gsonCreate().toJson(response)
            val request = ((try {
                gsonCreate().fromJson(requestJson, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request()).also {
                it.controlSessionRequest = cmgGrp3Retrieve?.controlSessionRequest ?: arrayListOf()
            }

            val stkJson = gsonCreate().toJson(cmgGrp3Retrieve?.tHHChkStk?.firstOrNull())
            val mTHHChkStk = ((try {
                gsonCreate().fromJson(stkJson, CommandModel.Request.THHChkStk::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request.THHChkStk()).also {
                it.cfmTyp = statusType?.no
            }

            request.tHHChkStk = arrayListOf()
            request.tHHChkStk?.add(mTHHChkStk)
            request.tHHChkStkDetDelete = null
            request.tHHChkStkCellDelete = null

            val api = CheckStockCellApi()
            // The fragment must be attached when this runs: context!! throws a
            // NullPointerException if it is not.
            api.command(fragment.context!!, request, object : ApiAlertFragmentListener<CommandModel.Response>(fragment, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
        }


    }

}

/**
 * Returns the first group whose barcode, product and unit all equal the arguments, with null equal
 * to null. Returns null when the receiver is null or nothing matches.
 */
fun ArrayList<GroupProdItem>?.getGroupProdItem(
    itemBarcode: String?,
    prodId: Int?,
    uomId: Int?
): GroupProdItem? {
    var match: GroupProdItem? = null
    // get group by item
    if (this != null) {
        match = this.find { it.itemBarcode == itemBarcode && it.prodId == prodId && it.uomId == uomId }
    }
    return match
}

fun CmdGrp3Model.Response?.removeProdCellItem(
    itemBarcode: String?,
    prodId: Int?,
    uomId: Int?,
    cellId: Int?,
    mTHHChkStkCellDelete: ArrayList<CommandModel.Request.THHChkStkCellDelete>?,
    mTHHChkStkDetDelete: ArrayList<CommandModel.Request.THHChkStkDetDelete>?
) {
    // filter makes a separate list, so removing from tHHChkStkDet inside this forEach does not
    // disturb the iteration. Matching needs all four keys, including cellId.
    this?.tHHChkStkDet?.filter {
        it.itemBarcode == itemBarcode &&
                it.prodId == prodId &&
                it.uomId == uomId &&
                it.cellId == cellId
    }?.forEach { prodDet ->
        this?.tHHChkStkDet?.remove(prodDet)
        // Only rows that have an xsysId get a delete entry; rows without one are just dropped from
        // the list. A null delete list skips the recording.
        if (prodDet.xsysId != null && mTHHChkStkDetDelete != null) {
            // item detail
            mTHHChkStkDetDelete.add(
                CommandModel.Request.THHChkStkDetDelete().apply {
                    xsysId = prodDet.xsysId
                }
            )
        }
    }
    // remove host cell if detail = 0
    val tHHChkStkCellRemoveList: ArrayList<CmdGrp3Model.Response.THHChkStkCell> =
        arrayListOf()
    // Every cell is checked, not only cellId. A cell is dropped when isNullOrEmpty, given a
    // predicate on its cellId, returns true. A null detail list makes the comparison false and
    // keeps all cells.
    this?.tHHChkStkCell?.let { thhChkStkCelList ->
        thhChkStkCelList.forEach { thhChkStkCel ->
            if (this.tHHChkStkDet?.isNullOrEmpty(
                    predicate = { it.cellId == thhChkStkCel.cellId }
                ) == true
            ) {
                tHHChkStkCellRemoveList.add(thhChkStkCel)
                if (thhChkStkCel.xsysId != null && mTHHChkStkCellDelete != null) {
                    // host cell
                    mTHHChkStkCellDelete.add(
                        CommandModel.Request.THHChkStkCellDelete().apply {
                            xsysId = thhChkStkCel.xsysId
                        }
                    )
                }
            }
        }
    }

    // Cells are removed only after the scan, because removing from tHHChkStkCell during its own
    // forEach would throw ConcurrentModificationException.
    tHHChkStkCellRemoveList.forEach {
        this?.tHHChkStkCell?.remove(it)
    }
}

/**
 * Same as removeProdCellItem, except that the product's details are removed from every cell, not
 * just one. The same cell check then runs over all cells.
 */
fun CmdGrp3Model.Response?.removeProdItem(
    itemBarcode: String?,
    prodId: Int?,
    uomId: Int?,
    mTHHChkStkCellDelete: ArrayList<CommandModel.Request.THHChkStkCellDelete>?,
    mTHHChkStkDetDelete: ArrayList<CommandModel.Request.THHChkStkDetDelete>?

) {
    this?.tHHChkStkDet?.filter {
        it.itemBarcode == itemBarcode &&
                it.prodId == prodId &&
                it.uomId == uomId
    }?.forEach { prodDet ->
        this?.tHHChkStkDet?.remove(prodDet)
        if (prodDet.xsysId != null && mTHHChkStkDetDelete != null) {
            // item detail
            mTHHChkStkDetDelete.add(
                CommandModel.Request.THHChkStkDetDelete().apply {
                    xsysId = prodDet.xsysId
                }
            )
        }
    }
    // remove host cell if detail = 0
    val tHHChkStkCellRemoveList: ArrayList<CmdGrp3Model.Response.THHChkStkCell> =
        arrayListOf()
    this?.tHHChkStkCell?.let { thhChkStkCelList ->
        thhChkStkCelList.forEach { thhChkStkCel ->
            if (this.tHHChkStkDet?.isNullOrEmpty(
                    predicate = { it.cellId == thhChkStkCel.cellId }
                ) == true
            ) {
                tHHChkStkCellRemoveList.add(thhChkStkCel)
                if (thhChkStkCel.xsysId != null && mTHHChkStkCellDelete != null) {
                    // host cell
                    mTHHChkStkCellDelete.add(
                        CommandModel.Request.THHChkStkCellDelete().apply {
                            xsysId = thhChkStkCel.xsysId
                        }
                    )
                }
            }
        }
    }

    tHHChkStkCellRemoveList.forEach {
        this?.tHHChkStkCell?.remove(it)
    }
}

/**
 * Builds one group per barcode, product and unit by walking cells in order and, for each cell, its
 * details. Details whose cellId matches no cell are not counted.
 */
fun CmdGrp3Model.Response?.transformToGroupProdItems(): ArrayList<GroupProdItem> {
    var groupProdItems = arrayListOf<GroupProdItem>()

    // When the receiver or its cell list is null, or isNullOrEmpty reports the list empty, an
    // empty list is returned.
    if (this?.tHHChkStkCell?.isNullOrEmpty() == false) {
        this.tHHChkStkCell?.forEach { cell ->
            this?.tHHChkStkDet?.filter {
                it.cellId == cell.cellId
            }?.forEach { det ->
                var groupProdItem = groupProdItems.getGroupProdItem(det.itemBarcode, det.prodId, det.uomId)
                if (groupProdItem == null) {
                    groupProdItem = GroupProdItem()
                    groupProdItem.itemBarcode = det.itemBarcode
                    groupProdItem.prodId = det.prodId
                    // When there is no prodId, the barcode is shown as the product name.
                    groupProdItem.prodName =
                        if (det.prodId != null) {
                            det.prodName
                        } else {
                            groupProdItem.itemBarcode
                        } // no prodId
                    groupProdItem.uomId = det.uomId
                    groupProdItem.uomCode = det.uomIdXShow
                    groupProdItem.uomRatio = det.uomRatio
                    groupProdItem.qty = 0.00
                    groupProdItem.cells = arrayListOf()
                    groupProdItem.lots = arrayListOf()
                    groupProdItem.locations = arrayListOf()
                    groupProdItem.pallets = arrayListOf()

                    groupProdItem.xsysIdCellDelete = intArrayOf()
                    groupProdItem.xsysIdDetDelete = intArrayOf()
                    groupProdItems.add(groupProdItem)
                }
                // A null itemQty counts as 0.
                groupProdItem.qty = (groupProdItem.qty ?: 0.00) + (det.itemQty ?: 0.00)
                // The IntArrays are copied into lists so ids can be appended, then written back as
                // new arrays below.
                val tempOldXsysIdCellDelete = groupProdItem.xsysIdCellDelete?.toCollection(arrayListOf())
                val tempOldXsysIdDetDelete = groupProdItem.xsysIdDetDelete?.toCollection(arrayListOf())
                // A detail's xsysId is collected only when the detail has a lot id.
                if (det.prodLotId != null) {
                    if (groupProdItem.lots.isNullOrEmpty(predicate = { it == (det.prodLotIdXShow ?: "") })) {
                        groupProdItem.lots?.add(det.prodLotIdXShow ?: "")
                    }
                    if (det.xsysId != null && tempOldXsysIdDetDelete != null) {
                        tempOldXsysIdDetDelete.add(det.xsysId ?: 0)
                    }
                }
                if (cell.cellId != null) {
                    // Display strings are added only if no equal entry is present, according to
                    // isNullOrEmpty with an equality predicate. A null barcode is stored as an
                    // empty string.
                    if (groupProdItem.cells?.isNullOrEmpty(predicate = { it == (cell.cellBarcode ?: "") }) == true) {
                        groupProdItem.cells?.add(cell.cellBarcode ?: "")
                    }
                }
                if (cell.locationId != null) {
                    if (groupProdItem.locations?.isNullOrEmpty(predicate = { it == (cell.locationIdXShow ?: "") }) == true) {
                        groupProdItem.locations?.add(cell.locationIdXShow ?: "")
                    }
                }
                if (cell.palletId != null) {
                    if (groupProdItem.pallets?.isNullOrEmpty(predicate = { it == (cell.palletIdXShow ?: "") }) == true) {
                        groupProdItem.pallets?.add(cell.palletIdXShow ?: "")
                    }
                }
                // The cell's xsysId is appended once for each detail processed under that cell.
                if (cell.xsysId != null && tempOldXsysIdCellDelete != null) {
                    tempOldXsysIdCellDelete.add(cell.xsysId ?: 0)
                }
                groupProdItem.xsysIdCellDelete = tempOldXsysIdCellDelete?.toIntArray()
                groupProdItem.xsysIdDetDelete = tempOldXsysIdDetDelete?.toIntArray()
            }
        }
    }

    return groupProdItems
}

/**
 * Builds a cell, location, pallet and lot tree for one barcode, product and unit.
 */
fun CmdGrp3Model.Response?.transformToItemDetailProdItem(
    itemBarcode: String?,
    prodId: Int?,
    uomId: Int?
): ItemDetailProdItem? {
    // A null receiver or a null detail list makes this condition true, so null is returned, as it
    // is when no detail matches.
    if (this?.tHHChkStkDet?.isNullOrEmpty(
            predicate = { it.itemBarcode == itemBarcode && it.prodId == prodId && it.uomId == uomId }
        ) != false
    ) {
        return null
    }
    var itemDetail: ItemDetailProdItem = ItemDetailProdItem()
    // group the matching details by cell first
    val groupCellIdDetProdList = this?.tHHChkStkDet
        ?.filter { it.itemBarcode == itemBarcode && it.prodId == prodId && it.uomId == uomId }
        ?.groupBy { it.cellId }
        ?.map { list ->
            GroupCellIdDetProd().apply {
                cellId = list.key
                tHHChkStkDet = list.value
            }
        }
    // Product and unit fields come from the first detail of the first cell group.
    val firstDet = groupCellIdDetProdList?.firstOrNull()?.tHHChkStkDet?.firstOrNull()
    itemDetail.prodId = firstDet?.prodId
    itemDetail.prodName = firstDet?.prodName
    itemDetail.uomId = firstDet?.uomId
    itemDetail.uomCode = firstDet?.uomIdXShow
    // With cell 5 holding qty 2 and 3, and cell 7 holding qty 4, the total is 9, and null
    // quantities count as 0.
    itemDetail.qty = groupCellIdDetProdList
        ?.map { item -> item.tHHChkStkDet?.sumOf { it.itemQty ?: 0.0 } }
        ?.sumOf { it ?: 0.0 }
    itemDetail.cells = arrayListOf()
    groupCellIdDetProdList?.forEach { groupCellIdDetProd ->
        val tHHChkStkDet = groupCellIdDetProd.tHHChkStkDet?.firstOrNull()
        itemDetail.cells?.add(
            ItemDetailProdItem.Cell().apply {
                // The host cell is looked up by cellId. If none is found, the cell, location and
                // pallet ids stay null.
                val hostCell = this@transformToItemDetailProdItem?.tHHChkStkCell?.find { cell -> cell.cellId == groupCellIdDetProd.cellId }
                this.cellId = hostCell?.cellId
                this.cellIdXShow = hostCell?.cellIdXShow
                this.prodId = tHHChkStkDet?.prodId
                // The cell's product name is taken from prodIdXShow, whereas the item's name comes
                // from prodName.
                this.prodName = tHHChkStkDet?.prodIdXShow
                this.uomId = tHHChkStkDet?.uomId
                this.uomCode = tHHChkStkDet?.uomIdXShow
                this.qty = groupCellIdDetProd.tHHChkStkDet?.sumOf { it.itemQty ?: 0.0 } ?: 0.0
                // find location
                if (this.locations == null) {
                    this.locations = arrayListOf()
                }
                // The location is looked up only in this Cell's own list, not shared across cells.
                var location: Location? = this.locations?.find { it.locationId == hostCell?.locationId }
                if (location == null) {
                    location = Location().apply {
                        this.locationId = hostCell?.locationId
                        this.locationIdXShow = hostCell?.locationIdXShow
                        this.prodId = itemDetail.prodId
                        this.prodName = itemDetail.prodName
                        this.uomId = itemDetail.uomId
                        this.uomCode = itemDetail.uomCode
                    }
                    this.locations?.add(location)
                }
                // The location and pallet quantities are both set to this cell's total, so for
                // cell 5 above both are 5.
                location.qty = groupCellIdDetProd.tHHChkStkDet?.sumOf { it.itemQty ?: 0.0 } ?: 0.0
                // find pallet
                if (location.pallets == null) {
                    location.pallets = arrayListOf()
                }
                var pallet: Pallet? = location.pallets?.find { it.palletId == hostCell?.palletId }
                if (pallet == null) {
                    pallet = Pallet().apply {
                        this.palletId = hostCell?.palletId
                        this.palletIdXShow = hostCell?.palletIdXShow
                        this.prodId = itemDetail.prodId
                        this.prodName = itemDetail.prodName
                        this.uomId = itemDetail.uomId
                        this.uomCode = itemDetail.uomCode
                    }
                    location.pallets?.add(pallet)
                }
                pallet.qty = location.qty
                // prodlots
                if (pallet.prodlots == null) {
                    pallet.prodlots = arrayListOf()
                }
                // find prodlot
                groupCellIdDetProd.tHHChkStkDet?.forEach { det ->
                    val prodLot: ProdLot? = pallet.prodlots?.find { it.prodLotId == det.prodLotId }
                    if (prodLot == null) {
                        val newProdLot = ProdLot().apply {
                            this.prodLotId = det.prodLotId
                            this.prodLotIdXShow = det.prodLotIdXShow
                            this.prodId = itemDetail.prodId
                            this.prodName = itemDetail.prodName
                            this.uomId = itemDetail.uomId
                            this.uomCode = itemDetail.uomCode
                            this.qty = det.itemQty
                        }
                        pallet.prodlots?.add(newProdLot)
                    } else {
                        prodLot.qty = (prodLot.qty ?: 0.0) + (det.itemQty ?: 0.0)
                    }
                }
            }
        )
    }

    return itemDetail
}
