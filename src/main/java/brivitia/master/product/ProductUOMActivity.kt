/*
 * Runs an Android screen that creates or edits one unit of measure. Callers build its intent with
 * newInstance, which stores two response models as extras. The activity keeps those models across
 * recreation through the saved-state bundle, and it fills the unit-name field and status radio
 * from the first unit of the second model. On save, command merges both models and the widget
 * values into a request, sends it through UomApi, and on success returns the unit id, code and
 * name as the activity result before finishing.
 */
package brivitia.master.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.app.Dialog
import android.text.Editable
import android.view.View
import kotlinx.android.synthetic.main.activity_product_uom.*
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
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
import brivitia.masterapi.uom.CmdGrp1Model
import brivitia.masterapi.uom.CmdGrp3Model
import brivitia.masterapi.uom.CommandModel
import brivitia.masterapi.uom.UomApi

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val EXT_CMD_GRP_1      = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3      = "EXT_CMD_GRP_3"
private const val SS_CMD_GRP_1       = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3       = "SS_CMD_GRP_3"

class ProductUOMActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    // =============================================================================================
    //  Data Members
    // =============================================================================================

    private var mCmdGrp1 : CmdGrp1Model.Response? = null
    private var mCmdGrp3 : CmdGrp3Model.Response? = null

    // =============================================================================================
    //  Private Functions
    // =============================================================================================

    private fun bindData () {
        // Only the first unit is shown; data is null when no model was passed or its unit list is
        // empty, which means a new unit is being created.
        val data : CmdGrp3Model.Response.MUom? = mCmdGrp3?.mUom?.firstOrNull()

        inputText_UnitName.setText(data?.uomCode)

        // The status choice is hidden for a new unit, because a unit without uomId has nothing to
        // activate or deactivate.
        radioButton_Status.visibility = if (data?.uomId == null) View.GONE else View.VISIBLE
        // The Elvis binds tighter than ==, so a missing activeTyp counts as "Y" and selects index
        // 0 (active); only a value other than "Y", such as "N", selects index 1.
        radioButton_Status.setRadioChecked(if (data?.activeTyp ?: "Y" == "Y") 0 else 1)
        // Binding sets the text programmatically, so Save's state is set here as well as in the
        // text listener.
        button_Save.setReadOnly(inputText_UnitName.text.isNullOrEmpty())
    }

    private fun command () {
        // Serialising the first model and parsing it back as a request copies every field the two
        // classes share; if parsing throws or yields null, a default request is used instead.
        val jsonCmdGrp1  : String? = gsonCreate().toJson(mCmdGrp1)
        val request      : CommandModel.Request = try {
            gsonCreate().fromJson(jsonCmdGrp1, CommandModel.Request::class.java)
        } catch (e : Exception) { null } ?: CommandModel.Request()
        // The session control from the second model replaces whatever the copy produced.
        request.controlSessionRequest = mCmdGrp3?.controlSessionRequest

        val jsonUom   : String? = mCmdGrp3?.mUom?.firstOrNull()?.let { gsonCreate().toJson(it) }
        // If there is no first unit to copy, an empty unit is sent instead.
        val dataRequest : CommandModel.Request.MUom = try {
            gsonCreate().fromJson(jsonUom, CommandModel.Request.MUom::class.java)
        } catch (e : Exception) { null } ?: CommandModel.Request.MUom()

        // The copied unit keeps its id and other fields, but its name is blanked and its code
        // comes from the trimmed input, so "  kg " is sent as "kg".
        dataRequest.uomName = ""
        dataRequest.uomCode = inputText_UnitName?.text?.trim()?.toString()
        // Radio index 0 maps to "Y" and any other index to "N"; for a new unit the hidden radio
        // stays on the index 0 set by bindData, so "Y" is sent.
        dataRequest.activeTyp = if (radioButton_Status.radioChecked == 0) "Y" else "N"
        request.mUom?.add(dataRequest)

        showLoadingProgress(this, supportFragmentManager)
        // A null id (create mode) or an existing unit id is passed to UomApi, matching the
        // create/edit choice made for the title.
        val processId = mCmdGrp3?.mUom?.firstOrNull()?.uomId
        UomApi(processId).command(
            this, request,
            object : ApiAlertActivityListener<CommandModel.Response>(this, TAG_API_COMMAND) {
                override fun alertSuccess( oResponse: ServiceResponse, data: CommandModel.Response?,
                                           responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3? ) {
                    val intent = Intent()
                    val mUom = data?.mUom?.firstOrNull()
                    // The id comes from the server's reply, so a newly created unit returns its
                    // assigned id, while code and name come from the request that was sent.
                    intent.putInt(EXT_UOM_ID, mUom?.uomId)
                    intent.putExtra(EXT_UOM_CODE, dataRequest.uomCode ?: "")
                    intent.putExtra(EXT_UOM_NAME, dataRequest.uomName ?: "")

                    // The result must be set before finish so the caller receives it.
                    setResult(RESULT_OK, intent)
                    finish()

                    dismissLoadingProgress(this@ProductUOMActivity, supportFragmentManager)
                }
        })
    }

    private fun getCmdGrp1 () : CmdGrp1Model.Response? = intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private fun getCmdGrp3 () : CmdGrp3Model.Response? = intent?.getParcelableExtra(EXT_CMD_GRP_3)

    private fun initial () {
        mCmdGrp1 = getCmdGrp1()
        mCmdGrp3 = getCmdGrp3()

        bindData()
    }

    private fun setTitleAction () {
        // Set Title
        val processId = mCmdGrp3?.mUom?.firstOrNull()?.uomId
        // Title and Save label both follow the same rule: no existing uomId means create,
        // otherwise edit.
        setDefaultToolbar(getString(if (processId == null) R.string.create_unit
        else R.string.edit_unit))

        // Save button
        button_Save?.run {
            val res = if (processId == null) R.string.create else R.string.save
            text = getString(res)
        }
    }

    private fun setWidgetEvent () {

        // Save button clicked
        button_Save.setOnXClickListener { command() }

        /**
         * Validate Unit Name editText
         */
        inputText_UnitName.setXTextChangedListener(
            object : XInputText.XTextChangedListener {
                override fun afterTextChanged(s: Editable?) {
                    // Save is kept read-only while the field is empty, so command is not reached
                    // from the button with no text.
                    button_Save.setReadOnly( s.isNullOrEmpty() )
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        )

    }

    // =============================================================================================
    //  Override Functions
    // =============================================================================================

    override fun finish() {
        // Every finish, including the one after a successful save, clears the second model from
        // Session before the activity closes.
        Session(this).clear(mCmdGrp3)
        super.finish()
    }

    override fun getOnFinishTransition() = slideTopBottom()

    override fun getOnStartTransition() = slideBottomTop()

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // A null tag returns early; only the save call is retried when the user picks the
        // connection-lost dialog's right action.
        when (tag ?: return) {
            TAG_API_COMMAND -> command()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_uom)
        setHomeAsUpIndicator(R.drawable.ic_close)
        setDefaultToolbar(getString(R.string.product_unit_create))

        // 1) Saving Instance
        if (savedInstanceState == null)
            // Intent extras are read only on a fresh start. After recreation, the fields come from
            // the saved state instead.
            initial()
        else {
            // These keys match the ones written in onSaveInstanceState.
            mCmdGrp1 = savedInstanceState.getParcelable(SS_CMD_GRP_1)
            mCmdGrp3 = savedInstanceState.getParcelable(SS_CMD_GRP_3)
        }

        setWidgetEvent()
        setTitleAction()
    }

    /**
     * This runs after onCreate and reassigns the same fields from the same keys, so the restored
     * values win.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Restore Instance
        mCmdGrp1    = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        mCmdGrp3    = savedInstanceState?.getParcelable(SS_CMD_GRP_3)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save Instance
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        outState.putParcelable(SS_CMD_GRP_3, mCmdGrp3)
    }

    // =============================================================================================
    //  Public Functions
    // =============================================================================================

    companion object {
        const val EXT_UOM_CODE = "EXT_UOM_CODE"
        const val EXT_UOM_ID   = "EXT_UOM_ID"
        const val EXT_UOM_NAME = "EXT_UOM_NAME"

        /**
         * With both models left null, the screen opens in create mode with an empty name and Save
         * disabled.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model : CmdGrp1Model.Response? = null,
            cmdGrp3Model : CmdGrp3Model.Response? = null
        ) = Intent().apply {
            setClass(context, ProductUOMActivity::class.java)
            putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            putExtra(EXT_CMD_GRP_3, cmdGrp3Model)
        }
    }

}
