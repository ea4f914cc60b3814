/*
 * Copies the ship place returned in an Intent into the activity and into its first branch record,
 * then rebuilds the address dropdowns. When a province id is present, it requests province
 * lookups, then district and sub-district lookups for each level whose parent id is set. Each
 * request gets a Select*Action that picks the matching id. Without a province id, it clears all
 * three dropdowns and dismisses progress. The Select*Action classes keep this action only to reach
 * the activity.
 */
package brivitia.register

import android.content.Intent

import brivitia.common.widget.XDropdown
import brivitia.registerapi.CmdGrp3Model
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel

class BindFoodCourtAction(val activity: RegisterAddressActivity, val data: Intent?) : () -> Unit {
    override fun invoke() {
        // Becomes null when data is null or the extra is absent.
        activity.mFoodCourt = data?.getParcelableExtra<LookupMBranchShipPlaceIdModel.Response?>("EXT_SHIP_PLACE_MODEL")
        // Only the first branch is updated, and nothing is copied when the model or branch list is
        // null or empty; a null mFoodCourt nulls every copied field.
        activity.mCmdGrp3Model?.mBranch?.firstOrNull()?.also { response ->
            activity.mFoodCourt.also {
                response.buildingName = it?.buildingName
                response.countryId = it?.countryId
                response.districtId = it?.districtId
                response.floorNo = it?.floorNo
                response.houseNo = it?.houseNo
                response.latitude = it?.latitude
                response.longtitude = it?.longtitude
                response.mooNo = it?.mooNo
                response.provinceId = it?.provinceId
                response.roomNo = it?.roomNo
                response.sDistrictId = it?.sDistrictId
                response.shipPlaceId = it?.shipPlaceId
                // The ship place name, not its id, goes into shipPlaceIdXShow.
                response.shipPlaceIdXShow = it?.shipPlaceName
                response.soiName = it?.soiName
                response.streetName = it?.streetName
                response.villageName = it?.villageName
                response.zipCode = it?.zipCode
            }
        }
        // A local val lets the compiler smart-cast response as non-null inside the province
        // branch.
        val response = activity.mFoodCourt
        activity.initialValueAddress()

        if (activity.mFoodCourt?.shipPlaceTypId != null) {
            activity.getFoodCourtOpenColAddr()
        }
        if (response?.provinceId != null) {
            activity.getLookupMBranchProvinceIdModel(
                SelectProvinceAction(
                    response, this
                )
            )
            // Nested because a district lookup needs the province id and a sub-district lookup
            // needs the district id.
            if (response.districtId != null) {
                activity.getLookupMBranchDistrictIdModel(
                    response.provinceId,
                    SelectDistrictAction(
                        response, this
                    )
                )
                if (response.sDistrictId != null) {
                    activity.getLookupMBranchSDistrictIdModel(
                        response.districtId,
                        SelectSubDistrictAction(
                            response, this
                        )
                    )
                }
            }
        }
        else {
            // With no province, stale selections are cleared and progress is dismissed here, since
            // no lookup will dismiss it.
            activity.findViewById<XDropdown>(R.id.dropDown_Province).clearSelectedItems()
            activity.findViewById<XDropdown>(R.id.dropDown_District).clearSelectedItems()
            activity.findViewById<XDropdown>(R.id.dropDown_Sub_District).clearSelectedItems()
            activity.controlDismissProgress()
        }
    }
}
