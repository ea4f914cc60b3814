/*
 * Wraps ProdChkStkTypApi calls. Each call gives its response, possibly null, to onNext through a
 * callback built by ApiAlertEvent.action under the caller's tag. cmdGrp1 and cmdGrp3 send empty
 * requests. cmdGrp3Retrieve targets one id and carries the control session. command builds a save
 * request from earlier cmdGrp1 and cmdGrp3 responses. It copies the first into the request and
 * stamps shared fields from the second onto every row to save. It then attaches the deletions.
 */
package brivitia.master.product2.common

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertEvent
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.prodchkstktyp.CmdGrp1Model
import brivitia.masterapi.prodchkstktyp.CmdGrp3Model
import brivitia.masterapi.prodchkstktyp.CommandModel
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypApi

class ProdChkTypCommon {

    companion object {

        fun cmdGrp1(
            activity: AppCompatActivity,
            tagApi: String,
            onNext: (CmdGrp1Model.Response?) -> Unit
        ) {
            // Sends a default request with no fields set.
            ProdChkStkTypApi().cmdGrp1(
                activity,
                CmdGrp1Model.Request(),
                ApiAlertEvent.action(activity, tagApi) { _, response, _, _ ->
                    onNext(response)
                }
            )
        }

        fun cmdGrp3(
            activity: AppCompatActivity,
            tagApi: String,
            onNext: (CmdGrp3Model.Response?) -> Unit
        ) {
            // Same as cmdGrp1 but for group 3, again with an empty request.
            ProdChkStkTypApi().cmdGrp3(
                activity,
                CmdGrp3Model.Request(),
                ApiAlertEvent.action(activity, tagApi) { _, response, _, _ ->
                    onNext(response)
                }
            )
        }

        fun cmdGrp3Retrieve(
            activity: AppCompatActivity,
            prodChkStkTypId: Int?,
            controlSession: ArrayList<ControlSessionModel>?,
            tagApi: String,
            onNext: (CmdGrp3Model.Response?) -> Unit
        ) {
            // The id goes to the API constructor, not the request body.
            ProdChkStkTypApi(prodChkStkTypId).cmdGrp3(
                activity,
                CmdGrp3Model.Request().apply {
                    // A null session is sent here as an empty list, unlike command, which keeps
                    // null.
                    controlSessionRequest = controlSession ?: arrayListOf()
                },
                ApiAlertEvent.action(activity, tagApi) { _, response, _, _ ->
                    onNext(response)
                }
            )
        }

        fun command(
            activity: AppCompatActivity,
            mCmdGrp1ProdChkStkTyp: CmdGrp1Model.Response?,
            mCmdGrp3ProdChkStkTyp: CmdGrp3Model.Response?,
            mCommandProdChkStkTyp: ArrayList<CommandModel.Request.MProdChkStkTyp>?,
            mProdChkStkTypDelete: ArrayList<CommandModel.Request.MProdChkStkTypDelete>?,
            controlSession: ArrayList<ControlSessionModel>?,
            tag: String,
            onNext: (CommandModel.Response?) -> Unit
        ) {
            // Models are converted by a JSON round trip; a failed conversion falls back to an empty model
            val request = mCmdGrp1ProdChkStkTyp?.let {
                try {
                    // Gson serializes the response and parses the text as a request, so only
                    // fields whose JSON names match are carried over.
                    gsonCreate().run { fromJson<CommandModel.Request>(toJson(it), object : TypeToken<CommandModel.Request?>() {}.type) }
                } catch (e: Exception) {
                    null
                }
            } ?: CommandModel.Request()

            // Assigned as given, so a null session stays null in the request.
            request.controlSessionRequest = controlSession

            // This converted row acts as a template for the shared fields stamped onto each row
            // below.
            val defaultChkStTyp = mCmdGrp3ProdChkStkTyp
                ?.mProdChkStkTyp?.let {
                    try {
                        gsonCreate().run { fromJson<CommandModel.Request.MProdChkStkTyp>(toJson(it), object : TypeToken<CommandModel.Request.MProdChkStkTyp?>() {}.type) }
                    } catch (e: Exception) {
                        null
                    }
                } ?: CommandModel.Request.MProdChkStkTyp()

            // The caller's row objects are changed in place. For example, a template comId of 5
            // overwrites every row's own comId with 5, even when the template value is null.
            mCommandProdChkStkTyp?.forEach {
                it.activeTyp = defaultChkStTyp.activeTyp
                it.apvFlag = defaultChkStTyp.apvFlag
                it.cObjId = defaultChkStTyp.cObjId
                it.comId = defaultChkStTyp.comId
                it.depId = defaultChkStTyp.depId
            }

            // The rows go into a new list, though the row objects are still the caller's. A null
            // list becomes empty.
            request.mProdChkStkTyp = arrayListOf<CommandModel.Request.MProdChkStkTyp>().apply {
                addAll(mCommandProdChkStkTyp ?: arrayListOf())
            }
            // Passed as is, so it may be null.
            request.mProdChkStkTypDelete = mProdChkStkTypDelete

            // The API gets the application context, while the callback is still built from the
            // activity.
            ProdChkStkTypApi().command(
                activity.applicationContext,
                request,
                ApiAlertEvent.action(activity,  tag){ _, response, _, _ ->
                    onNext(response)
                }
            )
        }

    }

}
