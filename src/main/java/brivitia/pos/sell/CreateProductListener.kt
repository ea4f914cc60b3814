/*
 * Looks up the scanned barcode after a product-group reply, then opens the manual product
 * registration screen. The outer alertSuccess keeps the first reply and sends a barcode request
 * built from the user's company id and the barcode field. The nested listener dismisses the
 * loading progress and converts both replies through a Gson serialize-and-parse round trip. It
 * then starts the registration screen with the barcode field's current text.
 */
package brivitia.pos.sell

import androidx.appcompat.app.AppCompatActivity

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.master.product.ProductRegisterManualActivity
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.ProdBarcodeModel
import brivitia.masterapi.product.ProductApi
import brivitia.pos.R

class CreateProductListener(
    private val activity: ScanSellActivity,
    activityX: AppCompatActivity,
    ADD_PRODUCT: String
) : ApiAlertActivityListener<CmdGrp1Model.Response>(activityX, ADD_PRODUCT) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CmdGrp1Model.Response?,
        responseAlert: BaseResponseAlert?,
        itemMaster: BaseCmdGrp3?
    ) {
        // Kept in a local because the nested listener's own data parameter shadows this one.
        val cmdGrp1Model = data

        ProdBarcodeModel.Request().apply {
            this.comId = XApp.instance?.userInfo?.comId
            // The field is read here and again when the screen is started, so an edit in between
            // can make the two values differ.
            this.prodBarcode = activity.findViewById<XInputText>(R.id.textInput_Barcode).text
        }.let { req ->
            ProductApi().prodBarcode(
                context = activity,
                request = req,
                listener = object :
                    ApiAlertActivityListener<ProdBarcodeModel.Response>(
                        activity = activity,
                        tag = "TAG_API_PROD_BARCODE"
                    ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: ProdBarcodeModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        itemMaster: BaseCmdGrp3?
                    ) {

                        activity.dismissLoadingProgress(activity.supportFragmentManager)

                        // A null reply gives a null JSON string, which Gson parses to null, so the
                        // elvis below falls back to an empty response, as a parse failure does.
                        val dataJson = data?.let { gsonCreate().toJson(it) }
                        val cmdGrp3 = try {
                            // Fields are copied by matching JSON names into the other response
                            // type; fields with no match stay at their defaults.
                            gsonCreate().fromJson(dataJson, CmdGrp3Model.Response::class.java)
                        } catch (_: Exception) {
                            null
                        } ?: CmdGrp3Model.Response()

                        val cmdGrp1Json = gsonCreate().toJson(cmdGrp1Model)
                        // Unlike cmdGrp3, a failed conversion leaves cmdGrp1 null, and it is
                        // passed on as null.
                        val cmdGrp1 = try {
                            gsonCreate().fromJson(cmdGrp1Json, CmdGrp1Model.Response::class.java)
                        } catch (_: Exception) {
                            null
                        }

                        // Sets the sales-button flag to N and passes 7 to start along with the
                        // activity.
                        start(
                            ProductRegisterManualActivity.newInstance(
                                context = activity,
                                cmdGrp1Model = cmdGrp1,
                                cmdGrp3Model = cmdGrp3,
                                shopSalesButtonFlag = "N",
                                barcode = activity.findViewById<XInputText>(R.id.textInput_Barcode).text
                            ),
                            activity,
                            7
                        )
                    }
                }
            )
        }
    }

}
