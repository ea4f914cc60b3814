/*
 * Sends a save command for the trip open in the activity's page. It builds the request by copying
 * the page's retrieved trip and group-one data into request types, and stamps the chosen status
 * type on the trip. A success callback shows a completion dialog only for new records. The
 * progress indicator is dismissed after the command call returns.
 */
package brivitia.trip

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.status.Status
import brivitia.tripapi.CommandModel
import brivitia.tripapi.TripApi

internal class TripScanActivityCommand(
    private val activity: TripScanActivity,
    private val type: Status.Type,
    private val tag: String
) : Function0<Unit> {
    override fun invoke() {
        val page = activity.page
        val cmdModel = page?.cmdGrp3Retrieve?.tTrip
        val cmdModelJson = gsonCreate().toJson(cmdModel)
        // The trip is copied by round-tripping it through JSON into the request type. If parsing
        // throws or yields null, an empty trip is used instead.
        var tTrip =
            try {
                gsonCreate().fromJson(
                    cmdModelJson,
                    CommandModel.Request.TTrip::class.java
                )
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request.TTrip()
        // The status type's number becomes the confirm type, so one command class serves every
        // status.
        tTrip.cfmTyp = type.no
        val cmdGrp1Model = page?.cmdGrp1
        val cmdGrp1Json = gsonCreate().toJson(cmdGrp1Model)
        val request =
            try {
                gsonCreate().fromJson(
                    cmdGrp1Json,
                    CommandModel.Request::class.java
                )
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request()
        // A missing control session is sent as an empty list, not null.
        request.controlSessionRequest = activity.controlSession ?: arrayListOf()
        // The request always holds exactly one trip, the one built above, whatever the copied
        // request held before.
        request.tTrip = arrayListOf()
        request.tTrip?.add(tTrip)
        // The delete lists from the copied data are cleared so this command sends no ship,
        // pack-type or product-pack deletions.
        request.tTripShipDelete = null
        request.tTripPackTypDelete = null
        request.tTripProdPackDelete = null
        TripApi().command(
            activity,
            request,
            object : ApiAlertActivityListener<CommandModel.Response>(activity, tag) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Only NEW shows a dialog, with the trip number from the first returned trip.
                    // Other types do nothing on success.
                    when (type) {
                        Status.Type.NEW -> {
                            val builder =
                                AlertIntervalDialog.Builder(
                                    "",
                                    activity.getString(R.string.save_completed),
                                    data?.tTrip?.firstOrNull()?.tripNo
                                )
                                    .setImageTop(R.drawable.success)
                            builder.show(activity.supportFragmentManager, "TAG_DIALOG_INTERVAL_NEW")
                        }

                        else -> {}
                    }
                }
            })
        // This runs in invoke itself, after command returns, not inside the success callback.
        activity.dismissProgress()
    }
}
