/*
 * Shows one consignment sale line so it can be edited, and has the server recalculate the whole
 * sale after each change. The line's data arrives as three JSON strings: the sale header
 * (mCmdGrp3), the list of product lines (tConsSaleProd) and the selected line. filterSaleProd
 * swaps the decoded selected line for the matching element of the list, so every edit made through
 * saleProd changes that list entry directly. Each price, discount, quantity, sell/return or
 * promotion edit calls getX308101CalConsSale. That call sends mCmdGrp3 and tConsSaleProd, replaces
 * both with the server's copy, finds saleProd again by its key fields and redraws the screen.
 * Changes reach ConsignModel only when Confirm copies both values back.
 */
package brivitia.consign.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog2
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.consign.R
import brivitia.consign.model.ConsignModel
import brivitia.consignapi.api.ConsignApi
import brivitia.consignapi.dao.CmdGrp3Dao
import brivitia.consignapi.dao.ConsGpBarIdDao
import brivitia.consignapi.dao.ConsPromoIdDao
import brivitia.consignapi.dao.ConsPromoOnTopIdDao
import brivitia.consignapi.dao.X308101CalConsSaleDao
import brivitia.consignapi.model.RequestApiModel

// Formats a number with the given pattern (half-up rounding); empty on failure or null.
private fun Number?.toNumericFormat(pattern: String): String {
    // DecimalFormat.format throws on a null receiver; the catch turns that into "". For example,
    // 1234.5 with "#,###.##" gives "1,234.5", and 0.5 with "##,##0.00" gives "0.50".
    return try {
        val df = DecimalFormat(pattern)
        df.roundingMode = RoundingMode.HALF_UP
        df.format(this)
    } catch (e: Exception) {
        ""
    }
}

// Parses a number that may contain thousands separators; null when empty or invalid.
private fun String?.toNumericDouble(): Double? {
    return try {
        // Every comma is stripped before parsing, so "1,250.5" becomes 1250.5. Text like "12a"
        // throws NumberFormatException, and the catch below turns it into null.
        if (!isNullOrEmpty()) this.replace(",", "").toDouble() else null
    } catch (e: Exception) {
        null
    }
}

/**
 * A single-line editor screen: the line is opened through newInstance, read in getArgument, drawn
 * in initialValue and changed through the listeners in setWidgetEvent.
 */
class ConsignDetailsFragment : BaseFragmentX() {

    /**
     * Sale header sent with every recalculation request; it is replaced by the server's copy after
     * each successful call.
     */
    var mCmdGrp3: CmdGrp3Dao.Response? = null
    /**
     * All product lines of the sale. saleProd must be one of these elements so that edits to it
     * end up in the request.
     */
    var tConsSaleProd: ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>? = ArrayList()
    /**
     * The line being edited. Its key fields (promotion ids, rtnFlag, lot id, barcode) are also
     * used to find it again after each recalculation.
     */
    var saleProd: CmdGrp3Dao.Response.TConsSale.TConsSaleProd? = null

    companion object {
        /**
         * Shared instance that newInstance reuses until destroyFragment clears it.
         */
        var fragment: ConsignDetailsFragment? = null

        fun newInstance(
            mCmdGrp3: String?,
            tConsSaleProd: String?,
            saleProd: String?
        ): ConsignDetailsFragment {

            // A new fragment is made only when none is cached; otherwise the cached one is reused
            // and given new arguments.
            if (fragment == null) {
                fragment = ConsignDetailsFragment()
            }

            // A new Bundle replaces any earlier arguments, so values from a previous opening do
            // not carry over.
            fragment?.arguments = Bundle()
            val arguments = fragment?.arguments
            arguments?.putString("mCmdGrp3", mCmdGrp3)
            arguments?.putString("tConsSaleProd", tConsSaleProd)
            arguments?.putString("saleProd", saleProd)

            return fragment as ConsignDetailsFragment
        }
    }

