/*
 * Callback that selects the food court's province id in the province dropdown.
 * BindFoodCourtDataAction passes it along with the province lookup request.
 */
package brivitia.setting.pos

import brivitia.common.widget.XDropdown
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel
import brivitia.setting.R

internal class FoodCourtProvinceSelect(private val response: LookupMBranchShipPlaceIdModel.Response,
                                              private val outer: BindFoodCourtDataAction) : () -> Unit {
    override fun invoke() {
        // provinceId is non-null here, because the callback is built only after the caller checks
        // it.
        outer.activity.findViewById<XDropdown>(R.id.dropDown_Province).selectedByIdAndValueChanged(response.provinceId)
    }
}
