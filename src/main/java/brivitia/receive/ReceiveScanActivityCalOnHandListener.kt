/*
 * Handles the reply to the on-hand calculation made from the receive scan screen. Error and
 * message replies play the scan error sound, pause camera scanning, clear the barcode and quantity
 * inputs and dismiss the progress dialog. A success reply passes the returned command group 3 to
 * ReceiveLogic. The block given with it looks up the product for the barcode still in the input,
 * fills the headers, selects the product step and then clears the inputs.
 */
package brivitia.receive

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CalOnHand

/**
 * scanActivity is the screen that every callback updates; listenerActivity and tag go only to the
 * base listener.
 */
class ReceiveScanActivityCalOnHandListener(private val scanActivity: ReceiveScanActivity, listenerActivity: AppCompatActivity, tag: String) : ApiAlertActivityListener<CalOnHand.Response>(listenerActivity, tag) {

    override fun alertError(oResponse: ServiceResponse, data: CalOnHand.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
        // The base alert is shown first, then the same reset steps follow here and in
        // alertMessage, so a warning reply leaves the screen just as an error does.
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(scanActivity, scanActivity.isBarcodeDetector)
        scanActivity.delayCameraScan()

        scanActivity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
        scanActivity.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).setText("")

        dismissLoadingProgress(scanActivity, scanActivity.supportFragmentManager)
    }

    override fun alertMessage(oResponse: ServiceResponse, data: CalOnHand.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
        super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(scanActivity, scanActivity.isBarcodeDetector)
        scanActivity.delayCameraScan()

        scanActivity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
        scanActivity.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).setText("")

        dismissLoadingProgress(scanActivity, scanActivity.supportFragmentManager)
    }

    override fun alertSuccess(oResponse: ServiceResponse, data: CalOnHand.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        ReceiveLogic().setDataBeforeEdit(data?.cmdGrp3?.controlSessionRequest, ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1, data?.cmdGrp3) {

            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(scanActivity, scanActivity.isBarcodeDetector)

            // The barcode must be read here, before the field is cleared at the end of this block.
            // This local data shadows the response parameter, so the lines below refer to the
            // product record.
            val data = ReceiveLogic().getRcvProd(scanActivity.findViewById<XInputText>(R.id.inputText_Barcode).text)
            // The item with id STEP_PRODUCT is the one setActive(STEP_PRODUCT) selects below.
            scanActivity.mReceiveItemsScan?.firstOrNull { it.id == ReceiveScanActivity.STEP_PRODUCT }?.text = data?.prodName ?: ""
            scanActivity.mProdXShow = data?.prodName ?: ""
            // This is the qty1 text followed by rcvQty: rcvQty 12 appends 12, and a missing
            // product or quantity appends 0. The same text fills both the subheader and the
            // quantity view.
            val sSubHeader = "${scanActivity.getString(R.string.qty1)}${data?.rcvQty ?: 0}"

            scanActivity.findViewById<XTextView>(R.id.textView_Header).setText(data?.prodName ?: "")
            scanActivity.findViewById<XTextView>(R.id.textView_SubHeader).setText(sSubHeader)
            scanActivity.findViewById<XTextView>(R.id.textView_ProductName).setText(data?.prodName ?: "")
            scanActivity.findViewById<XTextView>(R.id.textView_Qty).setText(sSubHeader)

            scanActivity.continueBarcodeScan()
            scanActivity.setActive(ReceiveScanActivity.STEP_PRODUCT)
            // Both ids are null when no product matches the barcode.
            scanActivity.setInformationBottom(data?.prodId, data?.rcvOrdRefItem)

            scanActivity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
            scanActivity.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).setText("")
        }

        // This call sits outside the block, so the progress dialog is dismissed as soon as
        // setDataBeforeEdit returns, whether or not the block has run by then.
        dismissLoadingProgress(scanActivity, scanActivity.supportFragmentManager)
    }

}
