/*
 * Hosts the transfer consign product count screen by inflating its layout and placing
 * TransferConsignProductCountFragment into R.id.container under a fixed tag. When the activity is
 * finishing, it resets the shared TransferConsignProductCountModel and RequestApiModel singletons.
 */
package brivitia.transferconsignproductcount

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.transferconsignproductcount.fragment.TransferConsignProductCountFragment
import brivitia.transferconsignproductcount.model.TransferConsignProductCountModel
import brivitia.transferconsignproductcountapi.model.RequestApiModel

class TransferConsignProductCountActivity : BaseActivity() {

    fun initial() {
        addFragment(
            this@TransferConsignProductCountActivity,
            R.id.container,
            TransferConsignProductCountFragment.newInstance(),
            "TransferConsignProductCountFragment"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_consign_product_count)
        // On a re-creation the fragment manager restores the fragment that was already added, so
        // calling initial again would put a second copy on top of it.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both models are reset when this activity is finishing, so a later visit starts with
        // no earlier selection.
        if (isFinishing) {
            TransferConsignProductCountModel.newInstance().clearModel(this)
            RequestApiModel.newInstance().clearModel()
        }
    }

}
