package brivitia.movednote

import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import android.view.Menu
import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.hideKeyboard
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputText
import brivitia.movednote.adapter.MovedNoteScanAdapter
import brivitia.movednote.model.MovedNoteScan

// This file shows part of the activity class. It covers the barcode scan dispatch,
// the scan actions per scan type, the scan item selection, the footer and the camera or scanner UI.
// Members used here and declared in other parts:
//   internal fun continueBarcodeScan()
//   internal fun getPage(): MovedNoteSingleton.MovedNotePage?
//   internal fun setFooterText()
//   private fun setFooterTextPallet()
//   private fun setFooterTextRef()
//   private fun setScanItemsAdapter()
//   private fun validateRequireFieldOnAddOrdRefId(): Boolean
//   private fun validateRequireFieldOnAddPalletLocationTo(): Boolean
//   private fun validateRequireFieldOnAddProduct(): Boolean
//   private fun validateRequireFieldOnAddWarehouseFrom(): Boolean
//   private fun validateRequireFieldOnAddWarehouseTo(): Boolean
//   fun actionScanner()
//   companion object
class MovedNoteScanActivity: BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Scan
     */

    private enum class ScanType(val id: Int) {
        WAREHOUSE_FROM(0),
        WAREHOUSE_TO(1),
        REF_NO(2),
        LOCATION_FROM(3),
        LOCATION_TO(4),
        PALLET(5),
        PRODUCT(6),
    }
    private var mMenu: Menu? = null
    private var mBarcode: String? = null
    /**
     * Scan
     */
    private var cameraSource: CameraSource? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    internal var isBarcodeDetector: Boolean = false
    private var mItemsScan: ArrayList<MovedNoteScan> = arrayListOf()

    private fun scanWarehouseFrom() {
        // If required fields fail validation, no action starts.
        if (!validateRequireFieldOnAddWarehouseFrom()) return
        progress(ScanWarehouseFromAction(this))
    }
    private fun scanWarehouseTo() {
        if (!validateRequireFieldOnAddWarehouseTo()) return
        progress(ScanWarehouseToAction(this))
    }
    private fun scanRefNo() {
        if (!validateRequireFieldOnAddOrdRefId()) return
        progress(ScanRefNoAction(this))
    }
    private fun scanLocationFrom() {
        progress(ScanLocationFromAction(this))
    }
    private fun scanLocationTo() {
        progress(ScanLocationToAction(this))
    }
    private fun scanPallet() {
        val page = this.getPage()
        // Only the first tWhMv entry is used. An empty list gives a null move.
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val palletTypIdx = mv?.palletTypIdx
        // Only "Y" enables multi-pallet. A missing move record counts as "N".
        val multiPalletFlag = mv?.multiPalletFlag == "Y"
        progress(ScanPalletAction(this, palletTypIdx, mv, multiPalletFlag, page))
    }
    private fun scanPalletLocationTo() {
        if (!validateRequireFieldOnAddPalletLocationTo()) return
        val page = this.getPage()
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
        val mv = cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val multiToLocationFlag = mv?.multiToLocationFlag == "Y"
        progress(ScanPalletLocationToAction(this, mv, multiToLocationFlag, cmdGrp3Retrieve))
    }
    private fun scanProduct() {
        if (!validateRequireFieldOnAddProduct()) return
        progress(ScanProductAction(this))
    }
    private fun scanProductRef() {
        progress(ScanProductRefAction(this))
    }
    private fun scanTypeFromId(integer: Int?): ScanType? {
        // Builds an id-to-enum map on each call. A null or unknown id gives null. These ids must
        // match the MovedNoteScan row ids.
        return integer?.let { ScanType.values().associateBy { it.id }[it] }
    }
    internal fun scanBarcode() {
        hideKeyboard(this)
        mBarcode = findViewById<XInputText>(R.id.inputText_Barcode).text
        // Empty input starts no action and just resumes scanning.
        if (mBarcode.isNullOrEmpty()) {
            continueBarcodeScan()
            return
        }
        // Elvis binds tighter than ">", so a null barcode counts as length 0. Over 50 characters:
        // play the error sound, resume scanning, clear the field, then show the invalid-barcode
        // dialog.
        if (mBarcode?.length ?: 0 > 50) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            continueBarcodeScan()
            findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")
            AlertIntervalDialog.Builder()
                .setMessage(
                    getString(R.string.invalid_barcode)
                )
                .show(supportFragmentManager)
            return
        }
        val page = this.getPage()
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val type = MovedNoteCommon.movedNoteTypeFromId(mv?.palletTypIdx)

        val selectedId = (findViewById<RecyclerView>(R.id.recyclerView)
            .adapter as? MovedNoteScanAdapter)
            ?.data
            ?.firstOrNull { it.isSelected }
            ?.id
        val rowId = selectedId
        // The selected row's id picks the action. With no selected row, or an id outside 0..6, no
        // action runs for this barcode.
        scanTypeFromId(rowId)?.let { rowType ->
            when (rowType) {
                ScanType.WAREHOUSE_FROM -> scanWarehouseFrom()
                ScanType.WAREHOUSE_TO -> scanWarehouseTo()
                ScanType.REF_NO -> scanRefNo()
                ScanType.LOCATION_FROM -> scanLocationFrom()
                // For pallet moves, the location-to step goes through the pallet action, which
                // reads multiToLocationFlag and the retrieve result.
                ScanType.LOCATION_TO -> {
                    when (type) {
                        MovedNoteCommon.MovedNoteType.PALLET -> scanPalletLocationTo()
                        else -> scanLocationTo()
                    }
                }
                ScanType.PALLET -> scanPallet()
                ScanType.PRODUCT -> {
                    // A move with an order reference id uses the reference flow. Only the plain
                    // product flow checks required fields first.
                    if (mv?.whMvOrdRefId == null) scanProduct() else scanProductRef()
                }
            }
        }
    }

    /**
     * Scan Items
     */

    private fun setActive(integer: Int?) {
        // At most one row stays selected. An id with no matching row leaves every row unselected.
        mItemsScan?.filter { it.isSelected }?.forEach {
            it.isSelected = false
        }
        mItemsScan?.firstOrNull { it.id == integer }?.isSelected = true
        setScanItemsAdapter()


    }
    private fun setFocusSelected() {
        val integer = mItemsScan?.indexOfFirst { it.isSelected }
        if (integer != null) {
            // Posted so the scroll runs after the RecyclerView has handled the adapter update.
            findViewById<RecyclerView>(R.id.recyclerView)?.post(object : Runnable {
                override fun run() {
                    findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(integer)
                }
            })
        }
    }
    /**
     * Pallet type comes before the order reference. A pallet move with a reference id still gets
     * the pallet footer.
     */
    private fun setFooter() {
        val page = this.getPage()
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val type = MovedNoteCommon.movedNoteTypeFromId(mv?.palletTypIdx)
        if (type == MovedNoteCommon.MovedNoteType.PALLET) {
            setFooterTextPallet()
            return
        }
        if (mv?.whMvOrdRefId != null) {
            setFooterTextRef()
            return
        }
        setFooterText()
    }
    private fun setCameraUI() {
        val modeScan = XApp.instance?.movedNote?.modeScan

        // Camera mode hides the header and shows the preview and scanner overlay. The menu offers
        // scanner mode only when switching modes is allowed.
        if (modeScan == ModeScan.Camera) {
            findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = View.GONE
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.VISIBLE
            findViewById<View>(R.id.cameraView_line).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = View.VISIBLE
            if (XApp.instance?.movedNote?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.setVisible(false)
                mMenu?.findItem(R.id.action_scanner)?.setVisible(true)
            } else {
                mMenu?.findItem(R.id.action_camera)?.setVisible(false)
                mMenu?.findItem(R.id.action_scanner)?.setVisible(false)
            }

            barcodeDetector =
                BarcodeDetector.
                Builder(this)
                .setBarcodeFormats(0).build()

            cameraSource =
                CameraSource
                    .Builder(this, barcodeDetector)
                    .setRequestedPreviewSize(1280, 640).setAutoFocusEnabled(true).build()

            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                }

                // Stops the camera when the preview surface goes away, so frames are not pushed to
                // a destroyed surface.
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    if (cameraSource != null)
                        cameraSource?.stop()
                }
            }

            findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)

            barcodeDetector
                ?.setProcessor(BarcodeProcessor(this))

            // The camera starts after SCAN_DELAY. Without CAMERA permission it returns without
            // starting. An IOException is only logged. Any other failure switches to scanner mode
            // and shows the camera error.
            val handler = Handler()
            handler.postDelayed(
                object : Runnable {
                    override fun run() {
                        try {
                            if (
                                ActivityCompat.checkSelfPermission(
                                    this@MovedNoteScanActivity,
                                    Manifest.permission.CAMERA
                                ) != PackageManager.PERMISSION_GRANTED
                            )
                                return

                            if (cameraSource != null)
                                cameraSource
                                    ?.start(findViewById<XCameraPreview>(R.id.cameraView).holder)

                        } catch (ex: IOException) {

                            ex.printStackTrace()

                        } catch (e: Exception) {

                            actionScanner()
                            AlertIntervalDialog.Builder()
                                .setMessage(
                                    getString(R.string.camera_error)
                                )
                                .show(supportFragmentManager)

                        }
                    }
                },
                AlertSoundScanBarcodeUtil.SCAN_DELAY
            )
        } else {
            // Scanner mode hides the camera views. The menu offers camera mode only when switching
            // modes is allowed.
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.GONE
            findViewById<View>(R.id.cameraView_line).visibility = View.GONE
            findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = View.VISIBLE
            if (XApp.instance?.movedNote?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.setVisible(true)
                mMenu?.findItem(R.id.action_scanner)?.setVisible(false)
            } else {
                mMenu?.findItem(R.id.action_camera)?.setVisible(false)
                mMenu?.findItem(R.id.action_scanner)?.setVisible(false)
            }
        }
    }


}
