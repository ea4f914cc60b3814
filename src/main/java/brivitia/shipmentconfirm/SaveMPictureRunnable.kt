/*
 * Uploads the pending image of an `AddShortShipmentConfirmActivity`. `run` executes on the thread
 * started by `saveMPicture`, encodes the image there through `getImagePathBase64`, and posts the
 * upload call to `handler`. On success it fills the activity's `mGrpPict` if it was null and calls
 * `onNext`. With no image it calls `onNext` at once and uploads nothing.
 */
package brivitia.shipmentconfirm

import android.os.Handler

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel

class SaveMPictureRunnable internal constructor(
    private val activity: AddShortShipmentConfirmActivity,
    private val onNext: () -> Unit
) : Runnable {

    /**
     * A no-argument `Handler` binds to the looper of the thread that creates it, here the UI
     * thread inside `saveMPicture`, so the posted upload runs there.
     */
    var handler: Handler = Handler()

    override fun run() {
        val file: String? = activity.getImagePathBase64()
        if (file == null) {
            onNext.invoke()
            return
        }
        handler.post {
            ImageApi().saveMPicture(activity, SaveMPictureModel.Request().apply {
                pictureFile = file
                // Null on the first upload of a row; after that, the id the server returns is
                // kept.
                pictureGrpId = activity.mGrpPict
            }, object : ApiAlertActivityListener<SaveMPictureModel.Response?>(
                activity,
                "TAG_API_SAVE_M_PICTURE"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: SaveMPictureModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Keep an existing group id, otherwise take the one the server assigned
                    activity.mGrpPict = activity.mGrpPict
                        ?: data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
                    onNext.invoke()
                }
            })
        }
    }
}
