/*
 * Shows a dialog that fetches the finUpdStkTypId lookup list, fills dropdown_DocumentType with it
 * and preselects the id already stored on ReceiveSingleton's current tRcv. initial reads the
 * CmdGrp1 response and sends the lookup request, and setWidgetEvent wires the two buttons.
 * Confirming writes the chosen id back onto the singleton's tRcv. Control then passes to an
 * OnCommitClickListener, taken from the parent fragment or else the activity, and the dialog
 * dismisses itself only when no listener is found. When an API alert reports a lost connection,
 * the left choice closes the dialog and the right one repeats the lookup.
 */
package brivitia.receive.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import kotlinx.android.synthetic.main.fragment_receive_reference_fin_dialog.*

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.receive.R
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvFinUpdStkTypIdModel

/**
 * Tag given to the API listener so the connection-lost callbacks below can tell this lookup's
 * alerts from others.
 */
private const val TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID = "TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID"

class ReceiveReferenceFinDialogFragment : BaseDialogFragment(), ApiDialog.OnApiAlertListener {

    var mCmdGrp1: CmdGrp1Model.Response? = null

    override fun onApiAlertDialogConnectionLostLeftClick(
            v: View?,
            tag: String?,
            dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        // Only alerts raised by the lookup are handled here; any other tag gets just the base
        // behaviour.
        when (tag) {
            TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID -> {
                this.dismiss()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
            v: View?,
            tag: String?,
            dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when (tag) {
            TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID -> {
                // Retrying rebuilds the request from mCmdGrp1 and shows the progress indicator
                // again.
                this.getLookupTRcvFinUpdStkTypId()
            }
        }
    }

    companion object {
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_OBJ_ID: String = "EXT_OBJ_ID"

        fun newInstance(
                cmdGrp1Model: CmdGrp1Model.Response? = null,
                objId: Int? = null): ReceiveReferenceFinDialogFragment {
            return ReceiveReferenceFinDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXT_CMD_GRP_1, cmdGrp1Model)
                }.apply {
                    putInt(EXT_OBJ_ID, objId)
                }
            }
        }
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
                R.layout.fragment_receive_reference_fin_dialog,
                constraint_RootLayout
        )
    }

    override fun initial() {
        // An mCmdGrp1 assigned on the instance before initial runs takes priority over the
        // argument bundle.
        mCmdGrp1 = mCmdGrp1 ?: arguments?.getParcelable<CmdGrp1Model.Response>(EXT_CMD_GRP_1)
        this.getLookupTRcvFinUpdStkTypId()
    }

    private fun getLookupTRcvFinUpdStkTypId() {
        // The request is derived by round-tripping mCmdGrp1 through JSON, so only fields whose
        // names match the Request class carry over. A null mCmdGrp1 serializes as JSON null and
        // parses back to null. That case and any parse exception both fall back to a default
        // Request.
        val request = gsonCreate().toJson(mCmdGrp1).let {
            try {
                gsonCreate().fromJson(
                        it,
                        LookupTRcvFinUpdStkTypIdModel.Request::class.java
                )
            } catch (e: Exception) {
                null
            }
        }.let { request ->
            request ?: LookupTRcvFinUpdStkTypIdModel.Request()
        }

        // The indicator is closed only inside alertSuccess below.
        showLoadingProgress(activity, childFragmentManager)

        val receiveApi = ReceiveApi()

        // context!! throws if the fragment is not attached when the lookup starts, including on a
        // retry.
        receiveApi.lookupTRcvFinUpdStkTypId(
                context = context!!,
                request = request,
                listener = object :
                        ApiAlertFragmentListener<Array<LookupTRcvFinUpdStkTypIdModel.Response>>(
                                this,
                                TAG_API_LOOKUP_FIN_UPD_STK_TYP_ID
                        ) {
                    override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: Array<LookupTRcvFinUpdStkTypIdModel.Response>?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Each item is appended with its id as key and its name as label. A null
                        // data array leaves the dropdown unchanged.
                        data?.forEach {
                            dropdown_DocumentType?.addItem(
                                    it.finUpdStkTypId,
                                    it.finUpdStkTypName
                            )
                        }

                        // Preselection runs after the items are added, restoring the id already
                        // held on the singleton's tRcv, if there is one.
                        if (ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.finUpdStkTypId != null) {
                            dropdown_DocumentType?.selectedById(
                                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.finUpdStkTypId
                            )
                        }

                        dismissLoadingProgress(activity, childFragmentManager)
                    }
                }
        )
    }

    override fun setWidgetEvent() {
        constraint_ButtonLeft.setOnClickListener(object : OnSingleClickListener() {
            // The safe call yields Unit when a listener exists, so the Elvis dismiss runs only
            // when none is found. Otherwise the listener decides whether the dialog closes.
            override fun onSingleClick(v: View) {
                (onCommitClickListener ?: getOnConfirmClickListener())?.onTRcvFinUpdStkTypIdCancelClick(
                        view,
                        tag,
                        this@ReceiveReferenceFinDialogFragment
                ) ?: dismiss()
            }
        })

        constraint_ButtonRight.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // With nothing chosen, an alert shows the title text as its message, and the
                // singleton and listener are left untouched.
                if (dropdown_DocumentType.value == null) {
                    AlertIntervalDialog.Builder()
                            .setMessage(textView_Title.text.toString())
                            .show(childFragmentManager)
                } else {
                    // The singleton is updated before the listener is called, so the listener
                    // already sees the new id.
                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.finUpdStkTypId =
                            dropdown_DocumentType.value

                    (onCommitClickListener ?: getOnConfirmClickListener())?.onTRcvFinUpdStkTypIdConfirmClick(
                            view,
                            tag,
                            this@ReceiveReferenceFinDialogFragment
                    ) ?: dismiss()
                }
            }
        })
    }

    /**
     * When non-null, this takes precedence over the parent-fragment or activity lookup in both
     * button handlers.
     */
    private var onCommitClickListener: OnCommitClickListener? = null

    /**
     * Button callbacks that receive this dialog; since the dialog does not dismiss itself when a
     * listener exists, the implementer must close it.
     */
    interface OnCommitClickListener {
        fun onTRcvFinUpdStkTypIdCancelClick(
                v: View?,
                tag: String?,
                dialog: ReceiveReferenceFinDialogFragment
        )

        fun onTRcvFinUpdStkTypIdConfirmClick(
                v: View?,
                tag: String?,
                dialog: ReceiveReferenceFinDialogFragment
        )
    }

    /**
     * The parent fragment is preferred. If one exists but does not implement the interface, the
     * cast failure returns null and the activity is never checked. With no parent, an activity
     * that does not implement it likewise yields null.
     */
    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        val parentFragment = parentFragment
        return try {
            if (parentFragment != null) {
                parentFragment as OnCommitClickListener
            } else {
                activity as OnCommitClickListener?
            }
        } catch (e: ClassCastException) {
            null
        }
    }

}
