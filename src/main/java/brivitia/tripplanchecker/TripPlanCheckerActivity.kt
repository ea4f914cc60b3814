/*
 * Hosts the trip plan checker screen: it inflates the activity layout, adds the checker fragment
 * into the container on a fresh start, and on destroy calls clearModel on TripPlanCheckerModel and
 * RequestApiModel instances.
 */
package brivitia.tripplanchecker

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.tripplanchecker.fragment.TripPlanCheckerFragment
import brivitia.tripplanchecker.model.TripPlanCheckerModel
import brivitia.tripplancheckerapi.model.RequestApiModel

class TripPlanCheckerActivity : BaseActivity() {
    fun initial() {
        addFragment(R.id.container, TripPlanCheckerFragment.newInstance(), "TripPlanCheckerFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_plan_checker)
        // After a restore, the fragment manager re-adds the saved fragment itself, so adding it
        // again here would stack a duplicate.
        if (savedInstanceState == null) initial()
    }

    override fun onDestroy() {
        super.onDestroy()
        TripPlanCheckerModel.newInstance().clearModel(this)
        RequestApiModel.newInstance().clearModel()
    }
}
