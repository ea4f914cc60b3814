/*
 * Shows a ProductInShopFragment, created with the arguments true and false, under a toolbar titled
 * from a string resource. The fragment is added only on first creation, because after recreation
 * the fragment manager restores the existing one and adding again would duplicate it.
 */
package brivitia.master.product

import android.os.Bundle
import brivitia.common.activity.BaseActivity
import brivitia.common.utility.setDefaultToolbar
import brivitia.master.R

class ProductInShopActivity : BaseActivity() {

    //<editor-fold desc="Override methods">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_in_shop)
        getString(R.string.product_in_shop)
                .run { this@ProductInShopActivity.setDefaultToolbar(this) }
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.contentContainer, ProductInShopFragment.newInstance(true, false))
                    .commit()
        }
    }
    //</editor-fold>
}
