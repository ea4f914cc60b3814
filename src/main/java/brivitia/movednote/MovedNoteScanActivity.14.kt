package brivitia.movednote

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.putBoolean
import brivitia.common.utility.putInt
import brivitia.movednote.model.MovedNoteScan
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel

class MovedNoteScanActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    private fun setUIToLocationType() {
        viewBinding.vgScanInfo.tvTypeTitle.setText(
            R.string.moved_note_tr_header_type_location_3
        )
    }

    private fun setFooter() {
        // The reference number stays shown only for scan types that no branch below handles, such
        // as the warehouse types.
        viewBinding.vgScanFooter.tvReftNo.text =
            mApiWhMvProdFull.response.header.whMvNo

        when {

            mCurrentScanType == MovedNoteScanActivity.ScanType.REF_NO -> {
                viewBinding.vgScanFooter.tvReftNo.text =
                    getString(R.string.moved_note_tr_information_text_step_1)
                viewBinding.vgScanFooter.tvReftNo.setTextColor(0xFF333333.toInt())
            }

            mCurrentScanType == MovedNoteScanActivity.ScanType.LOCATION_FROM ->
                viewBinding.vgScanFooter.tvReftNo.text =
                    getString(R.string.moved_note_tr_information_text_step_2)

            mCurrentScanType == MovedNoteScanActivity.ScanType.LOCATION_TO ->
                viewBinding.vgScanFooter.tvReftNo.text =
                    getString(R.string.moved_note_tr_information_text_step_3)

            mCurrentScanType == MovedNoteScanActivity.ScanType.PALLET ->
                viewBinding.vgScanFooter.tvReftNo.text =
                    getString(R.string.moved_note_tr_information_text_step_4)

            mCurrentScanType == MovedNoteScanActivity.ScanType.PRODUCT -> {
                viewBinding.vgScanFooter.tvReftNo.text =
                    getString(R.string.moved_note_tr_information_text_step_5)
                // Counts order lines for the scanned product and lot. A null on the line side
                // becomes 0 and a null on the scanned side becomes -1, so missing ids on both
                // sides never count as a match.
                val countProd = mApiWhMvProdFull.response.items.count {
                    ((it.prodLotId ?: 0) == (mData?.prodLotId ?: -1)) &&
                            ((it.prodId ?: 0) == (mData?.prodId ?: -1))
                }
                // Two or more matching lines replace the step 5 prompt with step 6.
                if (countProd >= 2) {
                    viewBinding.vgScanFooter.tvReftNo.text =
                        getString(R.string.moved_note_tr_information_text_step_6)
                }
                val totalCount = mItemsScan?.sumByDouble {
                    it.whMvProdCount ?: 0.0
                }
                // Checked last so it wins over both prompts above. When the scanned counts add up
                // exactly to the pallet count (2.0 + 3.0 against 5.0), the prompt goes back to
                // step 4. A null scan list gives a null total, which never equals the count.
                if (totalCount == (mData?.palletProdCount ?: 0.0)) {
                    viewBinding.vgScanFooter.tvReftNo.text =
                        getString(R.string.moved_note_tr_information_text_step_4)
                }
            }
        }

        // Save is enabled only while the full request holds at least one item request.
        viewBinding.fbSave.isEnabled =
            (mApiWhMvProdFull?.toFullRequest()?.toItemRequests()?.count() ?: 0) > 0
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // These keys must match the ones written in onSaveInstanceState.
        mPageId = savedInstanceState?.getString("SS_PAGE_ID")
        mItemsScan = savedInstanceState?.getParcelableArrayList("SS_ITEMS_SCAN")
        mData = savedInstanceState?.getParcelable("SS_DATA")
        mLookupTWhMvProdProdId = savedInstanceState?.getParcelable("SS_LOOKUP_T_WH_MV_PROD_PROD_ID")

        // The UI is rebuilt only after every field is restored. The footer goes last because it
        // reads mData and mItemsScan.
        setUIToLocationType()
        setUIPalletType()
        setScanItemsAdapter()
        setFooter()
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so returning to the screen mutes the scan sound again.
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
        setCameraUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keys are shared with onRestoreInstanceState.
        outState.putString("SS_PAGE_ID", mPageId)
        outState.putParcelableArrayList("SS_ITEMS_SCAN", mItemsScan)
        outState.putParcelable("SS_DATA", mData)
        outState.putParcelable("SS_LOOKUP_T_WH_MV_PROD_PROD_ID", mLookupTWhMvProdProdId)
    }

    /**
     * The ids follow the scan step order, from warehouses through product.
     */
    enum class ScanType(val id: Int) {

        WAREHOUSE_FROM(0),
        WAREHOUSE_TO(1),
        REF_NO(2),
        LOCATION_FROM(3),
        LOCATION_TO(4),
        PALLET(5),
        PRODUCT(6)
    }

    class Data() : Parcelable {

        // region Parcelable

        constructor(parcel: Parcel) : this() {
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodBarcode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            fromLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            fromLocationNameCN = parcel.readString()
            toLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            toLocationNameCN = parcel.readString()
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletIdXShow = parcel.readString()
            palletProdCount = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        /**
         * The order here must match the Parcel constructor. Reordering or adding a field means
         * changing both.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodId)
            parcel.writeString(prodBarcode)
            parcel.writeValue(uomId)
            parcel.writeValue(prodLotId)
            parcel.writeValue(fromLocationId)
            parcel.writeString(fromLocationNameCN)
            parcel.writeValue(toLocationId)
            parcel.writeString(toLocationNameCN)
            parcel.writeValue(palletId)
            parcel.writeString(palletIdXShow)
            parcel.writeValue(palletProdCount)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Data> =
                object : Parcelable.Creator<Data> {

                    override fun createFromParcel(parcel: Parcel): Data? {
                        return Data(parcel)
                    }

                    override fun newArray(size: Int): Array<Data?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        // endregion

        var prodId: Int? = null
        var prodBarcode: String? = null
        var uomId: Int? = null
        var prodLotId: Int? = null
        var fromLocationId: Int? = null
        var fromLocationNameCN: String? = null
        var toLocationId: Int? = null
        var toLocationNameCN: String? = null
        var palletId: Int? = null
        var palletIdXShow: String? = null
        var palletProdCount: Double? = null
    }

    companion object {

        @JvmStatic
        fun newInstance(
            context: Context,
            whMvId: Int? = null,
            isRevise: Boolean? = false,
            pageId: String? = null
        ): Intent {

            val intent = Intent()
            intent.setClass(context, MovedNoteScanActivity::class.java)
            intent.putInt("EXT_WH_MV_ID", whMvId)
            intent.putBoolean("EXT_IS_REVISE", isRevise)
            intent.putExtra("EXT_PAGE_ID", pageId)
            return intent
        }
    }

    private var mLookupTWhMvProdProdId: LookupTWhMvProdProdIdModel.Response? = null
    var mPageId: String? = null
    /**
     * Starts as an empty Data, so the footer lookups work before anything is scanned.
     */
    var mData: Data? = Data()
    private var mItemsScan: ArrayList<MovedNoteScan>? = ArrayList()
}
