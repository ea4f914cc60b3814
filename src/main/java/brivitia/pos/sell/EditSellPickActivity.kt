/*
 * Edits one sell-basket row, picked by the id in the launching Intent, and shows its gross,
 * discount and net amounts as the user types. onCreate calls setEvent to attach the listeners,
 * then initial loads the row into dataEdit, sets field limits and which fields show, and fills the
 * fields through setUI. Each field change runs validate, which recomputes the totals from dataEdit
 * and the sale-price field. Confirm, the gift button and the bin menu do not save dataEdit. They
 * read the row again from BasketSellTable and use the field text, and each path that leaves the
 * screen sets RESULT_OK.
 */
package brivitia.pos.sell

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setMinMax
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.pos.dialog.AddGiftDialogFragment
import brivitia.pos.sqllite.BasketSellTable
import brivitia.shopmasterapi.shop.MPsShopPosModel
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private const val TAG_DIALOG_ADD_GIFT = "TAG_DIALOG_ADD_GIFT"
private const val ARGUMENT_MPS_SHOP = "ARGUMENT_MPS_SHOP"
private const val ARGUMENT_ID = "ARGUMENT_ID"


class EditSellPickActivity : BaseActivity(), AddGiftDialogFragment.OnConfirmDialogClickListener {

    /**
     * Row loaded once in initial(). The quantity listener and validate change it in memory only,
     * and no path writes it back. When it is null, setUI and validate do nothing.
     */
    private var dataEdit: BasketSellTable.ENTRIES? = null

    companion object {
        /**
         * Builds the launch Intent with the basket row id and the shop response, which
         * mpsShopResponse reads back as a Parcelable extra.
         */
        fun newInstance(context: Context, id: Int, mpsShop: MPsShopPosModel.Response?): Intent {
            val intent = Intent()
            intent.putExtra(ARGUMENT_ID, id)
            intent.putExtra(ARGUMENT_MPS_SHOP, mpsShop)
            intent.setClass(context, EditSellPickActivity::class.java)

            return intent
        }

        private const val ARGUMENT_ID = "ARGUMENT_ID"
        private const val ARGUMENT_MPS_SHOP = "ARGUMENT_MPS_SHOP"
    }


    /**
     * alert
     *
     * @param alertText a text value as [String]
     */
    private fun alert(alertText: String) {
        AlertIntervalDialog.Builder()
            .setMessage(alertText)
            .show(supportFragmentManager)
    }

    private val id: Int
        get() {
            // Defaults to -1 when the extra is missing. Whatever the table returns for that id
            // decides whether the screen has data.
            return intent.getIntExtra(ARGUMENT_ID, -1)
        }

    private val mpsShopResponse: MPsShopPosModel.Response?
        get() {
            // Reads the Intent on every access. A missing extra gives null, which leaves the sale
            // price read-only and the discount fields visible.
            return intent.getParcelableExtra(ARGUMENT_MPS_SHOP)
        }

    private fun initial() {
        val tbl = BasketSellTable(this)
        dataEdit = tbl.first(id)
        // Zero is allowed because confirming a quantity of zero deletes the row.
        findViewById<XInputNumberIncrementer>(R.id.inputIncrement_Quantity)
            .minValue = 0F
        findViewById<XInputText>(R.id.inputText_Discount_Percent).setMinMax(0.0, 100.0)

        // The sale price can be edited only when an entry with posPermTypIdx 21 exists and its
        // eventTypIdx is 2. A null response, a missing entry or any other value leaves the field
        // read-only.
        val findAllowEditSellPrice = mpsShopResponse?.posPermTypIdxResponse?.firstOrNull {
            it.posPermTypIdx == 21
        }?.eventTypIdx
        findViewById<XInputText>(R.id.inputText_SalesPrice)
            .setReadOnly(findAllowEditSellPrice != 2)


        // Only the first shop entry is checked. A value of 2 hides every discount widget, while
        // null or any other value shows them. Hidden fields still hold the loaded values, and
        // confirm still saves them.
        val shopDiscountType = mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopOthDiscTypIdx
        if (shopDiscountType != null && shopDiscountType == 2) {
            findViewById<XTextView>(R.id.textView_Discount).visibility = View.GONE
            findViewById<XInputText>(R.id.inputText_Discount_Percent).visibility = View.GONE

            findViewById<XInputText>(R.id.inputText_Discount_Amount).visibility = View.GONE
            findViewById<XTextView>(R.id.textView_Discount_Header).visibility = View.GONE
            findViewById<XTextView>(R.id.textView_Discount_Amount).visibility = View.GONE
        } else {
            findViewById<XTextView>(R.id.textView_Discount).visibility = View.VISIBLE
            findViewById<XInputText>(R.id.inputText_Discount_Percent).visibility = View.VISIBLE

            findViewById<XInputText>(R.id.inputText_Discount_Amount).visibility = View.VISIBLE
            findViewById<XTextView>(R.id.textView_Discount_Header).visibility = View.VISIBLE
            findViewById<XTextView>(R.id.textView_Discount_Amount).visibility = View.VISIBLE
        }
        // Runs after the limits are set, so the loaded values are written into fields whose ranges
        // are already set up.
        setUI()
    }