    /**
     * The request carries the edited list together with the session ids held in ConsignModel.
     * onNext runs only from alertSuccess, and only after the progress dialog has been dismissed.
     */
    private fun getX308101CalConsSale(onNext: () -> Unit) {
        showLoadingProgress(mActivity,childFragmentManager)
        ConsignApi().x308101CalConsSale(
            mActivity,
            RequestApiModel.newInstance().getX308101CalConsSaleRequest(
                mCmdGrp3,
                ConsignModel.newInstance().salePersonId,
                ConsignModel.newInstance().consCusId,
                ConsignModel.newInstance().consDepId,
                ConsignModel.newInstance().whId,
                ConsignModel.newInstance().consPromoId,
                ConsignModel.newInstance().consPromoOnTopId,
                tConsSaleProd
            ),
            object : ApiAlertFragmentListener<X308101CalConsSaleDao.Response?>(
                this,
                RequestApiModel.newInstance().TAG_API_CMD_GRP_3
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: X308101CalConsSaleDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Replaces the whole working state with the server's recalculated copy.
                    mCmdGrp3 = data?.cmdGrp3
                    tConsSaleProd = data?.cmdGrp3?.tConsSale?.tConsSaleProd
                    // The key is the saleProd from before the call, including any rtnFlag or
                    // promotion id just edited. The element of the new list with those values
                    // becomes the new saleProd. If none matches, saleProd becomes null.
                    filterSaleProd(saleProd)
                    dismissLoadingProgress(
                        mActivity,childFragmentManager)
                    // Callers pass initialValue here, so the screen is redrawn from the refreshed
                    // saleProd.
                    onNext.invoke()
                }
            }
        )
    }


    override fun destroyFragment() {
        // Clearing the cached instance makes the next newInstance build a new fragment.
        fragment = null
    }

    /**
     * A line matches only when all five fields are equal, and null equals null on each side. With
     * duplicate keys, the first line in list order is taken. A null list or no match leaves
     * saleProd null.
     */
    fun filterSaleProd(itemSelected: CmdGrp3Dao.Response.TConsSale.TConsSaleProd?) {
        saleProd = tConsSaleProd?.filter {
            it?.consPromoId == itemSelected?.consPromoId
                    && it?.consPromoOnTopId == itemSelected?.consPromoOnTopId
                    && it?.rtnFlag == itemSelected?.rtnFlag
                    && it?.prodLotId == itemSelected?.prodLotId
                    && it?.prodBarcode == itemSelected?.prodBarcode
        }?.firstOrNull()

    }

    /**
     * Gson returns null for a missing argument string. Any parse exception is caught and also
     * gives null, so each field is either decoded or null.
     */
    override fun getArgument() {
        mCmdGrp3 = try {
            gsonCreate().fromJson(
                arguments?.getString("mCmdGrp3"),
                CmdGrp3Dao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }

        tConsSaleProd = try {
            // The list uses a TypeToken so Gson builds TConsSaleProd elements instead of generic
            // maps. It uses a default Gson instance rather than gsonCreate().
            GsonBuilder().create().fromJson<ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>>(
                arguments?.getString("tConsSaleProd"),
                object : TypeToken<ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd?>?>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        val itemSelected = try {
            gsonCreate().fromJson(
                arguments?.getString("saleProd"),
                CmdGrp3Dao.Response.TConsSale.TConsSaleProd::class.java
            )
        } catch (e: Exception) {
            null
        }
        // itemSelected is a separate decoded copy. Filtering swaps it for the matching element of
        // tConsSaleProd, so later edits change the list that gets sent.
        filterSaleProd(itemSelected)
    }

    override fun getDrawableHomeAsUpIndicator(): Int? {
        return R.drawable.ic_close
    }

    override fun getInflateLayout(): Int {
        return R.layout.fragment_consign_details
    }

    /**
     * Opens the search screen with the current customer, department, promotion and GP barcode
     * values, each serialized to JSON. setWidgetEvent passes type 4, 5 or 6, and onActivityResult
     * handles those same type values for this request code.
     */
    fun getLookup(barcodeOrName: String?, lookUpType: Int) {
        val consCusId = gsonCreate().toJson(ConsignModel.newInstance().consCusId)
        val consDepId = gsonCreate().toJson(ConsignModel.newInstance().consDepId)
        val mConsGpBarId = gsonCreate().toJson(ConsGpBarIdDao.Response().apply {
            consGpBarId = saleProd?.consGpBarId
            consGpBarIdXShow = saleProd?.consGpBarIdXShow
        })
        val mConsPromoId = gsonCreate().toJson(ConsPromoIdDao.Response().apply {
            consPromoId = saleProd?.consPromoId
            consPromoIdXShow = saleProd?.consPromoIdXShow
        })
        val mConsPromoOnTopId = gsonCreate().toJson(ConsPromoOnTopIdDao.Response().apply {
            consPromoOnTopId = saleProd?.consPromoOnTopId
            consPromoOnTopIdXShow = saleProd?.consPromoOnTopIdXShow
        })
        addFragment(
            mActivity,
            R.id.container,
            this@ConsignDetailsFragment,
            ConsignLookupFragment.newInstance(
                barcodeOrName,
                lookUpType,
                null,
                consCusId, consDepId,
                null,
                mConsPromoId,
                mConsPromoOnTopId,
                mConsGpBarId
            ),
            "ConsignLookupFragment",
            ConsignModel.newInstance().REQUEST_CODE_CONSIGN_LOOKUP
        )

    }

    /**
     * Opens the scan screen with only the department id. setWidgetEvent passes 0 for the promotion
     * and 1 for the on-top promotion, which matches the branches in onActivityResult.
     */
    fun getScanLookup(barcodeOrName: String?, lookUpType: Int) {
        val consDepId = gsonCreate().toJson(ConsignModel.newInstance().consDepId)
        addFragment(
            mActivity,
            R.id.container,
            this@ConsignDetailsFragment,
            ConsignScanPromotionFragment.newInstance(
                barcodeOrName,
                lookUpType,
                consDepId
            ),
            "ConsignScanPromotionFragment",
            ConsignModel.newInstance().REQUEST_CODE_CONSIGN_SCAN_LOOKUP
        )

    }

    override fun getTitleToolbar(): String? {
        return getString(R.string.consignDetails)
    }

    override fun initial() {
        initialValue()
    }

    /**
     * Redraws every field from saleProd. It runs on setup, after each recalculation, on resume
     * after a RESULT_OK result, and when the view is re-created.
     */
    fun initialValue() {

        //Init Style
        view!!.findViewById<XInputText>(R.id.edtSalePerUom).setCardCornerRadius(12f)
        view!!.findViewById<XInputText>(R.id.edtDiscPct).setCardCornerRadius(12f)

        //Init Value
        view!!.findViewById<XTextView>(R.id.tvProdName).text = saleProd?.prodName ?: ""
        view!!.findViewById<XTextView>(R.id.tvProdLotIdXShow).text = saleProd?.prodLotIdXShow ?: ""
        view!!.findViewById<XTextView>(R.id.tvSalePrice).text =
            "${getString(R.string.priceTag)} \u0e3f${saleProd?.salePrice.toNumericFormat("#,###.##")} / ${saleProd?.uomIdXShow}"
        view!!.findViewById<XTextView>(R.id.tvStkQty).text = "${getString(R.string.stock)} ${saleProd?.stkQty.toNumericFormat("#,###.##")}"
        // The quantity is shown as a positive number and defaults to 1. A stored -2 shows as "2".
        view!!.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text =
            abs(saleProd?.consSaleQty ?: 1.0).toNumericFormat("#,###.##")
        view!!.findViewById<XInputText>(R.id.edtSalePerUom).text =
            saleProd?.salePrice.toNumericFormat("#,###.##")
        view!!.findViewById<XInputText>(R.id.edtDiscPct).text =
            "${saleProd?.discPct.toNumericFormat("#,###.##")}%"
        view!!.findViewById<XInputText>(R.id.edtConsGpBarIdXShow).text = saleProd?.consGpBarIdXShow ?: ""
        view!!.findViewById<XInputText>(R.id.edtConsPromoIdXShow).text = saleProd?.consPromoIdXShow ?: ""
        view!!.findViewById<XInputText>(R.id.edtConsPromoOnTopIdXShow).text =
            saleProd?.consPromoOnTopIdXShow ?: ""
        // The sign is written by hand and the absolute value is formatted, so the minus sign sits
        // before the baht sign. For example, sumDiscAmt -3 shows "-฿3.00".
        view!!.findViewById<XTextView>(R.id.tvDiscAmt).text = "${(if ((saleProd?.discAmt ?: 0.0) >= 0.0 ) "" else "-")}${abs(saleProd?.discAmt ?: 0.0).toNumericFormat("#,###.##")}"
        view!!.findViewById<XTextView>(R.id.tvSumDiscAmt).text = "${(if ((saleProd?.sumDiscAmt ?: 0.0) >= 0.0 ) "" else "-")}\u0e3f${abs(saleProd?.sumDiscAmt ?: 0.0).toNumericFormat("##,##0.00")}"
        view!!.findViewById<XTextView>(R.id.tvNetAmount).text = "${(if ((saleProd?.consSaleAmt ?: 0.0) >= 0.0 ) "" else "-")}\u0e3f${abs(saleProd?.consSaleAmt ?: 0.0).toNumericFormat("##,##0.00")}"
        view!!.findViewById<XInputText>(R.id.edtRemark).text = saleProd?.remark ?: ""
        // The barcode row depends on the lot display text, not on the barcode itself. It is hidden
        // when that text is null or empty.
        if(saleProd?.prodLotIdXShow.isNullOrEmpty()){
            view!!.findViewById<XTextView>(R.id.tvProdBarcode).visibility = View.GONE
        }else{
            view!!.findViewById<XTextView>(R.id.tvProdBarcode).visibility = View.VISIBLE
            view!!.findViewById<XTextView>(R.id.tvProdBarcode).text = "${getString(R.string.barcode)} : ${saleProd?.prodBarcode}"
        }
        // For a sell line, price, discount and GP barcode are read-only. For a return line they
        // are editable. The two tabs swap text colour and background to show the current mode.
        if (isSellItem()) {
            view!!.findViewById<XInputText>(R.id.edtSalePerUom).setReadOnly(true)
            view!!.findViewById<XInputText>(R.id.edtDiscPct).setReadOnly(true)
            view!!.findViewById<XInputText>(R.id.edtConsGpBarIdXShow).setReadOnly(true)
            view!!.findViewById<XTextView>(R.id.tvSell).setTextColor(
                ContextCompat.getColor(mActivity, R.color.color12)
            )
            view!!.findViewById<XTextView>(R.id.tvSell).background =
                mActivity.getDrawable(R.drawable.shape_rect_color_3_stoke_color_8_radius_2)
            view!!.findViewById<XTextView>(R.id.tvReturn).setTextColor(
                ContextCompat.getColor(mActivity, R.color.color2)
            )
            view!!.findViewById<XTextView>(R.id.tvReturn).background =
                mActivity.getDrawable(R.drawable.shape_rect_color_12_stoke_color_8_radius_2)
            view!!.findViewById<XTextView>(R.id.tvSumDiscAmt).setTextColor(
                ContextCompat.getColor(mActivity, R.color.color2)
            )
            view!!.findViewById<XTextView>(R.id.tvNetAmount).setTextColor(
                ContextCompat.getColor(mActivity, R.color.color2)
            )
        } else {
            view!!.findViewById<XInputText>(R.id.edtSalePerUom).setReadOnly(false)
            view!!.findViewById<XInputText>(R.id.edtDiscPct).setReadOnly(false)
            view!!.findViewById<XInputText>(R.id.edtConsGpBarIdXShow).setReadOnly(false)
            view!!.findViewById<XTextView>(R.id.tvSell).setTextColor(
                ContextCompat.getColor(mActivity, R.color.color2)
            )
            view!!.findViewById<XTextView>(R.id.tvSell).background =
                mActivity.getDrawable(R.drawable.shape_rect_color_12_stoke_color_8_radius_2)
            view!!.findViewById<XTextView>(R.id.tvReturn).setTextColor(
                ContextCompat.getColor(mActivity, R.color.color12)
            )
            view!!.findViewById<XTextView>(R.id.tvReturn).background =
                mActivity.getDrawable(R.drawable.shape_rect_color_3_stoke_color_8_radius_2)
            view!!.findViewById<XTextView>(R.id.tvSumDiscAmt).setTextColor(
                ContextCompat.getColor(mActivity, R.color.color3)
            )
            view!!.findViewById<XTextView>(R.id.tvNetAmount).setTextColor(
                ContextCompat.getColor(mActivity, R.color.color3)
            )
        }


    }

    fun isSellItem(): Boolean {
        // Only rtnFlag "N" counts as a sell line; "Y", null and any other value are treated as a
        // return.
        return "N" == saleProd?.rtnFlag
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The check uses the base class's mActivityResult, not the resultCode parameter. A missing
        // "type" extra reads as -1 and matches no branch.
        if (requestCode == ConsignModel.newInstance().REQUEST_CODE_CONSIGN_LOOKUP && mActivityResult == Activity.RESULT_OK) {
            when (data?.getIntExtra("type", -1)) {
                4 -> {
                    updateMconsPromoId(
                        try {
                            // If the returned JSON fails to parse, null is passed on, which clears
                            // both the promotion id and its display text and still triggers a
                            // recalculation.
                            gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsPromoIdDao.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    )
                }
                5 -> {
                    updateMconsPromoOnTopId(
                        try {
                            gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsPromoOnTopIdDao.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    )
                }
                6 -> {
                    updateMconsGpBarId(
                        try {
                            gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsGpBarIdDao.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    )
                }
            }
        } else if (requestCode == ConsignModel.newInstance().REQUEST_CODE_CONSIGN_SCAN_LOOKUP && mActivityResult == Activity.RESULT_OK) {
            when (data?.getIntExtra("type", -1)) {
                0 -> {
                    updateMconsPromoId(
                        try {
                            gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsPromoIdDao.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    )
                }
                1 -> {
                    updateMconsPromoOnTopId(
                        try {
                            gsonCreate().fromJson(data?.getStringExtra("lookup"), ConsPromoOnTopIdDao.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    )
                }
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Right-button clicks are routed by the tag each dialog was shown with. Deleting the line
        // goes through ConsignModel and closes the screen. The other two tags clear one promotion
        // and then recalculate.
        if (tag == ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM) {
            //Delete
            ConsignModel.newInstance().updateTConsSaleProdDelete(saleProd)
            popStackFragment(-1)
        } else if (tag == ConsignModel.newInstance().TAG_DIALOG_DELETE_CONS_PROMO_ID) {
            updateMconsPromoId(null)
        } else if (tag == ConsignModel.newInstance().TAG_DIALOG_DELETE_CONS_PROMO_ON_TOP_ID) {
            updateMconsPromoOnTopId(null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_consign, menu)
        val itemDelete = menu.findItem(R.id.delete)
        // The delete action in the shared consign menu is made visible for this screen.
        itemDelete.isVisible = true
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete) {
            // Deletion happens only when the dialog's right button is clicked, which is handled in
            // onAlertDialog2ButtonRightClick.
            AlertDialog2.Builder()
                .setIsCancelable(false)
                .setMessage(getString(R.string.do_you_want_to_delete_item))
                .setButtonRightText(getString(R.string.ok))
                .setButtonLeftText(getString(R.string.cancel))
                .show(childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_ITEM)
            return true
        }
        return false
    }

    override fun onResume() {
        // Redraws only when a child screen returned RESULT_OK, since that result may have changed
        // saleProd.
        if (mActivityResult == Activity.RESULT_OK) {
            initialValue()
        }
        super.onResume()
    }

    override fun onViewReCreated() {
        initialValue()
    }

    /**
     * saleProd is restored from its own saved JSON and then looked up in tConsSaleProd, as
     * getArgument does.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        // ConsignModel's own saved state is restored first, before this fragment's fields.
        ConsignModel.newInstance().onRestoreInstanceState(savedInstanceState)
        mCmdGrp3 = try {
            gsonCreate().fromJson(
                savedInstanceState.getString("mCmdGrp3"),
                CmdGrp3Dao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }

        tConsSaleProd = try {
            GsonBuilder().create().fromJson<ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>>(
                savedInstanceState.getString("tConsSaleProd"),
                object : TypeToken<ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd?>?>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        // This decoded copy serves only as the key for filterSaleProd on the next line, which
        // swaps it for the list element.
        saleProd = try {
            gsonCreate().fromJson(
                savedInstanceState.getString("saleProd"),
                CmdGrp3Dao.Response.TConsSale.TConsSaleProd::class.java
            )
        } catch (e: Exception) {
            null
        }
        filterSaleProd(saleProd)
    }

    /**
     * All three values are saved as JSON under the same keys that restoreInstanceState reads.
     * saleProd is saved separately so it can serve as the lookup key again.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        ConsignModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putString("mCmdGrp3", gsonCreate().toJson(mCmdGrp3))
        savedInstanceState?.putString("tConsSaleProd", gsonCreate().toJson(tConsSaleProd))
        savedInstanceState?.putString("saleProd", gsonCreate().toJson(saleProd))
    }

    /**
     * With no itemType, only the quantity is stored and qty may be null. With an itemType, only
     * rtnFlag changes and qty is ignored. Either way the whole sale is recalculated and redrawn.
     */
    fun setValueForSellOrReturn(itemType: String? = null, qty: Double? = null ) {
        if( itemType.isNullOrEmpty() ) {
            saleProd?.apply {
                consSaleQty = qty
            }
        }else{
            saleProd?.apply {
                rtnFlag = itemType
            }
        }
        getX308101CalConsSale{
            initialValue()
        }
    }

    override fun setWidgetEvent() {

        // Tapping a promotion or GP barcode field opens the search screen, seeded with the field's
        // header text.
        view!!.findViewById<XInputText>(R.id.edtConsPromoIdXShow).setOnXClickOnlyClickListener {
            getLookup(view!!.findViewById<XInputText>(R.id.edtConsPromoIdXShow).getHeaderText(), 4)
        }

        view!!.findViewById<XInputText>(R.id.edtConsPromoOnTopIdXShow).setOnXClickOnlyClickListener {
            getLookup(view!!.findViewById<XInputText>(R.id.edtConsPromoOnTopIdXShow).getHeaderText(), 5)
        }

        view!!.findViewById<XInputText>(R.id.edtConsGpBarIdXShow).setOnXClickOnlyClickListener {
            getLookup(view!!.findViewById<XInputText>(R.id.edtConsGpBarIdXShow).getHeaderText(), 6)
        }

        view!!.findViewById<XButton>(R.id.btnScanConsPromoId).setOnXClickListener {
            getScanLookup(view!!.findViewById<XInputText>(R.id.edtConsPromoIdXShow).getHeaderText(), 0)
        }

        view!!.findViewById<XButton>(R.id.btnConsPromoOnTopId).setOnXClickListener {
            getScanLookup(view!!.findViewById<XInputText>(R.id.edtConsPromoOnTopIdXShow).getHeaderText(), 1)
        }

        // The confirmation dialog appears only when a promotion is set; with none set, the button
        // does nothing.
        view!!.findViewById<XButton>(R.id.btnDelConsPromoId).setOnXClickListener {
            if(saleProd?.consPromoId != null){
                AlertDialog2.Builder(
                    null,
                    getString(R.string.delConsPromoId),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    false,
                ).show(this.childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_CONS_PROMO_ID)
            }
        }

        view!!.findViewById<XButton>(R.id.btnDelConsPromoOnTopId).setOnXClickListener {
            if(saleProd?.consPromoOnTopId != null){
                AlertDialog2.Builder(
                    null,
                    getString(R.string.delConsPromoOnTopId),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    false,
                ).show(this.childFragmentManager, ConsignModel.newInstance().TAG_DIALOG_DELETE_CONS_PROMO_ON_TOP_ID)
            }
        }

        view!!.findViewById<XTextView>(R.id.tvSell).setOnClickListener {
            // Each tab acts only when it is not already the current mode, which avoids an extra
            // recalculation.
            if(!isSellItem()){
                setValueForSellOrReturn("N")
            }
        }

        view!!.findViewById<XTextView>(R.id.tvReturn).setOnClickListener {
            if(isSellItem()){
                setValueForSellOrReturn("Y")
            }
        }

        view!!.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).setXTextChangedListener(object :
            XInputNumberIncrementer.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty or invalid text counts as 1. The comparison is against the absolute stored
                // value, so a return line stored as -2 and shown as "2" does not trigger a call.
                // Typing 3 stores a positive 3 and recalculates.
                val consSaleQty = s.toString().toNumericDouble() ?: 1.0
                val consSaleQtyOld = saleProd?.consSaleQty ?: 1.0

                if (consSaleQty != abs(consSaleQtyOld)) {
                    setValueForSellOrReturn(qty = consSaleQty)
                }

            }
        })

        view!!.findViewById<XInputText>(R.id.edtDiscPct).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The "%" added by initialValue is removed before parsing, and empty text counts
                // as 0. A redrawn "12.5%" equals the stored 12.5, so it does not start another
                // request.
                val discPct = s.toString().replace("%","").toNumericDouble() ?: 0.0
                val discPctOld = saleProd?.discPct ?: 0.0

                if (discPct != discPctOld) {
                    saleProd?.discPct = discPct
                    getX308101CalConsSale{
                        initialValue()
                    }
                }

            }
        })



        view!!.findViewById<XInputText>(R.id.edtSalePerUom).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Prices are parsed the same way as the discount, and empty text counts as 0. A
                // new value is stored on saleProd and the sale is recalculated.
                val salePrice = s.toString().replace("%","").toNumericDouble() ?: 0.0
                val salePriceOld = saleProd?.salePrice ?: 0.0

                if (salePrice != salePriceOld) {
                    saleProd?.salePrice = salePrice
                    getX308101CalConsSale{
                        initialValue()
                    }
                }

            }
        })

        view!!.findViewById<XInputText>(R.id.edtRemark).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The remark is stored locally without a server call. Because saleProd is a list
                // element, the text is kept when Confirm copies the list back.
                if (s.toString() != saleProd?.remark) {
                    saleProd?.remark = s.toString()
                }

            }
        })

        view!!.findViewById<XButton>(R.id.btnConfirm).setOnXClickListener {
            // The state here was decoded from argument strings, so it is separate from
            // ConsignModel's objects. Only this copy-back makes edits visible there; leaving by
            // other means drops them.
            ConsignModel.newInstance().cmdGrp3 = mCmdGrp3
            ConsignModel.newInstance().tConsSaleProd = tConsSaleProd
            popStackFragment(-1)
        }

    }

    /**
     * The id and display text are copied together, so passing null clears both. Recalculation then
     * re-finds saleProd using the updated values.
     */
    fun updateMconsGpBarId(mConsGpBarId: ConsGpBarIdDao.Response?) {
        saleProd?.consGpBarId = mConsGpBarId?.consGpBarId
        saleProd?.consGpBarIdXShow = mConsGpBarId?.consGpBarIdXShow
        getX308101CalConsSale{
            initialValue()
        }
    }

    /**
     * A null argument, as sent by the delete dialog, removes the promotion before recalculating.
     * The new consPromoId then becomes part of the key used to find the line.
     */
    fun updateMconsPromoId(mConsPromoId: ConsPromoIdDao.Response?) {
        saleProd?.consPromoId = mConsPromoId?.consPromoId
        saleProd?.consPromoIdXShow = mConsPromoId?.consPromoIdXShow
        getX308101CalConsSale{
            initialValue()
        }
    }

    /**
     * Works the same way as updateMconsPromoId, but for the on-top promotion id and its display
     * text.
     */
    fun updateMconsPromoOnTopId(mConsPromoOnTopId: ConsPromoOnTopIdDao.Response?) {
        saleProd?.consPromoOnTopId = mConsPromoOnTopId?.consPromoOnTopId
        saleProd?.consPromoOnTopIdXShow = mConsPromoOnTopId?.consPromoOnTopIdXShow
        getX308101CalConsSale{
            initialValue()
        }
    }
}
