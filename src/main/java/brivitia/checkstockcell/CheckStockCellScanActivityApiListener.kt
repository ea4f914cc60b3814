/*
 * Gives CheckStockCellScanActivity one listener per lookup it calls: preparation, cell barcode,
 * count group, item barcode and warehouse barcode. It also gives two response callbacks, for the
 * CmdGrp1 and CmdGrp3 loads. Each factory only forwards its arguments to a listener class. The
 * lookup result therefore reaches the screen only through the onNext lambda the caller supplies,
 * and alertActivity and tagApi travel alongside it. The two callbacks are typed as plain functions
 * of their response, so they can be passed wherever such a lambda is expected.
 */
package brivitia.checkstockcell

import androidx.appcompat.app.AppCompatActivity
import brivitia.checkstockcellapi.CmdGrp1Model
import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCellCellBarcodeModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkChkStkPrepareIdModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCountGrpIdxModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkDetItemBarcodeModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkWhBarcodeModel
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener

/**
 * The listeners and callbacks CheckStockCellScanActivity hands to its API calls.
 */
internal object CheckStockCellScanActivityApiListener {

    /**
     * countGrpIdx is passed through to the listener, and onNext here takes the response together
     * with a nullable Int.
     */
    fun lookupChkStkPrepareIdListener(
        activity: CheckStockCellScanActivity,
        countGrpIdx: Int?,
        onNext: (LookupTHHChkStkChkStkPrepareIdModel.Response?, Int?) -> Unit,
        alertActivity: AppCompatActivity,
        tagApi: String
    ) = CheckStockCellScanLookupChkStkPrepareIdListener(activity, countGrpIdx, onNext, alertActivity, tagApi)

    /**
     * activity and alertActivity are separate parameters, so a caller may pass a different
     * activity for alerts than the screen itself.
     */
    fun lookupTHHChkStkCellCellBarcodeListener(
        activity: CheckStockCellScanActivity,
        onNext: (LookupTHHChkStkCellCellBarcodeModel.Response?) -> Unit,
        alertActivity: AppCompatActivity,
        tagApi: String
    ) = CheckStockCellScanLookupCellBarcodeListener(activity, onNext, alertActivity, tagApi)

    /**
     * Unlike the other lookups, onNext here receives an array of rows, which may be null, instead
     * of a single response.
     */
    fun lookupTHHChkStkCountGrpIdxBarcodeListener(
        activity: CheckStockCellScanActivity,
        onNext: (Array<LookupTHHChkStkCountGrpIdxModel.Response>?) -> Unit,
        alertActivity: AppCompatActivity,
        tagApi: String
    ) = CheckStockCellScanLookupCountGrpIdxBarcodeListener(activity, onNext, alertActivity, tagApi)

    fun lookupTHHChkStkDetItemBarcodeListener(
        activity: CheckStockCellScanActivity,
        onNext: (LookupTHHChkStkDetItemBarcodeModel.Response?) -> Unit,
        alertActivity: AppCompatActivity,
        tagApi: String
    ) = CheckStockCellScanLookupDetItemBarcodeListener(activity, onNext, alertActivity, tagApi)

    fun lookupTHHChkStkWhBarcodeListener(
        activity: CheckStockCellScanActivity,
        onNext: (LookupTHHChkStkWhBarcodeModel.Response?) -> Unit,
        alertActivity: AppCompatActivity,
        tagApi: String
    ) = CheckStockCellScanLookupWhBarcodeListener(activity, onNext, alertActivity, tagApi)

    /**
     * Stores CmdGrp1, builds the scan rows, then loads CmdGrp3; onNext runs when that is done.
     */
    fun warpCmdGrp1Callback(
        activity: CheckStockCellScanActivity,
        onNext: () -> Unit
    ): (CmdGrp1Model.Response?) -> Unit = CmdGrp1ResponseHandler(activity, onNext)

    /**
     * Stores CmdGrp3, then retrieves the stored count or starts a new one from the template.
     */
    fun warpCmdGrp3Callback(
        activity: CheckStockCellScanActivity,
        onNext: () -> Unit
    ): (CmdGrp3Model.Response?) -> Unit = WarpCmdGrp3Response(activity, onNext)
}

/**
 * The session case of the retrieve alert's confirm button: the lock is taken over and the count
 * retrieved again.
 */
internal fun onApiAlertConfirmRightCase(activity: CheckStockCellScanActivity, cmdGrp3: BaseCmdGrp3?): AlertCaseListener =
    CheckStockCellScanAlertConfirmRightClick(activity, cmdGrp3)
