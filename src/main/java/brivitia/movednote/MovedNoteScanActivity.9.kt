package brivitia.movednote

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XFrameLayout
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.movednote.adapter.MovedNoteScanAdapter
import brivitia.movednote.model.MovedNoteScan
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednote.singleton.MovedNoteSingleton.MovedNotePage

class MovedNoteScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {
    private var mApiDialog: ApiDialog? = null
    private var mIntervalDialog: AlertIntervalDialog? = null

    enum class AlertButtonType {

    }

    enum class HttpRequestCode {

    }

    data class AlertButton(val buttonType: AlertButtonType?, val scanId: Int?)

    //region PRIVATE

    private val mItemsScan = ArrayList<MovedNoteScan>()

    //endregion

    //region ACTIVITY

    @SuppressLint("SetTextI18n")
    override fun setLayout() {
        setContentViewManual(R.layout.movednote_activity_scan)

        /**
         * The singleton is wired to this activity's live data before super.setLayout runs.
         */
        MovedNoteSingleton.initAction(mScanLiveData, mActionLiveData)

        super.setLayout()

        findViewById<XFrameLayout>(R.id.frameLayout_Header)?.setSimpleBaseTheme()
        findViewById<XImageView>(R.id.imageView_Back)?.setImageResourceTheme(R.drawable.arrow_back_white)
        findViewById<XImageView>(R.id.imageView_Complete)?.setImageResourceTheme(R.drawable.button_submit_white)

        setHeaderSubText(page?.cmdGrp1?.xMVar?.xDocTypLabel, page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.movDocRunNo1)

        setApiDialog(this)
        setApiDialogForExit(this)
        setIntervalDialog(this)

    }

    override fun setResume() {

        super.setResume()
    }

    override fun setListener() {

    }

    override fun receivePageSingleton(page: MovedNotePage?) {
        // Stores the received page in the singleton, which the rest of the flow reads.
        MovedNoteSingleton.mPage = page
    }

    override fun receiveActionSingleton(action: MovedNoteAction?) {
        val page = MovedNoteSingleton.onReceiveAction(action, mScanLiveData, mActionLiveData)

        when (MovedNoteAction.ActionType.fromId(action?.type)) {
            MovedNoteAction.ActionType.SHOW_API_DIALOG -> {
                // The API dialog is shown only when the action's code maps to an HttpRequestCode
                // and matches this activity's dialog. This keeps actions meant for another screen
                // from opening it.
                action?.codeToRequest<HttpRequestCode>()?.let { code ->
                    if (action.isRequestCodeMatched(mApiDialog)) {
                        showApiDialog(mApiDialog, code)
                    }
                }
            }

            MovedNoteAction.ActionType.HIDE_API_DIALOG -> {
                closeApiDialog(mApiDialog)
            }

            MovedNoteAction.ActionType.SHOW_ALERT_DIALOG -> {

            }

            MovedNoteAction.ActionType.SHOW_INTERVAL_DIALOG -> {
                // Nothing is shown unless interval details are present and the request code
                // matches this activity's interval dialog.
                details?.let { intervalDetails ->
                    action?.codeToRequest<HttpRequestCode>()?.let {
                        if (action.isRequestCodeMatched(mIntervalDialog)) {
                            AlertIntervalDialog.showResult(mIntervalDialog, intervalDetails, it)
                        }
                    }
                }
            }

            MovedNoteAction.ActionType.NEXT_ACTIVITY -> {

            }

            else -> {            }
        }

        when (MovedNoteAction.ViewType.fromId(action?.view)) {
            MovedNoteAction.ViewType.SCAN -> {
            }

            else -> {

            }
        }
    }

    // Local //

    enum class ScanType(val id: Int) {
        WAREHOUSE_FROM(0),
        WAREHOUSE_TO(1),
        REF_NO(2),
        LOCATION_FROM(3),
        LOCATION_TO(4),
        PALLET(5),
        PRODUCT(6)
    }

