/*
 * Selects the entry matching the ship place's districtId in the district dropdown; the stored
 * BindFoodCourtAction supplies the activity.
 */
package brivitia.register

import brivitia.common.widget.XDropdown
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel

class SelectDistrictAction(val response: LookupMBranchShipPlaceIdModel.Response, val action: BindFoodCourtAction) : () -> Unit {

    override fun invoke() {
        action.activity.findViewById<XDropdown>(R.id.dropDown_District).selectedByIdAndValueChanged(response.districtId)
    }
}
