/*
 * Callback that selects the food court's sub-district id in the sub-district dropdown.
 * BindFoodCourtDataAction passes it along with the sub-district lookup request.
 */
package brivitia.setting.pos

import brivitia.common.widget.XDropdown
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel
import brivitia.setting.R

internal class FoodCourtSubDistrictSelect(private val response: LookupMBranchShipPlaceIdModel.Response,
                                              private val outer: BindFoodCourtDataAction) : () -> Unit {
    override fun invoke() {
        // sDistrictId is non-null here, because the callback is built only inside the caller's
        // sDistrictId check.
        outer.activity.findViewById<XDropdown>(R.id.dropDown_Sub_District).selectedByIdAndValueChanged(response.sDistrictId)
    }
}
