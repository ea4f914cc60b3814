/*
 * Uploads the activity's picture and then continues the save flow. run reads the image as Base64
 * on whatever thread runs it, then posts the upload to the Looper of the thread that built this
 * object. On success it stores the first returned picture group id in activity.mPersonGrpPict
 * before calling onNext.
 */
package brivitia.master.employee

import android.os.Handler
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.imageapi.ImageApi
import brivitia.imageapi.SaveMPictureModel

class EmployeeDetailSaveMPictureRunnable(
    private val activity: EmployeeDetailActivity,
    private val onNext: () -> Unit
) : Runnable {

    /**
     * A Handler with no arguments binds to the current thread's Looper, so this object must be
     * created on a thread that has one.
     */
    var handler = Handler()

    override fun run() {
        val base64 = activity.getImagePathBase64()

        handler.post {
            val request = SaveMPictureModel.Request()
            request.pictureFile = base64
            ImageApi().saveMPicture(
                activity,
                request,
                object : ApiAlertActivityListener<SaveMPictureModel.Response?>(
                    activity,
                    "TAG_API_SAVE_M_PICTURE"
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: SaveMPictureModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Becomes null when the response or its list is null or empty; onNext is
                        // still called.
                        activity.mPersonGrpPict = data?.saveMPictureResponse?.firstOrNull()?.pictureGrpId
                        onNext.invoke()
                    }
                }
            )
        }

    }
}
