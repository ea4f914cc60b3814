/*
 * Hosts the listing screen by adding CountCompareListingFragment into R.id.container, but only on
 * first creation.
 */
package brivitia.countcompare

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.countcompare.fragment.CountCompareListingFragment

class CountCompareListingActivity : BaseActivity() {

    fun initial() {
        addFragment(this, R.id.container, CountCompareListingFragment.newInstance(), "CountCompareListingFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_count_compare_listing)

        // After recreation the fragment manager restores the fragment itself, so skipping the add
        // avoids a second copy.
        if (savedInstanceState == null) {
            initial()
        }
    }
}
