/*
 * Hosts the consign scanning flow: on a fresh launch it puts a ConsignScanFragment into
 * R.id.container, and when the activity finishes for good it clears the shared ConsignModel and
 * RequestApiModel state.
 */
package brivitia.consign

import android.os.Bundle

import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.consign.fragment.ConsignScanFragment
import brivitia.consign.model.ConsignModel
import brivitia.consignapi.model.RequestApiModel

class ConsignActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consign)

        // Skipped on recreation because the fragment manager restores the fragment already added,
        // so adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both models are cleared only when this activity is finishing.
        if (isFinishing) {
            ConsignModel.newInstance().clearModel(this)
            RequestApiModel.newInstance().clearModel()
        }
    }

    fun initial() {
        addFragment(
            this,
            R.id.container,
            ConsignScanFragment.newInstance(),
            "ConsignScanFragment"
        )
    }
}
