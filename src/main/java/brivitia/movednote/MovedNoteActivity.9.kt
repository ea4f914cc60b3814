package brivitia.movednote

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.putBoolean
import brivitia.common.utility.putInt
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog
import brivitia.movednote.model.MovedNoteModel
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.lookup.LookupTWhMvPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel

class MovedNoteActivity :
    BaseActivity(),
    ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener
{
    private var mPageId: String? = null

    private var mProdItemDelete: MovedNoteModel.GroupProdItem? = null

    private var mPalletItemDelete: CmdGrp3Model.Response.TWhMvPallet? = null

    private var mProd: LookupTWhMvProdProdIdModel.Response? = null

    private var mToLocation: LookupTWhMvToLocationIdModel.Response? = null

    private var mPallet: LookupTWhMvPalletIdModel.Response? = null

    // region instance state

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Keys must match those written in onSaveInstanceState. A null bundle leaves every field
        // null.
        mPageId = savedInstanceState?.getString("SS_PAGE_ID")

        mProdItemDelete = savedInstanceState?.getParcelable<MovedNoteModel.GroupProdItem>("SS_ITEM_DELETE")
        mPalletItemDelete = savedInstanceState?.getParcelable<CmdGrp3Model.Response.TWhMvPallet>("SS_PALLET_ITEM_DELETE")

        mProd = savedInstanceState?.getParcelable<LookupTWhMvProdProdIdModel.Response>("SS_PROD")
        mToLocation = savedInstanceState?.getParcelable<LookupTWhMvToLocationIdModel.Response>("SS_T_WH_MV_TO_LOCATION")
        mPallet = savedInstanceState?.getParcelable<LookupTWhMvPalletIdModel.Response>("SS_T_WH_MV_TO_PALLET")

        // Rebuilds the list only after all fields are restored, so it reflects the restored state.
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Every key here must be read back in onRestoreInstanceState, or that field is lost on
        // recreation.
        outState.putString("SS_PAGE_ID", mPageId)

        outState.putParcelable("SS_ITEM_DELETE", mProdItemDelete)
        outState.putParcelable("SS_PALLET_ITEM_DELETE", mPalletItemDelete)

        outState.putParcelable("SS_PROD", mProd)
        outState.putParcelable("SS_T_WH_MV_TO_LOCATION", mToLocation)
        outState.putParcelable("SS_T_WH_MV_TO_PALLET", mPallet)

    }

    // endregion

    // region brivitia.movednote: WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener

    override fun onWhMvOrdRefTypIdxDialogResult(v: View?, tag: String?, dialog: Dialog?,
        data: LookupTWhMvWhMvOrdRefIdModel.Response?
    ) {
        super.onWhMvOrdRefTypIdxDialogResult(v, tag, dialog, data)

        // A null tag means the result cannot be routed, so it is ignored.
        val tag1 = tag ?: return

        when (tag1) {
            "TAG_DIALOG_WH_MV_ORD_REF_TYP_IDX" -> {
                val page = page

                // region table value

                val cmdGrp3 = page?.cmdGrp3Retrieve
                val tableList = cmdGrp3?.tWhMv
                // Uses only the first tWhMv row. If the page, cmdGrp3Retrieve or the list is null,
                // or the list is empty, table is null and every assignment below is skipped.
                val table: CmdGrp3Model.Response.TWhMv? = page?.takeIf { cmdGrp3 != null && tableList != null }
                    ?.run { tableList?.firstOrNull() }

                // endregion table value

                table?.whMvOrdRefTypIdx = data?.whMvOrdRefTypIdx

                table?.whMvOrdRefTypIdxXShow = data?.whMvOrdRefTypIdxXShow

                // The reference is stored as an id and display pair, taken from trackRefId and
                // trackRefNo.
                table?.whMvOrdRefId = data?.trackRefId
                table?.whMvOrdRefIdXShow = data?.trackRefNo

                // the selected reference also carries a pallet type: apply it to the dropdown
                if (data?.palletTypIdx != null) {
                    // Overwritten only when the reference carries a pallet type; otherwise the
                    // current type and dropdown selection are kept.
                    table?.palletTypIdx = data.palletTypIdx

                    findViewById<XDropdown>(R.id.dropDown_Type).selectedByIdAndValueChanged(table?.palletTypIdx)
                }

                // The input shows the display number, not the id.
                findViewById<XInputText>(R.id.inputText_DocumentReference)?.setText(table?.whMvOrdRefIdXShow)

                progress {
                    setAdapter()
                }
            }
        }
    }

    // endregion

    // region companion object

    companion object {
        fun newInstance(context: Context, whMvId: Int? = null, isRevise: Boolean? = false, pageId: String? = null, isSwitch: Boolean? = false): Intent {
            return Intent().apply {
                setClass(context, MovedNoteActivity::class.java)

                putInt(this, "EXT_WH_MV_ID", whMvId)
                putBoolean(this, "EXT_IS_REVISE", isRevise)
                putExtra("EXT_PAGE_ID", pageId)
            }
        }

    }

    // endregion

    // region enum

    private enum class FromLocType(val id: Int) {
        /**
         * 多來源
         */
        MULTIPLE_SOURCE(0),

        /**
         * 單一來源
         */
        SINGLE_SOURCE(1),
    }

    // Ids follow the same scheme as FromLocType: 0 for multiple, 1 for single.
    private enum class ToLocType(val id: Int) {
        /**
         * 多目的
         */
        MULTIPLE_DES(0),

        /**
         * 單一目的
         */
        SINGLE_DES(1),
    }

    private enum class PalletType(val id: Int) {
        /**
         * 多庫存單位
         */
        MULTIPLE_PALLET(0),

        /**
         * 單一庫存單位
         */
        SINGLE_PALLET(1),
    }

    // endregion

}
