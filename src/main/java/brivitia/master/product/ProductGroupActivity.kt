/*
 * Creates or edits one product group. Two models arrive as intent extras, or from saved state
 * after recreation, and the code, name and status widgets are filled from the first product group
 * of the second model. On save, a command request is built from both models plus the edited
 * fields. After a successful command, the group id and name are returned as result extras and the
 * activity finishes. A connection-lost retry on the command tag sends the command again. Every
 * finish passes the second model to Session.clear first.
 */
package brivitia.master.product

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.master.R
import brivitia.masterapi.productgroup.CmdGrp1Model
import brivitia.masterapi.productgroup.CmdGrp3Model
import brivitia.masterapi.productgroup.CommandModel
import brivitia.masterapi.productgroup.ProductGroupApi

/**
 * The SS_ keys name the two models in the saved-instance bundle, and the EXT_ keys name them as
 * intent extras; newInstance and the two getters must use the same EXT_ keys.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
/**
 * Passed to the API listener so the connection-lost dialog can report which call failed and route
 * a retry back to command().
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"

class ProductGroupActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    //<editor-fold desc="Override methods">
    override fun finish() {
        // Runs on every finish, including the one made from the success callback in command().
        Session(this).clear(mCmdGrp3)
        super.finish()
    }

    override fun getOnFinishTransition() {
        slideTopBottom()
    }

    override fun getOnStartTransition() {
        slideBottomTop()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog,
            responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog,
            responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert,
            cmdGrp3)
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog,
            responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?,
                                                         tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?,
                                                          tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Only the command call is retried, and only from the right button; any other tag gets
        // just the base behaviour.
        when (tag) {
            TAG_API_COMMAND -> command()
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert,
            cmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog,
            responseAlert, cmdGrp3)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_group)
        setHomeAsUpIndicator(R.drawable.ic_close)
        setWidgetEvent()
        // On recreation the models come back through onRestoreInstanceState, which reruns bindData
        // before the views restore their own saved state.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A null bundle leaves both models null, so bindData then shows the empty create form.
        mCmdGrp1 = savedInstanceState
            ?.getParcelable(SS_CMD_GRP_1)
        mCmdGrp3 = savedInstanceState
            ?.getParcelable(SS_CMD_GRP_3)
        bindData()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        outState.putParcelable(SS_CMD_GRP_3, mCmdGrp3)
    }
    //</editor-fold>

    //<editor-fold desc="Private properties">
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * mCmdGrp1 supplies the base fields of the command request; mCmdGrp3 holds the control session
     * and the product group being edited, of which only the first element is ever read.
     */
    private var mCmdGrp3: CmdGrp3Model.Response? = null
    //</editor-fold>

    //<editor-fold desc="Private Events">
    private fun command() {
        // Copies mCmdGrp1 into a request by a Gson round trip, so fields with matching JSON names
        // carry over; a null model serialises to "null" and parses back to null, which, like a
        // parse failure, falls back to an empty Request.
        val jsonCmdGrp1 = gsonCreate()
            .toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(jsonCmdGrp1, CommandModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request()

        val controlSessionRequest = mCmdGrp3?.controlSessionRequest
        request.controlSessionRequest = controlSessionRequest

        // The first group of mCmdGrp3 is converted the same way; with no group, Gson gets a null
        // string and returns null, so the method returns before sending anything and the save
        // click has no effect.
        val jsonProdGrp = mCmdGrp3?.mProdGrp?.firstOrNull()?.let {
            gsonCreate().toJson(it)
        }
        val prodGrp = try {
            gsonCreate().fromJson(jsonProdGrp, CommandModel.Request.MProdGrp::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        // Stores the trimmed code even when it is empty; a missing view yields null.
        findViewById<XInputText>(R.id.inputText_GroupCode)
            ?.text
            ?.trim()
            ?.toString()
            .run {
                prodGrp.prodGrpCode = this
                this?.length
            }
        findViewById<XInputText>(R.id.inputText_GroupName)
            ?.text
            ?.trim()
            ?.toString()
            .run {
                prodGrp.prodGrpName = this
            }
        // Radio index 0 becomes "Y" and any other index "N", matching the mapping bindData uses to
        // check the button.
        prodGrp.activeTyp = when (findViewById<XRadioButton>(R.id.radioButton_Status).radioChecked) {
            0 -> "Y"
            else -> "N"
        }
        // The safe call means the edited group is added only when the request already holds a
        // list.
        request.mProdGrp?.add(prodGrp)
        showLoadingProgress(this, supportFragmentManager)
        // The edited group's id goes to the API; it is null in create mode, the same condition
        // bindData uses to choose the create texts.
        val id = mCmdGrp3?.mProdGrp
            ?.firstOrNull()
            ?.prodGrpId
        ProductGroupApi(id)
            .command(this, request, object: ApiAlertActivityListener<CommandModel.Response>(this, TAG_API_COMMAND) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The returned id comes from the first group in the response, while the name
                    // comes from the submitted group; callers read both with the companion keys.
                    Intent().let {
                        it.putInt(EXT_PROD_GRP_ID,
                            data?.mProdGrp
                                ?.firstOrNull()
                                ?.prodGrpId)
                        it.putExtra(EXT_PROD_GRP_NAME,
                            prodGrp.prodGrpName)
                        setResult(Activity.RESULT_OK, it)
                    }
                    finish()
                    dismissLoadingProgress(this@ProductGroupActivity,
                        supportFragmentManager)
                }
            })
    }

    private fun bindData() {
        // Fills the form from the first group of mCmdGrp3; with none, the fields are empty, the
        // status radio is hidden and the create title and caption are used. Example: a group with
        // prodGrpId 5 and activeTyp "N" shows the status with index 1 checked, the edit title and
        // the save caption.
        val data = mCmdGrp3?.mProdGrp
            ?.firstOrNull()
        findViewById<XInputText>(R.id.inputText_GroupCode)
            .setText(data?.prodGrpCode)
        findViewById<XInputText>(R.id.inputText_GroupName)
            .setText(data?.prodGrpName)
        findViewById<XRadioButton>(R.id.radioButton_Status)
            .visibility = when (data?.prodGrpId) {
            null -> View.GONE
            else -> View.VISIBLE
        }
        // A missing activeTyp counts as "Y", so a new group starts at index 0.
        findViewById<XRadioButton>(R.id.radioButton_Status)
            .radioChecked = when (data?.activeTyp ?: "Y") {
            "Y" -> 0
            else -> 1
        }
        // Reads back the name just set, so a group loaded without a name cannot be saved until one
        // is typed.
        findViewById<XButton>(R.id.button_Save)
            .isReadOnly = findViewById<XInputText>(R.id.inputText_GroupName)
            .text
            .isNullOrEmpty()

        val title = getString(
            when (data?.prodGrpId) {
                null -> R.string.product_group_create
                else -> R.string.product_group_edit
            }
        )
        val btnCaption = getString(
            when (data?.prodGrpId) {
                null -> R.string.create
                else -> R.string.save
            }
        )
        setDefaultToolbar(title)
        findViewById<XButton>(R.id.button_Save).text = btnCaption
    }

    private fun initial() {
        // Used only on first creation; after recreation the models come from
        // onRestoreInstanceState instead.
        mCmdGrp1 = getCmdGrp1()
        mCmdGrp3 = getCmdGrp3()
        bindData()
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? = intent
        ?.getParcelableOrNull(EXT_CMD_GRP_1)

    private fun getCmdGrp3(): CmdGrp3Model.Response? = intent
        ?.getParcelableOrNull(EXT_CMD_GRP_3)

    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Save)
            .setOnXClickListener { command() }
        // Keeps the save button read-only while the name field is empty; the check uses untrimmed
        // text, so a name of only spaces enables the button.
        findViewById<XInputText>(R.id.inputText_GroupName)
            .setXTextChangedListener(object : XInputText.XTextChangedListener {
                override fun afterTextChanged(s: Editable?) {
                    findViewById<XButton>(R.id.button_Save)
                        .isReadOnly = s.isNullOrEmpty()
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) = Unit
            })
    }
    //</editor-fold>

    //<editor-fold desc="companion object">
    companion object {
        /**
         * Callers must read the result through these constants; the extra names are the string
         * values given here.
         */
        const val EXT_PROD_GRP_ID = "EXT_UOM_ID"
        const val EXT_PROD_GRP_NAME = "EXT_UOM_NAME"

        /**
         * Builds the launch intent; leaving cmdGrp3 null opens the screen in create mode, because
         * bindData then finds no group.
         */
        fun newInstance(context: Context,
                        cmdGrp1: CmdGrp1Model.Response? = null,
                        cmdGrp3: CmdGrp3Model.Response? = null)
                : Intent = Intent().also {
            it.setClass(context, ProductGroupActivity::class.java)
                .putExtra(EXT_CMD_GRP_1, cmdGrp1)
                .putExtra(EXT_CMD_GRP_3, cmdGrp3)
        }
    }
    //</editor-fold>
}
