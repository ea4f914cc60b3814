package brivitia.register

import brivitia.common.adapter.DropDownItem
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText

internal class ProvinceChangeAction(private val activity: RegisterAddressActivity) : (DropDownItem?) -> Unit {
    override fun invoke(dropDownItem: DropDownItem?) {
        val cmdGrp3Model = activity.mCmdGrp3Model

        /**
         * Apply call api for load spinner of district and if
         * its not same province.
         */
        val provinceId = cmdGrp3Model?.mBranch?.firstOrNull()?.provinceId
        val dropdownProvince: XDropdown? = activity.findViewById(R.id.dropDown_Province)
        // A reload happens only when the selection differs from the branch's provinceId, so the
        // prefill's own province keeps the prefilled sub-district and postal code. A reload gives
        // the branch the selected province and unsets its district and sub-district.
        if (provinceId != dropdownProvince?.value) activity.progress {
            val dropdown: XDropdown? = activity.findViewById(R.id.dropDown_Province)
            cmdGrp3Model?.mBranch?.firstOrNull()?.apply { this.provinceId = dropdown?.value; districtId = null; sDistrictId = null }
            activity.getLookupMBranchDistrictIdModel(dropdown?.value) {
                /**
                 * Then after concern callback. Clear sub district and postal code.
                 * This should be null without any value.
                 */
                activity.findViewById<XDropdown>(R.id.dropDown_Sub_District).clear()
                // The sub-district and postal code belonged to the previous province, so they are
                // cleared.
                activity.findViewById<XInputText>(R.id.inputText_Postal_Code).setText(null)
            }
        }

        /**
         * Apply call country id model and initial countryId to m branch.
         */
        activity.mCmdGrp3Model?.mBranch?.firstOrNull()?.let { model ->
            val id = activity.mLookupMBranchProvinceIdModel.firstOrNull { it.provinceId == activity.findViewById<XDropdown>(R.id.dropDown_Province)?.value }?.countryId
            model.countryId = id
        }
    }
}
