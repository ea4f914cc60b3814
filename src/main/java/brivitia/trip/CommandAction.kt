/*
 * Sends a status-change command for the current trip and reports the outcome. It records the old
 * and new confirmation types on the activity and builds a CommandModel.Request by converting the
 * activity's cmdGrp1 and retrieved trip through Gson JSON round-trips. It sets the target cfmTyp,
 * attaches the page's pending ship, pack-type and product-pack deletions, and calls
 * TripApi.command. On success it stores the returned trip id. Depending on the status type, it
 * then either starts a revise flow and navigates back, or shows a success dialog whose tag names
 * the type.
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

internal class CommandAction(
    private val tripActivity: TripSummaryActivity,
    private val type: Status.Type
) : () -> Unit {

    override fun invoke() {
        val page = tripActivity.page

        // Both types are kept on the activity so later steps can compare the status before and
        // after the command.
        tripActivity.mOldCfmTyp = page?.cmdGrp3Retrieve?.tTrip?.cfmTyp
        tripActivity.mNewCfmTyp = type.no

        // The trip body is taken from the activity's mCmdGrp3Retrieve, not from page as the old
        // type above is.
        val cmdGrp3Retrieve = tripActivity.mCmdGrp3Retrieve
        // Serialising and re-parsing copies the matching fields into the request's TTrip type; a
        // null source serialises to JSON null, which parses to null and falls back to an empty
        // TTrip.
        val json = gsonCreate().toJson(cmdGrp3Retrieve?.tTrip)
        val tTrip = try {
            gsonCreate().fromJson(json, CommandModel.Request.TTrip::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request.TTrip()
        // Overwrites whatever cfmTyp was copied, so the request always carries the target status.
        tTrip.cfmTyp = type.no

        val cmdGrp1 = tripActivity.mCmdGrp1
        // Same JSON round-trip: fields of cmdGrp1 whose names match CommandModel.Request are
        // copied into the request, and any parse failure yields an empty request.
        val jsonCmdGrp1 = gsonCreate().toJson(cmdGrp1)
        val parsedRequest =
            try {
                gsonCreate().fromJson(jsonCmdGrp1, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            }
        val request = parsedRequest ?: CommandModel.Request()
        // A missing control session is sent as an empty list rather than null.
        request.controlSessionRequest = (tripActivity.controlSession) ?: ArrayList()
        // The request holds exactly one trip, replacing any tTrip list that came over from
        // cmdGrp1.
        request.tTrip = ArrayList()
        request.tTrip?.add(tTrip)

        // Deletions collected on the page travel with the command; if page is null all three are
        // sent as null.
        request.tTripShipDelete = page?.tTripShipDelete
        request.tTripPackTypDelete = page?.tTripPackTypDelete
        request.tTripProdPackDelete = page?.tTripProdPackDelete

        TripApi().command(
            tripActivity,
            request,
            object : ApiAlertActivityListener<CommandModel.Response>(
                tripActivity,
                "TAG_COMMAND"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Only the first returned trip is used; an empty or absent list leaves mIdTrip
                    // null.
                    tripActivity.mIdTrip = data?.tTrip?.firstOrNull()?.tripId
                    // Types other than the five handled below only update mIdTrip.
                    when (type) {
                        Status.Type.NEW, Status.Type.REVISE -> {
                            // A REVISE with mRevise set skips the dialog: it starts the revise
                            // flow with the returned id and leaves this screen.
                            if (type == Status.Type.REVISE && tripActivity.mRevise == true) {
                                val tripId = data?.tTrip?.firstOrNull()?.tripId
                                tripActivity.startRevise(tripId)
                                tripActivity.onBackPressed()
                            } else {
                                // The dialog shows the save message with the first returned trip
                                // number; NEW and REVISE share the same tag.
                                AlertIntervalDialog.Builder(
                                    "",
                                    tripActivity.getString(R.string.save_completed),
                                    data?.tTrip?.firstOrNull()?.tripNo
                                )
                                    .setImageTop(R.drawable.success)
                                    .show(
                                        tripActivity.supportFragmentManager,
                                        "TAG_DIALOG_INTERVAL_NEW"
                                    )
                            }
                        }
                        // RETURN shows the same save message as NEW but under its own dialog tag.
                        Status.Type.RETURN -> {
                            AlertIntervalDialog.Builder(
                                "",
                                tripActivity.getString(R.string.save_completed),
                                data?.tTrip?.firstOrNull()?.tripNo
                            )
                                .setImageTop(R.drawable.success)
                                .show(
                                    tripActivity.supportFragmentManager,
                                    "TAG_DIALOG_INTERVAL_RETURN"
                                )
                        }
                        // CONFIRM uses the confirm-completed message.
                        Status.Type.CONFIRM -> {
                            AlertIntervalDialog.Builder(
                                "",
                                tripActivity.getString(R.string.confirm_completed),
                                data?.tTrip?.firstOrNull()?.tripNo
                            )
                                .setImageTop(R.drawable.success)
                                .show(
                                    tripActivity.supportFragmentManager,
                                    "TAG_DIALOG_INTERVAL_DIALOG"
                                )
                        }
                        // CANCEL uses the cancel-completed message.
                        Status.Type.CANCEL -> {
                            AlertIntervalDialog.Builder(
                                "",
                                tripActivity.getString(R.string.cancel_completed),
                                data?.tTrip?.firstOrNull()?.tripNo
                            )
                                .setImageTop(R.drawable.success)
                                .show(
                                    tripActivity.supportFragmentManager,
                                    "TAG_DIALOG_INTERVAL_CANCEL"
                                )
                        }
                        else -> {

                        }
                    }
                }
            })
        // Progress is dismissed right after command() is issued, outside the listener.
        tripActivity.dismissProgress()
    }

}