    private fun setEvent() {

        // Reads a fresh copy of the row, puts the current field values on it without saving, and
        // passes it to the gift dialog. Nothing happens if the row is gone. The dialog's confirm
        // ends this screen through onConfirmClickDialogClick.
        findViewById<XButton>(R.id.button_add_gift).setOnXClickListener {
            val data = BasketSellTable(this).first(id)
            if (data != null) {
                // Every field here is parsed the same way: commas are removed as grouping marks,
                // so "1,250.50" becomes 1250.5. Empty, null or unparseable text becomes 0.0.
                data.shop_Inv_Qty =
                    findViewById<XInputNumberIncrementer>(R.id.inputIncrement_Quantity).getText()
                        .takeIf { !it.isNullOrEmpty() }
                        ?.replace(",", "")
                        ?.toDoubleOrNull() ?: 0.0
                data.disc_Amt =
                    findViewById<XInputText>(R.id.inputText_Discount_Amount).getText()
                        .takeIf { !it.isNullOrEmpty() }
                        ?.replace(",", "")
                        ?.toDoubleOrNull() ?: 0.0
                data.disc_Pct =
                    findViewById<XInputText>(R.id.inputText_Discount_Percent).getText()
                        .takeIf { !it.isNullOrEmpty() }
                        ?.replace(",", "")
                        ?.toDoubleOrNull() ?: 0.0
                data.sale_Price =
                    findViewById<XInputText>(R.id.inputText_SalesPrice).getText()
                        .takeIf { !it.isNullOrEmpty() }
                        ?.replace(",", "")
                        ?.toDoubleOrNull() ?: 0.0
                data.remark =
                    findViewById<XInputText>(R.id.inputText_Remark).getText() ?: ""
                AddGiftDialogFragment.newInstance(data).show(
                    supportFragmentManager,
                    "TAG_DIALOG_ADD_GIFT"
                )
            }
        }
        // The quantity is copied into dataEdit before validate runs, because validate reads the
        // quantity from dataEdit, not from the field.
        findViewById<XInputNumberIncrementer>(R.id.inputIncrement_Quantity).setXTextChangedListener(
            object :
                XInputNumberIncrementer.XTextChangedListener {
                override fun afterTextChanged(s: Editable?) {
                    if (skipQty) return
                    val data = dataEdit
                    if (data != null) {
                        data.shop_Inv_Qty =
                            findViewById<XInputNumberIncrementer>(R.id.inputIncrement_Quantity)
                                .getText()
                                .takeIf { !it.isNullOrEmpty() }
                                ?.replace(",", "")
                                ?.toDoubleOrNull() ?: 0.0
                    }
                    validate()
                }

                override fun beforeTextChanged(s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

            })
        // Needs no extra step, because validate always derives the discount amount from a positive
        // percent.
        findViewById<XInputText>(R.id.inputText_Discount_Percent).setXTextChangedListener(object :
            XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                if (skipDiscountPercent) return
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The percent is cleared first because validate uses a positive percent before a typed
        // amount. Without this step the typed amount would be overwritten.
        findViewById<XInputText>(R.id.inputText_Discount_Amount).setXTextChangedListener(object :
            XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                if (skipDiscount) return
                findViewById<XInputText>(R.id.inputText_Discount_Percent).setText("")
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // validate reads the sale price straight from this field, so no copy into dataEdit is
        // needed.
        findViewById<XInputText>(R.id.inputText_SalesPrice).setXTextChangedListener(object :
            XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                if (skipSalePrice) return
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // A sale price of zero or less, which includes empty or unparseable text, is rejected with
        // an alert before anything else is checked.
        findViewById<XButton>(R.id.buttonConfirm).setOnXClickListener {
            val tmpSalePrice =
                findViewById<XInputText>(R.id.inputText_SalesPrice).getText().takeIf { !it.isNullOrEmpty() }
                    ?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            if (tmpSalePrice <= 0.0) {
                val alertText = getString(R.string.invalid_sale_price)
                alert(alertText)
            } else {
                val tmpQty =
                    findViewById<XInputNumberIncrementer>(R.id.inputIncrement_Quantity).getText()
                        .takeIf { !it.isNullOrEmpty() }
                        ?.replace(",", "")
                        ?.toDoubleOrNull() ?: 0.0

                // A quantity of zero removes the item from the basket
                if (tmpQty <= 0.0) {
                    BasketSellTable(this).delete(id)
                    setResult(Activity.RESULT_OK)
                    finish()
                    return@setOnXClickListener
                }

                // Reads the stored row again instead of using dataEdit, so the saved disc_Amt is
                // the field text. For 3 × 33.33 at 10%, validate computes 9.999, the field shows
                // "10", and 10.0 is saved. If the row no longer exists, nothing is saved and the
                // screen stays open.
                val data = BasketSellTable(this).first(id)
                if (data != null) {
                    data.shop_Inv_Qty =
                        findViewById<XInputNumberIncrementer>(R.id.inputIncrement_Quantity)
                            .getText()
                            .takeIf { !it.isNullOrEmpty() }
                            ?.replace(",", "")
                            ?.toDoubleOrNull() ?: 0.0
                    data.disc_Amt =
                        findViewById<XInputText>(R.id.inputText_Discount_Amount).getText()
                            .takeIf { !it.isNullOrEmpty() }
                            ?.replace(",", "")
                            ?.toDoubleOrNull() ?: 0.0
                    data.disc_Pct =
                        findViewById<XInputText>(R.id.inputText_Discount_Percent).getText()
                            .takeIf { !it.isNullOrEmpty() }
                            ?.replace(",", "")
                            ?.toDoubleOrNull() ?: 0.0
                    data.sale_Price = findViewById<XInputText>(R.id.inputText_SalesPrice).getText()
                        .takeIf { !it.isNullOrEmpty() }
                        ?.replace(",", "")
                        ?.toDoubleOrNull() ?: 0.0
                    data.remark = findViewById<XInputText>(R.id.inputText_Remark).getText() ?: ""
                    BasketSellTable(this).update(data)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * Raised while code writes into the fields, so the matching listeners return early. setUI
     * raises all four. validate raises only skipDiscount, around its own writes to the amount
     * field.
     */
    var skipDiscount: Boolean = false
    var skipDiscountPercent: Boolean = false
    var skipSalePrice: Boolean = false
    var skipQty: Boolean = false

    /**
     * Fills the fields from the stored row. With a price of 50, a quantity of 3 and disc_Amt 15,
     * the amount is 150.00, the discount limit is 150 and the net is 135.00.
     */
    private fun setUI() {
        val data = dataEdit
        if (data != null) {
            skipDiscount = true
            skipDiscountPercent = true
            skipQty = true
            skipSalePrice = true

            findViewById<XTextView>(R.id.textView_ProductName).text = data.prod_Name
            val barcode = "${getString(R.string.barcode)} : ${data.prod_Barcode}"
            findViewById<XTextView>(R.id.textView_Barcode).text = (barcode)
            findViewById<XTextView>(R.id.textView_Amount).text =
                "${getString(R.string.currency_code)}${
                    (data.sale_Price * data.shop_Inv_Qty).formatPrice()
                }"
            findViewById<XInputText>(R.id.inputText_Discount_Amount).setMinMax(
                0.0,
                (data.sale_Price * data.shop_Inv_Qty)
            )
            // Zero or negative discounts show as blank, and blank parses back to 0.0.
            findViewById<XInputText>(R.id.inputText_Discount_Percent).setText("${if (data.disc_Pct > 0) data.disc_Pct.priceFormatOut() else ""}")
            findViewById<XInputText>(R.id.inputText_Discount_Amount).setText("${if (data.disc_Amt > 0) data.disc_Amt.priceFormatOut() else ""}")
            findViewById<XInputNumberIncrementer>(R.id.inputIncrement_Quantity).setText(
                "${data.shop_Inv_Qty.priceFormatOut()}"
            )
            findViewById<XTextView>(R.id.textView_Net_Amount).text =
                "${getString(R.string.currency_code)}${
                    ((data.sale_Price * data.shop_Inv_Qty) - data.disc_Amt).formatPrice()
                }"
            findViewById<XInputText>(R.id.inputText_SalesPrice).setText("${data.sale_Price.priceFormatOut()}")
            findViewById<XInputText>(R.id.inputText_Remark).setText(data.remark ?: "")

            skipDiscount = false
            skipDiscountPercent = false
            skipQty = false
            skipSalePrice = false
        }
    }

    /**
     * A positive percent wins: disc_Amt = pct/100 × qty × price. Otherwise the amount field is
     * used. With qty 2, price 120 and 15%, the gross is 240, the discount 36 and the net 204.00.
     * Any discount above the gross is reset to zero.
     */
    private fun validate() {
        val data = dataEdit
        if (data != null) {
            findViewById<XTextView>(R.id.textView_ProductName).text = data.prod_Name
            val barcode = "${getString(R.string.barcode)} : ${data.prod_Barcode}"
            findViewById<XTextView>(R.id.textView_Barcode).text = barcode
            val salesPrice =
                findViewById<XInputText>(R.id.inputText_SalesPrice).getText().takeIf { !it.isNullOrEmpty() }
                    ?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            findViewById<XTextView>(R.id.textView_Amount).text =
                "${getString(R.string.currency_code)}${
                    (data.shop_Inv_Qty * salesPrice).formatPrice()
                }"
            // Keeps the discount limit equal to the current gross whenever the quantity or price
            // changes.
            findViewById<XInputText>(R.id.inputText_Discount_Amount).setMinMax(
                0.0,
                (data.shop_Inv_Qty * salesPrice)
            )
            data.disc_Pct =
                findViewById<XInputText>(R.id.inputText_Discount_Percent).getText()
                    .takeIf { !it.isNullOrEmpty() }
                    ?.replace(",", "")
                    ?.toDoubleOrNull() ?: 0.0

            if (data.disc_Pct > 0) {
                data.disc_Amt = (data.disc_Pct / 100) * (data.shop_Inv_Qty * salesPrice)
                skipDiscount = true
                findViewById<XInputText>(R.id.inputText_Discount_Amount).setText("${if (data.disc_Amt > 0) data.disc_Amt.priceFormatOut() else ""}")
                skipDiscount = false
            } else {
                data.disc_Amt =
                    findViewById<XInputText>(R.id.inputText_Discount_Amount).getText()
                        .takeIf { !it.isNullOrEmpty() }
                        ?.replace(",", "")
                        ?.toDoubleOrNull() ?: 0.0
            }

            // This can happen after the price or quantity is lowered. For example, a typed 300
            // against a new gross of 240 clears the amount field and the discount becomes 0.
            if (data.disc_Amt > data.shop_Inv_Qty * salesPrice) {
                skipDiscount = true
                data.disc_Amt = 0.0
                findViewById<XInputText>(R.id.inputText_Discount_Amount).setText("")
                skipDiscount = false
            }
            findViewById<XTextView>(R.id.textView_Discount_Amount).text =
                "${getString(R.string.currency_code)}${data.disc_Amt.formatPrice()}"
            findViewById<XTextView>(R.id.textView_Net_Amount).text =
                "${getString(R.string.currency_code)}${
                    ((data.shop_Inv_Qty * salesPrice) - data.disc_Amt).formatPrice()
                }"
        }
    }

    /**
     * setEvent runs before initial, so the listeners already exist when setUI writes the fields.
     * That is why setUI raises the skip flags.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_sell_pick)
        setDefaultToolbar(getString(R.string.edit_data))

        this.setEvent()

        // initial() runs on recreation too, so dataEdit and the field rules are set again. The
        // views' restored text is applied after onCreate and so still replaces setUI()'s values.
        initial()
    }

    var mMenu: Menu? = null

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Adds the bin action handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_bin, menu)
        mMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_bin -> {
                // Deletes the row at once, with no prompt, and reports RESULT_OK just like a save.
                BasketSellTable(this).delete(id)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onConfirmClickDialogClick(
        v: View?,
        tag: String?,
        dialog: AddGiftDialogFragment?
    ) {
        // The view and tag are ignored. Any confirm from the gift dialog closes the dialog and
        // this screen with RESULT_OK.
        dialog?.dismissAllowingStateLoss()
        setResult(Activity.RESULT_OK)
        finish()
    }

    /** Formats an amount with two fixed decimals, or returns an empty string on failure. */
    private fun Number.formatPrice(): String {
        return try {
            // Uses the device locale's separators, unlike priceFormatOut. This output is only
            // displayed, never parsed back. With US symbols, 1234.5 gives "1,234.50" and 0 gives
            // "0.00".
            val df = DecimalFormat("##,##0.00")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }

    /** Formats a number with up to two decimals, or returns an empty string on failure. */
    private fun Number.priceFormatOut(): String {
        return try {
            // Fixed US symbols give comma grouping and a dot decimal, which the comma-stripping
            // parser reads back. Trailing zeros are dropped: 12.50 gives "12.5", 3.0 gives "3" and
            // 1234.567 gives "1,234.57".
            val df = DecimalFormat("#,###.##", DecimalFormatSymbols(Locale.US))
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }
}
