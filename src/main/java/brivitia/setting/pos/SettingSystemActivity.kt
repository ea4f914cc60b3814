/*
 * Shows the system settings as four tabs (selling, payment, order and report) in a ViewPager, with
 * XTabLayout giving them titles from the adapter.
 */
package brivitia.setting.pos

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.ViewPagerAdapter
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.widget.XTabLayout
import brivitia.setting.R

class SettingSystemActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_system)
        setDefaultToolbar(
            this, getString(
                R.string.setting_system
            )
        )
        setEvent()
        setPager()
    }

    private fun setEvent() {

    }

    private fun setPager() {
        // Tab order follows the addFragment calls, and each title comes from the string given with
        // its fragment.
        val f = ViewPagerAdapter(supportFragmentManager)
        f.addFragment(
            SettingSystemSellFragment(),
            getString(R.string.selling)
        )
        f.addFragment(
            SettingSystemPaymentFragment(),
            getString(R.string.receive_payment)
        )
        f.addFragment(
            SettingSystemOrderFragment(),
            getString(R.string.order)
        )
        f.addFragment(
            SettingSystemReportFragment(),
            getString(R.string.report)
        )

        val view = findViewById<ViewPager>(R.id.pager)
        view.adapter = f

        // The adapter has to be set on the pager before setupWithViewPager, so the tab layout can
        // read the titles from it.
        findViewById<XTabLayout>(R.id.tabLayout).setupWithViewPager(
            findViewById(
                R.id.pager
            )
        )
    }


}
