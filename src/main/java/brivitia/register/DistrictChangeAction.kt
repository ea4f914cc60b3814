package brivitia.register

import brivitia.common.adapter.DropDownItem
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText

internal class DistrictChangeAction(private val activity: RegisterAddressActivity) : (DropDownItem?) -> Unit {
    override fun invoke(dropDownItem: DropDownItem?) {
        val cmdGrp3Model = activity.mCmdGrp3Model
        val districtId = cmdGrp3Model?.mBranch?.firstOrNull()?.districtId
        val dropdownDistrict: XDropdown? = activity.findViewById(R.id.dropDown_District)

        // This is the same guard as for province. The prefill's own district does not reload or
        // clear anything. A reload gives the branch the selected district and unsets its
        // sub-district.
        if (districtId != dropdownDistrict?.value) {
            activity.progress {
                val dropdown: XDropdown? = activity.findViewById(R.id.dropDown_District)
                cmdGrp3Model?.mBranch?.firstOrNull()?.apply { this.districtId = dropdown?.value; sDistrictId = null }
                activity.getLookupMBranchSDistrictIdModel(dropdown?.value) {
                    // The postal code depended on the previous district, so it is cleared after
                    // the sub-district list reloads.
                    activity.findViewById<XInputText>(R.id.inputText_Postal_Code).setText(null)
                }
            }
        }
    }
}
