package brivitia.shipmentconfirm

import android.os.Bundle
import brivitia.shipmentconfirm.databinding.ActivitySubAddShortShipmentConfirmBinding

private const val REQ_PRODUCT_EDIT_DETAIL = 2
private const val REQ_PRODUCT_ADD_DETAIL = 1

private const val SS_RESULT = "SS_RESULT"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_RESULT_ITEM_DELETE = "SS_RESULT_ITEM_DELETE"
private const val SS_ITEM_DELETE_LOT = "SS_ITEM_DELETE_LOT"
private const val SS_RESULT_ITEM_DELETE_LOT = "SS_RESULT_ITEM_DELETE_LOT"

private const val TAG_DIALOG_DELETE_ITEM_PRODUCT = "TAG_DIALOG_DELETE_ITEM_PRODUCT"
private const val TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT = "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT"
private const val TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT_LOT = "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT_LOT"

class SubAddShortShipmentConfirmActivity : BaseActivity(), RequestTag.ShipmentConfirmApiTag {

    private lateinit var binding: ActivitySubAddShortShipmentConfirmBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubAddShortShipmentConfirmBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initInstance(savedInstanceState)
    }

    private fun initInstance(savedInstanceState: Bundle?) {
        R.anim.slide_in_right.overridePendingTransitionEnterActivity()
        setRoundDotImageViewLoadWhite()

        // Missing extras fall back to "-" for name and remark, "0" for price and empty quantity.
        // The "-" remark sits in an editable field, so it stays unless the user changes it.
        textViewProductName.text = this.intent.getStringExtra("PRODUCT_NAME") ?: "-"
        textViewAmount.text = this.intent.getStringExtra("PRICE") ?: "0"
        editTextQty.setText(this.intent.getStringExtra("QTY") ?: "")
        editTextRemark.setText(this.intent.getStringExtra("REMARK") ?: "-")
    }

    /**
     * super is not called, so system back never finishes this screen.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    override fun onResponseSuccess(tag: String, response: ResponseContainer<Any>) {
        when (tag) {

        }
    }

    override fun onResponseFailure(tag: String, response: ResponseContainer<Any>) {
        when (tag) {

        }
    }

    override fun onDialogConfirm(
        result: Any?, tag: String?, requestData: Any?, requestReferenceId: String?
    ) {
        when (tag) {
        }
    }

}
