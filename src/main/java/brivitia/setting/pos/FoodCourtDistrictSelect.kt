/*
 * Callback that selects the food court's district id in the district dropdown.
 * BindFoodCourtDataAction passes it along with the district lookup request.
 */
package brivitia.setting.pos

import brivitia.common.widget.XDropdown
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel
import brivitia.setting.R

internal class FoodCourtDistrictSelect(private val response: LookupMBranchShipPlaceIdModel.Response,
                                              private val outer: BindFoodCourtDataAction) : () -> Unit {
    override fun invoke() {
        // districtId is non-null here, because BindFoodCourtDataAction builds this callback only
        // after checking it.
        outer.activity.findViewById<XDropdown>(R.id.dropDown_District).selectedByIdAndValueChanged(response.districtId)
    }
}
