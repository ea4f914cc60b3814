/*
 * Fetches a product's command group 3 data by barcode id and builds a save command from it, and
 * compares scanned rows by their JSON form. cmdGrp3 calls ProductApi and hands the response to a
 * callback. command copies cmdGrp1 into a CommandModel.Request, re-maps the first product, barcode
 * and pack of that response into the request's types, clears their ids and stamps company and
 * department. It then sends the request through ProductApi, so the usual order is cmdGrp3 first,
 * then command with its result.
 */
package brivitia.master.product2.common

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertEvent
import brivitia.common.app.XApp
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypProdBarcodeModel
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.CommandModel
import brivitia.masterapi.product.ProductApi

/** Content equality of two scanned rows (the model has no equals of its own). */
fun ProdChkStkTypProdBarcodeModel.Response.equal(other: Any?): Boolean =
    other is ProdChkStkTypProdBarcodeModel.Response && gsonCreate().toJson(this) == gsonCreate().toJson(other)

@Suppress("unused")
object Product2Common {

    var showProdPictFlag: String? = null

    // The callback gets only the response, which may be null, and the other callback arguments are
    // dropped.
    fun cmdGrp3(
        activity: AppCompatActivity,
        tag: String,
        prodBarcodeId: Int?,
        onNext: (CmdGrp3Model.Response?) -> Unit,
        ) {
        // Start API
        ProductApi(prodBarcodeId).cmdGrp3(
            activity,
            CmdGrp3Model.Request(),
            ApiAlertEvent.action(activity, tag) { _, response, _, _ ->
                onNext(response)
            })
    }

    // onNext runs only after the command call answers, and never runs when the response holds no
    // product.
    fun command(
        activity: AppCompatActivity,
        tag: String,
        cmdGrp1: CmdGrp1Model.Response?,
        response: CmdGrp3Model.Response?,
        onNext: () -> Unit,
        ) {
        // Command Request
        val cmdGrp1Json = gsonCreate().toJson(cmdGrp1)
        // The JSON round trip copies each cmdGrp1 field whose name matches a Request field. A null
        // cmdGrp1 serializes to "null", Gson parses that to null, and the request falls back to an
        // empty Request.
        val request = try {
            gsonCreate().fromJson(
                cmdGrp1Json,
                CommandModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request()

        // setup ControlSessionRequest
        request.controlSessionRequest = response?.controlSessionRequest

        // Get comId, depId
        val comId = XApp.getInstance()?.userInfo?.comId
        // Either id stays null when there is no app instance or no user info.
        val depId = XApp.getInstance()?.userInfo?.depId

        // reformat Product
        val productJson = response?.mProduct?.firstOrNull()?.let { gsonCreate().toJson(it) }
        // With no product in the response, productJson is null, Gson returns null for null input,
        // and the method returns without sending anything.
        val product = try {
            gsonCreate().fromJson(
                productJson,
                CommandModel.Request.MProduct::class.java
            )
        } catch (e: Exception) {
            null
        } ?: return

        // reformat ProdBarcode
        val prodBarcodeJson = response?.mProdBarcode?.firstOrNull()?.let { gsonCreate().toJson(it) }
        // Barcode and pack are optional. A missing or unparsable entry becomes null and is skipped
        // below.
        @Suppress("LocalVariableName")
        val MProdBarcode = try {
            gsonCreate().fromJson(
                prodBarcodeJson,
                CommandModel.Request.MProduct.MProdBarcode::class.java
            )
        } catch (e: Exception) {
            null
        }

        // reformat ProdPack
        val prodPackJson = response?.mProdPack?.firstOrNull()?.let { gsonCreate().toJson(it) }
        @Suppress("LocalVariableName")
        val MProdPack = try {
            gsonCreate().fromJson(
                prodPackJson,
                CommandModel.Request.MProduct.MProdPack::class.java
            )
        } catch (e: Exception) {
            null
        }

        MProdBarcode?.also {
            // Only the copy loses its id. The response's own first barcode keeps it, and that id
            // is still passed to ProductApi below. If product.mProdBarcode is null, the copy is
            // not added.
            it.prodBarcodeId = null
            it.comId = comId
            it.depId = depId
            product.mProdBarcode?.add(it)
        }

        MProdPack?.also {
            it.xsysId = null
            it.comId = comId
            it.depId = depId
            product.mProdPack?.add(it)
        }

        // Every record gets its id cleared and the user's company and department, and the product
        // is forced active with the shop sales button flag set to N.
        product.prodId = null
        product.comId = comId
        product.depId = depId
        product.activeTyp = "Y"
        product.shopSalesButtonFlag = "N"

        // add product to command request
        request.mProduct?.add(product)

        // get ProdBarcodeId
        val prodBarcodeId = response?.mProdBarcode?.firstOrNull()?.prodBarcodeId

        // Save Product
        ProductApi(prodBarcodeId).command(activity, request,
        ApiAlertEvent.action(activity, tag) { _, _, _, _ ->
            onNext()
        })
    }
}
