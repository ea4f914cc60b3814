/*
 * Wraps the prepare-receive-compare server calls for one activity: each method builds a request
 * model, sends it through PrepareReceiveCompareApi with an ApiAlertActivityListener bound to the
 * activity and tag, and passes the response data to an onNext callback only on success. Input
 * comes either from a CmdGrp3Model.Response handed in or from PrepareReceiveCompareSingleton's
 * currentData. Records are moved between model types by a Gson serialize-and-parse round trip, so
 * edits touch only the copy. The load methods fetch CmdGrp3 data, the two command methods send a
 * record plus barcodes to delete, and the lookups fetch reference rows.
 */
package brivitia.preparereceivecompare.datalayer

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseRequestFilter
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.preparereceivecompareapi.CmdGrp3Model
import brivitia.preparereceivecompareapi.CommandModel
import brivitia.preparereceivecompareapi.PrepareReceiveCompareApi
import brivitia.preparereceivecompareapi.lookup.LookupTPrepareRcvComparePrepareRcvIdModel

/**
 * Holds only the activity, which serves as the context for every API call and listener, and, in
 * two load methods, as the screen that is finished on error.
 */
class PrepareReceiveCompareDataLayer(val activity: AppCompatActivity) {


    /**
     * *********** commandByGroup *********** */
    fun commandByGroup3(
        mCmdGrp3: CmdGrp3Model.Response?,
        mNewCfmTyp: String? = null,
        tag: String,
        tPrepareRcvCompareBarcodeDelete: java.util.ArrayList<brivitia.preparereceivecompareapi.CommandModel.Request.TPrepareRcvCompareBarcodeDelete>? = null,
        onNext: ((brivitia.preparereceivecompareapi.CommandModel.Response?) -> Unit)
    ) {
        // Builds the command from the passed response rather than from the singleton, so the
        // caller decides which CmdGrp3 state is submitted.
        val request = CommandModel.Request()
        // The session block is reused as is; when mCmdGrp3 is null it stays null.
        request.controlSessionRequest = mCmdGrp3?.controlSessionRequest
        val tPrepareRcvCompare =
            mCmdGrp3?.tPrepareRcvCompare?.let {
                // Serialising to JSON and parsing into the request's own type copies every field
                // whose name matches and drops the rest, giving an independent object.
                val json = gsonCreate().toJson(it)
                try {
                    gsonCreate().fromJson(
                        json,
                        CommandModel.Request.TPrepareRcvCompare::class.java
                    )
                } catch (ex: Exception) {
                    // A parse failure yields null instead of throwing, so the call still goes out.
                    null
                }
            }

        // Creates the list only when the Request does not already hold one, so the add below never
        // runs on null.
        if (request.tPrepareRcvCompare == null) request.tPrepareRcvCompare =
            arrayListOf()

        // mNewCfmTyp defaults to null, so a call that omits it clears any cfmTyp copied from
        // mCmdGrp3.
        tPrepareRcvCompare?.cfmTyp = mNewCfmTyp
        // One entry is always appended; it is null when mCmdGrp3, its record or the conversion is
        // missing.
        request.tPrepareRcvCompare?.add(tPrepareRcvCompare)

        // The delete list is reset and refilled, so it holds exactly the passed items in order, or
        // is empty when none are passed.
        request.tPrepareRcvCompareBarcodeDelete = arrayListOf()
        if (tPrepareRcvCompareBarcodeDelete != null)
            for (tPrepareRcvCompareBarcodeDeleteNew in tPrepareRcvCompareBarcodeDelete)
                request.tPrepareRcvCompareBarcodeDelete?.add(
                    tPrepareRcvCompareBarcodeDeleteNew
                )

        // The record's prepareRcvCompareId goes to the API constructor, and is null when there is
        // no record.
        PrepareReceiveCompareApi(tPrepareRcvCompare?.prepareRcvCompareId).command(
            activity,
            request,
            object :
                ApiAlertActivityListener<brivitia.preparereceivecompareapi.CommandModel.Response>(
                    activity,
                    tag
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: brivitia.preparereceivecompareapi.CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Only success reaches onNext; failures are handled by
                    // ApiAlertActivityListener, which has no access to this callback.
                    onNext(data)
                }
            })
    }

    /**
     * Same request shape as commandByGroup3, but everything is read from
     * PrepareReceiveCompareSingleton.currentData, which must be loaded first; the cfmTyp given
     * here always replaces the copied one.
     */
    fun command(cfmTyp: String, tag: String, onNext: ((CommandModel.Response?) -> Unit)) {

        val request =
            CommandModel.Request()
        request.controlSessionRequest =
            PrepareReceiveCompareSingleton.instance?.currentData?.cmdGrp?.controlSessionRequest
        // Because this is a parsed copy, the item numbering below changes only the request, not
        // the singleton's record.
        val tPrepareRcvCompare =
            PrepareReceiveCompareSingleton.instance?.currentData?.cmdGrp?.tPrepareRcvCompare?.let {
                val json = gsonCreate().toJson(
                    it
                )
                try {
                    gsonCreate().fromJson(
                        json,
                        CommandModel.Request.TPrepareRcvCompare::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }

        tPrepareRcvCompare?.cfmTyp = cfmTyp

        // Barcodes not yet saved get the item number after the current highest one
        tPrepareRcvCompare?.tPrepareRcvCompareBarcode?.forEach {
            if (it?.prepareRcvCompareId == null)
                // The maximum is recomputed on each pass, so several new barcodes get consecutive
                // numbers: with saved items 1.0 and 2.0 and two new ones without itemNo (counted
                // as 0.0), the first gets 3.0 and the second 4.0. A null list skips the loop.
                it?.itemNo =
                    (tPrepareRcvCompare?.tPrepareRcvCompareBarcode?.maxByOrNull { barcode -> barcode?.itemNo ?: 0.0 }?.itemNo
                        ?: 0.0) + 1.0
        }

        if (request.tPrepareRcvCompare == null) request.tPrepareRcvCompare =
            arrayListOf()

        request.tPrepareRcvCompareBarcodeDelete = arrayListOf()
        // Pending deletions come from currentData and are copied item by item into a new list, so
        // later adds or removes on the singleton's list do not change this request.
        val barcodeDeleteList =
            PrepareReceiveCompareSingleton.instance?.currentData?.tPrepareRcvCompareBarcodeDelete
        if (barcodeDeleteList != null)
            for (tPrepareRcvCompareBarcodeDeleteNew in barcodeDeleteList)
                request.tPrepareRcvCompareBarcodeDelete?.add(
                    tPrepareRcvCompareBarcodeDeleteNew
                )

        // Appended only after numbering, so the request carries the updated item numbers.
        request.tPrepareRcvCompare?.add(tPrepareRcvCompare)
        PrepareReceiveCompareApi(tPrepareRcvCompare?.prepareRcvCompareId).command(
            activity,
            request,
            object : ApiAlertActivityListener<CommandModel.Response>(
                activity,
                tag
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    onNext(data)
                }

            })
    }

    /**
     * Loads CmdGrp3 data for the given shipId with a default request; on error the base listener
     * handles the alert and then the activity finishes.
     */
    fun getCmdGrp3(shipId: Int, tag: String, onNext: ((CmdGrp3Model.Response?) -> Unit)) {

        val request = CmdGrp3Model.Request()
        PrepareReceiveCompareApi(shipId).cmdGrp3(
            activity,
            request,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                activity,
                tag
            ) {
                override fun alertError(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    super.alertError(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3
                    )
                    // Because the activity finishes here, onNext never runs for a failed load, and
                    // the caller needs no error branch.
                    activity.finish()
                }

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    onNext(data)
                }
            })
    }

    /**
     * Reloads CmdGrp3 for the current session: the session block comes from the singleton and the
     * API is built without an id.
     */
    fun getCmdGrp3(tag: String, onNext: ((CmdGrp3Model.Response?) -> Unit)) {

        val request = CmdGrp3Model.Request()
        request.controlSessionRequest =
            PrepareReceiveCompareSingleton.instance?.currentData?.cmdGrp?.controlSessionRequest

        PrepareReceiveCompareApi().cmdGrp3(
            activity,
            request,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                activity,
                tag
            ) {
                // Forwards to super only; unlike the shipId overload, an error leaves the activity
                // open.
                override fun alertError(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    super.alertError(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3
                    )
                }

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    onNext(data)
                }
            })
    }

    /**
     * Same as getCmdGrp3(shipId) except that the request sets viewMode to 0; errors also finish
     * the activity.
     */
    fun getViewCmdGrp3(shipId: Int, tag: String, onNext: ((CmdGrp3Model.Response?) -> Unit)) {

        val request = CmdGrp3Model.Request()
        request.viewMode = 0
        PrepareReceiveCompareApi(shipId).cmdGrp3(
            activity,
            request,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                activity,
                tag
            ) {
                override fun alertError(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    super.alertError(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3
                    )
                    activity.finish()
                }

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    onNext(data)
                }
            })
    }

    /**
     * Looks up reference rows for a barcode, using a request prefilled from the singleton's
     * cmdGrp.
     */
    fun getShipmentDocumentReference(
        tag: String, barcode: String?, onNext:
            ((Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>?) -> Unit)
    ) {
        val json = gsonCreate().toJson(
            PrepareReceiveCompareSingleton.instance?.currentData?.cmdGrp
        )
        // If cmdGrp is null, Gson writes "null" and parses it back to null, and a parse error also
        // gives null; both cases fall back to an empty Request.
        val request = (try {
            gsonCreate().fromJson(
                json,
                LookupTPrepareRcvComparePrepareRcvIdModel.Request::class.java
            )
        } catch (ex: Exception) {
            null
        }
            ?: LookupTPrepareRcvComparePrepareRcvIdModel.Request())
        // The filter is replaced, not merged, so any filter copied from cmdGrp is dropped; the
        // barcode goes in as the fourth argument and may be null.
        request.filter =
            BaseRequestFilter.Filter(
                0,
                100,
                null,
                barcode
            )
        PrepareReceiveCompareApi().lookupTPrepareRcvComparePrepareRcvId(
            activity,
            request,
            object :
                ApiAlertActivityListener<Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>>(
                    activity,
                    tag
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Runs only on success, and data may be null.
                    onNext.invoke(data)

                }
            })
    }

    /**
     * Same lookup with the same prefilled request, but its filter carries no barcode.
     */
    fun getShipmentDocumentReference(
        tag: String, _prepareRcvId: Int?, onNext:
            ((Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>?) -> Unit)
    ) {
        val json = gsonCreate().toJson(
            PrepareReceiveCompareSingleton.instance?.currentData?.cmdGrp
        )
        val request = (try {
            gsonCreate().fromJson(
                json,
                LookupTPrepareRcvComparePrepareRcvIdModel.Request::class.java
            )
        } catch (ex: Exception) {
            null
        }
            ?: LookupTPrepareRcvComparePrepareRcvIdModel.Request())
        // Uses the two-argument Filter, so only the 0 and 100 values are set here.
        request.filter =
            BaseRequestFilter.Filter(
                0,
                100
            )
        PrepareReceiveCompareApi().lookupTPrepareRcvComparePrepareRcvId(
            activity,
            request,
            object :
                ApiAlertActivityListener<Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>>(
                    activity,
                    tag
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    onNext.invoke(data)
                }
            })
    }
}
