/*
 * Hosts the transfer product count listing screen, adding TransferProductCountListingFragment into
 * R.id.container on first creation; it clears no model state on destroy.
 */
package brivitia.transferproductcount

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.transferproductcount.fragment.TransferProductCountListingFragment

class TransferProductCountListingActivity : BaseActivity() {
    /*---------- Lifecycle ----------*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_product_count_listing)
        // Skipped on recreation, so the restored fragment is not added a second time.
        if (savedInstanceState == null) {
            initial()
        }

    }

    /*---------- Initial ----------*/

    fun initial() {
        this.addFragment(R.id.container, TransferProductCountListingFragment.newInstance(), "TransferProductCountListingFragment")
    }

}
