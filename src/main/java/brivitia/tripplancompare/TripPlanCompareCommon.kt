/*
 * Wraps the trip plan compare API calls for screens. Each function builds a request, wraps the
 * caller's callback with ApiAlertEvent.action bound to the activity or fragment and tag, and sends
 * it through a new TripPlanCompareApi. The callback runs only when a non-null response arrives.
 * The command functions build their request by turning earlier cmdGrp1 and cmdGrp3 responses into
 * JSON with Gson and reading it back as command request types, so fields with matching names carry
 * over. If that conversion fails, they start from an empty request instead.
 */
package brivitia.tripplancompare

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertEvent
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.status.Status
import brivitia.tripplancompareapi.CmdGrp1Model
import brivitia.tripplancompareapi.CmdGrp3Model
import brivitia.tripplancompareapi.CommandModel
import brivitia.tripplancompareapi.TripPlanCompareApi

class TripPlanCompareCommon {

companion object {
    /**
     * Sends an empty request; onNext is skipped when the response is null.
     */
    fun cmdGrp1(activity: AppCompatActivity, tag: String, onNext: (CmdGrp1Model.Response) -> Unit) {
        val request = CmdGrp1Model.Request()
        val response = ApiAlertEvent.action<CmdGrp1Model.Response>(activity, tag) { _, reponse, _, _ ->
            reponse?.let(onNext)
        }
        TripPlanCompareApi().cmdGrp1(activity, request, response)
    }

    fun cmdGrp3(activity: AppCompatActivity, tag: String, onNext: (CmdGrp3Model.Response) -> Unit) {
        val request = CmdGrp3Model.Request()
        val response = ApiAlertEvent.action<CmdGrp3Model.Response>(activity, tag) { _, reponse, _, _ ->
            reponse?.let(onNext)
        }
        TripPlanCompareApi().cmdGrp3(activity, request, response)
    }

    /**
     * Unlike cmdGrp3, passes soSetCompareId to the API constructor and sends the given control
     * session, using an empty list when it is null.
     */
    fun cmdGrp3Retrieve(activity: AppCompatActivity, soSetCompareId: Int?, controlSession: ArrayList<ControlSessionModel>?, tag: String, onNext: (CmdGrp3Model.Response) -> Unit) {
        val request = CmdGrp3Model.Request()
        request.controlSessionRequest = controlSession ?: arrayListOf()
        val response = ApiAlertEvent.action<CmdGrp3Model.Response>(activity, tag) { _, reponse, _, _ ->
            reponse?.let(onNext)
        }
        TripPlanCompareApi(soSetCompareId).cmdGrp3(activity, request, response)
    }

    fun command(activity: AppCompatActivity, statusType: Status.Type?, cmdGrp1: CmdGrp1Model.Response?, cmdGrp3Retrieve: CmdGrp3Model.Response?, tTripPlanCompareProdDelete: ArrayList<CommandModel.Request.TTripPlanCompareProdDelete>?, tag: String, onNext: (CommandModel.Response) -> Unit) {
        // A null cmdGrp1 or a Gson failure gives a fresh default request.
        val request = cmdGrp1?.let { try { gsonCreate().fromJson<CommandModel.Request>(gsonCreate().toJson(it), object : TypeToken<CommandModel.Request>() {}.type) } catch (_: Exception) { null } } ?: CommandModel.Request()
        request.controlSessionRequest = cmdGrp3Retrieve?.controlSessionRequest ?: arrayListOf()

        // Copies the retrieved header, then clears its product list so the products are rebuilt
        // and renumbered below.
        val tTripPlanCompare = cmdGrp3Retrieve?.tTripPlanCompare?.let { try { gsonCreate().fromJson<CommandModel.Request.TTripPlanCompare>(gsonCreate().toJson(it), object : TypeToken<CommandModel.Request.TTripPlanCompare>() {}.type) } catch (_: Exception) { null } } ?: CommandModel.Request.TTripPlanCompare()
        tTripPlanCompare.cfmTyp = statusType?.no
        tTripPlanCompare.tTripPlanCompareProd = arrayListOf()
        val runNo = request.xMDepObj?.runNoFlag
        val tripPlanCompareNo = tTripPlanCompare.tripPlanCompareNo
        // With runNoFlag "Y", a null or empty number becomes "TEMP"; otherwise it becomes null. A
        // non-empty number is always kept.
        tTripPlanCompare.tripPlanCompareNo = if (runNo == "Y") { if (tripPlanCompareNo.isNullOrEmpty()) "TEMP" else tripPlanCompareNo } else { if (tripPlanCompareNo.isNullOrEmpty()) null else tripPlanCompareNo }

        // The counter starts at the highest existing item number, with null counted as 0.0. For
        // items 1.0, 3.0 and null it starts at 3.0. With no products it starts at 0.0.
        var itemNo = cmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0
        cmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.forEach {
            if (tTripPlanCompare.tTripPlanCompareProd.isNullOrEmpty()) tTripPlanCompare.tTripPlanCompareProd = arrayListOf()
            val data = try { gsonCreate().fromJson<CommandModel.Request.TTripPlanCompare.TTripPlanCompareProd>(gsonCreate().toJson(it), object : TypeToken<CommandModel.Request.TTripPlanCompare.TTripPlanCompareProd>() {}.type) } catch (_: Exception) { null
            } ?: CommandModel.Request.TTripPlanCompare.TTripPlanCompareProd()
            // new products get numbers after the highest existing item number
            if (data.xsysId == null) data.itemNo = ++itemNo
            tTripPlanCompare.tTripPlanCompareProd?.add(data)
        }

        // The header is sent as the only element of a list.
        request.tTripPlanCompare = arrayListOf()
        request.tTripPlanCompare?.add(tTripPlanCompare)
        request.tTripPlanCompareProdDelete = tTripPlanCompareProdDelete

        val response = ApiAlertEvent.action<CommandModel.Response>(activity, tag) { _, reponse, _, _ ->
            reponse?.let(onNext)
        }
        TripPlanCompareApi().command(activity, request, response)
    }

    fun command(fragment: Fragment, statusType: Status.Type?, cmdGrp1: CmdGrp1Model.Response?, cmgGrp3Retrieve: CmdGrp3Model.Response?, controlSession: ArrayList<ControlSessionModel>?, tag: String, onNext: (CommandModel.Response) -> Unit) {
        // Fragment overload: uses the class instead of a TypeToken. A null cmdGrp1 or a failed
        // conversion still falls back to a default request.
        val request = try { gsonCreate().fromJson(gsonCreate().toJson(cmdGrp1), CommandModel.Request::class.java) } catch (_: Exception) { null } ?: CommandModel.Request()
        // The control session comes from the parameter, not from the retrieved response.
        request.controlSessionRequest = controlSession ?: arrayListOf()

        // Unlike the activity overload, products keep their retrieved list and numbers, and no
        // deletions are sent.
        val tTripPlanCompare = cmgGrp3Retrieve?.tTripPlanCompare?.let { try { gsonCreate().fromJson<CommandModel.Request.TTripPlanCompare>(gsonCreate().toJson(it), object : TypeToken<CommandModel.Request.TTripPlanCompare>() {}.type) } catch (_: Exception) { null } } ?: CommandModel.Request.TTripPlanCompare()
        tTripPlanCompare.cfmTyp = statusType?.no
        request.tTripPlanCompare = arrayListOf()
        request.tTripPlanCompare?.add(tTripPlanCompare)
        request.tTripPlanCompareProdDelete = null

        val response = ApiAlertEvent.action<CommandModel.Response>(fragment, tag) { _, reponse, _, _ ->
            reponse?.let(onNext)
        }
        // requireContext throws if the fragment is not attached when this is called.
        TripPlanCompareApi().command(fragment.requireContext(), request, response)
    }
}

}
