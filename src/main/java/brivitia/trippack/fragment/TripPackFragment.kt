/*
 * Runs a barcode-scanning screen for packing the goods of a delivery trip plan. getCmdGrp3 loads
 * the command group into the shared TripPackModel before the scan rows are built. A list of
 * ItemScanDao rows is shown through TripPackScanAdapter, and the selected row decides what the
 * next scan means: plan, customer, pack type or product. Product scans update quantities through
 * TripPackModel and refresh the footer totals. The back-press dialog saves through the command
 * API, the OK button opens the summary fragment, and screen state goes into the Bundle partly as
 * Gson JSON.
 */
package brivitia.trippack.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.activity.XActivity
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseScanFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getFonts
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putDouble
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.status.Status
import brivitia.trippack.R
import brivitia.trippack.TripPackListingActivity
import brivitia.trippack.adapter.TripPackScanAdapter
import brivitia.trippack.dao.ItemScanDao
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.api.TripPackApi
import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.CommandDao
import brivitia.trippackapi.dao.LookupTTripPackPackTypPackTypIdDao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao
import brivitia.trippackapi.model.RequestApiModel

/**
 * One shared instance is handed out by the companion's newInstance, so fields such as itemScan and
 * the scan quantities outlive a single use until destroyFragment clears the cache.
 */
class TripPackFragment : BaseScanFragment() {

    /**
     * These titles also act as row keys: itemScan lookups, isInvalidValue and setNextItemSelected
     * all find rows by exact string match, so editing one text changes which row every method
     * finds.
     */
    val TITLE_DEPARTMENT = "แผนก :"
    val TITLE_PLAN = "เลขที่แผนจัดสินค้า"
    val TITLE_ROUTE = "เส้นทางจัดส่ง :"
    val TITLE_SELECTED_PACK_TYPE = "ประเภทการจัดสินค้า"
    val TITLE_CUSTOMER = "ลำดับลูกค้า"
    val TITLE_PACK_TYPE = "ตะกร้า"
    val TITLE_PROD = "สินค้า & บาร์โค้ด P/O"

    /**
     * Last non-empty scan, set in scanBarcode() before dispatch; it is sent in the plan and
     * pack-type lookup requests and compared with customer and product barcodes.
     */
    var scanBarcode: String? = null

    /**
     * Customer barcode accepted by scanTripPlanCusBarcode; in mode 0 it must be set before the
     * pack-type and product rows pass isInvalidValue.
     */
    var mTripPlanCusBarcode: String? = null
    /**
     * Numerator and denominator of the footer's first line; null formats as 0.
     */
    var scanQty: Double? = null
    var onHandQty: Double? = null

    /**
     * The same list object is given to the adapter, so row edits show after
     * notifyDataItemScanSetChanged without handing over a new list.
     */
    var itemScan: ArrayList<ItemScanDao?>? = ArrayList()
    /**
     * Pack-type lookup result; its packTypBarcode fills the pack-type row, and the whole object is
     * passed to updateQtyFortTripPack.
     */
    var mLookupTTripPackPackTypPackTypId: LookupTTripPackPackTypPackTypIdDao.Response? = null
    
    /**
     * The title and subtitle styling hooks read fonts, colours and sizes from the host activity's
     * resources.
     */
    override fun getTitleTypeface(): Typeface? = mActivity.getFonts(R.font.prompt_bold)

    override fun getTitleTextColor(): Int = ContextCompat.getColor(mActivity, R.color.color2)

    override fun getTitleTextSize(): Float = mActivity.resources.getDimension(R.dimen.font20)

    override fun getSubTitleTypeface(): Typeface? = mActivity.getFonts(R.font.prompt)

    override fun getSubTitleTextColor(): Int = ContextCompat.getColor(mActivity, R.color.color5)

    override fun getSubTitleTextSize(): Float = mActivity.resources.getDimension(R.dimen.font18)

    /**
     * The footer button leads to setOnMcvOKClickListener.
     */
    override fun getTextFooterButton(): String = getString(R.string.next)

    /**
     * Rows are built only inside the callback, because updateItemScanValue and initialValue read
     * the cmdGrp3 that the response has just stored.
     */
    override fun initial() {
        // Get command group 3
        getCmdGrp3 {
            super.initial()
            initialMenu()
            initialValue()
            notifyDataItemScanSetChanged()
        }
    }

