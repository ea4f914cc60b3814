/*
 * A dialog that fills a document-type dropdown from a MovedNoteApi lookup, then opens an
 * order-reference-id lookup activity filtered by the chosen type. Its three arguments are read
 * from the arguments bundle on each access, and each lookup builds its request by copying them
 * through Gson JSON. initial() runs the type lookup under a progress indicator, and the
 * connection-lost retry button runs it again. The lookup activity's result goes to the parent
 * fragment or activity through OnWhMvOrdRefTypIdxListener. If neither implements it, the dialog
 * just dismisses itself.
 */
package brivitia.movednote.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.BaseCustomDialog2Fragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XDropdown
import brivitia.movednote.R
import brivitia.movednote.lookup.TWhMvWhMvOrdRefIdLookupActivity
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefTypIdxModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val TAG_API_LOOKUP_ORD_REF_TYP_IDX = "TAG_API_LOOKUP_ORD_REF_TYP_IDX"
/**
 * Request code for the order-reference-id lookup; onActivityResult acts only when the result
 * carries this code.
 */
private const val REQ_T_WH_MV_WH_MV_ORD_REF_ID = 0

class WhMvOrdRefTypIdxDialog : BaseCustomDialog2Fragment(), ApiDialog.OnApiAlertListener {

    companion object {
        fun newInstance(
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            tWhMv: LookupTWhMvWhMvOrdRefTypIdxModel.Request? = null,
            objId : Int? = null
        ): WhMvOrdRefTypIdxDialog {
            val fragment = WhMvOrdRefTypIdxDialog()
            val arguments = Bundle()
            arguments.putParcelable(EXT_CMD_GRP_1, cmdGrp1Model)
            arguments.putParcelable(EXT_T_WH_MV, tWhMv)
            arguments.putInt(EXT_OBJ_ID ,objId)
            fragment.arguments = arguments
            return fragment
        }
    }

    private val cmdGrp1
        get() = arguments?.getParcelable<CmdGrp1Model.Response>(EXT_CMD_GRP_1)

    private val objId
        get() = arguments?.getIntOrNull(EXT_OBJ_ID)

    private val tWhMv
        get() = arguments?.getParcelable<LookupTWhMvWhMvOrdRefTypIdxModel.Request>(EXT_T_WH_MV)

    override fun initial() {
        super.initial()
        progress {
            lookupTWhMvWhMvOrdRefTypIdx {
                dismissProgress()
            }
        }
    }


