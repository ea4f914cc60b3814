/*
 * Shows TripPackListingFragment in R.id.container, adding it only on first creation.
 */
package brivitia.trippack

import android.os.Bundle

import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.trippack.fragment.TripPackListingFragment

class TripPackListingActivity : BaseActivity() {
    fun initial() {
        addFragment(
            R.id.container,
            TripPackListingFragment.newInstance(),
            "TripPackListingFragment"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_trip_pack_listing)

        // A restored instance already has the fragment, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            initial()
        }
    }
}
