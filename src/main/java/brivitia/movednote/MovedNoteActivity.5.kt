package brivitia.movednote

import android.view.View
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.toDateFormat
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputItems
import brivitia.common.widget.XInputText
import brivitia.movednote.dialog.WhMvOrdRefTypIdxDialog

class MovedNoteActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    WhMvOrdRefTypIdxDialog.OnWhMvOrdRefTypIdxListener {

    /**
     * The id is the dropdown item id: 0 selects the multiple-source option and 1 the single-source
     * option.
     */
    private enum class FromLocType(val id: Int) {
        MULTIPLE_SOURCE(0),
        SINGLE_SOURCE(1)
    }

    private enum class ToLocType(val id: Int) {
        MULTIPLE_DES(0),
        SINGLE_DES(1)
    }

    private enum class PalletType(val id: Int) {
        MULTIPLE_PALLET(0),
        SINGLE_PALLET(1)
    }

    fun setUI() {
        val page = page
        // Only the first header row is shown. With no page or rows, every field is set from null.
        val moveNoteTable = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.setDate(
            toDateFormat(
                moveNoteTable?.whMvDate,
                "yyyy-MM-dd'T'HH:mm:ss.SSS"
            )
        )

        findViewById<XDropdown>(R.id.dropDown_Type)?.selectedByIdAndValueChanged(moveNoteTable?.palletTypIdx)

        val newRunNo = page?.data?.whMvId
        // This applies only to an unsaved note, one with no whMvId. A runNoFlag of "N" makes the
        // number a required manual entry. Any other value leaves it read-only and generated on
        // save.
        if (newRunNo == null) {
            if (page?.cmdGrp1?.xMDepObj?.runNoFlag == "N") {
                findViewById<XInputText>(R.id.inputText_DocumentNo).setRequireText(getString(R.string.star))
            } else {
                findViewById<XInputText>(R.id.inputText_DocumentNo).setRequireText("")
                findViewById<XInputText>(R.id.inputText_DocumentNo).hint =
                    getString(R.string.create_auto)
                findViewById<XInputText>(R.id.inputText_DocumentNo).setReadOnly(true)
            }
        }
        findViewById<XInputText>(R.id.inputText_DocumentNo)?.setText(moveNoteTable?.whMvNo)

        setFromWhUI(moveNoteTable?.fromWhIdXShow)
        setToWhUI(moveNoteTable?.toWhIdXShow)

        findViewById<XInputText>(R.id.inputText_DocumentReference)?.setText(
            moveNoteTable?.whMvOrdRefIdXShow
        )

        findViewById<XInputText>(R.id.inputText_Remark)?.setText(
            moveNoteTable?.remark
        )

        setToLocation(moveNoteTable?.toLocationIdXShow)
        setFromLocation(moveNoteTable?.fromLocationIdXShow)
        setPallet(moveNoteTable?.palletIdXShow)

        // Pallet notes count products per pallet and use the pallet list. All other types regroup
        // product items before binding.
        when (MovedNoteCommon.movedNoteTypeFromId(moveNoteTable?.palletTypIdx)) {
            MovedNoteCommon.MovedNoteType.PALLET -> {
                calcPalletProdCount(page?.cmdGrp3Retrieve)
                setAdapterPallet()
            }
            else -> {
                page?.groupProdItems = page?.cmdGrp3Retrieve?.transformProdItemToGroup()
                setAdapter()
            }
        }

        // Only an exact "Y" keeps the location-type dropdowns. A null setting hides them.
        if (page?.cmdGrp1?.xMVar?.xUseLocationFlag != "Y") {
            findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.visibility = View.GONE
            findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.visibility = View.GONE
        }
    }

