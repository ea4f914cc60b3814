/*
 * Shows three product fragments as tabs in a ViewPager tied to a TabLayout, and asks a tab's
 * fragment to load its data each time its page is selected. onCreate inflates the layout, sets the
 * toolbar and then calls setPager. setPager must come after setContentView because it uses the
 * pager and tabLayout views.
 */
package brivitia.master.product

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_product_manage.*
import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.ViewPagerAdapter
import brivitia.common.utility.pullLeftPushRight
import brivitia.common.utility.setDefaultToolbar
import brivitia.master.R

class ProductManageActivity : BaseActivity() {

    private fun setWidgetEvent() {
    }

    private fun setPager() {
        val baseAdapter = ViewPagerAdapter(supportFragmentManager)
        baseAdapter.addFragment(ProductInShopFragment.newInstance(true), getString(R.string.product_in_shop))
        baseAdapter.addFragment(ProductGroupFragment.newInstance(true), getString(R.string.product_group))
        baseAdapter.addFragment(ProductUOMFragment.newInstance(true), getString(R.string.unit_product))
        pager.adapter = baseAdapter
        // The offscreen limit equals the page count, 3 here, so no tab's fragment is destroyed
        // while the user swipes between tabs.
        pager.offscreenPageLimit = baseAdapter.count
        tabLayout.setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // A fragment that is not attached yet is not found, so the when below matches no
            // branch and nothing loads. Selecting a page calls initialData again, even for a page
            // seen before.
            override fun onPageSelected(position: Int) {
                // FragmentPagerAdapter tags its fragments as "android:switcher:<pagerId>:<position>"
                when (val fragment = supportFragmentManager.findFragmentByTag("android:switcher:" + pager.id + ":" + position)) {
                    is ProductInShopFragment -> {
                        fragment.initialData()
                    }
                    is ProductGroupFragment -> {
                        fragment.initialData()
                    }
                    is ProductUOMFragment -> {
                        fragment.initialData()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun initial() {

    }

    override fun getOnFinishTransition() {
        pullLeftPushRight(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_manage)
        setDefaultToolbar(this, getString(R.string.manage_products))
        setPager()
        setWidgetEvent()
        // initial runs only on first creation. After recreation setPager still rebuilds the pager.
        if (savedInstanceState == null) {
            initial()
        }
    }
}
