package brivitia.setting.pos

import brivitia.common.adapter.DropDownItem
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.registerapi.CmdGrp3Model
import brivitia.setting.R

class ProvinceChangeAction(private val activity: SettingAddressActivity) : (DropDownItem?) -> Unit
{
    override fun invoke(item: DropDownItem?)
    {
        val response = activity.mCmdGrp3Model
        val mBranch: CmdGrp3Model.Response.MBranch? = response?.mBranch?.firstOrNull()
        val provinceId: Int? = mBranch?.provinceId
        val dropDown_Province = activity.findViewById<XDropdown>(R.id.dropDown_Province)
        when
        {
            // Districts reload only when the selection differs from the branch's province, so
            // restoring the saved province keeps the restored district and sub-district. A reload
            // gives the branch the selected province and unsets its district and sub-district.
            provinceId != dropDown_Province?.value -> activity.progress {
                val dropDown_Province = activity.findViewById<XDropdown>(R.id.dropDown_Province)
                mBranch?.apply { this.provinceId = dropDown_Province?.value; districtId = null; sDistrictId = null }
                activity.getLookupMBranchDistrictIdModel(dropDown_Province?.value) {
                    // Sub-district and postal code belonged to the old province, so they are
                    // cleared.
                    activity.findViewById<XDropdown>(R.id.dropDown_Sub_District).clear()
                    activity.findViewById<XInputText>(R.id.inputText_Postal_Code).setText(null)
                }
            }
        }
        // Keep the branch's country in step with the selected province
        activity.mCmdGrp3Model?.mBranch?.firstOrNull()?.let { branch ->
            branch.countryId = activity.mLookupMBranchProvinceIdModel.firstOrNull {
                it.provinceId == activity.findViewById<XDropdown>(R.id.dropDown_Province)?.value
            }?.countryId
        }
    }
}
