/*
 * Hosts the transfer product count screen: it places TransferProductCountFragment into the
 * container on first creation, and clears the transfer model and the request API model when the
 * activity finishes for good.
 */
package brivitia.transferproductcount

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.transferproductcount.fragment.TransferProductCountFragment
import brivitia.transferproductcount.model.TransferProductCountModel
import brivitia.transferproductcountapi.model.RequestApiModel

class TransferProductCountActivity : BaseActivity() {
    /*---------- Lifecycle ----------*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_product_count)
        // A non-null bundle means the fragment manager restores the existing fragment, so
        // initial() runs only on first creation and the fragment is not added twice.
        if (savedInstanceState == null) {
            initial()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy except configuration changes, so shared model state does not
        // outlive this activity but survives a recreation.
        if (!isChangingConfigurations) {
            TransferProductCountModel.newInstance().clearModel(this)
            RequestApiModel.newInstance().clearModel()
        }

    }

    /*---------- Initial ----------*/

    fun initial() {
        this.addFragment(R.id.container, TransferProductCountFragment.newInstance(), "TransferProductCountFragment")
    }

}
