/*
 * Hosts MyCouponFragment in R.id.container and adds it only on a first launch, so a recreated
 * activity keeps the restored fragment. When the activity is destroyed, it calls clearModel on a
 * new RequestApiModel.
 */
package brivitia.setting.activity

import android.os.Bundle

import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.setting.R
import brivitia.setting.fragment.MyCouponFragment
import brivitia.settingapi.model.RequestApiModel

class MyCouponActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_my_coupon)

		if (savedInstanceState == null) {
			val fragment = MyCouponFragment.newInstance()
			addFragment(R.id.container, fragment, MyCouponFragment::class.java.simpleName)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		RequestApiModel.newInstance().clearModel()
	}
}
