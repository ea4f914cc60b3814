/*
 * Builds request objects for two calls, a department lookup and a trip-plan check, and keeps one
 * shared model in a companion field. newInstance creates that model lazily, and clearModel drops
 * it so a later call builds a new one.
 */
package brivitia.tripplancheckerapi.model

import brivitia.authenticationapi.BaseRequestApi
import brivitia.tripplancheckerapi.dao.X490101LookupMDepartmentDao
import brivitia.tripplancheckerapi.dao.X490101TripPlanCheckerDao

class RequestApiModel: BaseRequestApi() {

    val TAG_API_X490101_LOOKUP_MDEPARTMENT: String = "TAG_API_X490101_LOOKUP_MDEPARTMENT"
    val TAG_API_X490101_TRIP_PLAN_CHECKER: String = "TAG_API_X490101_TRIP_PLAN_CHECKER"

    companion object {

        private var model: RequestApiModel? = null

        fun newInstance(): RequestApiModel {
            // Creates the model on the first call or after clearModel; otherwise the existing one
            // is returned.
            if (model == null) model = RequestApiModel()
            return model as RequestApiModel
        }
    }

    fun clearModel() {
        model = null
    }

    fun getX490101LookupMDepartmentRequest(): X490101LookupMDepartmentDao.Request {
        val request =
                X490101LookupMDepartmentDao.Request()

        return request
    }

    fun getX490101TripPlanCheckerRequest(tripPlanNo: String? = null): X490101TripPlanCheckerDao.Request {
        val request = X490101TripPlanCheckerDao.Request()
        // The nested object is created even when tripPlanNo is null, so the request then carries a
        // TripPlanChecker whose tripPlanNo is null.
        request.tripPlanChecker = X490101TripPlanCheckerDao.Request.TripPlanChecker()
        request.tripPlanChecker?.apply {
            this.tripPlanNo = tripPlanNo
        }
        return request
    }
}
