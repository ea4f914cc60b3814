package brivitia.setting.pos

import brivitia.common.adapter.DropDownItem
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.registerapi.CmdGrp3Model
import brivitia.setting.R

class DistrictChangeAction(private val activity: SettingAddressActivity) : (DropDownItem?) -> Unit
{
    override fun invoke(item: DropDownItem?)
    {
        val response = activity.mCmdGrp3Model
        val mBranch: CmdGrp3Model.Response.MBranch? = response?.mBranch?.firstOrNull()
        val districtId: Int? = mBranch?.districtId
        val dropDown_District = activity.findViewById<XDropdown>(R.id.dropDown_District)
        when
        {
            // Sub-districts reload only when the selection differs from the branch's district, so
            // restoring it keeps the restored sub-district. A reload gives the branch the selected
            // district and unsets its sub-district.
            districtId != dropDown_District?.value -> activity.progress {
                val dropDown_District = activity.findViewById<XDropdown>(R.id.dropDown_District)
                mBranch?.apply { this.districtId = dropDown_District?.value; sDistrictId = null }
                activity.getLookupMBranchSDistrictIdModel(dropDown_District?.value) {
                    // The postal code belonged to the old district, so it is cleared.
                    activity.findViewById<XInputText>(R.id.inputText_Postal_Code).setText(null)
                }
            }
        }
    }
}