    /**
     * Declining the retry closes the whole dialog, so it never stays open with an unfilled
     * dropdown.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        dismiss()
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Only the type lookup is retried; alerts with any other tag get just the superclass
        // handling.
        when (tag) {
            TAG_API_LOOKUP_ORD_REF_TYP_IDX -> {
                progress {
                    lookupTWhMvWhMvOrdRefTypIdx {
                        dismissProgress()
                    }
                }
            }
        }
    }

    override fun onButtonRightClick() {
        // Converts the type-lookup request into the id-lookup request by serialising it and
        // parsing it as the other class, so only fields whose JSON names match carry over. If
        // parsing throws, the activity receives null.
        val jsonTWhMv = gsonCreate().toJson(tWhMv)
        val tWhMv = try {
            gsonCreate().fromJson(jsonTWhMv, LookupTWhMvWhMvOrdRefIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }

        tWhMv?.tWhMv?.apply {
            // The selected type is written into the converted copy, so the arguments bundle keeps
            // its original value.
            whMvOrdRefTypIdx = view!!.findViewById<XDropdown>(R.id.dropdown_DocumentType)?.value
        }

        // Started with this fragment as the caller, so the result comes back to this fragment's
        // onActivityResult.
        start(TWhMvWhMvOrdRefIdLookupActivity.newInstance(activity!!, cmdGrp1, tWhMv), this, REQ_T_WH_MV_WH_MV_ORD_REF_ID)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A cancelled or unrelated result is ignored and the dialog stays open.
            resultCode == Activity.RESULT_OK &&
                    requestCode == REQ_T_WH_MV_WH_MV_ORD_REF_ID -> {
                setDataResult(data)
            }
        }
    }

    private fun setDataResult(data: Intent?) {
        // This key must match the extra the lookup activity puts in its result. If the extra is
        // absent, a null response is still passed to the listener.
        val tWhMvWhMvOrdRefId = data?.getParcelableExtra<LookupTWhMvWhMvOrdRefIdModel.Response>("EXT_ORD_REF_ID_MODEL")

        var listener: OnWhMvOrdRefTypIdxListener? = null
        try {
            // A parent fragment is preferred over the activity. A host that does not implement the
            // interface throws ClassCastException here, which leaves listener null.
            listener = (parentFragment ?: activity) as OnWhMvOrdRefTypIdxListener?
        } catch (e: ClassCastException) { }

        if (listener != null)
            // The dialog is not dismissed here; the interface's default implementation dismisses
            // it, and a host that overrides it must close the dialog itself.
            listener.onWhMvOrdRefTypIdxDialogResult(view, tag, dialog, tWhMvWhMvOrdRefId)
        else
            dismiss()

    }

    override fun onButtonLeftClick() {
        dismiss()
    }

    override fun getDialogView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_moved_note_ord_ref_typ_dialog, view?.findViewById<XConstraintLayout>(R.id.constraint_RootLayout))
    }


    private fun lookupTWhMvWhMvOrdRefTypIdx(onNext: () -> Unit) {

        // Copies the command-group response into a new request by JSON round trip. A failed or
        // null parse falls back to an empty Request.
        val jsonCmdGrp1 = gsonCreate().toJson(cmdGrp1)
        val cmdGrp1 = try {
            gsonCreate().fromJson(jsonCmdGrp1, LookupTWhMvWhMvOrdRefTypIdxModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvWhMvOrdRefTypIdxModel.Request()

        cmdGrp1.tWhMv = tWhMv?.tWhMv
        // The chosen type is cleared from the request that asks for the list of types.
        cmdGrp1.tWhMv?.whMvOrdRefTypIdx = null

        cmdGrp1.tWhMvPallet = tWhMv?.tWhMvPallet
        cmdGrp1.tWhMvProd = tWhMv?.tWhMvProd
        cmdGrp1.tWhMvProdLot = tWhMv?.tWhMvProdLot

        MovedNoteApi(objId = objId)
                .lookupTWhMvWhMvOrdRefTypIdx(context!!,
                        cmdGrp1,
                        object : ApiAlertFragmentListener<Array<LookupTWhMvWhMvOrdRefTypIdxModel.Response>>(this, TAG_API_LOOKUP_ORD_REF_TYP_IDX) {
                            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTWhMvWhMvOrdRefTypIdxModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                                // Each returned entry adds one dropdown item, keyed by its index
                                // and labelled with its display text.
                                data?.forEach { tWhMvWhMvOrdRefTypIdx ->
                                    view!!.findViewById<XDropdown>(R.id.dropdown_DocumentType)?.addItem(tWhMvWhMvOrdRefTypIdx.whMvOrdRefTypIdx, tWhMvWhMvOrdRefTypIdx.whMvOrdRefTypIdxXShow)
                                }
                                onNext()
                                // Preselects the first returned type after progress is dismissed.
                                // With empty or null data, the selection is requested with a null
                                // id.
                                view!!.findViewById<XDropdown>(R.id.dropdown_DocumentType)?.selectedById(data?.firstOrNull()?.whMvOrdRefTypIdx)
                            }
                        })
    }


    /**
     * The default implementation only dismisses the dialog passed in.
     */
    interface OnWhMvOrdRefTypIdxListener {
        fun onWhMvOrdRefTypIdxDialogResult(v: View?,
                                           tag: String?,
                                           dialog: Dialog?,
                                           data: LookupTWhMvWhMvOrdRefIdModel.Response?) {
            dialog?.dismiss()
        }
    }
}
