/*
 * Selects the entry matching the ship place's sDistrictId in the sub-district dropdown; the stored
 * BindFoodCourtAction supplies the activity.
 */
package brivitia.register

import brivitia.common.widget.XDropdown
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel

class SelectSubDistrictAction(val response: LookupMBranchShipPlaceIdModel.Response, val action: BindFoodCourtAction) : () -> Unit {

    override fun invoke() {
        action.activity.findViewById<XDropdown>(R.id.dropDown_Sub_District).selectedByIdAndValueChanged(response.sDistrictId)
    }
}
