package brivitia.movednote

import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputText

// Part of the MovedNoteScanActivity class. It holds the validation checks for the scan
// screen and the helpers that start the command groups. Members used here but declared
// elsewhere in the class:
//   val page: MovedNoteSingleton.MovedNotePage?
class MovedNoteScanActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {
    private var isBarcodeDetector = false

    /**
     * The result is stored on the page before onNext runs. If page is null, the result is dropped,
     * but onNext still runs.
     */
    private fun warpCmdGrp1(onNext: (() -> Unit)? = null) {
        MovedNoteCommon.cmdGrp1(this, "TAG_API_CMD_GRP_1") { cmdGrp1 ->
            page?.cmdGrp1 = cmdGrp1
            onNext?.invoke()
        }
    }

    private fun warpCmdGrp3(onNext: (() -> Unit)? = null) {
        MovedNoteCommon.cmdGrp3(this, "TAG_API_CMD_GRP_3") { cmdGrp3 ->
            page?.cmdGrp3 = cmdGrp3
            onNext?.invoke()
        }
    }

    private fun warpCmdGrp3Retrieve(onNext: (() -> Unit)? = null) {
        // Snapshot the property so the callback writes into the same page whose ids were sent,
        // even if the property is reassigned before the reply arrives.
        val page = page
        MovedNoteCommon.cmdGrp3Retrieve(
            activity = this,
            whMvId = page?.data?.whMvId,
            controlSession = page?.controlSession,
            tag = "TAG_API_CMD_GRP_3_RETRIEVE"
        ) { cmdGrp3Retrieve ->
            page?.cmdGrp3Retrieve = cmdGrp3Retrieve
            onNext?.invoke()
        }
    }

    private fun validateOnChangeFieldToLocationType(): Boolean {
        // Returns true only when there are no product groups and no pallets. This check plays no
        // error sound and leaves the barcode input as it is.
        if ((page?.groupProdItems?.size
                ?.takeIf { it > 0 } == null) && (page?.cmdGrp3Retrieve?.tWhMvPallet
                ?.takeIf { it.isNotEmpty() } == null)
        ) {
            return true
        } else {
            AlertIntervalDialog.Builder(
                "", getString(R.string.cannot_edit_specify_destination)
            ).show(supportFragmentManager)
            return false
        }
    }

    private fun validateRequireFieldOnAddOrdRefId(): Boolean {
        // Here a zero or negative id counts as missing, while the other checks test only for null,
        // so an id of 0 passes them.
        if ((page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
            ?.takeIf { it > 0 } == null)
        ) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            AlertIntervalDialog.Builder(
                "", getString(R.string.please_specify_origin_warehouse)
            ).show(supportFragmentManager)
            return false
        } else if ((page?.cmdGrp3Retrieve
                ?.tWhMv?.firstOrNull()?.toWhId
                ?.takeIf { it > 0 } == null)
        ) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            AlertIntervalDialog.Builder(
                "", getString(R.string.please_specify_destination_warehouse)
            ).show(supportFragmentManager)
            return false
        } else if (!page?.groupProdItems.isNullOrEmpty()) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            AlertIntervalDialog.Builder(
                "", getString(R.string.cannot_edit_reference_document)
            ).show(supportFragmentManager)
            findViewById<XInputText>(R.id.inputText_Barcode).setText("")
            return false
        } else {
            return true
        }
    }

    private fun validateRequireFieldOnAddPalletLocationTo(): Boolean {
        // Only null counts as missing here, so an origin id of 0 passes.
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            null -> {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_origin_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            }
        }
        // With the location flag "Y", no destination warehouse is needed. Any other value,
        // including null, requires toWhId.
        return when (page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y") {
            true -> { true }
            false -> when (page?.cmdGrp3Retrieve
                ?.tWhMv?.firstOrNull()?.toWhId
            ) {
                null -> {
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                    AlertIntervalDialog.Builder(
                        "", getString(R.string.please_specify_destination_warehouse)
                    ).show(supportFragmentManager)
                    findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                    false
                }
                else -> { true }
            }
        }
    }

    private fun validateRequireFieldOnAddProduct(): Boolean {
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            null -> {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_origin_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            }
        }
        return true
    }

    private fun validateRequireFieldOnAddWarehouseFrom(): Boolean {
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            // With no origin warehouse yet, there is nothing to protect, so it may be set freely.
            null -> { return true }
            else -> if ((page?.groupProdItems?.takeIf { items -> items.isNotEmpty() } != null)
                || (page?.cmdGrp3Retrieve?.tWhMvPallet
                    ?.takeIf { pallets -> pallets.isNotEmpty() } != null)) {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                AlertIntervalDialog.Builder(
                    "", getString(R.string.cannot_edit_the_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            } else { return true }
        }
    }

    private fun validateRequireFieldOnAddWarehouseTo(): Boolean {
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            null -> {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_origin_warehouse)
                ).show(supportFragmentManager)
            }
            else -> when (page?.cmdGrp3Retrieve
                ?.tWhMv?.firstOrNull()?.toWhId
            ) {
                null -> { return true }
                else -> {
                    // The destination is locked by the same rule as the origin: no product groups
                    // or pallets may exist yet.
                    if ((page?.groupProdItems?.takeIf { items -> items.isNotEmpty() } != null)
                        || (page?.cmdGrp3Retrieve?.tWhMvPallet
                            ?.takeIf { pallets -> pallets.isNotEmpty() } != null)) {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                        AlertIntervalDialog.Builder(
                            "", getString(R.string.cannot_edit_the_warehouse)
                        ).show(supportFragmentManager)
                    } else {
                        return true
                    }
                }
            }
        }
        // Both error branches above fall through to here, so every failure clears the barcode
        // input and returns false.
        findViewById<XInputText>(R.id.inputText_Barcode).setText("")
        return false
    }

    private fun validateRequireFieldOnNext(): Boolean {
        // Only the first tWhMv row is checked. Unlike the add checks, this one plays no error
        // sound, and the pallet and product failures below keep the barcode text.
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            null -> {
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_origin_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            }
        }
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.toWhId
        ) {
            null -> {
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_destination_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            }
        }
        // A pallet-type note needs at least one pallet. Every other type needs at least one
        // product group. An empty list counts the same as a missing one.
        when (MovedNoteCommon.movedNoteTypeFromId(
                page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx)
        ) {
            MovedNoteCommon.MovedNoteType.PALLET -> when (page?.cmdGrp3Retrieve?.tWhMvPallet
                ?.takeIf { it.isNotEmpty() }
            ) {
                null -> {
                    AlertIntervalDialog.Builder(
                        "", getString(R.string.please_specify_pallet)
                    ).show(supportFragmentManager)
                    return false
                }
                else -> {}
            }
            else -> when (page?.groupProdItems?.takeIf { it.isNotEmpty() }) {
                null -> {
                    AlertIntervalDialog.Builder(
                        "", getString(R.string.please_specify_product)
                    ).show(supportFragmentManager)
                    return false
                }
            }
        }
        return true
    }
}
