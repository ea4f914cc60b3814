/*
 * Shows a bottom sheet for one count listing with buttons for the status changes it allows, and
 * asks the user to confirm the chosen change. After confirmation it runs three API calls in order:
 * the cmdGrp3 fetch, then the lookup of all counts for the document, then the command that submits
 * the chosen status code. On success it clears the session, then tells a listener to refresh, or
 * to go to receive when the new status is REVISE. State passes between the steps through fields
 * read and written via CountCompareModel.newInstance(), so each step depends on what the one
 * before it stored there.
 */
package brivitia.countcompare.bottomsheet

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.countcompare.R
import brivitia.countcompare.model.CountCompareModel
import brivitia.countcompareapi.api.CountCompareApi
import brivitia.countcompareapi.dao.CmdGrp3Dao
import brivitia.countcompareapi.dao.CommandDao
import brivitia.countcompareapi.dao.ListingDao
import brivitia.countcompareapi.dao.X12101VLookupAllCountDao
import brivitia.countcompareapi.model.RequestApiModel

class CountCompareListingBottomSheetFragment : BaseBottomSheetDialogFragment(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick {

    /**
     * Listing row parsed from JSON, from the arguments set in newInstance or from saved state. Its
     * cfmTyp decides which buttons setUI shows, and command overwrites it after a successful
     * submit so clearSessionAndNextStep can branch on the new status.
     */
    var mListing: ListingDao.Response.UspTCount? = null
    /**
     * Status code picked in the confirmation dialog and sent by command, as an empty string when
     * null; only saved state restores it, so a fresh sheet starts with null.
     */
    var mStatus: String? = null
    private var onCommitClickListener: OnCommitClickListener? = null

    /**
     * Callbacks fired once the session is cleared after a successful command: onGotoReceive
     * carries the count id for a REVISE, and onRefresh covers every other status.
     */
    interface OnCommitClickListener {
        fun onRefresh(dialog: CountCompareListingBottomSheetFragment?)
        fun onGotoReceive(dialog: CountCompareListingBottomSheetFragment?, pointId: Int)
    }

    // start @ Override function
    override fun initial() {
    }

    /**
     * setUI runs first so only the allowed buttons are visible. Each button opens an AlertDialog2
     * under its own tag, and the right-button answer comes back to onAlertDialog2ButtonRightClick,
     * which tells the actions apart by that tag.
     */
    override fun setWidgetEvent() {
        setUI()

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document))
                        .show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_CONFIRM)
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_revise_the_document))
                        .show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_REVISE)
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document))
                        .show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_CANCEL)
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AlertDialog2.Builder("", getString(R.string.need_to_return_the_document))
                        .show(childFragmentManager, CountCompareModel.newInstance().TAG_DIALOG_RETURN)
            }
        })

    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_bottom_sheet_count_compare_listing, view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))


    /**
     * mListing is restored before super.onViewCreated, so anything the base class runs from there
     * already sees the listing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            var lObj: ListingDao.Response.UspTCount?
            val stringJson = savedInstanceState.getString("mListing")
            // A listing that fails to parse leaves mListing null, which in turn leaves the button
            // set and the later branching without a status.
            try {
                lObj = gsonCreate().fromJson(stringJson, ListingDao.Response.UspTCount::class.java)
            } catch (e: Exception) {
                lObj = null
            }
            mListing = lObj

            mStatus = savedInstanceState.getString("mStatus")

        } else {

            val argument = arguments

            val string = argument?.getString("mListing")
            var lObj: ListingDao.Response.UspTCount? = null
            try {
                lObj = gsonCreate().fromJson(string, ListingDao.Response.UspTCount::class.java)
            } catch (e: Exception) {
            }

            mListing = lObj

        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The listing goes out as JSON under the same key the arguments use, so onViewCreated can
     * parse both sources the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mListing", gsonCreate().toJson(mListing))
        outState.putString("mStatus", mStatus)

    }

    //end  @Override


    //start Api Function

    private fun getCmdGroup(pointId: Int? = null, onNext: (() -> Unit)) {
        // Loading progress starts here but is dismissed in retrieveDataDocument's success handler,
        // so this call is always chained into retrieveDataDocument.
        showLoadingProgress(activity as Activity?, childFragmentManager)
        activity?.let { activity ->
            val api = CountCompareApi(pointId)
            // pointId goes to the CountCompareApi constructor and mStatus into the request. The
            // listener tag TAG_API_CMD_GRP_3 is what routes this call's alerts to
            // onApiAlertDialogAlertConfirmRightClick.
            api.cmdGrp3(activity, RequestApiModel.newInstance().getCmdGrpRequest(CountCompareModel.newInstance().cmdGrp3, mStatus), object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                override fun alertSuccess(oResponse: ServiceResponse, response: CmdGrp3Dao.Response?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                    // The response goes to the model before onNext runs, so the lookup and command
                    // steps read whatever the model holds after this update.
                    CountCompareModel.newInstance().notifyCountCompareDataSetChange(response)
                    onNext()
                }
            })
        }
    }

    /**
     * Second step of the chain: fetches the lookup for the model's lookupTCountCountRefIdModel and
     * stores the result in mVLookupAllCount, which the command step sends.
     */
    private fun retrieveDataDocument(onNext: () -> Unit) {
        activity?.let {
            val api = CountCompareApi()
            api.X12101VLookupAllCount(it, RequestApiModel.newInstance().getX12101VLookupAllCountModelRequest(CountCompareModel.newInstance().lookupTCountCountRefIdModel), object : ApiAlertFragmentListener<X12101VLookupAllCountDao.Response>(this, RequestApiModel.newInstance().TAG_API_LOOK_UP_ALL_DOCUMENT) {
                override fun alertSuccess(oResponse: ServiceResponse, response: X12101VLookupAllCountDao.Response?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                    CountCompareModel.newInstance().mVLookupAllCount = response?.vLookupAllCountResponse

                    dismissLoadingProgress(activity = activity as Activity?, fragmentManager = childFragmentManager)

                    onNext()

                }
            })
        }
    }

    /**
     * Final step: submits cmdGrp3, the lookup model, tCountDet and tCountDetDelete from the model
     * together with cfmTyp, under TAG_API_COMMAND so error alerts reach
     * onApiAlertDialogAlertErrorClick.
     */
    private fun command(cfmTyp: String) {
        showLoadingProgress(activity = activity as Activity?, fragmentManager = childFragmentManager)
        activity?.let {
            val api = CountCompareApi()
            api.command(it, RequestApiModel.newInstance().getCommandRequest(CountCompareModel.newInstance().cmdGrp3, CountCompareModel.newInstance().lookupTCountCountRefIdModel, CountCompareModel.newInstance().tCountDet, CountCompareModel.newInstance().tCountDetDelete, cfmTyp), object : ApiAlertFragmentListener<CommandDao.Response>(this, RequestApiModel.newInstance().TAG_API_COMMAND) {
                override fun alertSuccess(oResponse: ServiceResponse, response: CommandDao.Response?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                    dismissLoadingProgress(activity = activity as Activity?, fragmentManager = childFragmentManager)
                    // Recording the new status on the listing is what lets clearSessionAndNextStep
                    // choose between going to receive and refreshing.
                    mListing?.cfmTyp = cfmTyp

                    clearSessionAndNextStep()
                }
            })
        }
    }

    // end Api Function

    private fun clearSessionAndNextStep() {
        // Without a context nothing runs: the session is not cleared, no listener is called and
        // the sheet stays open.
        if (context != null) {
            val session = Session(context!!)
            session.clear(CountCompareModel.newInstance().cmdGrp3 as BaseCmdGrp, object : Session.OnSessionListener {
                override fun onClearSuccess() {
                    // -999 is passed when the current count has no id
                    if (mListing?.cfmTyp == Status.Type.REVISE.no) {
                        // For a REVISE, the explicit listener is tried first, then the parent
                        // fragment or activity, and the sheet only dismisses when neither exists.
                        if (onCommitClickListener != null) onCommitClickListener?.onGotoReceive(this@CountCompareListingBottomSheetFragment, CountCompareModel.newInstance().cmdGrp3?.tCount?.countId ?: -999)
                        else {
                            if (getOnConfirmClickListener() != null) getOnConfirmClickListener()?.onGotoReceive(this@CountCompareListingBottomSheetFragment, CountCompareModel.newInstance().cmdGrp3?.tCount?.countId
                                    ?: -999)
                            else this@CountCompareListingBottomSheetFragment.dismiss()
                        }
                    } else {
                        // Any other status refreshes, using the same lookup order for the
                        // listener; the elvis operator dismisses when no parent listener is found.
                        if (onCommitClickListener != null) {
                            onCommitClickListener?.onRefresh(this@CountCompareListingBottomSheetFragment)
                        } else getOnConfirmClickListener()?.onRefresh(this@CountCompareListingBottomSheetFragment)
                                ?: this@CountCompareListingBottomSheetFragment.dismiss()
                    }
                    // The sheet is dismissed after whichever callback ran.
                    this@CountCompareListingBottomSheetFragment.dismiss()
                }
            }, RequestApiModel.newInstance().TAG_API_CLEAR_SESSION)
        }
    }

    /**
     * Only the session case of a cmdGrp3 alert is handled: the alert's controlSessionRequest is
     * copied into the model's cmdGrp3, then the whole chain reruns for the listing's count id with
     * the current mStatus.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        if (tag == RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
            responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    CountCompareModel.newInstance().cmdGrp3?.controlSessionRequest = cmdGrp3?.controlSessionRequest

                    getCmdGroup(this@CountCompareListingBottomSheetFragment.mListing?.countId) {
                        retrieveDataDocument {
                            command(mStatus ?: "")
                        }
                    }

                }
            })
        }
    }

    /**
     * After a command error is acknowledged, the model is cleared and cmdGrp3 and the lookup are
     * fetched again without a pointId. Nothing is resubmitted, so the user has to pick an action
     * again.
     */
    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        if (tag == RequestApiModel.newInstance().TAG_API_COMMAND) {
            CountCompareModel.newInstance().clearModel(activity as Context)
            getCmdGroup {
                retrieveDataDocument {

                }
            }
        }
    }


    /**
     * The parent fragment is tried first and the activity only when there is no parent, so a
     * parent that does not implement the interface yields null even if the activity does. The
     * ClassCastException from the cast is what turns a non-implementing host into null.
     */
    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        val fragment = parentFragment
        return try {
            if (fragment != null) fragment as OnCommitClickListener
            else activity as OnCommitClickListener
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * All four buttons are hidden first, then only those returned by getNewStatus for the
     * listing's current status and the count's cfmUsrId are shown. For example, if it returns
     * CONFIRM and CANCEL, only the confirm and cancel buttons remain visible.
     */
    private fun setUI() {
        val statusEnum = Status.fromNo(mListing?.cfmTyp)

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)?.visibility = View.GONE

        // This lambda parameter shadows the mStatus field, so inside it mStatus is the parsed
        // Status enum and not the saved code.
        statusEnum?.let { mStatus ->
            mStatus.getNewStatus(CountCompareModel.newInstance().cmdGrp3?.tCount?.cfmUsrId).forEach { status ->
                var layout: ConstraintLayout? = null
                when (status) {
                    Status.Type.CONFIRM -> layout = requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentConfirm)
                    Status.Type.REVISE -> layout = requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentEdit)
                    Status.Type.CANCEL -> layout = requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentCancel)
                    Status.Type.RETURN -> layout = requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonDocumentReturn)
                    else -> {

                    }
                }
                // Types with no button fall into the else branch above, leave layout null and
                // change nothing.
                layout?.visibility = View.VISIBLE
            }
        }
    }

    //start implement alertDialog2

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Tags other than the four document dialogs are ignored. A matching tag becomes its status
        // code; for example, TAG_DIALOG_RETURN sets mStatus to Status.Type.RETURN.no and then runs
        // getCmdGroup(countId), retrieveDataDocument and command(RETURN.no) in that order.
        if (tag == CountCompareModel.newInstance().TAG_DIALOG_CONFIRM || tag == CountCompareModel.newInstance().TAG_DIALOG_REVISE || tag == CountCompareModel.newInstance().TAG_DIALOG_CANCEL || tag == CountCompareModel.newInstance().TAG_DIALOG_RETURN) {
            mStatus = if (tag == CountCompareModel.newInstance().TAG_DIALOG_CONFIRM) Status.Type.CONFIRM.no
            else if (tag == CountCompareModel.newInstance().TAG_DIALOG_REVISE) Status.Type.REVISE.no
            else if (tag == CountCompareModel.newInstance().TAG_DIALOG_CANCEL) Status.Type.CANCEL.no
            else if (tag == CountCompareModel.newInstance().TAG_DIALOG_RETURN) Status.Type.RETURN.no
            else null

            getCmdGroup(mListing?.countId) {
                retrieveDataDocument {
                    command(mStatus ?: "")
                }
            }
        }
    }

    companion object {
        /**
         * The listing travels as a JSON string in the arguments, and onViewCreated parses it back
         * into mListing.
         */
        fun newInstance(mListing: String?) = CountCompareListingBottomSheetFragment().apply {
            arguments = Bundle().apply { putString("mListing", mListing) }
        }
    }
}
