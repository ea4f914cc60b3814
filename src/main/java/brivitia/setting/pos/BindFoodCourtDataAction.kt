/*
 * Takes the food court carried in the Intent extra, copies its address onto the first branch of
 * the activity's command model, and then rebuilds the address form. Province, district and
 * sub-district lookups are requested in nested order. Each request gets a select callback that
 * picks the food court's own id in the matching dropdown. If the food court has no province, the
 * three dropdowns are cleared instead.
 */
package brivitia.setting.pos

import android.content.Intent
import brivitia.common.widget.XDropdown
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel
import brivitia.setting.R

internal class BindFoodCourtDataAction(val activity: SettingAddressActivity, private val data: Intent?) : () -> Unit {
    override fun invoke() {
        // Copy the chosen food court's address into the first branch
        activity.mFoodCourt = data?.getParcelableExtra<LookupMBranchShipPlaceIdModel.Response>("EXT_SHIP_PLACE_MODEL")
        // If there is no model or no branch, the copy is skipped.
        activity.mCmdGrp3Model?.mBranch?.firstOrNull()?.run {
            buildingName = activity.mFoodCourt?.buildingName
            countryId = activity.mFoodCourt?.countryId
            districtId = activity.mFoodCourt?.districtId
            floorNo = activity.mFoodCourt?.floorNo
            houseNo = activity.mFoodCourt?.houseNo
            latitude = activity.mFoodCourt?.latitude
            longtitude = activity.mFoodCourt?.longtitude
            mooNo = activity.mFoodCourt?.mooNo
            provinceId = activity.mFoodCourt?.provinceId
            roomNo = activity.mFoodCourt?.roomNo
            sDistrictId = activity.mFoodCourt?.sDistrictId
            shipPlaceId = activity.mFoodCourt?.shipPlaceId
            shipPlaceIdXShow = activity.mFoodCourt?.shipPlaceName
            soiName = activity.mFoodCourt?.soiName
            streetName = activity.mFoodCourt?.streetName
            villageName = activity.mFoodCourt?.villageName
            zipCode = activity.mFoodCourt?.zipCode
        }
        // A local copy lets the nested checks smart-cast; mFoodCourt is a mutable activity
        // property and cannot be smart-cast.
        val foodCourt = activity.mFoodCourt
        activity.initialValueAddress()
        if (activity.mFoodCourt?.shipPlaceTypId != null) {
            activity.getFoodCourtOpenColAddr()
        }
        if (foodCourt?.provinceId != null) {
            // The district lookup is requested only when both province and district ids are set.
            // The sub-district lookup also needs a sub-district id.
            activity.getLookupMBranchProvinceIdModel(FoodCourtProvinceSelect(foodCourt, this))
            if (foodCourt.districtId != null) {
                activity.getLookupMBranchDistrictIdModel(foodCourt.provinceId, FoodCourtDistrictSelect(foodCourt, this))
                if (foodCourt.sDistrictId != null) {
                    activity.getLookupMBranchSDistrictIdModel(foodCourt.districtId, FoodCourtSubDistrictSelect(foodCourt, this))
                }
            }
        } else {
            // No lookup is started on this path, so the progress indicator is dismissed here.
            activity.findViewById<XDropdown>(R.id.dropDown_Province).clearSelectedItems()
            activity.findViewById<XDropdown>(R.id.dropDown_District).clearSelectedItems()
            activity.findViewById<XDropdown>(R.id.dropDown_Sub_District).clearSelectedItems()
            activity.controlDismissProgress()
        }

    }
}
