/*
 * Shows a cash-payment dialog. It pre-fills the amount due and rounds its fraction by the shop's
 * settings. The cashier then builds the tendered sum by typing or by tapping note and coin
 * buttons. The right button validates the entry, replaces the single cash row in the paid table
 * and compares all paid rows with the sale total. Depending on the result, it reports the surplus,
 * submits the payment through CommonSell, or reports back with zero. Connection-lost and success
 * dialogs return through tag-matched handlers that retry, roll back the cash row or print, and
 * every result goes to a listener, else the parent or activity, else the dialog dismisses itself.
 */
package brivitia.pos.dialog

import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getColorX
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.toDoubleFormat
import brivitia.common.widget.XInputText
import brivitia.commonprinter.CorePrinterCommonListener
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.commonprinterapi.PrinterApi
import brivitia.pos.R
import brivitia.pos.adapter.CashPaidDialogRecyclerAdapter
import brivitia.pos.sell.CommonSell
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.sell.CashMoneyModel
import brivitia.posapi.shopinvoice.SaveShopInvModel
import brivitia.shopmasterapi.shop.MPsShopPosModel

/**
 * Tags for child dialogs and API calls. The handlers below compare against string literals with
 * the same text, so a renamed value here must be renamed there too.
 */
private const val TAG_GET_PRINTER = "TAG_GET_PRINTER"
private const val TAG_COMMAND_PAID = "TAG_COMMAND_PAID"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_REPRINT = "TAG_DIALOG_REPRINT"

/**
 * Saved-state keys. onSaveInstanceState and onRestoreState use literals equal to these values, so
 * the two must stay in step.
 */
private const val SS_PAID_ITEM = "SS_PAID_ITEM"
private const val SS_PAID_ADJUST = "SS_PAID_ADJUST"
private const val SS_PAID_FIRST_CLICK = "SS_PAID_FIRST_CLICK"
private const val SS_DATA_RESPONSE = "SS_DATA_RESPONSE"
private const val SS_AMOUNT_EXCESS = "SS_AMOUNT_EXCESS"
private const val ARG_AMOUNT = "ARG_AMOUNT"