    /**
     * The same header and sub text also fill the product name and quantity views. The sub views
     * are hidden when the text is null or empty.
     */
    fun setHeaderSubText(header: String?, sub: String?) {
        findViewById<XTextView>(R.id.textView_Header)?.text = header
        findViewById<XTextView>(R.id.textView_SubHeader)?.text = sub
        findViewById<XTextView>(R.id.textView_SubHeader)?.visibility = if (!sub.isNullOrEmpty()) View.VISIBLE else View.GONE
        findViewById<XTextView>(R.id.textView_ProductName)?.text = header
        findViewById<XTextView>(R.id.textView_Qty)?.text = sub
        findViewById<XTextView>(R.id.textView_Qty)?.visibility = if (!sub.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    fun setItemScanText(scanType: ScanType, text: String?) {
        // Only the first row with a matching id is updated. If no row matches, the list is just
        // redrawn.
        mItemsScan.firstOrNull { it.id == scanType.id }?.text = text

        setScanItemsAdapter()
    }

    fun setNextActive() {
        // Nothing happens when no row is selected.
        val active = mItemsScan.firstOrNull { it.isSelected } ?: return

        val position = mItemsScan.indexOf(active)

        // The scan starts at the active row itself, which the isSelected check skips. It stops at
        // the first later row that is not read-only. If every later row is read-only, the active
        // row stays as it is.
        for (i in position ..< mItemsScan.size) {
            val item = mItemsScan.getOrNull(i) ?: continue

            if (item.isSelected) continue

            if (item.isReadOnly) continue

            setActive(item.id)
            setFocusSelected()
            break
        }
    }

    private fun setPalletType(type: String?) {
        // Only the exact value "Y" selects multi pallet. Null or any other value is treated as
        // single pallet.
        val isMulti = type == "Y"

        findViewById<XMaterialCardView>(R.id.materialCardView_MultiPallet)?.setCardBackgroundColor(getColor(if (isMulti) ColorsTheme.COLOR1 else ColorsTheme.COLOR12))
        findViewById<XMaterialCardView>(R.id.materialCardView_MultiPallet)?.strokeColor = getColor(if (isMulti) ColorsTheme.COLOR1 else ColorsTheme.COLOR8)

        findViewById<XMaterialCardView>(R.id.materialCardView_SinglePallet)?.setCardBackgroundColor(getColor(if (isMulti) ColorsTheme.COLOR12 else ColorsTheme.COLOR1))
        findViewById<XMaterialCardView>(R.id.materialCardView_SinglePallet)?.strokeColor = getColor(if (isMulti) ColorsTheme.COLOR8 else ColorsTheme.COLOR1)

        val color1 = getColor(if (isMulti) ColorsTheme.COLOR12 else ColorsTheme.COLOR1)
        val color2 = getColor(if (isMulti) ColorsTheme.COLOR1 else ColorsTheme.COLOR12)

        val image1 = if (isMulti)
            R.drawable.arrow_right_white
        else
            R.drawable.arrow_right_blue

        val image2 = if (isMulti)
            R.drawable.arrow_right_blue
        else
            R.drawable.arrow_right_white

        findViewById<XImageView>(R.id.imageView_MultiPalletArrowRight)?.setImageResourceTheme(image1)
        findViewById<XTextView>(R.id.textView_MultiPalletBegin)?.setTextColor(color1)
        findViewById<XTextView>(R.id.textView_MultiPalletEnd)?.setTextColor(color1)

        findViewById<XImageView>(R.id.imageView_SinglePalletArrowRight)?.setImageResourceTheme(image2)
        findViewById<XTextView>(R.id.textView_SinglePalletBegin)?.setTextColor(color2)
        findViewById<XTextView>(R.id.textView_SinglePalletEnd)?.setTextColor(color2)

        val product = mItemsScan.firstOrNull { it.id == ScanType.PRODUCT.id }
        val indexOfProduct = mItemsScan.indexOfFirst { it.id == ScanType.PRODUCT.id }

        // Single pallet puts the product scan at position 3, multi pallet moves it to the end
        if (!isMulti && indexOfProduct == mItemsScan.lastIndex) {
            product?.let { mItemsScan.remove(it) }

            mItemsScan.add(3, product!!)

            setScanItemsAdapter()
            return
        }

        // Multi pallet moves the product row to the end. After the removal, lastIndex + 1 equals
        // the list size, so the add appends.
        if (isMulti && indexOfProduct < mItemsScan.lastIndex) {
            product?.let { mItemsScan.remove(it) }

            mItemsScan.add(mItemsScan.lastIndex + 1, product!!)
        }

        setScanItemsAdapter()
    }

    /**
     * Rebuilds the rows from scratch, so any text already scanned is dropped. Row order depends on
     * the first tWhMv entry's pallet type. An unknown or null type leaves only the two warehouse
     * rows.
     */
    fun setScanItems() {
        mItemsScan.clear()

        // Location rows are added only when the flag is exactly "Y".
        val useLocation = page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y"

        mItemsScan.add(MovedNoteScan().apply {
            id = ScanType.WAREHOUSE_FROM.id
            title = getString(R.string.origin_warehouse)
            // The origin warehouse always starts as the active row, and setNextActive walks
            // forward from it.
            isSelected = true
        })

        mItemsScan.add(MovedNoteScan().apply {
            id = ScanType.WAREHOUSE_TO.id
            title = getString(R.string.destination_warehouse)
        })

        when (MovedNoteCommon.movedNoteTypeFromId(page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx)) {
            MovedNoteCommon.MovedNoteType.PROD -> {
                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.REF_NO.id
                    title = getString(R.string.reference_document_no)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_FROM.id
                        title = getString(R.string.origin_location)
                    })

                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_TO.id
                        title = getString(R.string.destination_location)
                    })
                }

                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PRODUCT.id
                    title = getString(R.string.product)
                })

            }
            MovedNoteCommon.MovedNoteType.PALLET -> {
                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PALLET.id
                    title = getString(R.string.pallet)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_FROM.id
                        title = getString(R.string.origin_location)
                        // Read-only location rows are skipped by setNextActive, so focus never
                        // lands on them.
                        isReadOnly = true
                    })

                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_TO.id
                        title = getString(R.string.destination_location)
                    })
                }
            }
            MovedNoteCommon.MovedNoteType.IN_PALLET -> {
                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_FROM.id
                        title = getString(R.string.origin_location)
                    })
                }

                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PRODUCT.id
                    title = getString(R.string.product)
                })

                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PALLET.id
                    title = getString(R.string.pallet)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_TO.id
                        title = getString(R.string.destination_location)
                        isReadOnly = true
                    })
                }
            }
            MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PALLET.id
                    title = getString(R.string.pallet)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_FROM.id
                        title = getString(R.string.origin_location)
                        isReadOnly = true
                    })
                }

                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PRODUCT.id
                    title = getString(R.string.product)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_TO.id
                        title = getString(R.string.destination_location)
                    })
                }
            }
            else -> {}
        }

        setScanItemsAdapter()
    }

    /**
     * The first call creates the adapter and its click listener. Later calls hand the same list
     * back and redraw it in full, because rows may have been inserted, removed or moved. An
     * adapter of any other type is left untouched.
     */
    private fun setScanItemsAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)

            val adapter = MovedNoteScanAdapter(mItemsScan)
            adapter.setOnItemClickListener { _, scan ->
                setActive(scan?.id)
            }

            recyclerView.adapter = adapter
        }
        else {
            if (recyclerView.adapter is MovedNoteScanAdapter) {
                val adapter = recyclerView.adapter as MovedNoteScanAdapter
                adapter.setData(mItemsScan)
                adapter.notifyDataSetChanged()
            }
        }
    }

    //endregion
}
