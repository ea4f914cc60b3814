/*
 * Hosts the scan screen. On first creation it places CountCompareScanFragment in R.id.container.
 * On final teardown it clears the shared CountCompareModel and RequestApiModel instances.
 */
package brivitia.countcompare

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.countcompare.fragment.CountCompareScanFragment
import brivitia.countcompare.model.CountCompareModel
import brivitia.countcompareapi.model.RequestApiModel

class CountCompareActivity : BaseActivity() {

    fun initial() {
        addFragment(this, R.id.container, CountCompareScanFragment.newInstance(), "CountCompareScanFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_count_compare)

        // A restored activity already gets its saved fragment back, so adding it again would stack
        // a duplicate.
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * This also runs on configuration changes, where isFinishing is false, so model data survives
     * rotation.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Both models are cleared only when this activity is finishing.
        if (isFinishing) {
            CountCompareModel.newInstance().clearModel(this)
            RequestApiModel.newInstance().clearModel()
        }
    }
}
