package brivitia.movednote

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import brivitia.common.activity.BaseActivity
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog
import brivitia.movednoteapi.Module

class MovedNoteActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener {

    /**
     * These ids are compared with the location type dropdown values; only SINGLE_DES is checked in
     * the warehouse rules.
     */
    private enum class ToLocType(val id: Int) {
        MULTIPLE_DES(0),
        SINGLE_DES(1)
    }

    private fun updateDataHeader() {
        // get page
        val pg = this.page
        // Only the first tWhMv row is treated as the header. With no row, the safe calls below
        // write nothing.
        val whMv = pg?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // header
        whMv?.whMvNo = this.findViewById<XInputText>(R.id.inputText_DocumentNo)?.text
        // The pattern has no zone part and pads fields, e.g. 9:05 becomes "T09:05:00.000".
        whMv?.whMvDate = this.findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date
            .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        whMv?.remark = this.findViewById<XInputText>(R.id.inputText_Remark)?.text
    }

    private fun vLookupOnHandAll(tag: String, onNext: (VLookupOnhandAllModel.Response) -> Unit) {
        // get activity
        val act: AppCompatActivity = this
        val ctx = this as Context

        // get page
        val pg = this.page
        val whMv = pg?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // request
        val req = VLookupOnhandAllModel.Request().apply {
            vLookupOnhandAllRequest = VLookupOnhandAllModel.Request.VLookupOnhandAllRequest().apply {
                objId = Module.MOVED_NOTE.id
                trackOrdRefTypIdx = whMv?.whMvOrdRefTypIdx
                // The single reference id is wrapped in a one-element list. That element is null
                // when there is no header row or no id.
                trackOrdRefId = arrayListOf(whMv?.whMvOrdRefId)
            }
        }

        LookupMasterApi().vlookupOnhandAll(ctx, req,
            object : OnApiAlertHandlerListener<VLookupOnhandAllModel.Response>(act, tag) {
                override fun onNext(response: VLookupOnhandAllModel.Response) {
                    onNext.invoke(response)
                }
            })
    }

    private fun validateFieldAddProductOrPallet(): Boolean {
        // get page
        val pg = this.page
        val whMv = pg?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // Pallet-type moves skip the warehouse checks and always pass.
        if (MovedNoteCommon.movedNoteTypeFromId(whMv?.palletTypIdx) != MovedNoteCommon.MovedNoteType.PALLET) {
            // check required fields
            val alert = when {
                whMv?.fromWhId == null -> AlertIntervalDialog.Builder(
                    "", this.getString(R.string.please_specify_origin_warehouse)
                )
                // This branch is reached only with a non-null whMv, because a null row already
                // made the first condition true.
                whMv.toWhId == null -> AlertIntervalDialog.Builder(
                    "", this.getString(R.string.please_specify_destination_warehouse)
                )
                else -> return true
            }
            // The else branch returns from the whole function, so this alert shows only when a
            // warehouse is missing.
            alert.show(this.supportFragmentManager)

            return false
        }

        return true
    }

    private fun validateFieldDocRef(): Boolean {
        // get page
        val pg = this.page
        val whMv = pg?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // check required fields
        val alert = when {
            (whMv?.fromWhId ?: 0) <= 0 -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.please_specify_origin_warehouse)
            )
            (whMv?.toWhId ?: 0) <= 0 -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.please_specify_destination_warehouse)
            )
            // Only product items block a reference change here; pallets alone do not.
            !pg?.groupProdItems.isNullOrEmpty() -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_reference_document)
            )
            else -> return true
        }
        alert.show(this.supportFragmentManager)

        return false
    }

    /**
     * Once any product item or pallet exists, the move type is locked. The location type and
     * pallet type checks below use the same rule.
     */
    private fun validateFieldDocType(): Boolean {
        // get page
        val pg = this.page

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if (!pg?.groupProdItems.isNullOrEmpty() || !pg?.cmdGrp3Retrieve?.tWhMvPallet.isNullOrEmpty()) {
            AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_product_moving_products_type)
            ).show(this.supportFragmentManager)

            return false
        }

        return true
    }

    private fun validateFieldFromLocationType(): Boolean {
        // get page
        val pg = this.page

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if (!pg?.groupProdItems.isNullOrEmpty() || !pg?.cmdGrp3Retrieve?.tWhMvPallet.isNullOrEmpty()) {
            AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_specify_source_location)
            ).show(this.supportFragmentManager)

            return false
        }

        return true
    }

    /**
     * Allows the change while no origin warehouse is set, or nothing has been added yet. Even
     * then, it blocks the change when the location type dropdown is visible, set to single
     * destination, and a source location is already chosen. Every other case falls through to the
     * cannot-edit alert.
     */
    private fun validateFieldFromWarehouse(): Boolean {
        // get page
        val pg = this.page
        val whMv = pg?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if ((whMv?.fromWhId == null) ||
            (pg?.groupProdItems.isNullOrEmpty() && (pg?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0) <= 0)
        ) {
            if (this.findViewById<XDropdown>(R.id.dropDown_FromLocationType).visibility != View.VISIBLE) return true
            if (this.findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.value != ToLocType.SINGLE_DES.id) return true
            if (whMv?.fromLocationId == null) return true
        }

        AlertIntervalDialog.Builder(
            "", this.getString(R.string.cannot_edit_the_warehouse)
        ).show(this.supportFragmentManager)

        return false
    }

    private fun validateFieldPalletType(): Boolean {
        // get page
        val pg = this.page

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if (!pg?.groupProdItems.isNullOrEmpty() || !pg?.cmdGrp3Retrieve?.tWhMvPallet.isNullOrEmpty()) {
            AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_specify_moved_into_pallets)
            ).show(this.supportFragmentManager)

            return false
        }

        return true
    }

    private fun validateFieldToLocationType(): Boolean {
        // get page
        val pg = this.page

        // if any doc in group prod item or pallet is found
        // will cancel editing
        if (!pg?.groupProdItems.isNullOrEmpty() || !pg?.cmdGrp3Retrieve?.tWhMvPallet.isNullOrEmpty()) {
            AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_specify_destination)
            ).show(this.supportFragmentManager)

            return false
        }

        return true
    }

    /**
     * Follows the same rule as the origin check, applied to the destination side. An unset origin
     * warehouse is reported first, before any destination rule applies.
     */
    private fun validateFieldToWarehouse(): Boolean {
        // get page
        val pg = this.page
        val whMv = pg?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        // check required fields
        val alert = when {
            whMv?.fromWhId == null -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.please_specify_origin_warehouse)
            )
            (whMv.toWhId == null) || (pg?.groupProdItems.isNullOrEmpty() && (pg?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0) <= 0) -> {
                if (this.findViewById<XDropdown>(R.id.dropDown_ToLocationType).visibility != View.VISIBLE) return true
                if (this.findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.value != ToLocType.SINGLE_DES.id) return true
                if (whMv.toLocationId == null) return true
                AlertIntervalDialog.Builder(
                    "", this.getString(R.string.cannot_edit_the_warehouse)
                )
            }
            else -> AlertIntervalDialog.Builder(
                "", this.getString(R.string.cannot_edit_the_warehouse)
            )
        }
        alert.show(this.supportFragmentManager)

        return false
    }

}
