/*
 * Hosts the listing screen. It inflates its layout and, only on a fresh start, adds
 * TransferConsignProductCountListingFragment into R.id.container under a fixed tag.
 */
package brivitia.transferconsignproductcount

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.transferconsignproductcount.fragment.TransferConsignProductCountListingFragment

class TransferConsignProductCountListingActivity : BaseActivity() {

    fun initial() {
        addFragment(
            this@TransferConsignProductCountListingActivity,
            R.id.container,
            TransferConsignProductCountListingFragment.newInstance(),
            "TransferConsignProductCountListingFragment"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_consign_product_count_listing)
        // A non-null state means the framework is restoring the existing fragment, so it is not
        // added twice.
        if (savedInstanceState == null) {
            initial()
        }
    }

}
