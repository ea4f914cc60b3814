/*
 * Shows one trip-plan comparison product passed in through an Intent extra, lets the user edit its
 * picked quantity and remark, and returns the edited object as a RESULT_OK result under the same
 * extra key. Callers build the launch Intent with newInstance. The product is loaded from the
 * Intent only on a fresh start, and after recreation it comes back from the saved Bundle. Confirm
 * finishes at once for a positive quantity, and otherwise it first asks through an AlertDialog2
 * whether to delete. The right button of that dialog then finishes the same way.
 */
package brivitia.tripplancompare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.app.Dialog
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.tripplancompareapi.CmdGrp3Model

/**
 * Lets onAlertDialog2ButtonRightClick tell the delete prompt's button press apart from those of
 * any other dialog.
 */
private const val TAG_DIALOG_REMOVE_ITEMS = "TAG_DIALOG_REMOVE_ITEMS"
private const val SS_TRIP_PLAN_COMPARE_PROD = "SS_TRIP_PLAN_COMPARE_PROD"

class TripPlanCompareProdDetailsActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    companion object {
        const val EXT_TRIP_PLAN_COMPARE_PROD_ON_HAND = "EXT_TRIP_PLAN_COMPARE_PROD_ON_HAND"

        /**
         * The product may be null; the result Intent built in finishResult carries the edited
         * product back under this same key.
         */
        fun newInstance(context: Context, tripPlanCompareProd: CmdGrp3Model.Response.TTripPlanCompareProd?): Intent {
            val intent = Intent()
            intent.setClass(context, TripPlanCompareProdDetailsActivity::class.java)
            intent.putExtra(EXT_TRIP_PLAN_COMPARE_PROD_ON_HAND, tripPlanCompareProd)
            return intent
        }
    }

    /**
     * Edited in place by finishResult and returned as the result; when no extra was passed it
     * stays null and every view is filled from nulls.
     */
    private var mTripPlanCompareProd: CmdGrp3Model.Response.TTripPlanCompareProd? = null

    //region UI Event
    private fun confirm() {
        val inputqty = findViewById<XInputNumberIncrementer>(R.id.inputNumberIncrement_QuantityPicked)
        // Empty or unparsable text counts as 0.0 here, so "" or "abc" also leads to the delete
        // prompt.
        val qty = parseQty(inputqty?.text) ?: 0.0

        // For example "0" gives 0.0 and opens the prompt, while "1,250.5" gives 1250.5 and
        // finishes directly.
        if (qty <= 0.0) {
            AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item))
                    .show(supportFragmentManager, TAG_DIALOG_REMOVE_ITEMS)
        } else finishResult()
    }
    //endregion

    //region Private Method
    private fun finishResult() {
        mTripPlanCompareProd?.let {
            val inputqty = findViewById<XInputNumberIncrementer>(R.id.inputNumberIncrement_QuantityPicked)
            // Unlike confirm, unparsable text is stored here as a null quantity rather than 0.0.
            val qty = parseQty(inputqty?.text)
            it.tripPlanCompareQty = qty

            val inputRemark = findViewById<XInputText>(R.id.inputText_Remark)
            it.remark = inputRemark?.text
        }

        // With no product, the result is still RESULT_OK, with a null extra.
        val intent = Intent()
        intent.putExtra(EXT_TRIP_PLAN_COMPARE_PROD_ON_HAND, mTripPlanCompareProd)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun getTripPlanCompareProdOnHand() = intent?.getParcelableExtra<CmdGrp3Model.Response.TTripPlanCompareProd>(EXT_TRIP_PLAN_COMPARE_PROD_ON_HAND)

    // Reads a quantity written by formatQty or by the picker's own buttons: grouping commas are
    // dropped, as the picker does when it steps
    private fun parseQty(text: String?): Double? = text?.replace(",", "")?.toDoubleOrNull()

    // Formats a quantity as "#,###.##" (half up) with US symbols, as the picker writes it, on every
    // device locale; a missing value gives an empty string
    private fun formatQty(number: Number?): String {
        return try {
            val df = DecimalFormat("#,###.##", DecimalFormatSymbols(Locale.US))
            df.roundingMode = RoundingMode.HALF_UP
            // For example 1234.5 gives "1,234.5", 7.0 gives "7" and 0.125 rounds half up to
            // "0.13".
            df.format(number)
        } catch (e: Exception) {
            ""
        }
    }
    //endregion

    //region Override Activity Method
    private fun initial() {
        mTripPlanCompareProd = getTripPlanCompareProdOnHand()
        setUI()
    }

    private fun setUI() {
        val item = mTripPlanCompareProd

        val product = findViewById<XTextView>(R.id.textView_ProductName)
        product?.text = item?.prodIdXShow

        val uOM = findViewById<XInputText>(R.id.inputText_UOM)
        uOM?.setText(item?.uomIdXShow)

        val quantityToBePicked = findViewById<XInputNumberIncrementer>(R.id.inputNumberIncrement_QuantityToBePicked)
        // The to-be-picked field shows the on-hand quantity.
        quantityToBePicked?.text = "${formatQty(item?.onHandQty)}"

        val quantityPicked = findViewById<XInputNumberIncrementer>(R.id.inputNumberIncrement_QuantityPicked)
        quantityPicked?.text = "${formatQty(item?.tripPlanCompareQty)}"

        // Caps the picked quantity at the on-hand amount, and a missing on-hand value gives a cap
        // of 0.
        val maxValue: Float = item?.onHandQty?.toFloat() ?: 0f
        quantityPicked?.maxValue = maxValue


        val inputRemark = findViewById<XInputText>(R.id.inputText_Remark)
        inputRemark?.setText(item?.remark)
    }

    private fun setWidgetEvent() {
        val buttonConfirm = findViewById<XButton>(R.id.button_Confirm)
        buttonConfirm?.setOnXClickListener {
            confirm()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Needed because onCreate skips initial when there is saved state.
        mTripPlanCompareProd = savedInstanceState?.getParcelable(SS_TRIP_PLAN_COMPARE_PROD)
        setUI()
        // setUI runs before super, so any state the views saved for themselves is applied
        // afterwards and keeps the user's unsaved input over the stored values.
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the product object is saved; its quantity and remark are updated from the views
        // only in finishResult.
        outState.putParcelable(SS_TRIP_PLAN_COMPARE_PROD, mTripPlanCompareProd)
    }

    override fun getOnStartTransition() = slideBottomTop()
    override fun getOnFinishTransition() = slideTopBottom()
    //endregion

    //region Override Activity Listener Method
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_plan_compare_prod_details)
        setDefaultToolbar(this, getString(R.string.product_detail))
        setHomeAsUpIndicator(this, R.drawable.ic_close)
        setWidgetEvent()
        // On recreation the product is restored in onRestoreInstanceState instead.
        if (savedInstanceState == null) initial()
    }

    /**
     * Cancel, the left button and close only pass through to the base class, so the activity stays
     * open for more editing.
     */
    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, tag, dialog)
    }

    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(view, tag, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(view, tag, dialog)
        // The delete prompt's right button returns the product with its zero, negative or null
        // quantity rather than removing it here.
        when (tag) {
            TAG_DIALOG_REMOVE_ITEMS -> {
                finishResult()
            }
        }
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, tag, dialog)
    }
    //endregion
}
