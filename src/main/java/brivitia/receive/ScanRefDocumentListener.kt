/*
 * Handles the answer to the reference-document lookup that ReceiveScanActivity.scanRefDocument
 * starts. A single match is written onto the current page header, which also fixes the receive
 * type, and then its plan rows are fetched with vLookupOnhandAll; if there are no plan rows, the
 * reference is cleared again. Several matches open RcvOrdRefLookupActivity with the barcode so the
 * user can pick one, and the activity's onActivityResult finishes that path. No match shows the
 * not-found alert.
 */
package brivitia.receive

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.receive.lookup.RcvOrdRefLookupActivity
import brivitia.receive.singleton.ReceiveDataLayer
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefIdModel

class ScanRefDocumentListener(private var receiveActivity: ReceiveScanActivity?, appActivity: AppCompatActivity, apiLog: String) : ApiAlertActivityListener<Array<LookupTRcvRcvOrdRefIdModel.Response>>(appActivity, apiLog) {

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvRcvOrdRefIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // The lookup's spinner is dismissed first on every path.
        dismissLoadingProgress(receiveActivity!!, receiveActivity!!.supportFragmentManager)
        if ((data?.size ?: 0) > 0) {
            if (data?.size == 1) {
                val response = data?.firstOrNull()

                response?.let {
                    ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefId = it.trackRefId
                    ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefIdXShow = it.trackRefNo ?: ""
                    ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefTypIdx = it.rcvOrdRefTypIdx
                    ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.palletTypIdx = it.palletTypIdx
                    // Example: a palletTypIdx equal to RECEIVE_PRODUCT_PALLET_ID.id makes a pallet
                    // receive, and null or any other value makes a regular one. setScanItems and
                    // scanPallet read this type.
                    ReceiveSingleton.instance?.currentPageData?.receiveType = if (it.palletTypIdx != null && it.palletTypIdx == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID.id) ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID else ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID
                    // find on Hand
                    ReceiveDataLayer(receiveActivity!!).vLookupOnhandAll("TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND") { LookupT012OnHandAllModel ->
                        if ((LookupT012OnHandAllModel?.vLookupOnhandAllResponse?.size ?: 0) > 0) {
                            dismissLoadingProgress(receiveActivity!!, receiveActivity!!.supportFragmentManager)
                            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(receiveActivity!!, receiveActivity!!.isBarcodeDetector)
                            // With a plan found, earlier product rows are dropped so counting
                            // starts against this document.
                            ReceiveSingleton.instance?.currentPageData?.rcvProd?.clear()
                        } else {
                            // With no plan rows, the reference id, number and type are emptied,
                            // and alertOnHandRefDocumentNotFound selects the reference step again.
                            ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefId = null
                            ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefIdXShow = ""
                            ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefTypIdx = null
                            receiveActivity!!.alertOnHandRefDocumentNotFound()
                        }
                    }
                    // The selection moves past the reference step and the field is cleared once
                    // the on-hand call has been made.
                    receiveActivity!!.setNextActive()
                    receiveActivity!!.continueBarcodeScan()
                } ?: run {
                    // A null first element plays only the error sound; the page and the step stay
                    // as they were.
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(receiveActivity!!, receiveActivity!!.isBarcodeDetector)
                    dismissLoadingProgress(receiveActivity!!, receiveActivity!!.supportFragmentManager)
                }

            } else {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(receiveActivity!!, receiveActivity!!.isBarcodeDetector)
                // The page's command group 1 and the scanned barcode go to the lookup screen. The
                // request code 3 passed with them equals REQ_RCV_ORD_REF_LOOKUP, which
                // ReceiveScanActivity.onActivityResult handles.
                val mCmdGrp1: CmdGrp1Model.Response? = ReceiveSingleton.instance?.currentPageData?.mCmdGrp1
                // request code 3: order reference lookup
                start(RcvOrdRefLookupActivity.newInstance(receiveActivity!!, mCmdGrp1, receiveActivity!!.findViewById<XInputText>(R.id.inputText_Barcode).text, brivitia.receiveapi.Module.RECEIVE.id), receiveActivity!!, 3)
            }
        } else {
            // A null or empty answer ends with the not-found alert, which also clears the field.
            receiveActivity!!.alertRefDocumentNotFound()
        }
    }
}
