/*
 * Wraps the issue and master lookup APIs for one activity: each method builds a request, sends it,
 * and passes the response to an onNext callback from the listener's alertSuccess override. Request
 * bodies are built by serializing shared page state from IssueSingleton to JSON with gsonCreate
 * and parsing it back into CommandModel.Request types. This round trip copies matching fields
 * between model classes into new objects. getCmdGrp1 and the parameterless getCmdGrp3 store their
 * responses on the singleton, and command reads those stored values, so both loads must finish
 * before command can build a full request.
 */
package brivitia.issue.datalayer

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.start
import brivitia.issue.IssueListingActivity
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.CommandModel
import brivitia.issueapi.IssueApi
import brivitia.issueapi.Module
import brivitia.issueapi.lookup.LookupTIsuPalletTypModel
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.VLookupOnhandAllModel

/**
 * The activity is passed to every API call and listener and serves as the Toast context; the class
 * keeps no other state.
 */
class IssueDataLayer(val activity: AppCompatActivity) {
    /**
     * Sends the page's issue as one command. The base request comes from mCmdGrp1Default, the
     * session and first tIsu come from the page's mCmdGrp3, and products, pallets and deletions
     * come from the page lists; cfmTyp is stamped on the tIsu sent.
     */
    fun command( cfmTyp: String, tag: String, onNext: (CommandModel.Response?) -> Unit) {
        val requestJson = gsonCreate().toJson(IssueSingleton.instance?.mCmdGrp1Default)
        // If mCmdGrp1Default is null, Gson writes "null" and parses it back to null, so the elvis
        // supplies an empty Request and only the fields set below are sent.
        val mRequest = try {
            gsonCreate().fromJson(requestJson, CommandModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request()
        mRequest.controlSessionRequest = IssueSingleton.instance?.currentPageData?.mCmdGrp3?.controlSessionRequest
        // Only the first tIsu of the loaded group is used; with none, tIsuParse ends up null and
        // the toast branch runs instead of the call.
        val tIsuSource = IssueSingleton.instance?.currentPageData?.mCmdGrp3?.tIsu?.firstOrNull()
        val tIsuJson = gsonCreate().toJson(tIsuSource)
        val tIsuParse = try {
            gsonCreate().fromJson(tIsuJson, CommandModel.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }
        tIsuParse?.let { tIsu ->
            val tIsuProds: ArrayList<CommandModel.Request.TIsu.TIsuProd> = ArrayList()
            // Each page product yields exactly one request product; a product whose parse fails is
            // still sent as a default TIsuProd, so the count matches isuProd.
            IssueSingleton.instance?.currentPageData?.isuProd?.forEach {
                val tIsuProdJson = gsonCreate().toJson(it.tIsuProd)
                val tIsuProd = try {
                    gsonCreate().fromJson(tIsuProdJson, CommandModel.Request.TIsu.TIsuProd::class.java)
                } catch (e: Exception) {
                    null
                } ?: CommandModel.Request.TIsu.TIsuProd()
                // Lots are copied only when the product has at least one; otherwise tIsuProdLot
                // keeps whatever the parsed product carried.
                if ((it.tIsuProdLot?.size ?: 0) > 0) {
                    val tIsuProdLotJson = gsonCreate().toJson(it.tIsuProdLot)
                    tIsuProd.tIsuProdLot = mutableListOf<CommandModel.Request.TIsu.TIsuProd.TIsuProdLot>().apply {
                        val lotCopies = try {
                            gsonCreate().fromJson(tIsuProdLotJson, Array<CommandModel.Request.TIsu.TIsuProd.TIsuProdLot>::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // A failed lot parse leaves an empty list on the product rather than null.
                        if (lotCopies != null)
                            addAll(lotCopies)
                    }
                }
                tIsuProds.add(tIsuProd)
            }
            val tIsuPalletJson = gsonCreate().toJson(IssueSingleton.instance?.currentPageData?.isuPallet)
            // tIsuPallet becomes null, not an empty list, when isuPallet is null or cannot be
            // parsed.
            tIsu.tIsuPallet = (try {
                gsonCreate().fromJson(tIsuPalletJson, Array<CommandModel.Request.TIsu.TIsuPallet>::class.java)
            } catch (e: Exception) {
                null
            })?.toList()
            tIsu.cfmTyp = cfmTyp
            // These header fields come from the page's edited issue and overwrite the values
            // copied from mCmdGrp3.
            tIsu.remark = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.remark
            tIsu.isuDate = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuDate
            // An existing non-empty number is sent unchanged. A missing or empty one becomes
            // "TEMP" when runNoFlag is "Y" and null otherwise, e.g. flag "Y" with isuNo "" gives
            // "TEMP", and flag "N" with isuNo "" gives null.
            tIsu.isuNo =
                if (mRequest.xMDepObj?.runNoFlag == "Y") if (!IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuNo.isNullOrEmpty()) IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuNo else "TEMP" else if (!IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuNo.isNullOrEmpty()) IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuNo else null
            tIsu.finUpdStkTypId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.finUpdStkTypId
            tIsu.isuOrdRefId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefId
            tIsu.isuOrdRefTypIdx = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefTypIdx
            tIsu.allocDepId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.allocDepId
            tIsu.saleJobId = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.saleJobId
            tIsu.palletTypIdx = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.palletTypIdx
            tIsu.tIsuProd = tIsuProds
            // The request carries exactly one tIsu, replacing any list copied from the group 1
            // defaults.
            mRequest.tIsu = ArrayList()
            mRequest.tIsu?.add(tIsu)

            if ((IssueSingleton.instance?.currentPageData?.isuProdDelete?.size ?: 0) > 0) {
                // Only each deleted entry's tIsuProd is sent here; their lots are gathered
                // separately below.
                val prodDeleteJson = gsonCreate().toJson(IssueSingleton.instance?.currentPageData?.isuProdDelete?.map { it.tIsuProd })
                mRequest.tIsuProdDelete = ArrayList<CommandModel.Request.TIsuProdDelete>().apply {
                    val prodDeleteCopies = try {
                        gsonCreate().fromJson(prodDeleteJson, Array<CommandModel.Request.TIsuProdDelete>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (prodDeleteCopies != null)
                        addAll(prodDeleteCopies)
                }
                // Lots of all deleted products are flattened into one list, e.g. two deleted
                // products with 2 and 3 lots give 5 lot deletions.
                val deleteLot =
                    mutableListOf<CmdGrp3Model.Response.TIsuProdLot>().apply {
                        IssueSingleton.instance?.currentPageData?.isuProdDelete?.forEach { prodDelete ->
                            prodDelete.tIsuProdLot?.let { addAll(it) }
                        }
                    }
                // tIsuProdLotDelete stays unset when no deleted product had lots.
                if (deleteLot.size > 0) {
                    val lotDeleteJson = gsonCreate().toJson(deleteLot)
                    mRequest.tIsuProdLotDelete = ArrayList<CommandModel.Request.TIsuProdLotDelete>().apply {
                        val lotDeleteCopies = try {
                            gsonCreate().fromJson(lotDeleteJson, Array<CommandModel.Request.TIsuProdLotDelete>::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        if (lotDeleteCopies != null)
                            addAll(lotDeleteCopies)
                    }
                }
            }

            // Pallet deletions are sent only when the page has at least one; a failed parse leaves
            // tIsuPalletDelete null.
            if ((IssueSingleton.instance?.currentPageData?.isuPalletDelete?.size
                    ?: 0) > 0
            ) {
                val palletDeleteJson = gsonCreate().toJson(IssueSingleton.instance?.currentPageData?.isuPalletDelete)
                mRequest.tIsuPalletDelete = (try {
                    gsonCreate().fromJson(palletDeleteJson, Array<CommandModel.Request.TIsuPalletDelete>::class.java)
                } catch (e: Exception) {
                    null
                })?.toCollection(ArrayList())
            }

            // The request is sent only inside the let, so nothing goes out when the tIsu could not
            // be built.
            IssueApi().command(activity,mRequest,object : ApiAlertActivityListener<CommandModel.Response>(activity,tag) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
        } ?: run {
            // Runs when tIsuParse is null; onNext is not called on this path.
            Toast.makeText(activity,"CmdGrp3 is null",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends a command built from a caller-supplied group 3 response instead of page state. Every
     * tIsu in it is copied, and mCmdGrp1, when given, supplies the base request; otherwise the
     * base request is empty.
     */
    fun commandByGroup3(
        mCmdGrp3: CmdGrp3Model.Response?,
        mCmdGrp1: CmdGrp1Model.Response? = null,
        mNewCfmTyp: String? = null,
        tag: String,
        onNext: (CommandModel.Response?) -> Unit
    ) {
        val requestJson = gsonCreate().toJson(mCmdGrp1)
        val mRequest = try {
            gsonCreate().fromJson(requestJson, CommandModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request()
        mRequest.controlSessionRequest = mCmdGrp3?.controlSessionRequest
        val tIsuJson = gsonCreate().toJson(mCmdGrp3?.tIsu)
        mRequest.tIsu = ArrayList<CommandModel.Request.TIsu>().apply {
            val tIsuCopies = try {
                gsonCreate().fromJson(tIsuJson, Array<CommandModel.Request.TIsu>::class.java)
            } catch (e: Exception) {
                null
            }
            if (tIsuCopies != null)
                addAll(tIsuCopies)
        }
        // find { true } picks the first tIsu. Only that one gets mNewCfmTyp, which overwrites
        // cfmTyp even when mNewCfmTyp is null; with no tIsu, nothing changes.
        mRequest.tIsu?.find {
            true
        }?.apply {
            this.cfmTyp = mNewCfmTyp
        }
        IssueApi().command(activity,mRequest,object : ApiAlertActivityListener<CommandModel.Response>(activity,tag) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                onNext(data)
            }
        })
    }

    /**
     * Stores the response as both the page's group 1 and the default that command copies its base
     * request from.
     */
    fun    getCmdGrp1(tag: String,onNext: (CmdGrp1Model.Response?) -> Unit) {
        IssueApi().cmdGrp1(activity, CmdGrp1Model.Request(),object : ApiAlertActivityListener<CmdGrp1Model.Response>(activity,tag) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                IssueSingleton.instance?.currentPageData?.mCmdGrp1 = data
                IssueSingleton.instance?.mCmdGrp1Default = data
                onNext(data)
            }
        })
    }

    /**
     * Fetches group 3 for the given id without storing it; a null controlSession is sent as an
     * empty list.
     */
    fun getCmdGrp3(isuTd: Int, controlSession: ArrayList<ControlSessionModel>? = null,tag: String, onNext: (CmdGrp3Model.Response?) -> Unit) {
        val request = CmdGrp3Model.Request().apply {
            this.controlSessionRequest = controlSession ?: ArrayList()
        }
        IssueApi(isuTd).cmdGrp3(activity,request,object : ApiAlertActivityListener<CmdGrp3Model.Response>(activity,tag) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                onNext(data)
            }
        })
    }

    /**
     * Loads group 3 for the page's isuId and session and stores it as both current and default;
     * command later reads the current copy for its session and tIsu.
     */
    fun getCmdGrp3(tag: String, onNext: (CmdGrp3Model.Response?) -> Unit) {
        IssueApi(IssueSingleton.instance?.currentPageData?.isuId).cmdGrp3(activity,CmdGrp3Model.Request().apply {
            this.controlSessionRequest = IssueSingleton.instance?.currentPageData?.controlSession
        },object : ApiAlertActivityListener<CmdGrp3Model.Response>(activity,tag) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                IssueSingleton.instance?.currentPageData?.mCmdGrp3 = data
                IssueSingleton.instance?.mCmdGrp3Default = data
                onNext(data)
            }
        })
    }

    /**
     * Fetches the pallet type lookup with a default request and passes the array on unchanged.
     */
    fun getLookupTIsuPalletTypIdx(tag: String, onNext: (Array<LookupTIsuPalletTypModel.Response>?) -> Unit) {
        IssueApi().lookupTIsuPalletTypIdx(activity,LookupTIsuPalletTypModel.Request(),object : ApiAlertActivityListener<Array<LookupTIsuPalletTypModel.Response>>(activity,tag) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTIsuPalletTypModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                onNext(data)
            }
        })
    }

    /**
     * Fetches group 3 with viewMode 0 and an empty session list, leaving singleton state
     * untouched.
     */
    fun getViewCmdGrp3(isuTd: Int,tag: String, onNext: (CmdGrp3Model.Response?) -> Unit) {
        IssueApi(isuTd).cmdGrp3(activity,CmdGrp3Model.Request().apply {
            this.viewMode = 0
            this.controlSessionRequest = ArrayList()
        },object : ApiAlertActivityListener<CmdGrp3Model.Response>(activity,tag) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                onNext(data)
            }
        })
    }

    /**
     * onNext runs immediately after start returns, without waiting for any result tied to
     * requestCode.
     */
    fun openDocumentList(requestCode: Int, onNext: () -> Unit) {
        start(IssueListingActivity::class.java, activity, requestCode)
        onNext()
    }

    /**
     * Queries on-hand data filtered by the issue module and the issue's order reference, and
     * stores the response as dataReferent before calling onNext.
     */
    fun vLookupOnhandAll(tag: String, onNext: (VLookupOnhandAllModel.Response?) -> Unit) {
        LookupMasterApi().vlookupOnhandAll(activity,VLookupOnhandAllModel.Request().apply {
            this.vLookupOnhandAllRequest = VLookupOnhandAllModel.Request.VLookupOnhandAllRequest().apply {
                this.objId = Module.ISSUE.id
                // The reference id is added only when trackOrdRefId is already non-null; the list
                // holds no nulls, so without a reference it stays empty.
                IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefId?.let { this.trackOrdRefId?.add(it) }
                this.trackOrdRefTypIdx = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefTypIdx
            }
        },object : ApiAlertActivityListener<VLookupOnhandAllModel.Response>(activity,tag) {
            override fun alertSuccess(oResponse: ServiceResponse, data: VLookupOnhandAllModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                IssueSingleton.instance?.currentPageData?.dataReferent = data
                onNext(data)
            }
        })
    }


    /**
     * Clears the issue's order reference together with dataReferent, which vLookupOnhandAll
     * fetched for that reference; if issue or tIsu is null, only dataReferent is cleared.
     */
    fun clearDocumentRefIssue(onNext: () -> Unit) {
        IssueSingleton.instance?.currentPageData?.issue?.tIsu?.apply {
            this.isuOrdRefId = null
            this.isuOrdRefTypIdx = null
        }
        IssueSingleton.instance?.currentPageData?.dataReferent = null
        onNext()
    }

}
