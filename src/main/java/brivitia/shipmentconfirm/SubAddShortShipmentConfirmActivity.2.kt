/*
 * Displays an editable form: onCreate inflates the view binding, sets it as content, then
 * initInstance fills product name, amount, quantity and remark from the launching intent's string
 * extras.
 */
package brivitia.shipmentconfirm

import android.os.Bundle
import brivitia.shipmentconfirm.databinding.ActivitySubAddShortShipmentConfirmBinding

class SubAddShortShipmentConfirmActivity : BaseActivity(), RequestTag.ShipmentConfirmApiTag {

    private lateinit var binding: ActivitySubAddShortShipmentConfirmBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySubAddShortShipmentConfirmBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs after setContentView so the layout's views exist before they are filled.
        initInstance(savedInstanceState)
    }

    private fun initInstance(savedInstanceState: Bundle?) {
        R.anim.slide_in_right.overridePendingTransitionEnterActivity()
        setRoundDotImageViewLoadWhite()

        // Each missing extra has its own fallback: no PRICE shows "0", no QTY leaves the quantity
        // field empty, and a missing name or remark shows "-".
        textViewProductName.text = this.intent.getStringExtra("PRODUCT_NAME") ?: "-"
        textViewAmount.text = this.intent.getStringExtra("PRICE") ?: "0"
        editTextQty.setText(this.intent.getStringExtra("QTY") ?: "")
        editTextRemark.setText(this.intent.getStringExtra("REMARK") ?: "-")
    }

    /**
     * Because super is not called, pressing back neither finishes nor leaves this activity.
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
