/*
 * Deletes the check-stock type held in mProdChkStkTypId. It first retrieves that type, then builds
 * a one-element delete list and resets the command list to a converted copy of the retrieved
 * record. When mDelProdFlag is null, the delete command is sent at once. Otherwise
 * delMMBProdProperty is called with the id and flag, and the same delete command is sent from its
 * callback. Both paths reload product properties and then hide progress, so the steps run in a
 * fixed chain of callbacks.
 */
package brivitia.master.productfavorite

import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertEvent
import brivitia.common.utility.gsonCreate
import brivitia.master.product2.common.ProdChkTypCommon
import brivitia.masterapi.prodchkstktyp.CommandModel
import brivitia.masterapi.product.DelMMBProdPropertyModel
import brivitia.masterapi.product.ProductApi

internal class DeleteProdChkStkTypAction(
    private val activity: ProductFavoriteActivity
) : () -> Unit {
    override fun invoke() {
        activity.getProdChkStkTyp(
            prodChkStkTypId = activity.mProdChkStkTypId,
            tag = "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE_REMOVE"
        ) {
            // start --> mProdChkStkTypDelete

            activity.mProdChkStkTypDelete =
                arrayListOf(
                    CommandModel.Request.MProdChkStkTypDelete().apply {
                        // The id comes from the retrieved record, not from mProdChkStkTypId, and
                        // is null when the retrieve left no record.
                        prodChkStkTypId = activity.mCmdGrp3ProdChkStkTypRetrieve
                            ?.mProdChkStkTyp
                            ?.prodChkStkTypId
                    }
                )

            // end --> mProdChkStkTypDelete

            // start --> reset mCommandProdChkStkTyp

            activity.mCommandProdChkStkTyp = ArrayList()
            // The command list is replaced rather than appended to, so it always holds exactly one
            // entry for the delete command.
            activity.mCommandProdChkStkTyp?.add(
                activity.mCmdGrp3ProdChkStkTypRetrieve
                    ?.mProdChkStkTyp
                    ?.let { mProdChkStkTyp ->
                        try {
                            // A JSON round trip turns the response model into the request model by
                            // matching field names, and fields with no counterpart are dropped.
                            val gson = gsonCreate()
                            gson.fromJson<CommandModel.Request.MProdChkStkTyp>(
                                gson.toJson(mProdChkStkTyp),
                                object : TypeToken<CommandModel.Request.MProdChkStkTyp>() {}.type
                            )
                        } catch (e: Exception) {
                            // A failed conversion leads to the empty MProdChkStkTyp below, so the
                            // list still gets one element.
                            null
                        }
                    } ?: CommandModel.Request.MProdChkStkTyp()
            )

            // end --> reset mCommandProdChkStkTyp

            if (activity.mDelProdFlag == null) {
                // start --> activity.mCommandProdChkStkTyp

                ProdChkTypCommon
                    .command(
                        activity = activity,
                        mCmdGrp1ProdChkStkTyp = activity.mCmdGrp1ProdChkStkTyp,
                        mCmdGrp3ProdChkStkTyp = activity.mCmdGrp3ProdChkStkTyp,
                        mCommandProdChkStkTyp = activity.mCommandProdChkStkTyp,
                        mProdChkStkTypDelete = activity.mProdChkStkTypDelete,
                        controlSession = activity.controlSession,
                        tag = "TAG_API_COMMAND_PROD_CHK_TYP_DELETE"
                    ) {
                        // start --> warpGetProductProperty

                        activity.warpGetProductProperty {
                            // Progress is hidden only after the property reload ends.
                            activity.dismissProgress()
                        }

                        // end --> warpGetProductProperty
                    }

                // end --> activity.mCommandProdChkStkTyp
            } else {
                // start --> apiService.delMMBProdProperty

                val apiService = ProductApi()
                // The delete command is nested in this call's callback, so it is sent only after
                // the property call returns through ApiAlertEvent.
                apiService.delMMBProdProperty(
                    activity,
                    DelMMBProdPropertyModel.Request().apply {
                        // This request uses mProdChkStkTypId directly, while the delete list above
                        // uses the retrieved record's id.
                        prodChkStkTypId = activity.mProdChkStkTypId
                        delProdFlag = activity.mDelProdFlag
                    },
                    ApiAlertEvent.action(
                        activity = activity,
                        tag = "TAG_API_DEL_MMB_PROD_PROPERTY"
                    ) { _, _, _, _ ->
                        // start --> activity.mCommandProdChkStkTyp

                        ProdChkTypCommon
                            .command(
                                activity = activity,
                                mCmdGrp1ProdChkStkTyp = activity.mCmdGrp1ProdChkStkTyp,
                                mCmdGrp3ProdChkStkTyp = activity.mCmdGrp3ProdChkStkTyp,
                                mCommandProdChkStkTyp = activity.mCommandProdChkStkTyp,
                                mProdChkStkTypDelete = activity.mProdChkStkTypDelete,
                                controlSession = activity.controlSession,
                                tag = "TAG_API_COMMAND_PROD_CHK_TYP_DELETE"
                            ) {
                                // start --> warpGetProductProperty

                                activity.warpGetProductProperty {
                                    activity.dismissProgress()
                                }

                                // end --> warpGetProductProperty
                            }

                        // end --> activity.mCommandProdChkStkTyp
                    }
                )

                // end --> apiService.delMMBProdProperty
            }
        }
    }
}
