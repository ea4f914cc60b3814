/*
 * When invoked, fills the address form of SettingAddressActivity from its stored CmdGrp3 response.
 * It resets the address fields, and it loads the food-court open columns if the first branch row
 * has a ship place. It then loads the province, district and sub-district lookups as far as saved
 * ids exist, and selects each saved id in that lookup's callback. With no saved province, only the
 * province list is loaded.
 */
package brivitia.setting.pos

import brivitia.common.widget.XDropdown
import brivitia.registerapi.CmdGrp3Model
import brivitia.setting.R

class InitialValueAction(val activity: SettingAddressActivity) : () -> Unit
{
    override fun invoke()
    {
        val response = activity.mCmdGrp3Model
        // Only the first branch row is used; a null or empty list leaves mBranch null, so only the
        // bare province list loads.
        val mBranch: CmdGrp3Model.Response.MBranch? = response?.mBranch?.firstOrNull()

        activity.initialValueAddress()
        mBranch?.shipPlaceId?.let {
            activity.getFoodCourtOpenColAddr()
        }
        if (mBranch?.provinceId != null)
        {
            // Restore the saved province, district and sub-district once each lookup has loaded
            activity.getLookupMBranchProvinceIdModel {
                activity.findViewById<XDropdown>(R.id.dropDown_Province)
                        .selectedByIdAndValueChanged(mBranch.provinceId)
            }
            if (mBranch.districtId != null)
            {
                activity.getLookupMBranchDistrictIdModel(mBranch.provinceId) {
                    activity.findViewById<XDropdown>(R.id.dropDown_District)
                            .selectedByIdAndValueChanged(mBranch.districtId)
                }
                if (mBranch.sDistrictId != null)
                {
                    activity.getLookupMBranchSDistrictIdModel(mBranch.districtId) {
                        activity.findViewById<XDropdown>(R.id.dropDown_Sub_District)
                                .selectedByIdAndValueChanged(mBranch.sDistrictId)
                    }
                }
            }
        } else {
            activity.getLookupMBranchProvinceIdModel {}
        }
    }
}