    /**
     * Clearing the companion cache makes the next newInstance build a fresh fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    /**
     * Each row is located by title; a row missing from the current layout is skipped, because
     * firstOrNull yields null. prodName defaults to null, so every call without it resets the
     * product row to "-". For example, a customer scan calls this with no argument and blanks the
     * product name.
     */
    fun updateItemScanValue(prodName: String? = null) {
        // xxx : CmdGroup3
        itemScan?.firstOrNull { it?.title == TITLE_DEPARTMENT }?.value = TripPackModel.newInstance().cmdGrp3?.tTripPack?.isuDepIdXShow ?: "-"
        itemScan?.firstOrNull { it?.title == TITLE_PLAN }?.value = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPlanIdXShow ?: "-"
        itemScan?.firstOrNull { it?.title == TITLE_ROUTE }?.value = TripPackModel.newInstance().cmdGrp3?.tTripPack?.shipRouteIdXShow ?: "-"

        // xxx : LookupTTripPackPackTypPackTypIdDao
        itemScan?.firstOrNull { it?.title == TITLE_CUSTOMER }?.value = mTripPlanCusBarcode ?: "-"
        itemScan?.firstOrNull { it?.title == TITLE_PACK_TYPE}?.value =  mLookupTTripPackPackTypPackTypId?.packTypBarcode ?: "-"

        // xxx : X496101VLookupOnhandAllTripPackDao
        itemScan?.firstOrNull { it?.title == TITLE_PROD }?.value = prodName ?: "-"
    }