class CashPaidDialogFragment: BaseDialogFragment(), ApiDialog.OnApiAlertListener, AlertDialog.Listener.OnButtonClick, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Receives the dialog's outcome. value is the parsed cash or the computed surplus or zero.
     * payAdjustAmount and amountAdjust are the rounding amounts from roundConfig.
     */
    interface OnCommitClickListener {
        fun onCashPaidDialogLeftClick(v: View?, tag: String?, dialog: CashPaidDialogFragment?, value: Double?, payAdjustAmount: Double?, amountAdjust: Double)
        fun onCashPaidDialogRightClick(v: View?, tag: String?, dialog: CashPaidDialogFragment?, value: Double?, payAdjustAmount: Double?, amountAdjust: Double)
    }

    /**
     * Checked first in every callback chain; when it is null, the parent fragment or activity is
     * tried.
     */
    private var onCommitClickListener: OnCommitClickListener? = null

    private var rowId = "-1"
    /**
     * Read by print to choose the invoice to print, and carried across recreation in saved state.
     */
    internal var dataResponse: SaveShopInvModel.Response? = null

    /**
     * Denominations shown as tap buttons, filled by initial and restored from saved state.
     */
    var dataItem: ArrayList<CashMoneyModel> = ArrayList()
    /**
     * True until the first denomination tap. That tap replaces the field text, and later taps add
     * to it.
     */
    var firstClick: Boolean = true

    /**
     * Rounding difference counted as paid, set by roundConfig. It is written into the cash row and
     * added into the paid total in paidClick.
     */
    private var payAdjustAmount: Double = 0.0
    /**
     * Signed change applied to the shown amount by roundConfig, passed through to the listener
     * unchanged.
     */
    private var amountAdjust: Double = 0.0

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_cash_paid_dialog, null)
    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)

        // Each value falls back to its initial default when the bundle is null, matching the
        // fresh-dialog state.
        dataItem = ss?.getParcelableArrayList("SS_PAID_ITEM") ?: arrayListOf()
        firstClick = ss?.getBoolean("SS_PAID_FIRST_CLICK") ?: true
        payAdjustAmount = ss?.getDouble("SS_PAID_ADJUST") ?: 0.0
        dataResponse = ss?.getParcelable("SS_DATA_RESPONSE")
        amountAdjust = ss?.getDouble("SS_AMOUNT_EXCESS") ?: 0.0

        // Rebinds the restored list; an existing adapter only gets the new list and a refresh.
        setAdepter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_PAID_ITEM", dataItem)
        outState.putBoolean("SS_PAID_FIRST_CLICK", firstClick)
        outState.putDouble("SS_PAID_ADJUST", payAdjustAmount)
        outState.putParcelable("SS_DATA_RESPONSE", dataResponse)
        outState.putDouble("SS_AMOUNT_EXCESS", amountAdjust)
    }

    /**
     * Lists the denominations from 1000 down to 0.25, the same quarter step that paidClick
     * enforces on fractions.
     */
    override fun initial() {
        dataItem.add(CashMoneyModel().apply {
            this.text = "1000"
            this.value = 1000.0
        })
        dataItem.add(CashMoneyModel().apply {
            this.text = "500"
            this.value = 500.0
        })
        dataItem.add(CashMoneyModel().apply {
            this.text = "100"
            this.value = 100.0
        })
        dataItem.add(CashMoneyModel().apply {
            this.text = "50"
            this.value = 50.0
        })
        dataItem.add(CashMoneyModel().apply {
            this.text = "20"
            this.value = 20.0
        })
        dataItem.add(CashMoneyModel().apply {
            this.text = "10"
            this.value = 10.0
        })
        dataItem.add(CashMoneyModel().apply {
            this.text = "5"
            this.value = 5.0
        })
        dataItem.add(CashMoneyModel().apply {
            this.text = "1"
            this.value = 1.0
        })

        dataItem.add(CashMoneyModel().apply {
            this.text = "0.5"
            this.value = 0.5
        })

        dataItem.add(CashMoneyModel().apply {
            this.text = "0.25"
            this.value = 0.25
        })

        val gradientDrawableTW: GradientDrawable = GradientDrawable()
        gradientDrawableTW.setColor(context?.getColorResourceTheme(R.color.color6) ?: context?.getColorX(R.color.color6) ?: 0)
        gradientDrawableTW.shape = GradientDrawable.RECTANGLE
        // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left. Only
        // the bottom-left corner is rounded here, to fit the left button.
        gradientDrawableTW.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 10f, 10f)
        gradientDrawableTW.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).background = gradientDrawableTW

        val gradientDrawableTB: GradientDrawable = GradientDrawable()
        gradientDrawableTB.setColor(context?.getColorResourceTheme(R.color.color3) ?: context?.getColorX(R.color.color3) ?: 0)
        gradientDrawableTB.shape = GradientDrawable.RECTANGLE
        // Only the bottom-right pair is set, so the right button rounds its outer bottom corner.
        gradientDrawableTB.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 10f, 10f, 0f, 0f)
        gradientDrawableTB.setStroke(0, 0)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).background = gradientDrawableTB


        val amountText = try {
            // Uses US symbols with no grouping, so the pre-filled text always uses a dot decimal;
            // for example, 87.404 shows as "87.4".
            DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }.format(getAmountValue())
        } catch (e: Exception) {
            ""
        }
        requireView().findViewById<XInputText>(R.id.textInput_Cash).setText("$amountText")
        setAdepter()

        // Must run after the amount is in the field, because it reads the field text to find the
        // fraction.
        roundConfig()
    }

    override fun setWidgetEvent() {
        bindWidget()
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Submission happens only when validate shows no warning.
                if(validate()){
                    paidClick()
                }
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Passes the typed cash with commas removed, or null if it is empty or does not
                // parse. The ?: chain stops at the first listener that exists, because a non-null
                // call returns Unit; dismiss runs only when none exists.
                onCommitClickListener?.onCashPaidDialogLeftClick(this@CashPaidDialogFragment.view, tag, this@CashPaidDialogFragment,
                                                                 try {requireView().findViewById<XInputText>(R.id.textInput_Cash).text.takeIf { !it.isNullOrEmpty() }?.replace(",","")?.toDouble() } catch (e: Exception) { null },
                                                                 payAdjustAmount, amountAdjust) ?: getOnConfirmClickListener()?.onCashPaidDialogLeftClick(this@CashPaidDialogFragment.view, tag, this@CashPaidDialogFragment,
                                                                                                                                                          try {requireView().findViewById<XInputText>(R.id.textInput_Cash).text.takeIf { !it.isNullOrEmpty() }?.replace(",","")?.toDouble() } catch (e: Exception) { null },
                                                                                                                                                          payAdjustAmount, amountAdjust) ?: dismiss()
            }
        })

        requireView().findViewById<XInputText>(R.id.textInput_Cash).let{ editText ->
            editText.setXTextChangedListener(CashTextChangedListener())
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        // Closing the success notice is the last step of a completed payment, so it reports zero
        // still due, with the rounding amounts.
        when(tag){
            "TAG_DIALOG_SAVE_SUCCESS" -> onCommitClickListener?.onCashPaidDialogRightClick(view, tag, this@CashPaidDialogFragment,
                                                                                           0.0,
                                                                                           payAdjustAmount, amountAdjust) ?: getOnConfirmClickListener()?.onCashPaidDialogRightClick(view, tag, this@CashPaidDialogFragment,
                                                                                                                                                                                   0.0,
                                                                                                                                                                                   payAdjustAmount, amountAdjust) ?: dismiss()
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        // Shows the success notice for any tag. Its dismissal is then handled by
        // onAlertIntervalDialogDismissClick.
        AlertIntervalDialog.Builder("", getString(R.string.sale_successfully)).setImageTop(R.drawable.success).show(childFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when(tag){
            "TAG_COMMAND_PAID" -> {
                // Giving up on the payment call removes the cash row that paidClick wrote, so a
                // later attempt does not count it twice.
                PaidTable(requireContext()).toList().firstOrNull{ it.paidTypeId == -999 }?.let { delCheck ->
                    PaidTable(requireContext()).delete(delCheck.id)
                }
            }
            "TAG_GET_PRINTER" -> {
                // Giving up on the printer lookup skips printing, but the sale is still reported
                // as done.
                AlertIntervalDialog.Builder("", getString(R.string.sale_successfully)).setImageTop(R.drawable.success).show(childFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
            }
        }

    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when(tag){
            "TAG_COMMAND_PAID" -> {
                // Retrying resubmits the payment with the cash row still in place.
                commandPaid()
            }

            "TAG_GET_PRINTER" -> {
                showLoadingProgress(activity, childFragmentManager)
                // The loading state is cleared only when printing is over, right before the
                // success notice.
                print{
                    dismissLoadingProgress(activity, childFragmentManager)
                    AlertIntervalDialog.Builder("", getString(R.string.sale_successfully)).setImageTop(R.drawable.success).show(childFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
                }
            }
        }
    }

    private fun bindWidget(){
        // Lets denomination buttons wrap freely, with no limit on items per line.
        FlowLayoutManager().apply {
            this.removeItemPerLineLimit()
            this.setAutoMeasureEnabled(true)
        }.also {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = it
        }
        // Disables nested scrolling so the list does not scroll by itself inside the dialog.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
    }

    /**
     * Turns the entered cash into a result in three cases. A positive total is a surplus and is
     * reported without saving a row. Zero saves the row and submits. A negative total saves the
     * row and reports zero so more can be paid another way.
     */
    private fun paidClick(){
        try {
            requireView().findViewById<XInputText>(R.id.textInput_Cash).text.takeIf { !it.isNullOrEmpty() }?.replace(",","")?.toDouble()
        } catch (e: Exception) {
            null
        }.let { fraction ->
            if((fraction ?: 0.0) % 1 > 0.0){
                if((try { requireView().findViewById<XInputText>(R.id.textInput_Cash).text.takeIf { !it.isNullOrEmpty() }?.replace(",","")?.toDouble() } catch (e: Exception) { null } ?: 0.0) * 100 % 25.0 != 0.0){
                    AlertDialog.Builder("", "จำนวนสตางค์ต้องเป็น 0.25 0.50 0.75 เท่านั้น").setIsCancelable(false).show(childFragmentManager, "CHECK")
                    return
                }
            }
        }
        // the cash payment row is marked with paid type id -999
        PaidTable(requireContext()).toList().firstOrNull{it.paidTypeId == -999}?.let { delCheck ->
            PaidTable(requireContext()).delete(delCheck.id)
        }

        val cashAmount = try { requireView().findViewById<XInputText>(R.id.textInput_Cash).text.toString().takeIf { it.isNotEmpty() }?.replace(",","")?.toDouble() } catch (e: Exception) { null } ?: 0.0
        // Each row counts its paid amount plus its rounding adjustment, with a null adjustment
        // counted as 0.
        var totalTable = PaidTable(requireContext()).toList().fold(0.0){ acc: Double, entries: PaidTable.ENTRIES -> acc + (entries.paidAmount + (entries.payAdjAmt ?: 0.0))}
        val sellTable = SellTable(requireContext()).first()?.totalAmount ?: 0.0
        // Rounded to cents. Example: sale 100, other rows 40, cash 70 gives total 10, which is
        // reported as surplus.
        val total = Math.round((totalTable + cashAmount + payAdjustAmount - sellTable) * 100) / 100.0

        if(total > 0.0){
            // The surplus is passed to the listener, and no cash row is written for it.
            onCommitClickListener?.onCashPaidDialogRightClick(view, tag, this@CashPaidDialogFragment, total, payAdjustAmount, amountAdjust) ?: getOnConfirmClickListener()?.onCashPaidDialogRightClick(view, tag, this@CashPaidDialogFragment, total, payAdjustAmount, amountAdjust) ?: dismiss()
        }else{
            // Everything paid, rounded to the cent, equals the sale total. Example: sale 100,
            // other rows 40, cash 60.
            if(total == 0.0){
                PaidTable(requireContext()).add(PaidTable.ENTRIES().also{ table ->
                                                    table.paidAmount = cashAmount
                                                    table.cashAmt = cashAmount
                                                    table.paidName = getString(R.string.cash)
                                                    table.chngAmt = 0.0
                                                    table.payAdjAmt = payAdjustAmount
                                                    table.paidTypeId = -999
                                                })
                // commandPaid needs an AppCompatActivity for CommonSell, so without one the row is
                // saved but nothing is submitted.
                if(activity is AppCompatActivity) {
                    commandPaid()
                }
            }else{
                // Underpaid case. Example: sale 100, other rows 40, cash 50 gives total -10. The
                // 50 is saved and the listener gets 0.0.
                PaidTable(requireContext()).add(PaidTable.ENTRIES().also{ table ->
                    table.paidAmount = cashAmount
                    table.cashAmt = cashAmount
                    table.paidName = getString(R.string.cash)
                    table.payAdjAmt = payAdjustAmount
                    table.chngAmt = 0.0
                    table.paidTypeId = -999
                })
                onCommitClickListener?.onCashPaidDialogRightClick(view, tag, this@CashPaidDialogFragment, 0.0, payAdjustAmount, amountAdjust) ?: getOnConfirmClickListener()?.onCashPaidDialogRightClick(view, tag, this@CashPaidDialogFragment, 0.0, payAdjustAmount, amountAdjust) ?: dismiss()
            }
        }
    }

    /**
     * Warns only when the field is marked required and its text is empty or parses to zero or
     * less. An unparsable value counts as 0, so it is also rejected.
     */
    private fun validate(): Boolean{
        val message = when{
            (!requireView().findViewById<XInputText>(R.id.textInput_Cash).requireText.isNullOrEmpty() && (requireView().findViewById<XInputText>(R.id.textInput_Cash).text.isNullOrEmpty() || (try {requireView().findViewById<XInputText>(R.id.textInput_Cash).text.takeIf { !it.isNullOrEmpty() }?.replace(",","")?.toDouble() } catch (e: Exception) { null } ?: 0.0) <= 0.0)) -> {
                "${getString(R.string.please_specify)} ${requireView().findViewById<XInputText>(R.id.textInput_Cash).getHeaderText()} ${getString(R.string.correct)}"
            }
            else -> {
                ""
            }
        }

        if(message.isEmpty()){
            return true
        }else{
            // Shows the warning through a timed AlertIntervalDialog, interval 3000.
            AlertIntervalDialog.Builder(getString(R.string.warning), message).setInterval(3000).show(childFragmentManager)
            return false
        }
    }

    private fun setAdepter(){

        // Builds the adapter once. Later calls, such as after restore, only swap in the current
        // list.
        if(requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null){
            CashPaidDialogRecyclerAdapter(dataItem).apply {
                this.setOnItemClickListener { _, money ->
                    if(firstClick){
                        // Grouping is on, so 1000 + 500 shows as "1,500". This is why every parse
                        // in this class removes commas.
                        val moneyText = try {
                            DecimalFormat("#,###.##", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }.format(money)
                        } catch (e: Exception) {
                            ""
                        }
                        requireView().findViewById<XInputText>(R.id.textInput_Cash).setText("$moneyText")
                        firstClick = false
                    }else{
                        // Example: the field shows "100" and 20 is tapped, so current is 100 and
                        // the field becomes "120".
                        val current = try { requireView().findViewById<XInputText>(R.id.textInput_Cash).text.takeIf{ !it.isNullOrEmpty() }?.replace(",","")?.toDouble() } catch (e: Exception) { null } ?: 0.0
                        val sumText = try {
                            DecimalFormat("#,###.##", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }.format(current + money)
                        } catch (e: Exception) {
                            ""
                        }
                        requireView().findViewById<XInputText>(R.id.textInput_Cash).setText("$sumText")
                    }
                }
            }.also {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = it
            }
        }else{
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter.let{ adapter ->

                when(val adp = adapter){
                    is CashPaidDialogRecyclerAdapter -> {
                        adp.data = dataItem
                        adp.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun getBackgroundColor(): Int {
        // Uses the themed colour first, then the plain resource colour, then 0.
        return context.getColorResourceTheme(R.color.color12) ?: context?.getColorX(R.color.color12) ?: 0
    }

    /**
     * Rounds a fraction that is not already a quarter to the shop's step. shopRoundValueIdx 1
     * gives 0.25, 2 gives 0.50, and anything else gives 1.00. A null shopRoundTypIdx, or a value
     * other than 1 or 2, leaves the amount unchanged.
     */
    private fun roundConfig() {
        val fraction = try {requireView().findViewById<XInputText>(R.id.textInput_Cash).text.takeIf { !it.isNullOrEmpty() }?.replace(",","")?.toDouble() } catch (e: Exception) { null } ?: 0.0
        val decimal = (fraction % 1).toDoubleFormat()

        // A whole amount has decimal 0, so it enters this branch, but floor and ceil both give 0.
        // Both adjustments are then 0 and the text is rewritten unchanged.
        if (decimal != 0.25 && decimal != 0.50 && decimal != 0.75) {
            val roundType = getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopRoundValueIdx

            val round = when {
                roundType == 1 -> 0.25
                roundType == 2 -> 0.50
                else -> 1.00
            }

            val shopRoundTypIdx = getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopRoundTypIdx
            when {
                shopRoundTypIdx == null -> return
                shopRoundTypIdx == 1 -> {
                    // round down to the shop's rounding step
                    val down = Math.floor(decimal / round) * round
                    // Example with amount 87.40 and step 0.25: down = floor(1.6) × 0.25 = 0.25.
                    // remaining is -0.15, so the field shows 87.25 and payAdjustAmount becomes
                    // 0.15.
                    val remaining = (down - getAmountValue() % 1).toDoubleFormat()

                    val roundedText = try {
                        // The adjustment is applied to the argument amount, not to the field text.
                        // The two agree because initial filled the field from that amount.
                        DecimalFormat("#,###.##", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }.format(getAmountValue() + remaining)
                    } catch (e: Exception) {
                        ""
                    }
                    requireView().findViewById<XInputText>(R.id.textInput_Cash).setText("$roundedText")
                    amountAdjust = remaining

                    // Positive when rounding down, so paidClick adds back what the customer was
                    // excused from paying.
                    payAdjustAmount = (getAmountValue() % 1 - down).toDoubleFormat()

                }
                shopRoundTypIdx == 2 -> {
                    // round up to the shop's rounding step
                    val up = Math.ceil(decimal / round) * round
                    // Same 87.40 example: up = ceil(1.6) × 0.25 = 0.50. remaining is 0.10, so the
                    // field shows 87.50 and payAdjustAmount becomes -0.10.
                    val remaining = (up - getAmountValue() % 1).toDoubleFormat()

                    val roundedText = try {
                        DecimalFormat("#,###.##", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }.format(getAmountValue() + remaining)
                    } catch (e: Exception) {
                        ""
                    }
                    requireView().findViewById<XInputText>(R.id.textInput_Cash).setText("$roundedText")
                    amountAdjust = remaining

                    // Negative when rounding up, so paidClick takes back the extra cash beyond the
                    // sale total.
                    payAdjustAmount = (getAmountValue() % 1 - up).toDoubleFormat()
                }
            }
        }
    }

    private fun getMpsShopResponse(): MPsShopPosModel.Response?{
        return arguments?.getParcelable(ARG_MPS_SHOP)
    }

    private fun getAmountValue(): Double{
        // Returns 0.0 when there are no arguments; newInstance always sets this key.
        return arguments?.getDouble(ARG_AMOUNT) ?: 0.0
    }

    private fun getOnConfirmClickListener(): OnCommitClickListener? {
        // Tries the parent fragment first, and falls back to the activity only when there is no
        // parent. A parent that does not implement the listener throws ClassCastException and
        // yields null, so the activity is not tried.
        return try {
            (parentFragment ?: activity) as OnCommitClickListener?
        } catch (e: ClassCastException) {
            null
        }
    }

    private fun commandPaid(){
        // The loading state is shown here, and CommandPaidListener receives the outcome.
        showLoadingProgress(activity, childFragmentManager)
        CommonSell(requireActivity() as AppCompatActivity).apply {
            // The tag passed here is the one the connection-lost handlers match to retry or roll
            // back.
            this.paidShopInv(getMpsShopResponse(), CommandPaidListener(this@CashPaidDialogFragment), "TAG_COMMAND_PAID", this@CashPaidDialogFragment)
        }
    }

    internal fun print(listenerNext: (() -> Unit)){
        // Nothing prints until a save response is held; without one only listenerNext runs. The
        // invoice id comes from the first entry of that response.
        if(dataResponse == null) return listenerNext()
        PrinterApi().getPrinter(requireContext(),
                                GetPrinterModel.Request().apply {
                                    printerRequest = GetPrinterModel.Request.PrinterRequest().apply {
                                        // Both ids come from the first entry of their lists, or
                                        // null when a list is empty.
                                        shopId = getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId
                                        shopInvId = dataResponse?.saveShopInvResponse?.firstOrNull()?.shopInvId
                                    }
                                }, PrintListener(this@CashPaidDialogFragment, listenerNext, this@CashPaidDialogFragment, "TAG_GET_PRINTER"))
    }

    /**
     * Prints the same data count + 1 times in a row. Each print starts only after the previous one
     * reports onPrinted, so count 2 gives three prints. A cancel or a connection failure stops the
     * run.
     */
    fun loopTest(data: GetPrinterModel.Response?, count: Int){
        PrinterCommon().print(requireContext(), data, CommonSell(requireActivity() as AppCompatActivity).getTotalAmount(), false, object :CorePrinterCommonListener(){
            override fun onCancel() {}

            override fun onConnectionFail() {}

            override fun onPrinted() {
                if(count > 0)loopTest(data, count - 1)
            }
        },childFragmentManager)
    }

    companion object{
        /**
         * Stores the amount due and the shop settings as arguments, so they survive recreation.
         * getAmountValue and getMpsShopResponse read them back.
         */
        fun newInstance(amount: Double, mpsShopResponse: MPsShopPosModel.Response?): CashPaidDialogFragment{
            return CashPaidDialogFragment().apply{
                arguments = Bundle().apply{
                    putDouble(ARG_AMOUNT, amount)
                    putParcelable(ARG_MPS_SHOP, mpsShopResponse)
                }
            }
        }
        /**
         * Holds the same text as the file-level ARG_AMOUNT, so either one addresses the same
         * argument key.
         */
        private const val ARG_AMOUNT = "ARG_AMOUNT"
        private const val ARG_MPS_SHOP = "ARG_MPS_SHOP"
    }
}
