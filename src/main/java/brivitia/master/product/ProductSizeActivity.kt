/*
 * Shows the activity_product_size layout under the add-size toolbar, sliding up on start and down
 * on finish.
 */
package brivitia.master.product

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.master.R

class ProductSizeActivity : BaseActivity() {

    private fun setWidgetEvent() {
    }

    private fun initial() {

    }

    override fun getOnFinishTransition() {
        slideTopBottom()
    }

    override fun getOnStartTransition() {
        slideBottomTop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)            
        setContentView(R.layout.activity_product_size)
        setDefaultToolbar(this, getString(R.string.add_size))
        // The close icon takes the place of the up arrow.
        setHomeAsUpIndicator(this, R.drawable.ic_close)

        setWidgetEvent()
        // initial runs only on first creation, not after recreation.
        if (savedInstanceState == null) {
            initial()
        }
    }
}
