/*
 * Shows TripPackFragment in R.id.container. When the activity finishes for good, it clears the
 * shared TripPackModel and RequestApiModel state.
 */
package brivitia.trippack

import android.os.Bundle

import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.trippack.fragment.TripPackFragment
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.model.RequestApiModel

class TripPackActivity : BaseActivity() {
    fun initial() {
        addFragment(
            R.id.container,
            TripPackFragment.newInstance(),
            "TripPackFragment"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_trip_pack)

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Both shared models are cleared only when the activity is finishing for good.
        if (isFinishing) {
            TripPackModel.newInstance().clearModel(this)
            RequestApiModel.newInstance().clearModel()
        }
    }
}
