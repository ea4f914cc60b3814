/*
 * Opens SettingShopTypeFragment with the shopId given to newInstance. When the activity is
 * destroyed, it calls clearModel on a new RequestApiModel.
 */
package brivitia.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import brivitia.common.activity.BaseActivity
import brivitia.common.utility.addFragment
import brivitia.setting.R
import brivitia.setting.fragment.SettingShopTypeFragment
import brivitia.settingapi.model.RequestApiModel

class SettingShopTypeActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_setting_shop_type)
		if (savedInstanceState == null) {
			// newInstance stores shopId as a nullable Int extra. When it is null or missing,
			// getIntExtra falls back to -999, and that value reaches the fragment.
			val shopId = intent.getIntExtra("shopId", -999)
			val fragment = SettingShopTypeFragment.newInstance(shopId)
			addFragment(R.id.container, fragment, SettingShopTypeFragment::class.java.simpleName)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		RequestApiModel.newInstance().clearModel()
	}

	companion object {
		fun newInstance(context: Context, shopId: Int? = null): Intent {
			return Intent().apply {
				setClass(context, SettingShopTypeActivity::class.java)
				putExtra("shopId", shopId)
			}
		}
	}
}
