/*
 * Hosts ConsignListingFragment in R.id.container, adding it only on a fresh launch so a recreated
 * activity keeps the restored fragment instead of gaining a duplicate.
 */
package brivitia.consign

import android.os.Bundle

import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.consign.fragment.ConsignListingFragment

class ConsignListingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consign_listing)

        if (savedInstanceState == null) {
            initial()
        }
    }

    fun initial() {
        addFragment(
            this,
            R.id.container,
            ConsignListingFragment.newInstance(),
            "ConsignListingFragment"
        )
    }
}
