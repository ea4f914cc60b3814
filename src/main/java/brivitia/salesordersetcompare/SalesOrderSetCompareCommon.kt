/*
 * Wraps the sales order set compare API in static helpers. Each helper builds a request model,
 * calls SalesOrderSetCompareApi and hands the response body to the caller's callback through
 * ApiAlertEvent.action. cmdGrp1 and cmdGrp3 send default requests, and cmdGrp3Retrieve loads one
 * set compare record by id. Both command overloads turn the group 1 response into a command
 * request by way of JSON. They then attach a single TSoSetCompare copied from the retrieved group
 * 3 response, with its confirm type taken from the given status. Only the activity overload
 * renumbers new product rows and sends deletions.
 */
package brivitia.salesordersetcompare

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertEvent
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.status.Status
import brivitia.salesorderapi.salesordersetcompare.CmdGrp1Model
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model
import brivitia.salesorderapi.salesordersetcompare.CommandModel
import brivitia.salesorderapi.salesordersetcompare.SalesOrderSetCompareApi

class SalesOrderSetCompareCommon {
    companion object {
        fun cmdGrp1(activity: AppCompatActivity, tag: String, onNext: (CmdGrp1Model.Response?) -> Unit) {
            val requestModel = CmdGrp1Model.Request()
            val api = SalesOrderSetCompareApi()
            api.cmdGrp1(activity, requestModel, ApiAlertEvent.action(activity, tag) { _, body, _, _ ->
                onNext(body)
            })
        }

        fun cmdGrp3(activity: AppCompatActivity, tag: String, onNext: (CmdGrp3Model.Response?) -> Unit) {
            val requestModel = CmdGrp3Model.Request()
            val api = SalesOrderSetCompareApi()
            api.cmdGrp3(activity, requestModel, ApiAlertEvent.action(activity, tag) { _, body, _, _ ->
                onNext(body)
            })
        }

        /**
         * Unlike cmdGrp3, this passes the set compare id to the API constructor and sends the
         * caller's control session list, using an empty list when it is null.
         */
        fun cmdGrp3Retrieve(
            activity: AppCompatActivity,
            soSetCompareId: Int?,
            controlSession: ArrayList<ControlSessionModel>?,
            tag: String,
            onNext: (CmdGrp3Model.Response?) -> Unit
        ) {
            val request = CmdGrp3Model.Request().also {
                it.controlSessionRequest = controlSession ?: arrayListOf()
            }
            val api = SalesOrderSetCompareApi(soSetCompareId)
            api.cmdGrp3(activity, request, ApiAlertEvent.action(activity, tag) { _, body, _, _ ->
                onNext(body)
            })
        }

        fun command(
            activity: AppCompatActivity,
            statusType: Status.Type?,
            cmgGrp1: CmdGrp1Model.Response?,
            cmdGrp3Retrieve: CmdGrp3Model.Response?,
            tSoSetCompareProdDelete: ArrayList<CommandModel.Request.TSoSetCompareProdDelete>?,
            tag: String,
            onNext: (CommandModel.Response?) -> Unit
        ) {
            // Copies the fields whose names match from the group 1 response into a command request
            // by serializing it and parsing the JSON as the request type. A null response or a
            // parse failure gives an empty request.
            val requestModel = cmgGrp1?.let {
                try {
                    val gson = gsonCreate()
                    gson.fromJson<CommandModel.Request>(gson.toJson(it), object : TypeToken<CommandModel.Request?>() {}.type)
                } catch (e: Exception) {
                    null
                }
            } ?: CommandModel.Request()
            // The control session comes from the retrieved group 3 response here, while the
            // fragment overload takes it from a parameter.
            requestModel.controlSessionRequest = cmdGrp3Retrieve?.controlSessionRequest ?: arrayListOf()
            val tSoSetCompare = cmdGrp3Retrieve?.tSoSetCompare?.let {
                try {
                    val gson = gsonCreate()
                    gson.fromJson<CommandModel.Request.TSoSetCompare>(
                        gson.toJson(it),
                        object : TypeToken<CommandModel.Request.TSoSetCompare?>() {}.type
                    )
                } catch (e: Exception) {
                    null
                }
            } ?: CommandModel.Request.TSoSetCompare()
            tSoSetCompare.cfmTyp = statusType?.no
            // Clears the product list taken over by the Gson copy, so the loop below fills it
            // again from the retrieved rows.
            tSoSetCompare.tSoSetCompareProd = arrayListOf()
            // With runNoFlag "Y", an empty or null number becomes the placeholder "TEMP". With any
            // other flag it becomes null. A non-empty number is kept in both cases.
            tSoSetCompare.soSetCompareNo = when (requestModel.xMDepObj?.runNoFlag) {
                "Y" -> if (tSoSetCompare.soSetCompareNo.isNullOrEmpty()) "TEMP" else tSoSetCompare.soSetCompareNo
                else -> if (tSoSetCompare.soSetCompareNo.isNullOrEmpty()) null else tSoSetCompare.soSetCompareNo
            }
            // New products are numbered after the highest existing item numbers
            val lastItemNo = cmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.maxByOrNull { it.itemNo ?: 0.0 }
            var itemNo = lastItemNo?.itemNo ?: 0.0
            val lastSoSetCompareItem = cmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.maxByOrNull { it.soSetCompareItem ?: 0 }
            var soSetCompareItem = lastSoSetCompareItem?.soSetCompareItem ?: 0
            cmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.forEach {
                if (tSoSetCompare.tSoSetCompareProd.isNullOrEmpty()) {
                    tSoSetCompare.tSoSetCompareProd = arrayListOf()
                }
                val tSoSetCompareProd = try {
                    val gson = gsonCreate()
                    gson.fromJson<CommandModel.Request.TSoSetCompare.TSoSetCompareProd>(
                        gson.toJson(it),
                        object : TypeToken<CommandModel.Request.TSoSetCompare.TSoSetCompareProd?>() {}.type
                    )
                } catch (e: Exception) {
                    null
                } ?: CommandModel.Request.TSoSetCompare.TSoSetCompareProd()
                // Rows with a null xsysId count as new and each one takes the next pair of
                // numbers. For example, existing maxima of item 5 and itemNo 2.0 give the first
                // new row 6 and 3.0, and the second 7 and 4.0. Rows that have an xsysId keep their
                // own numbers.
                if (tSoSetCompareProd.xsysId == null) {
                    soSetCompareItem += 1
                    itemNo += 1
                    tSoSetCompareProd.soSetCompareItem = soSetCompareItem
                    tSoSetCompareProd.itemNo = itemNo
                }
                // Set to "Y" whenever the compared and set quantities differ, which includes the
                // case where only one of them is null.
                tSoSetCompareProd.shortShipFlag = if (tSoSetCompareProd.soSetCompareQty != tSoSetCompareProd.soSetQty) "Y" else "N"
                tSoSetCompare.tSoSetCompareProd?.add(tSoSetCompareProd)
            }
            // The request always carries exactly one header, wrapped in a list.
            requestModel.tSoSetCompare = arrayListOf()
            requestModel.tSoSetCompare?.add(tSoSetCompare)
            requestModel.tSoSetCompareProdDelete = tSoSetCompareProdDelete
            val api = SalesOrderSetCompareApi()
            api.command(activity, requestModel, ApiAlertEvent.action(activity, tag) { _, model, _, _ ->
                onNext(model)
            })
        }

        /**
         * Copies the group 1 response by parsing it as the request class. The retrieved products
         * are sent as they are, with no renumbering and no short ship flags, and no deletions are
         * sent.
         */
        fun command(
            fragment: Fragment,
            statusType: Status.Type?,
            cmgGrp1: CmdGrp1Model.Response?,
            cmgGrp3Retrieve: CmdGrp3Model.Response?,
            controlSession: ArrayList<ControlSessionModel>?,
            tag: String,
            onNext: (CommandModel.Response?) -> Unit
        ) {
            val jsonCmdGrp1 = gsonCreate().toJson(cmgGrp1)
            val requestModel = try {
                gsonCreate().fromJson(jsonCmdGrp1, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request()
            requestModel.controlSessionRequest = controlSession ?: arrayListOf()
            val soSetCompare = cmgGrp3Retrieve?.tSoSetCompare?.let {
                try {
                    val gson = gsonCreate()
                    gson.fromJson<CommandModel.Request.TSoSetCompare>(
                        gson.toJson(it),
                        object : TypeToken<CommandModel.Request.TSoSetCompare?>() {}.type
                    )
                } catch (e: Exception) {
                    null
                }
            } ?: CommandModel.Request.TSoSetCompare()
            soSetCompare.cfmTyp = statusType?.no
            requestModel.tSoSetCompare = arrayListOf()
            requestModel.tSoSetCompare?.add(soSetCompare)
            requestModel.tSoSetCompareProdDelete = null
            val api = SalesOrderSetCompareApi()
            // requireContext throws IllegalStateException if the fragment is not attached when
            // this runs.
            api.command(fragment.requireContext(), requestModel, ApiAlertEvent.action(fragment, tag) { _, model, _, _ ->
                onNext(model)
            })
        }
    }
}
