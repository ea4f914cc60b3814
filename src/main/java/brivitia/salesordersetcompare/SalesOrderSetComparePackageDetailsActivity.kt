/*
 * Shows, per product of a packaging barcode, how much was compared against how much was ordered,
 * and passes the user's decision back to the calling screen. Intent extras carry the compare
 * products and the lookup rows. preparePackageDetails merges them into
 * mSalesOrderSetComparePackageDetails, optionally keeps only short rows, and setAdapter pushes
 * that list to the RecyclerView. The lack checkbox and its label both re-run that merge.
 * Confirming a dialog or pressing back sets RESULT_OK with extras naming the action, and the
 * merged list survives recreation through the saved-state bundle instead of being rebuilt.
 */
package brivitia.salesordersetcompare

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putBoolean
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XButton
import brivitia.common.widget.XCheckBox
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XTextView
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupTSoSetCompareSoSetIdModel
import brivitia.salesordersetcompare.adapter.SalesOrderSetComparePackageDetailsAdapter

private const val SS_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS = "SS_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS"

private const val TAG_DIALOG_LACK_OF_DELIVERY = "TAG_DIALOG_LACK_OF_DELIVERY"

private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"

class SalesOrderSetComparePackageDetailsActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    /**
     * Rows shown in the list and returned when lack of delivery is confirmed. The lack filter
     * replaces this reference with a new list, so the adapter must be handed the list again after
     * every rebuild (see setAdapter).
     */
    private var mSalesOrderSetComparePackageDetails: ArrayList<SalesOrderSetComparePackageDetails>? = ArrayList()

    /**
     * A missing intent or extra reads as false; isNext and isPreview behave the same way.
     */
    private val isLack: Boolean
        get() = intent?.getBooleanOrNull(EXT_IS_LACK) ?: false

    private val isNext: Boolean
        get() = intent?.getBooleanOrNull(EXT_IS_NEXT) ?: false

    private val isPreview: Boolean
        get() = intent?.getBooleanOrNull(EXT_IS_PREVIEW) ?: false

    /**
     * Read again from the intent on every access; the activity keeps no field for it.
     */
    private val lookupTSoSetCompareSoSetIds: ArrayList<LookupTSoSetCompareSoSetIdModel.Response>?
        get() = intent?.getParcelableArrayListExtra(EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_S)

    /**
     * Null when the extra is absent or was stored as null. It is an empty list when the extra is
     * present but getParcelableArrayListExtra yields null, so the fallback branch in
     * preparePackageDetails then adds nothing.
     */
    private val tSoSetCompareProds: ArrayList<CmdGrp3Model.Response.TSoSetCompareProd>?
        get() = when {
            intent == null -> null
            intent.extras?.get(EXT_T_SO_SET_COMPARE_PROD) == null -> null
            else -> intent.getParcelableArrayListExtra(EXT_T_SO_SET_COMPARE_PROD) ?: ArrayList()
        }

    /**
     * Runs only on a fresh start: it syncs the checkbox with the requested lack mode and builds
     * the first list.
     */
    private fun initial() {
        findViewById<XCheckBox>(R.id.checkBoxIsLackOfDelivery)?.also {
            it.checked = isLack
        }
        preparePackageDetails(isLack)
    }

    /**
     * Clears and rebuilds the list on every call, so switching lack mode off brings back the rows
     * that were removed while it was on.
     */
    private fun preparePackageDetails(isLack: Boolean) {
        mSalesOrderSetComparePackageDetails?.clear()
        // Lookup rows grouped per product; without them the compare products are listed as they are
        val lookupT = lookupTSoSetCompareSoSetIds
            ?.groupBy { it.toProdGroup() }
        val tSoSetCompareProds = tSoSetCompareProds
        // Lookup rows take precedence whenever any exist; compare products then supply only the
        // compared quantities.
        if (lookupT != null && lookupT.isNotEmpty()) {
            for (o in lookupT) {
                mSalesOrderSetComparePackageDetails?.add(
                    SalesOrderSetComparePackageDetails().also {
                        it.cusPoRefBarcode = o.key.cusPoRefBarcode
                        it.prodId = o.key.prodId
                        it.prodCode = o.key.prodCode
                        it.prodName = o.key.prodName
                        it.prodBarcode = o.key.prodBarcode
                        it.uomId = o.key.uomId
                        it.uomCode = o.key.uomCode
                        // Sums every compare row that matches on product id, barcode and unit,
                        // ignoring the PO barcode. Example: matches of 2.0 and 1.5 give 3.5, no
                        // match gives 0.0, and a missing compare list leaves the quantity null.
                        it.soSetCompareQty = tSoSetCompareProds
                            ?.filter { compareProd -> compareProd.prodId == it.prodId && compareProd.prodBarcode == it.prodBarcode && compareProd.uomId == it.uomId }
                            ?.sumOf { compareProd -> compareProd.soSetCompareQty ?: 0.0 }
                        // The ordered quantity comes only from the first row of the group;
                        // quantities on the group's other rows are not added.
                        it.soSetQty = o.value
                            .firstOrNull()?.soQty
                    }
                )
            }
        } else {
            // Without lookup rows, each compare product becomes one row, copied field by field
            // with no grouping.
            if (tSoSetCompareProds != null) {
                for (o in tSoSetCompareProds) {
                    mSalesOrderSetComparePackageDetails?.add(
                        SalesOrderSetComparePackageDetails().also {
                            it.cusPoRefBarcode = o.cusPoBarcode
                            it.prodId = o.prodId
                            it.prodCode = ""
                            it.prodName = o.prodName
                            it.prodBarcode = o.prodBarcode
                            it.uomId = o.uomId
                            it.uomCode = o.uomIdXShow
                            it.soSetCompareQty = o.soSetCompareQty
                            it.soSetQty = o.soSetQty
                        }
                    )
                }
            }
        }

        // Keep only the products whose compared quantity is below the ordered quantity
        if (isLack) {
            // Null quantities count as 0. Example: 3.0 compared against 5.0 ordered stays; 5.0
            // against 5.0 is dropped; both null gives 0 < 0, so the row is dropped.
            mSalesOrderSetComparePackageDetails = ArrayList(
                mSalesOrderSetComparePackageDetails?.filter {
                    (it.soSetCompareQty ?: .0) < (it.soSetQty ?: .0)
                } ?: emptyList()
            )
        }

        setAdapter()
    }

    /**
     * Creates the adapter only once; later calls reuse it and give it the current list reference.
     */
    private fun setAdapter() {
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = SalesOrderSetComparePackageDetailsAdapter(
                mSalesOrderSetComparePackageDetails
            )
        } else {
            // An adapter of any other type is left untouched.
            findViewById<RecyclerView>(R.id.recyclerView).adapter.also {
                when (it) {
                    is SalesOrderSetComparePackageDetailsAdapter -> {
                        it.data = mSalesOrderSetComparePackageDetails
                        it.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Reads only intent data, so it runs on every create, including after recreation. The footer
     * holding the action buttons is hidden in preview mode.
     */
    private fun setUI() {
        findViewById<XConstraintLayout>(R.id.constraint_Footer)?.also {
            it.visibility = if (isPreview) View.GONE else View.VISIBLE
        }
        // The document number is the PO barcode of the first compare product, or null when there
        // is none.
        findViewById<XTextView>(R.id.textView_DocumentNo)?.also {
            it.text = tSoSetCompareProds
                ?.firstOrNull()
                ?.cusPoBarcode
        }
    }

    /**
     * Registered on every create and before initial(), so the listeners also exist after
     * recreation.
     */
    private fun setWidgetEvent() {
        findViewById<XCheckBox>(R.id.checkBoxIsLackOfDelivery)?.also {
            it.setOnValueChangeListener {
                preparePackageDetails(it)
            }
        }
        findViewById<XButton>(R.id.button_Cancel)?.also {
            it.setOnXClickListener {
                // The message inserts the first lookup row's PO barcode; with no lookup rows the
                // format argument is null.
                AlertDialog2.Builder(
                    header = "",
                    message = getString(R.string.do_you_want_to_confirm_the_cancellation_the_barcode_packaging_s)
                        .format(lookupTSoSetCompareSoSetIds?.firstOrNull()?.cusPoRefBarcode),
                    buttonLeftText = getString(R.string.cancel),
                    buttonRightText = getString(R.string.confirm)
                ).show(
                    supportFragmentManager,
                    TAG_DIALOG_CANCEL
                )
            }
        }
        findViewById<XButton>(R.id.button_LackOfDelivery)?.also {
            it.setOnXClickListener {
                AlertDialog2.Builder(
                    header = "",
                    message = getString(R.string.do_you_want_to_confirm_the_product_is_lack_of_delivery),
                    buttonLeftText = getString(R.string.cancel),
                    buttonRightText = getString(R.string.confirm)
                ).show(
                    supportFragmentManager,
                    TAG_DIALOG_LACK_OF_DELIVERY
                )
            }
        }
        // Tapping the label flips the checkbox and then rebuilds the list using the new state.
        findViewById<XTextView>(R.id.textViewIsLackOfDelivery)?.also {
            it.setOnClickListener {
                findViewById<XCheckBox>(R.id.checkBoxIsLackOfDelivery)?.also {
                    it.checked =
                        !findViewById<XCheckBox>(R.id.checkBoxIsLackOfDelivery).checked
                }
                preparePackageDetails(
                    findViewById<XCheckBox>(R.id.checkBoxIsLackOfDelivery)
                        ?.checked ?: false
                )
            }
        }
    }

    /**
     * Only delegates to the base listener; this handler sets no result and does not finish.
     */
    override fun onAlertDialog2ButtonLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    /**
     * The two dialogs are told apart by their tag. Only this right-button handler ends the screen
     * from a dialog.
     */
    override fun onAlertDialog2ButtonRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            // Returns the cancel flag together with the first lookup row's PO barcode, which is
            // null if there are no lookup rows.
            TAG_DIALOG_CANCEL -> {
                setResult(
                    RESULT_OK,
                    Intent()
                        .putExtra(EXT_IS_CANCEL, true)
                        .putExtra(
                            EXT_CUS_PO_REF_BARCODE,
                            lookupTSoSetCompareSoSetIds
                                ?.firstOrNull()
                                ?.cusPoRefBarcode
                        )
                )
                finish()
            }
            // Returns isNext as it was received, plus the current list, which is already
            // lack-filtered if the checkbox is on. The list holds
            // SalesOrderSetComparePackageDetails rows under the lookup key, so the caller must
            // read it as that type.
            TAG_DIALOG_LACK_OF_DELIVERY -> {
                setResult(
                    RESULT_OK, Intent()
                        .putExtra(EXT_IS_NEXT, isNext)
                        .putExtra(EXT_IS_LACK_OF_DELIVERY, true)
                        .putParcelableArrayListExtra(
                            EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_S,
                            mSalesOrderSetComparePackageDetails
                        )
                )
                finish()
            }
        }
    }

    /**
     * Dialog cancel and close only delegate to the base listener; neither sets a result.
     */
    override fun onAlertDialog2Cancel(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    /**
     * The result must be set before super, because super finishes the activity.
     */
    override fun onBackPressed() {
        setResult(
            RESULT_OK, Intent()
                .putExtra(EXT_IS_BACK, true)
        )
        super.onBackPressed()
    }

    /**
     * The order matters: the layout is set before any view lookup, and the listeners are attached
     * before the first list is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_order_set_compare_package_details)
        setDefaultToolbar(getString(R.string.product_details_in_pack))
        setWidgetEvent()
        // On recreation the list returns in onRestoreInstanceState, which runs after onCreate, so
        // the rebuild is skipped here.
        if (savedInstanceState == null) {
            initial()
        }
        setUI()
    }

    /**
     * The key matches the one written in onSaveInstanceState. A missing entry leaves the list
     * null, and the adapter then receives null.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mSalesOrderSetComparePackageDetails = when {
            savedInstanceState == null -> null
            savedInstanceState == null -> null
            savedInstanceState.get("SS_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS") == null -> null
            else -> savedInstanceState.getParcelableArrayList("SS_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS")
        }
        setAdapter()
    }

    /**
     * Saves the current list, lack-filtered if the checkbox is on, so the filtered view survives
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS", mSalesOrderSetComparePackageDetails)
    }

    /**
     * Parcelable so that it can travel in the saved-state bundle and in the result intent.
     */
    class SalesOrderSetComparePackageDetails() : Parcelable {
        var cusPoRefBarcode: String? = null
        var prodId: Int? = null
        var prodCode: String? = null
        var prodName: String? = null
        var prodBarcode: String? = null
        var soSetCompareQty: Double? = null
        var soSetQty: Double? = null
        var uomId: Int? = null
        var uomCode: String? = null

        /**
         * Fields are read in exactly the order writeToParcel writes them, so a change on one side
         * needs the same change on the other.
         */
        constructor(parcel: Parcel) : this() {
            cusPoRefBarcode = parcel.readString()
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodCode = parcel.readString()
            prodName = parcel.readString()
            prodBarcode = parcel.readString()
            soSetCompareQty = parcel.readValue(Double::class.java.classLoader) as? Double
            soSetQty = parcel.readValue(Double::class.java.classLoader) as? Double
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
        }

        /**
         * writeValue keeps nulls for the Int and Double fields, and readValue followed by as?
         * turns them back into null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cusPoRefBarcode)
            parcel.writeValue(prodId)
            parcel.writeString(prodCode)
            parcel.writeString(prodName)
            parcel.writeString(prodBarcode)
            parcel.writeValue(soSetCompareQty)
            parcel.writeValue(soSetQty)
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR, as the Parcelable contract requires for the framework to find it.
         */
        companion object CREATOR : Parcelable.Creator<SalesOrderSetComparePackageDetails> {
            override fun createFromParcel(parcel: Parcel): SalesOrderSetComparePackageDetails {
                return SalesOrderSetComparePackageDetails(parcel)
            }

            override fun newArray(size: Int): Array<SalesOrderSetComparePackageDetails?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Grouping key. As a data class, its equality covers all seven fields, so lookup rows that
     * differ in any one of them, even the name, become separate rows.
     */
    data class KeyGroupProd(
        val cusPoRefBarcode: String?,
        val prodId: Int?,
        val prodCode: String?,
        val prodName: String?,
        val prodBarcode: String?,
        val uomId: Int?,
        val uomCode: String?
    )

    /**
     * Also works on a null receiver, which gives a key with every field null.
     */
    private fun LookupTSoSetCompareSoSetIdModel.Response?.toProdGroup() = KeyGroupProd(
        cusPoRefBarcode = this?.cusPoRefBarcode,
        prodId = this?.prodId,
        prodCode = this?.prodCode,
        prodName = this?.prodName,
        prodBarcode = this?.prodBarcode,
        uomId = this?.uomId,
        uomCode = this?.uomCode
    )

    companion object {
        const val EXT_CUS_PO_REF_BARCODE = "EXT_CUS_PO_REF_BARCODE"
        const val EXT_IS_BACK = "EXT_IS_BACK"
        const val EXT_IS_CANCEL = "EXT_IS_CANCEL"
        const val EXT_IS_LACK_OF_DELIVERY = "EXT_IS_LACK_OF_DELIVERY"
        const val EXT_IS_NEXT = "EXT_IS_NEXT"

        private const val EXT_IS_LACK = "EXT_IS_LACK"
        private const val EXT_IS_PREVIEW = "EXT_IS_PREVIEW"
        private const val EXT_T_SO_SET_COMPARE_PROD = "EXT_T_SO_SET_COMPARE_PROD"

        const val EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_S = "EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_S"

        private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
        private const val TAG_DIALOG_LACK_OF_DELIVERY = "TAG_DIALOG_LACK_OF_DELIVERY"

        /**
         * Builds the launch intent. The three flags default to false and are read back through the
         * isLack, isPreview and isNext getters.
         */
        fun newInstance(
            context: Context,
            tSoSetCompareProd: java.util.ArrayList<CmdGrp3Model.Response.TSoSetCompareProd>?,
            lookupTSoSetCompareSoSetIds: java.util.ArrayList<LookupTSoSetCompareSoSetIdModel.Response>?,
            isLack: Boolean? = false,
            isPreview: Boolean? = false,
            isNext: Boolean? = false
        ): Intent {
            return Intent().also {
                it.setClass(context, SalesOrderSetComparePackageDetailsActivity::class.java)
                it.putParcelableArrayListExtra(
                    EXT_T_SO_SET_COMPARE_PROD,
                    tSoSetCompareProd
                )
                it.putParcelableArrayListExtra(
                    EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_S,
                    lookupTSoSetCompareSoSetIds
                )
                it.putBoolean(EXT_IS_LACK, isLack)
                it.putBoolean(EXT_IS_PREVIEW, isPreview)
                it.putBoolean(EXT_IS_NEXT, isNext)
            }
        }
    }
}
