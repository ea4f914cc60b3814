package brivitia.movednote

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.BarcodeDetector
import brivitia.common.activity.BaseActivity
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putBoolean
import brivitia.common.utility.putInt
import brivitia.common.widget.status.Status
import brivitia.movednote.model.MovedNoteScan
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel

class MovedNoteScanActivity : BaseActivity(),
        ApiDialog.OnApiAlertListener,
        AlertDialog2.Listener.OnButtonClick,
        AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {

        fun newInstance(context: Context, whMvId: Int? = null, isRevise: Boolean? = false, pageId: String? = null): Intent {
            var intent = Intent()
            intent.setClass(context, MovedNoteScanActivity::class.java)
            intent.putInt("EXT_WH_MV_ID", whMvId)
            intent.putBoolean("EXT_IS_REVISE", isRevise)
            // A null page id makes the activity start a new page rather than reuse one.
            intent.putExtra("EXT_PAGE_ID", pageId)
            return intent
        }

    }

    private var cameraSource: CameraSource? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    private var isBarcodeDetector: Boolean = false

    private var mMenu: Menu? = null
    private var mLookupTWhMvProdProdId: LookupTWhMvProdProdIdModel.Response? = null
    private var mBarcode: String? = null
    private var mPageId: String? = null
    private var mData: Data? = Data()
    private var mItemsScan: ArrayList<MovedNoteScan> = arrayListOf()

    enum class ScanType(val id: Int) {
        WAREHOUSE_FROM(0), // ค้นหาข้อมูล คลัง ต้นทาง
        WAREHOUSE_TO(1), // ค้นหาข้อมูลคลัง ปลายทาง
        REF_NO(2), // ค้นหาข้อมูลอ้างอิง
        LOCATION_FROM(3), // ค้นหาข้อมูลที่ Location ต้นทาง
        LOCATION_TO(4), // ค้นหาข้อมูลที่ Location ปลายทาง
        PALLET(5), // ค้นหาข้อมูล pallet id
        PRODUCT(6); // ค้นหาข้อมูล product id
    }

    data class Data(
            var scanType: ScanType? = null, // ประเภทของการ scan
            var fromWhId: Int? = null, // คลังต้นทาง
            var fromLocationId: Int? = null, // ที่ Location ต้นทาง
            var toWhId: Int? = null, // คลังปลายทาง
            var toLocationId: Int? = null, // ที่ Location ปลายทาง
            var mvType: WhMvType? = null, // ประเภทของการย้าย pallet
            var ordRef: String? = null, // ข้อมูลอ้างอิง
            var palletId: Int? = null, // ข้อมูล pallet id
            var palletCode: String? = null,
            var prodLotCode: String? = null,
            var palletTypIdx: String? = null, // ประเภท Pallet id
            var prodCode: String? = null,
            var prodAmt: Double? = null) : Parcelable {

        enum class WhMvType(val id: Int) {
            WAREHOUSE(0), // ประเภทการโอนย้ายคลัง
            PALLET(1), // ประเภทการโอนย้าย Pallet
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
         * reordering a field on one side only shifts every later value into the wrong property.
         */
        constructor(source: Parcel) : this(
                source.readSerializable() as ScanType?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readSerializable() as WhMvType?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Double::class.java.classLoader) as Double?) {
        }

        override fun describeContents() = 0

        /**
         * Nullable Ints and the Double go through writeValue/readValue, and the enums through
         * writeSerializable, so a null is restored as null rather than 0 or a default.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeSerializable(scanType)
            writeValue(fromWhId)
            writeValue(fromLocationId)
            writeValue(toWhId)
            writeValue(toLocationId)
            writeSerializable(mvType)
            writeString(ordRef)
            writeValue(palletId)
            writeString(palletCode)
            writeString(prodLotCode)
            writeString(palletTypIdx)
            writeString(prodCode)
            writeValue(prodAmt)
            // The with block would otherwise return the last write call's result. writeToParcel
            // has to return Unit.
            Unit
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(source: Parcel): Data = Data(source)
                override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
            }
        }

    }

    private fun bindGroupItems() {
        val page = getPage()
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val type = MovedNoteCommon.movedNoteTypeFromId(mv?.palletTypIdx)
        // A pallet move shows the pallet footer and skips product grouping. Otherwise products are
        // regrouped, and the footer depends on whether a reference id is set.
        if (type == MovedNoteCommon.MovedNoteType.PALLET) {
            setFooterTextPallet()
        } else {
            page?.groupProdItems = transformProdItemToGroup(page?.cmdGrp3Retrieve)
            val integer = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.whMvOrdRefId
            if (integer == null) {
                setFooterText()
            } else {
                setFooterTextRef()
            }
        }
    }

    private fun bindOrdRefId(data: Intent?) {

        // BIND ORD REF
        val page = getPage()
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val parcelableExtra = data?.getParcelableExtra<LookupTWhMvWhMvOrdRefIdModel.Response>("EXT_ORD_REF_ID_MODEL")
        mv?.whMvOrdRefTypIdx = parcelableExtra?.whMvOrdRefTypIdx // Ref Type
        mv?.whMvOrdRefTypIdxXShow = parcelableExtra?.whMvOrdRefTypIdxXShow // Ref Type
        mv?.whMvOrdRefId = parcelableExtra?.trackRefId // Ref Id
        mv?.whMvOrdRefIdXShow = parcelableExtra?.trackRefNo // Ref No.
        // Pallet type is only overwritten when the chosen reference carries one. The other
        // reference fields are overwritten even with null, including when the extra is missing.
        if (parcelableExtra?.palletTypIdx != null) {
            mv?.palletTypIdx = parcelableExtra?.palletTypIdx // Pallet Type
        }

        // UPDATE INTO UI
        setItemScanText(ScanType.REF_NO, mv?.whMvOrdRefIdXShow)
        setHeaderSubText(mv?.whMvOrdRefIdXShow, "") // Ref No.

        progress {
            bindGroupItems()
        }

    }

    private fun clearNewUI() {
        setItemScanText(ScanType.WAREHOUSE_FROM, "")
        setItemScanText(ScanType.WAREHOUSE_TO, "")
        setItemScanText(ScanType.REF_NO, "")
        setItemScanText(ScanType.LOCATION_FROM, "")
        setItemScanText(ScanType.LOCATION_TO, "")
        setItemScanText(ScanType.PALLET, "")
        setItemScanText(ScanType.PRODUCT, "")
        setHeaderSubText("", "") // Ref No.
        // The singleton page is cleared while mPageId still points at it.
        MovedNoteSingleton.getInstance().clear(mPageId)
        // Removing the page id makes initial() create a fresh page instead of reopening the
        // cleared one.
        intent?.removeExtra("EXT_PAGE_ID")
        initial()
    }

    private fun command(type: Status.Type, tag: String) {
        progress {
            // The UI is refreshed only on success. Failures go to the alert handler under the
            // given tag.
            MovedNoteApi().command(this, type, getPage()?.cmdGrp3, object : OnApiAlertHandlerListener<CmdGrp3Model.Response>(this, tag) {
                override fun onSuccess(response: CmdGrp3Model.Response) {
                    setUI()
                }
            })
        }
    }

    private fun commandNew() {
        command(Status.Type.NEW, "TAG_API_COMMAND_NEW")
    }

    private fun continueBarcodeScan() {
        // isBarcodeDetector is set back to false only after SCAN_DELAY has elapsed.
        AlertSoundScanBarcodeUtil.SCAN_DELAY.countDownTimer(null) {
            isBarcodeDetector = false
        }
    }

    /**
     * Defaults to false when the extra is absent.
     */
    private fun getIsRevise(): Boolean = intent?.getBooleanExtra("EXT_IS_REVISE", false) ?: false

    private fun getMenuOther(): MenuItem? = mMenu?.findItem(R.id.action_other)

    private fun getPage(): MovedNoteSingleton.MovedNotePage? {
        return MovedNoteSingleton.getInstance().getPage(mPageId)
    }

    private fun getPageId(): String? = intent?.getStringExtra("EXT_PAGE_ID")

    private fun getWhMvId(): Int? = intent?.getIntOrNull("EXT_WH_MV_ID")

    private fun initial() {
        mPageId = getPageId()
        // No page id in the intent means a new page, seeded with the move id passed to
        // newInstance. Its first setup runs under progress, while an existing page is shown
        // directly.
        if (mPageId == null) {
            val page = MovedNoteSingleton.getInstance().newPage()
            mPageId = page?.id
            page?.data?.whMvId = getWhMvId()
            progress {
                setScanItems()
                setUI()
            }
        } else {
            setScanItems()
            setUI()
        }
    }

    private fun lookupTWhMvFromWhId(onNext: (response: LookupTWhMvFromWhIdModel.Response) -> Unit) {
        val page = getPage()
        val response = page?.cmdGrp1
        val responseJson = gsonCreate().toJson(response)
        // cmdGrp1 is turned into the request type through JSON, so only fields with matching names
        // carry over. If conversion fails, an empty Request is used instead of aborting the
        // lookup.
        val request = (try {
            gsonCreate().fromJson(responseJson, LookupTWhMvFromWhIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvFromWhIdModel.Request()
        val page1 = getPage()
        val mv = page1?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val mvJson = gsonCreate().toJson(mv)
        val tWhMv = (try {
            gsonCreate().fromJson(mvJson, LookupTWhMvRequest.TWhMv::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvRequest.TWhMv()
        val req = LookupTWhMvRequest()
        req.tWhMv = tWhMv
        // copy the request through JSON
        val reqJson = gsonCreate().toJson(req)
        val reqCopy = try {
            gsonCreate().fromJson(reqJson, LookupTWhMvRequest::class.java)
        } catch (e: Exception) {
            null
        }
        request.tWhMv = reqCopy?.tWhMv
        // fromWhId is always sent as null here, even when the retrieved record has one. tWhMv was
        // rebuilt from JSON, so this does not touch the page's own record.
        request.tWhMv?.fromWhId = null
        request.tWhMvPallet = reqCopy?.tWhMvPallet
        request.tWhMvProd = reqCopy?.tWhMvProd
        request.tWhMvProdLot = reqCopy?.tWhMvProdLot
        // Paging 0 to 1 asks for a single row matching the scanned barcode. If filter is null,
        // paging and barcode are silently not set.
        request.filter?.pagingFrom = 0
        request.filter?.pagingTo = 1
        request.filter?.barcode = mBarcode
        MovedNoteApi().lookupTWhMvFromWhId(this, request, object : OnApiAlertHandlerListener<LookupTWhMvFromWhIdModel.Response>(this, "TAG_API_LOOKUP_T_WH_MV_FROM_WH_ID") {
            override fun onSuccess(response: LookupTWhMvFromWhIdModel.Response) {
                onNext(response)
            }
        })
    }

    private fun lookupTWhMvPalletPalletId(onNext: (response: LookupTWhMvPalletPalletIdModel.Response) -> Unit) {
        val page = getPage()
        val response = page?.cmdGrp1
        val responseJson = gsonCreate().toJson(response)
        val request = (try {
            gsonCreate().fromJson(responseJson, LookupTWhMvPalletPalletIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvPalletPalletIdModel.Request()
        val page1 = getPage()
        val mv = page1?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val mvJson = gsonCreate().toJson(mv)
        val tWhMv = (try {
            gsonCreate().fromJson(mvJson, LookupTWhMvRequest.TWhMv::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvRequest.TWhMv()
        val prod = page1?.cmdGrp3?.tWhMvProd?.firstOrNull()
        val prodJson = gsonCreate().toJson(prod)
        val tWhMvProd = (try {
            gsonCreate().fromJson(prodJson, LookupTWhMvRequest.TWhMvProd::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvRequest.TWhMvProd()
        val req = LookupTWhMvRequest()
        req.tWhMv = tWhMv
        req.tWhMvProd = tWhMvProd
        // Location and pallet come from the current scan state in mData and replace the values
        // taken from the page's first product.
        req.tWhMvProd?.fromLocationId = mData?.fromLocationId
        req.tWhMvProd?.toLocationId = mData?.toLocationId
        req.tWhMvProd?.palletId = mData?.palletId
        // The product-lot part is always sent empty in this lookup.
        req.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
        // copy the request through JSON
        val reqJson = gsonCreate().toJson(req)
        val reqCopy = try {
            gsonCreate().fromJson(reqJson, LookupTWhMvRequest::class.java)
        } catch (e: Exception) {
            null
        }
        request.tWhMv = reqCopy?.tWhMv
        request.tWhMvPallet = reqCopy?.tWhMvPallet
        request.tWhMvProd = reqCopy?.tWhMvProd
        request.tWhMvProdLot = reqCopy?.tWhMvProdLot
        request.filter?.pagingFrom = 0
        request.filter?.pagingTo = 1
        request.filter?.barcode = mBarcode
        MovedNoteApi().lookupTWhMvPalletPalletId(this, request, object : OnApiAlertHandlerListener<LookupTWhMvPalletPalletIdModel.Response>(this, "TAG_API_LOOKUP_T_WH_MV_PALLET_PALLET_ID") {
            override fun onSuccess(response: LookupTWhMvPalletPalletIdModel.Response) {
                onNext(response)
            }
        })
    }
}
