/*
 * Screen that creates a product lot on the server. It starts from the received product passed in
 * the intent and builds a CreateProdLotModel request from the form. The radio choice switches
 * between one lot with a typed code and several lots with a count. validate reruns on every input
 * change to set which fields show and to lock the create button. save sends the request with a
 * loading progress shown and, on success, finishes with RESULT_OK.
 */
package brivitia.receive

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import kotlinx.android.synthetic.main.activity_issue_create_lot.*
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.receiveapi.CmdGrp3Model
import brivitia.masterapi.product.CreateProdLotModel
import brivitia.masterapi.product.ProductApi

/**
 * Tag handed to the API listener for this create call.
 */
private const val TAG_API_CREATE_LOT = "TAG_API_CREATE_LOT"

/**
 * Bundle key that keeps mContactId across activity re-creation.
 */
private const val SS_CONTACT_ID = "SS_CONTACT_ID"

/**
 * Creates a new lot of the product being received, as IssueCreateLotActivity does for issues; the
 * layout is the one both screens share. RESULT_OK tells the lot lookup to reload.
 */
class ReceiveCreateLotActivity : BaseActivity() {
    /**
     * Sent as the lot's manufacturer contact id; saved and restored with the instance state.
     */
    private var mContactId: Int? = null

    companion object {
        const val EXT_PROD_DATA = "EXT_PROD_DATA"

        /**
         * The product travels as a Parcelable extra and is read back by getProductData.
         */
        fun newInstance(context: Context, data: CmdGrp3Model.Response.TRcvProd?): Intent {
            val intent = Intent()
            intent.setClass(context, ReceiveCreateLotActivity::class.java)
            intent.putExtra(EXT_PROD_DATA, data)
            return intent
        }
    }

    /**
     * Null when the activity was started without the extra, and the request then carries a null
     * prodId.
     */
    private fun getProductData(): CmdGrp3Model.Response.TRcvProd? = intent.getParcelableExtra(
        EXT_PROD_DATA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_create_lot)
        setDefaultToolbar(getString(R.string.create_lot))
        setEvent()
        // The default radio choice is set only on first creation, so a re-created screen does not
        // reset the user's choice; validate runs in both cases.
        if (savedInstanceState == null) {
            initial()
        }
        validate()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mContactId = savedInstanceState?.getIntOrNull(SS_CONTACT_ID)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SS_CONTACT_ID, mContactId)
    }

    private fun setUI() {

    }

    private fun setEvent() {
        radioCreateType.setOnXCheckedChangeListener { radio, checkId ->
            validate()
        }

        inputTextLotCode.setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        inputTextLotCodeReference.setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Expiry and warranty cannot be picked before the chosen manufacture date.
        datePickMfg.setOnDateChangeListener { date ->
            datePickExp.minDate = date
            datePickWarranty.minDate = date
        }

        button_Create_Lot.setOnXClickListener {
            save()
        }
    }

    private fun initial() {
        radioCreateType.radioChecked = 0
    }

    /**
     * Radio 0 means a single lot: the lot code field shows and the quantity block hides. Any other
     * choice shows the quantity block and hides the lot code.
     */
    private fun validate() {
        if (radioCreateType.radioChecked == 0) {
            layout_lot_qty.visibility = View.GONE
            inputTextLotCodeReference_bottom_line.visibility = View.GONE
            inputTextLotCode.visibility = View.VISIBLE
        } else {
            layout_lot_qty.visibility = View.VISIBLE
            inputTextLotCodeReference_bottom_line.visibility = View.VISIBLE
            inputTextLotCode.visibility = View.GONE
        }

        // The create button stays locked while a required lot code field is still empty
        var readOnly = (
                radioCreateType.radioChecked == 0 &&
                 inputTextLotCode.requireText?.isNotEmpty() == true &&
                 inputTextLotCode.text?.isEmpty() == true)

        // The reference code check applies in both modes, so a required but empty reference locks
        // the button even for multiple lots.
        if (inputTextLotCodeReference.requireText?.isNotEmpty() == true &&
                inputTextLotCodeReference.text?.isEmpty() == true) {
            readOnly = true
        }

        button_Create_Lot.readOnly = readOnly
    }

    private fun save() {
        val request = CreateProdLotModel.Request()

        // Radio 0 sends "Y"; any other choice sends "N", together with createQty and no lot code.
        request.singleLot = if (radioCreateType.radioChecked == 0) "Y" else "N"

        val productData = getProductData()
        request.prodId = productData?.prodId

        request.prodLotCode =
            if (radioCreateType.radioChecked == 0) inputTextLotCode.text else null

        request.refSupLotCode = inputTextLotCodeReference.text

        // Thousands separators are removed first: "1,200" becomes 1200. "12.5" or an empty field
        // gives null.
        request.createQty =
            if (radioCreateType.radioChecked == 0) null
            else inputLotQty.text.toString().replace(",", "").toIntOrNull()

        val qtyPerLot =
            inputQtyPerLot.text.toString().let {
                try {
                    if (it.isNotEmpty()) {
                        it.replace(",", "").toDouble()
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    null
                }
            }

        request.perLotQty = qtyPerLot

        // Local date-time with milliseconds and no zone offset, as the request expects.
        request.mfgDate = datePickMfg.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

        request.expireDate = datePickExp.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

        request.warrantyDate = datePickWarranty.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

        request.prodLotMfgContactId = mContactId

        // The progress is dismissed only in alertSuccess; other outcomes are left to
        // ApiAlertActivityListener.
        showLoadingProgress(supportFragmentManager)
        ProductApi().createProdLot(this, request, object : ApiAlertActivityListener<CreateProdLotModel.Response>(this, TAG_API_CREATE_LOT) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CreateProdLotModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                dismissLoadingProgress(supportFragmentManager)
                setResult(RESULT_OK)
                finish()
            }
        })
    }
}
