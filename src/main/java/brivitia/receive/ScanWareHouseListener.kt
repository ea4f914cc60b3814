/*
 * Takes the warehouse lookup answer for ReceiveScanActivity.scanWareHouse. The first row becomes
 * the warehouse of the page header and is shown on the warehouse step. A scanned barcode (whId
 * null) also plays the success sound and moves to the next step, while a lookup by id stays silent
 * and keeps the selection. onNext runs only when a row came back, and the barcode field is cleared
 * either way.
 */
package brivitia.receive

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.lookup.LookupTRcvWhIdModel

class ScanWareHouseListener(
    private var receiveActivity: ReceiveScanActivity?,
    private val whId: Int?,
    private val onNext: (() -> Unit),
    appActivity: AppCompatActivity, apiLog: String
) : ApiAlertActivityListener<Array<LookupTRcvWhIdModel.Response>>(appActivity, apiLog) {

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvWhIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        dismissLoadingProgress(receiveActivity!!, receiveActivity!!.supportFragmentManager)
        if ((data?.size ?: 0) > 0) {
            if (whId == null) {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(receiveActivity!!, receiveActivity!!.isBarcodeDetector)
            }
            val response = data?.firstOrNull()
            receiveActivity!!.setLookupTRcvWhId(response)
            // A row with a null whId or whName leaves the header id null and the name empty.
            ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.whId = response?.whId
            ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.whIdXShow = response?.whName ?: ""
            ReceiveSingleton.instance?.currentPageData?.whName = response?.whName ?: ""
            // The scan item with id STEP_WAREHOUSE displays the warehouse name.
            receiveActivity!!.mReceiveItemsScan?.find { item -> item.id == ReceiveScanActivity.STEP_WAREHOUSE }?.let {
                it.text = response?.whName ?: ""
            }
            if (whId == null) {
                receiveActivity!!.setNextActive()
            }
            onNext.invoke()
        } else {
            receiveActivity!!.alertWarehouseNotFound()
        }
        // Runs on both paths, so the camera is re-armed after a hit and after a miss.
        receiveActivity!!.continueBarcodeScan()
    }
}
