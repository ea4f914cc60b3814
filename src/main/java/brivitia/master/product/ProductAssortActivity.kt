/*
 * Shows the product assortment creation screen with a close icon in the toolbar. It slides in from
 * bottom to top and leaves from top to bottom.
 */
package brivitia.master.product

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.master.R

class ProductAssortActivity : BaseActivity(){

    override fun getOnFinishTransition() {
        slideTopBottom()
    }

    override fun getOnStartTransition() {
        slideBottomTop()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_assort)

        setDefaultToolbar(getString(R.string.create_product_assort))
        setHomeAsUpIndicator(R.drawable.ic_close)

        setWidgetEvent()

        // initial runs only on first creation, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null ) {
            initial()
        }
    }

    private fun setWidgetEvent() {

    }

    private fun initial() {

    }

}
