package brivitia.checkstockcell

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import brivitia.checkstockcellapi.CheckStockCellApi
import brivitia.checkstockcellapi.CmdGrp1Model
import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.checkstockcellapi.CommandModel
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.preferences.AppPreferences
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isNull
import brivitia.common.widget.status.Status

class CheckStockCellCommon {

    companion object {

        fun cmdGrp1(activity: AppCompatActivity, tagApi: String, onNext: (CmdGrp1Model.Response?) -> Unit) {
            val request = CmdGrp1Model.Request()
            val api = CheckStockCellApi()
            api.cmdGrp1(activity, request, object : ApiAlertActivityListener<CmdGrp1Model.Response>(activity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
        }

        fun cmdGrp3(activity: AppCompatActivity, tagApi: String, onNext: (CmdGrp3Model.Response?) -> Unit) {
            val request = CmdGrp3Model.Request()
            val api = CheckStockCellApi()
            api.cmdGrp3(activity, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
        }

        fun cmdGrp3Retrieve(activity: AppCompatActivity, hHChkStkId: Int?, controlSession: ArrayList<ControlSessionModel>?, tagApi: String, onNext: (CmdGrp3Model.Response?) -> Unit) {
            val request = CmdGrp3Model.Request()
            // A null session list is sent as an empty list.
            request.controlSessionRequest = controlSession ?: arrayListOf()
            // Only the retrieve call scopes the API to a hHChkStkId. cmdGrp3 above uses the API
            // without one.
            val api = CheckStockCellApi(hHChkStkId)
            api.cmdGrp3(activity, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
        }

        fun command(activity: AppCompatActivity
                    , statusType: Status.Type?
                    , response: CmdGrp1Model.Response?
                    , cmgGrp3: CmdGrp3Model.Response?
                    , cmgGrp3Retrieve: CmdGrp3Model.Response?
                    , tHHChkStkCellDelete: ArrayList<CommandModel.Request.THHChkStkCellDelete>?
                    , tHHChkStkDetDelete: ArrayList<CommandModel.Request.THHChkStkDetDelete>?
                    , controlSession: ArrayList<ControlSessionModel>?
                    , tagApi: String
                    , onNext: (CommandModel.Response?, Boolean) -> Unit) {

            // Models are converted through a Gson round trip; a failed conversion falls back to an empty model
            val requestJson = gsonCreate().toJson(response)
            val request = ((try {
                gsonCreate().fromJson(requestJson, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request()).also {
                // The control session is taken from the retrieved response, not from the
                // controlSession argument. It is empty when there is no retrieved response.
                it.controlSessionRequest = cmgGrp3Retrieve?.controlSessionRequest ?: arrayListOf()
            }

            // Gson writes a null value as "null" and reads that back as null, so a missing first
            // header also ends in the empty model.
            val stkJson = gsonCreate().toJson(cmgGrp3?.tHHChkStk?.firstOrNull())
            var mTHHChkStk = (try {
                gsonCreate().fromJson(stkJson, CommandModel.Request.THHChkStk::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request.THHChkStk()

            // A retrieved header takes precedence over the one from cmgGrp3
            if (cmgGrp3Retrieve?.tHHChkStk?.firstOrNull() != null) {
                val retrieveStkJson = gsonCreate().toJson(cmgGrp3Retrieve?.tHHChkStk?.firstOrNull())
                val retrieveStk = try {
                    gsonCreate().fromJson(retrieveStkJson, CommandModel.Request.THHChkStk::class.java)
                } catch (e: Exception) {
                    null
                }
                // If the retrieved header fails to convert, the header from cmgGrp3 is kept.
                if (retrieveStk != null) {
                    mTHHChkStk = retrieveStk
                }
            }

            mTHHChkStk.also {
                if (it.deviceId.isNull()) {
                    it.deviceId = AppPreferences.userInfo?.deviceId
                }
                if (it.handheldName.isNullOrEmpty()) {
                    it.handheldName = AppPreferences.deviceInfo?.deviceId
                }
                // cfmTyp is always overwritten, and it becomes null when no status type is given.
                it.cfmTyp = statusType?.no
                // With runNoFlag "Y" an empty number is sent as "TEMP". Otherwise an empty string
                // is sent as null, so the header never carries an empty number.
                it.hHChkStkNo = if (request.xMDepObj?.runNoFlag == "Y") {
                    if (it.hHChkStkNo.isNullOrEmpty()) "TEMP" else it.hHChkStkNo
                } else {
                    if (it.hHChkStkNo.isNullOrEmpty()) null else it.hHChkStkNo
                }
            }

            // The first cell and first detail of cmgGrp3 serve only as fallbacks for rows that
            // fail to convert.
            val cellJson = gsonCreate().toJson(cmgGrp3?.tHHChkStkCell?.firstOrNull())
            val mTHHChkStkCell = (try {
                gsonCreate().fromJson(cellJson, CommandModel.Request.THHChkStk.THHChkStkCell::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request.THHChkStk.THHChkStkCell()

            val detJson = gsonCreate().toJson(cmgGrp3?.tHHChkStkDet?.firstOrNull())
            val mTHHChkStkDet = (try {
                gsonCreate().fromJson(detJson, CommandModel.Request.THHChkStk.THHChkStkCell.THHChkStkDet::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request.THHChkStk.THHChkStkCell.THHChkStkDet()

            // Highest item numbers already used; new rows continue from them
            var mCurThhChkStkCell = cmgGrp3Retrieve?.tHHChkStkCell?.maxBy { it.itemNo ?: 0.0 }?.itemNo ?: 0.0
            var mCurThhChkStkDet = cmgGrp3Retrieve?.tHHChkStkDet?.maxBy { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

            cmgGrp3Retrieve?.tHHChkStkCell?.forEach { tHHChkStkCell ->
                val cellItemJson = gsonCreate().toJson(tHHChkStkCell)
                val mTHHChkStkCellItem = (try {
                    gsonCreate().fromJson(cellItemJson, CommandModel.Request.THHChkStk.THHChkStkCell::class.java)
                } catch (e: Exception) {
                    null
                }) ?: mTHHChkStkCell

                // Only rows without an xsysId get a new itemNo, and existing rows keep theirs. For
                // example, retrieved cells numbered 1 and 2 plus one cell with no xsysId give the
                // new cell 3.
                if (mTHHChkStkCellItem.xsysId == null) {
                    mTHHChkStkCellItem.itemNo = ++mCurThhChkStkCell
                }

                // Details are attached to a cell only when their cellId matches that cell's.
                cmgGrp3Retrieve?.tHHChkStkDet?.filter { it.cellId == tHHChkStkCell.cellId }?.forEach { tHHChkStkDet ->
                    if (mTHHChkStkCellItem.tHHChkStkDet == null) mTHHChkStkCellItem.tHHChkStkDet = arrayListOf()

                    val detItemJson = gsonCreate().toJson(tHHChkStkDet)
                    val mTHHChkStkDetItem = (try {
                        gsonCreate().fromJson(detItemJson, CommandModel.Request.THHChkStk.THHChkStkCell.THHChkStkDet::class.java)
                    } catch (e: Exception) {
                        null
                    }) ?: mTHHChkStkDet

                    if (mTHHChkStkDetItem.xsysId == null) {
                        mTHHChkStkDetItem.itemNo = ++mCurThhChkStkDet
                    }

                    if (mTHHChkStkCellItem.tHHChkStkDet == null) mTHHChkStkCellItem.tHHChkStkDet = arrayListOf()
                    mTHHChkStkCellItem.tHHChkStkDet?.add(mTHHChkStkDetItem)
                }

                // Cells are appended to whatever list the header already holds after conversion.
                if (mTHHChkStk.tHHChkStkCell == null) mTHHChkStk.tHHChkStkCell = arrayListOf()
                mTHHChkStk.tHHChkStkCell?.add(mTHHChkStkCellItem)
            }

            // The request always carries exactly one header, with its cells and details nested
            // inside it.
            request.tHHChkStk = arrayListOf()
            request.tHHChkStk?.add(mTHHChkStk)

            // The delete lists are passed on as given and may be null.
            request.tHHChkStkCellDelete = tHHChkStkCellDelete
            request.tHHChkStkDetDelete = tHHChkStkDetDelete

            val api = CheckStockCellApi()
            // The API call receives the application context, while alerts are still shown through
            // the activity.
            api.command(activity.applicationContext, request, object : ApiAlertActivityListener<CommandModel.Response>(activity, tagApi) {
                override fun alertMessage(oResponse: ServiceResponse, data: CommandModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
                    // The Boolean tells the caller whether the call succeeded. Here it is false,
                    // and the default alert handling still runs after the callback.
                    onNext(data, false)
                    super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
                }

                override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data, true)
                }
            })
        }

        /**
         * This variant sends only the retrieved header with its confirm type, and it sends no
         * delete lists.
         */
        fun command(fragment: Fragment
                    , statusType: Status.Type?
                    , response: CmdGrp1Model.Response?
                    , cmgGrp3Retrieve: CmdGrp3Model.Response?
                    , controlSession: ArrayList<ControlSessionModel>?
                    , tagApi: String
                    , onNext: (CommandModel.Response?) -> Unit) {

            val requestJson = gsonCreate().toJson(response)
            val request = ((try {
                gsonCreate().fromJson(requestJson, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request()).also {
                it.controlSessionRequest = cmgGrp3Retrieve?.controlSessionRequest ?: arrayListOf()
            }

            val stkJson = gsonCreate().toJson(cmgGrp3Retrieve?.tHHChkStk?.firstOrNull())
            val mTHHChkStk = ((try {
                gsonCreate().fromJson(stkJson, CommandModel.Request.THHChkStk::class.java)
            } catch (e: Exception) {
                null
            }) ?: CommandModel.Request.THHChkStk()).also {
                it.cfmTyp = statusType?.no
            }

            request.tHHChkStk = arrayListOf()
            request.tHHChkStk?.add(mTHHChkStk)
            request.tHHChkStkDetDelete = null
            request.tHHChkStkCellDelete = null

            val api = CheckStockCellApi()
            // The fragment must be attached when this is called, since a null context throws here.
            api.command(fragment.context!!, request, object : ApiAlertFragmentListener<CommandModel.Response>(fragment, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
        }


    }

}