    /**
     * Sends cmdGrp3, the three delete lists kept in TripPackModel and the confirm type. The
     * success dialog is tagged TAG_DIALOG_SAVE, and dismissing it finishes the activity in
     * onAlertIntervalDialogDismissClick.
     */
    private fun getCommand(cfmTyp: String) {
        mActivity.showLoadingProgress(childFragmentManager)
        // Only this call passes the trip pack id to the TripPackApi constructor; the other calls
        // build TripPackApi without arguments.
        val tripPackId = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPackId
        TripPackApi(tripPackId).command(mActivity, RequestApiModel.newInstance().getCommandRequest(TripPackModel.newInstance().cmdGrp3,
                TripPackModel.newInstance().tTripPackPackTypDelete,
                TripPackModel.newInstance().tTripPackPackTypDetDelete,
                TripPackModel.newInstance().tTripPackByTripDelete,
                cfmTyp
            ), object : ApiAlertFragmentListener<CommandDao.Response>(this, RequestApiModel.newInstance().TAG_API_COMMAND) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CommandDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    // Alert show the saved trip pack number
                    val title = getString(R.string.save_completed)
                    // Shows the first returned trip pack number, or an empty subtitle when the
                    // response has none.
                    val subTitle = (data?.tTripPack?.firstOrNull()?.tripPackNo ?: "")
                    AlertIntervalDialog.Builder("", title, subTitle)
                        .setImageTop(R.drawable.success)
                        .show(childFragmentManager, TripPackModel.newInstance().TAG_DIALOG_SAVE)
                }
            })
    }

    /**
     * Leaves cmdGrp3 untouched; the confirm path reloads it through getCmdGrp3. Because the list
     * is emptied, the next initialMenu rebuilds the four fixed rows with the plan row selected.
     */
    fun clearTripPackItem() {
        itemScan?.clear()
        TripPackModel.newInstance().x496101VLookupOnhandAllTripPack = null
        mLookupTTripPackPackTypPackTypId = null
        mTripPlanCusBarcode = null
        scanQty = null
        onHandQty = null
    }

    /**
     * On an empty list this adds department, plan (selected), route and the pack-type chooser.
     * Later calls keep those four rows and swap only the mode rows. packType 0 adds customer, pack
     * type and product as ids 4 to 6; any other value adds only product as id 4. Switching from 0
     * to 1 therefore goes from 7 rows to 5, and the caller picks the selected row afterwards.
     */
    fun initialMenu(packType: Int = 0) {
        if ((itemScan?.size ?: 0) == 0) {
            itemScan?.add(ItemScanDao(0, null, TITLE_DEPARTMENT))   // แผนก
            itemScan?.add(ItemScanDao(1, 1, TITLE_PLAN, isSelected = true))   // เลขที่แผนจัดสิค้า
            itemScan?.add(ItemScanDao(2, null, TITLE_ROUTE))    // เส้นทางขนส่ง
            itemScan?.add(ItemScanDao(3, null, TITLE_SELECTED_PACK_TYPE, modeDisplay = 1)) // ประเภทการจัดสินค้า (ที่เลือก)
        } else {
            itemScan?.removeAll {
                it?.title == TITLE_CUSTOMER ||
                        it?.title == TITLE_PACK_TYPE ||
                        it?.title == TITLE_PROD
            }
        }

        // ประเภทการจัดสินค้า
        when (packType) {
            0 -> {
                itemScan?.add(ItemScanDao(4, 2, TITLE_CUSTOMER))   // ลูกค้าลำดับ
                itemScan?.add(ItemScanDao(5, 3, TITLE_PACK_TYPE))  // ตะกร้า
                itemScan?.add(ItemScanDao(6, 4, TITLE_PROD))   // สินค้า & บาร์โค้ด P/O
            }
            else -> {
                itemScan?.add(ItemScanDao(4, 2, TITLE_PROD))   // สินค้า & บาร์โค้ด P/O
            }
        }

        // The chooser row's selectedMode is the only store of the mode; getPackTypeSelectedMode
        // reads it back from here.
        itemScan?.firstOrNull { it?.title == TITLE_SELECTED_PACK_TYPE }?.selectedMode = packType
        updateItemScanValue()
    }

    /**
     * The header shows the last scan. The footer shows the current product's scanned/on-hand
     * quantities and the totals over both collections in cmdGrp3.
     */
    fun initialValue() {
        setValueHeader(scanBarcode)

        // xxx : CmdGroup3
        val subQtyTAll = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackByTrip?.size ?: 0
        // Null quantities count as 0.0 in both piece sums.
        val subQtyPCsAll = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackByTrip?.sumOf { it?.tripPackQty ?: 0.0 } ?: 0.0

        // xxx : CmdGroup3 + LookupTTripPackPackTypPackTypIdDao
        val subQtyTAll2 = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackPackTyp?.sumOf {
            it?.tTripPackPackTypDet?.map { det -> det?.prodBarcode }?.distinct()?.count() ?: 0
        } ?: 0
        val subQtyPCsAll2 = TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackPackTyp?.sumOf {
            it?.tTripPackPackTypDet?.sumOf { det -> det?.tripPackQty ?: 0.0 } ?: 0.0
        } ?: 0.0

        // Each format is wrapped in try, so a failing format leaves that part of the text empty
        // instead of stopping the footer update.
        val scanQtyText = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            // Decimals are kept and rounded HALF_UP to two places. For example, 1234.7 shows as
            // "1,234.7".
            df.format(scanQty ?: 0.0)
        } catch (e: Exception) {
            ""
        }
        val onHandQtyText = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(onHandQty ?: 0.0)
        } catch (e: Exception) {
            ""
        }
        // For example, scanQty 3.0 and onHandQty 10.0 give "3/10 " followed by the pcs string.
        val subQty = "$scanQtyText/$onHandQtyText ${getString(R.string.pcs)}"

        val totalListText = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            // This adds two Ints, so the list count never shows decimals.
            df.format(subQtyTAll + subQtyTAll2)
        } catch (e: Exception) {
            ""
        }
        val totalPcsText = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            // The sum keeps its decimals the same way, so 3.5 + 2.6 pieces show as "6.1".
            df.format(subQtyPCsAll + subQtyPCsAll2)
        } catch (e: Exception) {
            ""
        }
        // The footer's second line combines the list count and the piece total computed above.
        val subQtyAll = "${getString(R.string.all)} : $totalListText ${getString(R.string.list)} $totalPcsText ${getString(R.string.pcs)}"
        setValueFooter(subQty, subQtyAll)
    }

    /**
     * True means the row may not take the selection yet. Department and route always return true,
     * so they are selected only when a caller passes notValidateData. Plan, the chooser row and
     * unknown titles return false. Example in mode 0: with the plan loaded and a customer scanned
     * but no pack type, the pack-type row passes and the product row is rejected.
     */
    fun isInvalidValue(title: String): Boolean {

        if (title == TITLE_CUSTOMER) {
            return TripPackModel.newInstance().x496101VLookupOnhandAllTripPack == null

        } else if (title == TITLE_PACK_TYPE) {
            return !(TripPackModel.newInstance().x496101VLookupOnhandAllTripPack != null && !mTripPlanCusBarcode.isNullOrEmpty())

        } else if (title == TITLE_PROD) {
            // 0: ตะกร้า
            // 1: P/O
            if (getPackTypeSelectedMode() != 0) {
                return TripPackModel.newInstance().x496101VLookupOnhandAllTripPack == null
            } else {
                return !(TripPackModel.newInstance().x496101VLookupOnhandAllTripPack != null && !mTripPlanCusBarcode.isNullOrEmpty() && mLookupTTripPackPackTypPackTypId != null)
            }

        } else if (title == TITLE_DEPARTMENT ||
            title == TITLE_ROUTE) {
            return true

        } else {
            return false
        }
    }

    /**
     * Returns 0, basket mode, when the chooser row is missing, for example while itemScan is null
     * after a failed restore.
     */
    fun getPackTypeSelectedMode(): Int {
        return itemScan?.firstOrNull { it?.title == TITLE_SELECTED_PACK_TYPE }?.selectedMode ?: 0
    }

    /**
     * The adapter reports mode changes and row taps; both route through setNextItemSelected.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> = TripPackScanAdapter(itemScan, object : TripPackScanAdapter.OnItemClickListener {
            // Rebuilds the rows for the new mode, then forces the selection onto the first step
            // not yet done. For example, in mode 0 with the plan loaded and a customer scanned but
            // no pack type, the pack-type row is selected.
            override fun onChangePackType(view: View, packType: Int) {
                // 0: ตะกร้า
                // 1: P/O
                initialMenu(packType)
                val title = if (packType == 0) {
                    if (TripPackModel.newInstance().x496101VLookupOnhandAllTripPack != null) {
                        if (mTripPlanCusBarcode.isNullOrEmpty()) {
                            TITLE_CUSTOMER
                        } else if (mLookupTTripPackPackTypPackTypId == null) {
                            TITLE_PACK_TYPE
                        } else {
                            TITLE_PROD
                        }
                    } else {
                        TITLE_PLAN
                    }

                } else {
                    if (TripPackModel.newInstance().x496101VLookupOnhandAllTripPack != null) {
                        TITLE_PROD
                    } else {
                        TITLE_PLAN
                    }
                }
                setNextItemSelected(title, true)
            }

            // A tap moves the selection only when isInvalidValue accepts the tapped row.
            override fun onItemClick(view: View, data: ItemScanDao?) {
                setNextItemSelected(data?.title)
            }
        })

    /**
     * Recomputes the footer from the restored fields once the view exists again.
     */
    override fun onViewReCreated() {
        super.onViewReCreated()
        initialValue()
    }

    /**
     * mActivityResult comes from the base class. RESULT_FINISH_ALL pairs with onActivityResult,
     * which empties the rows, so initial reloads and rebuilds them. RESULT_OK only refreshes
     * values and moves the selection on.
     */
    override fun onResume() {
        if (mActivityResult == XActivity.RESULT_FINISH_ALL) {
            initial()

        } else if (mActivityResult == Activity.RESULT_OK) {
            // คำนวณ subValue
            updateItemScanValue()
            initialValue()
            // Still validated, so with no plan loaded the current selection stays.
            setNextItemSelected(if (getPackTypeSelectedMode() != 0) TITLE_PROD else TITLE_CUSTOMER)
        }
        super.onResume()
    }

    /**
     * What a scan means depends on the selected row. An empty read only calls
     * setBarcodeNotDetector(false) and returns, leaving scanBarcode as it was.
     */
    override fun scanBarcode() {
        if (getBarcode().isNullOrEmpty()) {
            setBarcodeNotDetector(false)
            return
        }

        scanBarcode = getBarcode()
        // When no row is selected, none of the branches below runs and the scan is only stored.
        val selectedPar =  itemScan?.firstOrNull { it?.isSelected == true }?.title
        if (selectedPar == TITLE_PLAN) {
            if (TripPackModel.newInstance().x496101VLookupOnhandAllTripPack == null) {
                // ถ้ายังไม่มีการเลือก Trip plan
                scanTripPlanNoBarcode()

            } else {
                // Compares the scan with the text shown in the plan row. A different plan opens a
                // confirm dialog, and its right button (TAG_DIALOG_CONFIRM) clears the rows and
                // reloads with the new code still held in scanBarcode.
                if ((itemScan?.firstOrNull { it?.title == TITLE_PLAN }?.value != null) && (itemScan?.firstOrNull { it?.title == TITLE_PLAN }?.value) != scanBarcode) {
                    // มี scan สินค้าแล้ว และมีการเปลี่ยน Plan
                    enableSound(false)
                    AlertDialog2.Builder(
                        getString(R.string.doYouWantToChangeTripPlanNo),
                        getString(R.string.currentItemHasBeenDelete),
                        getString(R.string.cancel),
                        getString(R.string.takeAction),
                        false
                    ).show(childFragmentManager, TripPackModel.newInstance().TAG_DIALOG_CONFIRM)

                } else {
                    // Rescanning the current plan only advances to the next step for the mode.
                    enableSound(true)
                    if (getPackTypeSelectedMode() != 0) {
                        setNextItemSelected(TITLE_PROD)
                    } else {
                        setNextItemSelected(TITLE_CUSTOMER)
                    }
                }

            }

        } else if (selectedPar == TITLE_CUSTOMER) {
            // Scan ลำดับลูกค้า
            scanTripPlanCusBarcode()

        } else if (selectedPar == TITLE_PACK_TYPE) {
            // Call service LookupTTripPackPackTypPackTypId
            callLookupTTripPackPackTypPackTypId {
                // Runs when the lookup listener calls back. The product row is then attempted, but
                // it stays unselected while isInvalidValue still rejects it.
                updateItemScanValue()
                initialValue()
                setNextItemSelected(TITLE_PROD)
            }


        } else if (selectedPar == TITLE_PROD) {
            // scan สินค้า & บาร์โค้ด P/O
            scanProdBarcode()

        }
    }

    /**
     * Clears the old selection before setting the new one, so at most one row is selected. A title
     * that matches no row still clears the old selection and leaves none. A null title checks as
     * "", which passes validation.
     */
    fun setNextItemSelected(title: String?, notValidateData: Boolean = false) {
        if (!isInvalidValue(title ?: "") || notValidateData) {
            itemScan?.firstOrNull { it?.isSelected == true }?.isSelected = false
            itemScan?.firstOrNull { it?.title == title }?.isSelected = true
            notifyDataItemScanSetChanged()
        }
    }

    /**
     * The flags let the confirm path share one progress dialog: getCmdGrp3 shows it and keeps it
     * open, and this call dismisses it.
     */
    fun scanTripPlanNoBarcode(showProgress: Boolean = true, dismissProgress: Boolean = true) {
        if (showProgress) {
            // Call progress api
            mActivity.showLoadingProgress(childFragmentManager)
        }
        // Runs after the plan lookup listener hands control back.
        callX496101VLookupOnhandAllTripPack {
            // Update sub value
            updateItemScanValue()
            initialValue()
            if (dismissProgress) {
                mActivity.dismissLoadingProgress(childFragmentManager)
            }

            // After a plan loads, selection moves to product in mode 1 and to customer in mode 0.
            val title = if (getPackTypeSelectedMode() != 0) TITLE_PROD else TITLE_CUSTOMER
            setNextItemSelected(title)
        }
    }

    /**
     * Matches the scan against the loaded plan's pack-type entries. With no plan loaded, or no
     * match, the not-found alert is shown and the customer is left as it was.
     */
    fun scanTripPlanCusBarcode() {
        val response = TripPackModel.newInstance().x496101VLookupOnhandAllTripPack
            ?.vLookupOnhandAllTripPackPackTypResponse
            ?.firstOrNull { it?.tripPlanCusBarcode == scanBarcode }
        if (response != null) {
            // When the pack-type row already holds a value and this scan is another customer, the
            // pack-type lookup and counts are reset. The next product scan then needs a new pack type.
            if ((itemScan?.firstOrNull { it?.title == TITLE_PACK_TYPE }?.value != null) && mTripPlanCusBarcode != scanBarcode) {
                // RESET: mLookupTTripPackPackTypPackTypId===null
                mLookupTTripPackPackTypPackTypId = null
                scanQty = 0.0
                onHandQty = 0.0
                itemScan?.firstOrNull { it?.title == TITLE_PACK_TYPE }?.value = null
            }

            // The customer is stored even when it equals the previous one, and selection then
            // moves to the pack-type row.
            mTripPlanCusBarcode = scanBarcode
            updateItemScanValue()
            initialValue()
            setNextItemSelected(TITLE_PACK_TYPE)
            enableSound(true)

        } else {
            alertMsgError(getString(R.string.notFoundCustomerNo))
        }
    }

    /**
     * Mode 0 needs a match on both product barcode and the current customer. Mode 1 matches the
     * product barcode alone in the by-trip list. Any other mode does nothing.
     */
    fun scanProdBarcode() {
        // เงื่อนไข
        // 0: ตะกร้า
        // 1: PO
        val packType = getPackTypeSelectedMode()
        if (packType == 0) {
            // ตะกร้า Mode
            val response = TripPackModel.newInstance().x496101VLookupOnhandAllTripPack
                ?.vLookupOnhandAllTripPackPackTypResponse
                ?.firstOrNull {
                    it?.prodBarcode == scanBarcode && it?.tripPlanCusBarcode == mTripPlanCusBarcode
                }
            if (response != null) {
                // The product name is shown before the quantity update, so it stays visible even
                // when the update is rejected.
                updateItemScanValue(response.prodName)
                notifyDataItemScanSetChanged()
                // A null or empty message means TripPackModel applied the increment. scanQty is
                // then read back for this product and customer instead of being added up here.
                val message = TripPackModel.newInstance().updateQtyFortTripPack(this@TripPackFragment.mActivity, mLookupTTripPackPackTypPackTypId, response, getInputIncrement())
                if (message.isNullOrEmpty()) {
                    // Update qty
                    scanQty = TripPackModel.newInstance().getProdQty(response.prodBarcode, response.tripPlanCusBarcode)
                    onHandQty = response.onhandQty
                    initialValue()
                    enableSound(true)

                } else {
                    // Alert show an error message
                    alertMsgError(message)
                }

            } else {
                // Alert show an error message
                alertMsgError(getString(R.string.notFoundProdAndBarcode))
            }

        } else if (packType == 1) {
            // P/O Mode
            val response = TripPackModel.newInstance().x496101VLookupOnhandAllTripPack
                ?.vLookupOnhandAllTripPackByTripResponse
                ?.firstOrNull { it?.prodBarcode == scanBarcode }

            if (response != null) {
                // Update qty P/O
                updateItemScanValue(response.prodName)
                notifyDataItemScanSetChanged()

                // Same flow as basket mode, but the quantity is read back with a null customer
                // because by-trip entries have no customer.
                val message = TripPackModel.newInstance().updateQtyFortTripPackByTrip(this@TripPackFragment.mActivity, response, getInputIncrement())
                if (message.isNullOrEmpty()) {
                    scanQty = TripPackModel.newInstance().getProdQty(response.prodBarcode, null)
                    onHandQty = response.onhandQty
                    initialValue()
                    enableSound(true)

                } else {
                    // Alert show an error message
                    alertMsgError(message)
                }

            } else {
                alertMsgError(getString(R.string.notFoundProdAndBarcode))
            }
        }
    }

    /**
     * Shows no progress dialog of its own; scanTripPlanNoBarcode handles it. The request carries
     * cmdGrp3 and the scanned plan barcode.
     */
    private fun callX496101VLookupOnhandAllTripPack(onNext: () -> Unit) {
        // Call service X496101VLookupOnhandAllTripPack
        TripPackApi().x496101VLookupOnhandAllTripPack(this@TripPackFragment.mActivity, RequestApiModel.newInstance().getX496101VLookupOnhandAllTripPackRequest(TripPackModel.newInstance().cmdGrp3, scanBarcode),
            CallX496101VLookupOnhandAllTripPackListener(this, onNext, this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3)
        )
    }

    /**
     * Shows progress here; the request carries only the scanned pack-type barcode.
     */
    private fun callLookupTTripPackPackTypPackTypId(onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        TripPackApi().lookupTTripPackPackTypPackTypId(mActivity, RequestApiModel.newInstance().getLookupTTripPackPackTypPackTypIdRequest(scanBarcode),
            CallLookupTTripPackPackTypPackTypIdListener(this, onNext, this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3)
        )
    }

    /**
     * onNext runs only from alertSuccess, after the response has replaced TripPackModel.cmdGrp3.
     */
    private fun getCmdGrp3(showProgress: Boolean = true, dismissProgress: Boolean = true, onNext: () -> Unit) {
        if (showProgress) {
            // Call progress api
            mActivity.showLoadingProgress(childFragmentManager)
        }
        TripPackApi().cmdGrp3(mActivity, RequestApiModel.newInstance().getCmdGrp3Request(TripPackModel.newInstance().cmdGrp3),
            object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Dao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    TripPackModel.newInstance().cmdGrp3 = data
                    if (dismissProgress) {
                        mActivity.dismissLoadingProgress(childFragmentManager)
                    }
                    onNext.invoke()
                }
            }
        )
    }

    /**
     * All four items start visible, and showCameraOrScanner then adjusts them from the saved scan
     * mode. The menu is kept so showCameraOrScannerMenu can change it later.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_trip_pack, menu)
        this.menu = menu

        // Show camera or scanner
        menu.findItem(R.id.camera).isVisible = true
        menu.findItem(R.id.scanner).isVisible = true
        menu.findItem(R.id.other).isVisible = true
        menu.findItem(R.id.list).isVisible = true
        showCameraOrScanner(XApp.getInstance()?.tripPack?.modeScan == ModeScan.Scanner)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * When switching is allowed, the item for the other mode is shown and the chosen mode is saved
     * through XApp.updateTripPack. For example, showScanner true hides scanner, shows camera and
     * stores ModeScan.Scanner. When switching is not allowed, both items are hidden.
     */
    override fun showCameraOrScannerMenu(showScanner: Boolean) {
        if (XApp.getInstance()?.tripPack?.useSwitchModeScan == true) {
            if (showScanner) {
                menu?.findItem(R.id.scanner)?.isVisible = false
                menu?.findItem(R.id.camera)?.isVisible = true
                XApp.getInstance()?.tripPack?.modeScan = ModeScan.Scanner
            } else {
                menu?.findItem(R.id.scanner)?.isVisible = true
                menu?.findItem(R.id.camera)?.isVisible = false
                XApp.getInstance()?.tripPack?.modeScan = ModeScan.Camera
            }
            XApp.updateTripPack()

        } else {
            menu?.findItem(R.id.camera)?.isVisible = false
            menu?.findItem(R.id.scanner)?.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.camera -> {
                // Switch to camera
                showCameraOrScanner(false)
                return true
            }
            R.id.scanner -> {
                // Switch to scanner
                showCameraOrScanner(true)
                return true
            }
            R.id.list -> {
                // The listing's result comes back through onActivityResult and onResume.
                start(TripPackListingActivity::class.java, this, TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_LISTING)
                return true
            }
        }
        return false
    }

    /**
     * Needs at least one basket or by-trip entry in cmdGrp3; with both empty, an error alert is
     * shown instead of opening the summary.
     */
    override fun setOnMcvOKClickListener() {
        // Check empty
        if ((TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackPackTyp?.size ?: 0 <= 0) && (TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackByTrip?.size ?: 0 <= 0)) {
            alertMsgError(getString(R.string.please_specify_product))
            return
        }

        // Add fragment summary
        mActivity.addFragment(R.id.container, this, TripPackSummaryFragment.newInstance(), "TripPackSummaryFragment", TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY)
    }

    /**
     * Hides the base class's sub-header row on this screen.
     */
    override fun showValueSubHeader(): Int {
        return View.GONE
    }

    /**
     * Hands the adapter the current list; this matters because restoreInstanceState replaces
     * itemScan with a new list object.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TripPackScanAdapter) {
            adapter.item = itemScan
        }
    }

    /**
     * RESULT_FINISH_ALL skips the base pop and returns forceFinish as it is.
     */
    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean): Boolean {
        if (resultCode != XActivity.RESULT_FINISH_ALL) {
            return super.popStackFragment(resultCode, data, forceFinish)
        }
        return forceFinish
    }

    /**
     * Emptying the rows here lets the next initialMenu rebuild the fixed rows from scratch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == XActivity.RESULT_FINISH_ALL) {
            clearTripPackItem()
        }
    }

    /**
     * With unsaved entries, the back press is consumed and the save dialog is shown: its left
     * button finishes the activity and its right button saves through getCommand. With no entries,
     * false leaves the back press to the caller.
     */
    override fun onBackPressed(): Boolean {
        if ((TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackPackTyp?.size ?: 0 > 0) ||
            (TripPackModel.newInstance().cmdGrp3?.tTripPack?.tTripPackByTrip?.size ?: 0 > 0))  {
            // Alert message confirm save group or back pressed
            AlertDialog2.Builder(getString(R.string.data_change),
                getString(R.string.question_confirm_save),
                getString(R.string.not_save),
                getString(R.string.save),
                true)
                .show(childFragmentManager, TripPackModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)

            return true

        } else {
            // Back pressed
            return false
        }
    }

    /**
     * The confirm tag reloads cmdGrp3 before rebuilding the rows, then reruns the plan lookup with
     * the new barcode that is still held in scanBarcode.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        if (tag == TripPackModel.newInstance().TAG_DIALOG_CONFIRM) {
            clearTripPackItem()
            getCmdGrp3(showProgress = true, dismissProgress = false) {
                initialMenu()
                initialValue()
                scanTripPlanNoBarcode(showProgress = false, dismissProgress = true)
            }

        } else if (tag == TripPackModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE) {
            // Save TripPack
            getCommand(TripPackModel.newInstance().cfmType ?: Status.Type.NEW.no)
        }
    }

    /**
     * Leaving without saving finishes the activity.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        if (tag == TripPackModel.newInstance().TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE) {
            mActivity.finish()
        }
    }

    /**
     * Closing the save-complete dialog ends the screen.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        if (tag == TripPackModel.newInstance().TAG_DIALOG_SAVE) {
            mActivity.finish()
        }
    }

    /**
     * Plain fields go into the Bundle directly; the row list and the lookup result go in as Gson
     * JSON strings.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        TripPackModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putDouble("scanQty", scanQty)
        savedInstanceState?.putDouble("onHandQty", onHandQty)
        savedInstanceState?.putString("mTripPlanCusBarcode", mTripPlanCusBarcode)
        savedInstanceState?.putString("scanBarcode", scanBarcode)

        // itemScan
        savedInstanceState?.putString("itemScan", gsonCreate().toJson(itemScan))

        // mLookupTTripPackPackTypPackTypId
        savedInstanceState?.putString("mLookupTTripPackPackTypPackTypId", gsonCreate().toJson(mLookupTTripPackPackTypPackTypId))
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        TripPackModel.newInstance().onRestoreInstanceState(savedInstanceState)
        // Bundle.getDouble returns 0.0 for an absent key, so these come back non-null.
        scanQty = savedInstanceState.getDouble("scanQty")
        onHandQty = savedInstanceState.getDouble("onHandQty")
        mTripPlanCusBarcode = savedInstanceState.getString("mTripPlanCusBarcode")
        scanBarcode = savedInstanceState.getString("scanBarcode")

        // If parsing throws, itemScan becomes null, and the safe calls on it elsewhere then do
        // nothing.
        itemScan = try {
            val jsonItemScan = savedInstanceState.getString("itemScan")
            GsonBuilder().create().fromJson<ArrayList<ItemScanDao?>>(jsonItemScan, object : TypeToken<ArrayList<ItemScanDao?>>() {}.type)

        } catch (e: Exception) {
            null
        }

        // A failed parse leaves no pack type, so in mode 0 the product row is rejected until a
        // pack type is scanned again.
        mLookupTTripPackPackTypPackTypId = try {
            val jsonMLookupTTripPackPackTypPackTypId = savedInstanceState.getString("mLookupTTripPackPackTypPackTypId")
            gsonCreate().fromJson(jsonMLookupTTripPackPackTypPackTypId, LookupTTripPackPackTypPackTypIdDao.Response::class.java)

        } catch (e: Exception) {
            null
        }
    }

    /**
     * Mutes the scan sound by default; the success paths turn it back on with enableSound(true).
     */
    internal fun alertMsgError(msg: String, disableSound: Boolean = true) {
        if (disableSound) {
            enableSound(false)
        }
        AlertIntervalDialog.Builder().setMessage(msg)
            .show(childFragmentManager)
    }

    /**
     * newInstance returns the cached fragment and creates one only when the cache is null;
     * destroyFragment resets the cache.
     */
    companion object {

        var fragment: TripPackFragment? = null

        fun newInstance(): TripPackFragment {
            if (fragment == null) {
                fragment = TripPackFragment()
            }
            return fragment as TripPackFragment
        }
    }

}
