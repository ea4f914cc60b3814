package brivitia.register

import brivitia.common.widget.XDropdown

/**
 * Prefills the address form from the first branch of mCmdGrp3Model. Each dropdown is selected
 * inside its lookup callback, once that list has loaded.
 */
internal class InitialValueAction(private val activity: RegisterAddressActivity) : () -> Unit {
    override fun invoke() {
        val res = activity.mCmdGrp3Model
        // A null model or an empty branch list leaves model null. Then only the province list
        // loads, with nothing selected.
        val model = res?.mBranch?.firstOrNull()

        //First initial value address
        activity.initialValueAddress()

        //If ship place id not null then apply call api for food court open col address
        model?.shipPlaceId?.let { activity.getFoodCourtOpenColAddr() }

        /**
         * If province id not null then apply call api for check
         * load spinner of province and set initial province.
         */
        if (model?.provinceId != null) {
            activity.getLookupMBranchProvinceIdModel {
                val dropdown: XDropdown = activity.findViewById(R.id.dropDown_Province)
                dropdown.selectedByIdAndValueChanged(model.provinceId)
            }

            /**
             * If district id not null then apply call api for check
             * load spinner of district and set initial district.
             */
            if (model.districtId != null) {
                // District lookup is keyed by the stored provinceId, so it does not wait for the
                // province dropdown.
                activity.getLookupMBranchDistrictIdModel(model.provinceId) {
                    val dropdown: XDropdown = activity.findViewById(R.id.dropDown_District)
                    dropdown.selectedByIdAndValueChanged(model.districtId)
                }

                /**
                 * If s district id not null then apply call api for check
                 * load spinner of s district and set initial s district.
                 */
                if (model.sDistrictId != null) {
                    // Sub-district is reached only when province and district ids are both
                    // present.
                    activity.getLookupMBranchSDistrictIdModel(model.districtId) {
                        val dropdown: XDropdown = activity.findViewById(R.id.dropDown_Sub_District)
                        dropdown.selectedByIdAndValueChanged(model.sDistrictId)
                    }
                }
            }
        } else activity.getLookupMBranchProvinceIdModel { }
    }
}