    private fun setUIByPalletTypIdx() {
        val page = page
        val moveNoteTable = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

        val _palletTypId = MovedNoteCommon.movedNoteTypeFromId(moveNoteTable?.palletTypIdx)
        val _multiPallet = moveNoteTable?.multiPalletFlag == "Y"

        when (_palletTypId) {
            MovedNoteCommon.MovedNoteType.PALLET -> {
                findViewById<XInputItems>(R.id.inputItems_Product).visibility = View.GONE
                findViewById<XInputItems>(R.id.inputItems_Pallet).visibility = View.VISIBLE
                findViewById<XInputText>(R.id.inputText_DocumentReference)?.visibility =
                    View.GONE
                // A pallet note keeps no order reference, so both the ids and their display texts
                // are cleared along with the field.
                moveNoteTable?.whMvOrdRefIdXShow = null
                moveNoteTable?.whMvOrdRefId = null
                moveNoteTable?.whMvOrdRefTypIdxXShow = null
                moveNoteTable?.whMvOrdRefTypIdx = null
                findViewById<XInputText>(R.id.inputText_DocumentReference)?.setText("")
            }

            else -> {
                findViewById<XInputItems>(R.id.inputItems_Product)?.visibility = View.VISIBLE
                findViewById<XInputItems>(R.id.inputItems_Pallet)?.visibility = View.GONE
                findViewById<XInputText>(R.id.inputText_DocumentReference)?.visibility =
                    View.VISIBLE

                // These types hide the reference field but leave its stored values untouched.
                if (_palletTypId == MovedNoteCommon.MovedNoteType.OUT_PALLET || _palletTypId == MovedNoteCommon.MovedNoteType.IN_PALLET) {
                    findViewById<XInputText>(R.id.inputText_DocumentReference)?.visibility =
                        View.GONE
                }
            }
        }

        // case change pallet type
        when (_palletTypId) {

            // Switching type drops values that no longer apply. OUT_PALLET and PALLET clear the
            // source location and pallet. IN_PALLET clears the destination only for multi-pallet
            // notes. PROD clears the pallet.
            MovedNoteCommon.MovedNoteType.OUT_PALLET,
            MovedNoteCommon.MovedNoteType.PALLET -> {
                clearFromLocation(moveNoteTable)
                clearPallet(moveNoteTable)
            }

            MovedNoteCommon.MovedNoteType.IN_PALLET -> {
                if (_multiPallet) {
                    clearToLocation(moveNoteTable)
                }
            }

            MovedNoteCommon.MovedNoteType.PROD -> {
                clearPallet(moveNoteTable)
            }

        }

        val _multiFrom = page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y"

        // Both location-type dropdowns need xUseLocationFlag "Y". The to-location type also needs
        // any type but IN_PALLET. The from-location type needs PROD or IN_PALLET.
        val fromLocation = if (_palletTypId != MovedNoteCommon.MovedNoteType.IN_PALLET && _multiFrom) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val fromLocationType =
            if ((_palletTypId == MovedNoteCommon.MovedNoteType.PROD || _palletTypId == MovedNoteCommon.MovedNoteType.IN_PALLET) && _multiFrom) {
                View.VISIBLE
            } else {
                View.GONE
            }

        findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.visibility = fromLocation
        findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.visibility = fromLocationType
        findViewById<XDropdown>(R.id.dropDown_PalletType)?.visibility =
            if (_palletTypId == MovedNoteCommon.MovedNoteType.IN_PALLET) View.VISIBLE else View.GONE

        // A multiToLocationFlag of "N" selects single destination. Null or any other value selects
        // multiple, so a new note defaults to multiple.
        findViewById<XDropdown>(R.id.dropDown_ToLocationType)?.selectedByIdAndValueChanged(
            if (moveNoteTable?.multiToLocationFlag == "N") {
                ToLocType.SINGLE_DES.id
            } else {
                ToLocType.MULTIPLE_DES.id
            }
        )

        findViewById<XDropdown>(R.id.dropDown_FromLocationType)?.selectedByIdAndValueChanged(
            if (moveNoteTable?.multiFromLocationFlag == "N") {
                FromLocType.SINGLE_SOURCE.id
            } else {
                FromLocType.MULTIPLE_SOURCE.id
            }
        )

        findViewById<XDropdown>(R.id.dropDown_PalletType)?.selectedByIdAndValueChanged(
            if (moveNoteTable?.multiPalletFlag == "N") {
                PalletType.SINGLE_PALLET.id
            } else {
                PalletType.MULTIPLE_PALLET.id
            }
        )
    }

}
