/*
 * Lets the user edit an employee's name, phone number and email. The intent from newInstance
 * carries a CmdGrp1Model response and a person id. initial() keeps the response and uses the id to
 * fetch a CmdGrp3Model response, whose first person fills the three inputs. Save is enabled only
 * while name and phone are non-empty; pressing it merges both models with the typed values into a
 * CommandModel request. A successful save returns RESULT_OK, and finish releases the first control
 * session of the loaded data if there is one.
 */
package brivitia.master.employee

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
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.master.R
import brivitia.masterapi.employee.CmdGrp1Model
import brivitia.masterapi.employee.CmdGrp3Model
import brivitia.masterapi.employee.CommandModel
import brivitia.masterapi.employee.EmployeeApi

/*** Bundle data ***/
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_PERSON_ID = "EXT_PERSON_ID"

/*** Bundle savedInstanceState ***/
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

/*** Post values ***/
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

class EmployeeEditProfileActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    /**
     * Data passed in by the caller; it supplies the base fields of the save request in command().
     * It is reread from the intent rather than saved in state.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Loaded person data: its first mPerson entry fills the form, and its mDepPerson list and
     * control sessions go into the save request. It stays null until getCmdGrp3 succeeds or state
     * is restored.
     */
    internal var mCmdGrp3: CmdGrp3Model.Response? = null

    /**
     * Intent
     */
    companion object {
        /**
         * Both arguments default to null; the keys written here are the ones getCmdGrp1 and
         * getPersonId read back.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, personId: Int? = null): Intent {
            val intent = Intent()
            intent.setClass(context, EmployeeEditProfileActivity::class.java)
            intent.putExtra("EXT_CMD_GRP_1", cmdGrp1Model)
            intent.putInt("EXT_PERSON_ID", personId)
            return intent
        }
    }

    internal fun bindUI() {
        // Only the first person is shown; if the data is null or the list is null or empty, all
        // three fields are set to null.
        val person = mCmdGrp3?.mPerson?.firstOrNull()
        findViewById<XInputText>(R.id.inputText_Name)?.text = person?.personFirstname
        findViewById<XInputText>(R.id.inputText_PhoneNo)?.text = person?.mobile
        findViewById<XInputText>(R.id.inputText_Email)?.text = person?.email
        // Runs the Save check once the fields are filled, so the button state matches the loaded
        // values.
        validateButtonSave()
    }

    private fun command() {
        // Models are copied into the request types through a JSON round trip
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        // If mapping throws or gives null, an empty Request is used, so a missing mCmdGrp1 still
        // yields a request. The control sessions always come from mCmdGrp3.
        val request = (try {
            gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request()).apply {
            controlSessionRequest = mCmdGrp3?.controlSessionRequest
        }

        val personJson = gsonCreate().toJson(mCmdGrp3?.mPerson?.firstOrNull())
        // The first loaded person is the base, and name, phone and email are then replaced with
        // the trimmed input text. Every other person field is sent back as it was loaded.
        val person = (try {
            gsonCreate().fromJson(personJson, CommandModel.Request.MPerson::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request.MPerson()).apply {
            personFirstname = findViewById<XInputText>(R.id.inputText_Name).text?.trim()
            mobile = findViewById<XInputText>(R.id.inputText_PhoneNo)?.text?.trim()
            email = findViewById<XInputText>(R.id.inputText_Email)?.text?.trim()
            // mDepPerson is rebuilt from mCmdGrp3's own list, not from the person's. Entries that
            // fail to map are skipped, so three loaded entries with one failure send two.
            mDepPerson = arrayListOf()
            mCmdGrp3?.mDepPerson?.forEach { p ->
                val depPersonJson = gsonCreate().toJson(p)
                val depPersonList = try {
                    gsonCreate().fromJson(depPersonJson, CommandModel.Request.MPerson.MDepPerson::class.java)
                } catch (e: Exception) {
                    null
                }
                @Suppress("UNCHECKED_CAST")
                depPersonList?.let { mDepPerson?.add(it) }
            }
        }

        // The request carries exactly one person and an empty delete list.
        request.mPerson = arrayListOf()
        request.mPerson?.add(person)
        request.mDepPersonDelete = arrayListOf()

        showLoadingProgress(supportFragmentManager)

        // Only success is handled here: it hides the progress, sets RESULT_OK and finishes, which
        // also clears the control session. No confirm callback below matches this tag.
        EmployeeApi().command(
            this,
            request,
            object : ApiAlertActivityListener<CommandModel.Response>(this, "TAG_API_CMD_COMMAND") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    dismissLoadingProgress(supportFragmentManager)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        )
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        // Gives null when the extra is absent.
        return intent?.getParcelableOrNull("EXT_CMD_GRP_1") as CmdGrp1Model.Response?
    }

    internal fun getCmdGrp3(onNext: () -> Unit) {
        // The control session is read from controlSession. The person to load is passed to
        // EmployeeApi from the intent extra.
        var mRequest = CmdGrp3Model.Request().apply {
            controlSessionRequest = controlSession
        }

        showLoadingProgress(supportFragmentManager)

        // The person id comes from the intent and may be null. onNext runs only on success, after
        // mCmdGrp3 is set, so callers can bind from it. On failure, the alert with this tag
        // decides what follows.
        EmployeeApi(getPersonId()).cmdGrp3(this,
            mRequest,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                this,
                "TAG_API_CMD_GRP_3"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    dismissLoadingProgress(supportFragmentManager)
                    mCmdGrp3 = data
                    onNext()
                }
            }

        )
    }

    private fun getPersonId(): Int? {
        return intent?.getIntOrNull("EXT_PERSON_ID")
    }

    /**
     * Called only on a fresh start; the form is bound once the fetch succeeds.
     */
    private fun initial() {
        mCmdGrp1 = getCmdGrp1()
        getCmdGrp3 {
            bindUI()
        }
    }

    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Save)?.setOnXClickListener {
            command()
        }

        // Only name and phone are watched because they are the two fields validateButtonSave
        // checks; email edits never change the Save state.
        findViewById<XInputText>(R.id.inputText_Name)?.setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                validateButtonSave()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not implemented
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not implemented
            }
        })

        findViewById<XInputText>(R.id.inputText_PhoneNo)?.setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                validateButtonSave()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not implemented
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not implemented
            }
        })
    }

    private fun validateButtonSave() {
        // Save is read-only when either field is null or empty. For example, name "Ann" with an
        // empty phone leaves Save read-only, and filling the phone enables it.
        findViewById<XButton>(R.id.button_Save).isReadOnly =
            findViewById<XInputText>(R.id.inputText_Name)?.text.isNullOrEmpty() ||
                findViewById<XInputText>(R.id.inputText_PhoneNo)?.text.isNullOrEmpty()
    }

    /**
     * Override function
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_employee_edit_profile)
        setDefaultToolbar(getString(R.string.edit_profile))
        setWidgetEvent()
        // On recreation no fetch is made; mCmdGrp3 comes from onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the loaded data without calling bindUI or fetching again.
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mCmdGrp1 = getCmdGrp1()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only mCmdGrp3 is saved. mCmdGrp1 is read again from the intent in initial() and, on
        // recreation, in onRestoreInstanceState.
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
    }

    override fun finish() {
        // Only the first control session is cleared, by its cSXsysId, and only when the list
        // exists and is non-empty. This runs on each finish, including after a successful save and
        // after the load alert's left button.
        if ((mCmdGrp3?.controlSessionRequest?.size ?: 0) > 0) {
            val sessionsToClear: ArrayList<ControlSessionModel> = ArrayList()
            val sessionToClear = ControlSessionModel().apply {
                cSXsysId = mCmdGrp3?.controlSessionRequest!![0].cSXsysId
            }
            sessionsToClear.add(sessionToClear)
            Session(this).clear(sessionsToClear)
        }
        super.finish()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )

        // For the load alert, the left button closes the screen instead of retrying.
        when (tag) {
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )

        when (tag) {
            "TAG_API_CMD_GRP_3" -> {
                // For the load alert, the right button passes the alert to onAlertCase. Only the
                // session case is overridden here; the others keep the listener's defaults.
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        super.onSession()
                        // Takes the control sessions from the alert's data, then retries the load
                        // with them and rebinds the form on success.
                        controlSession = cmdGrp3?.controlSessionRequest
                        getCmdGrp3 {
                            bindUI()
                        }
                    }
                })
            }
        }
    }
}
