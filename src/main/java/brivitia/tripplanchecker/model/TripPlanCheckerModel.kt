/*
 * Keeps the trip plan checker screen state, a list of checker responses and a department lookup
 * response, in one process-wide instance. newInstance hands that instance out and clearModel drops
 * it. The two state methods write both fields to a Bundle as JSON strings and parse them back
 * under the same keys.
 */
package brivitia.tripplanchecker.model

import android.content.Context
import android.os.Bundle

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import brivitia.common.utility.gsonCreate
import brivitia.tripplancheckerapi.dao.X490101LookupMDepartmentDao
import brivitia.tripplancheckerapi.dao.X490101TripPlanCheckerDao

class TripPlanCheckerModel() {
    val TAG_DIALOG_TRIP_PLAN_CHECKER = "TAG_DIALOG_TRIP_PLAN_CHECKER"
    val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
    val REQUEST_CODE_TRIP_PLAN_CHECKER_DETAILS = 0
    var tripPlanCheckerResponse:ArrayList<X490101TripPlanCheckerDao.Response.TripPlanCheckerResponse>? = arrayListOf()
    var x490101LookupMDepartment: X490101LookupMDepartmentDao.Response? = null



    companion object {
        private var model: TripPlanCheckerModel? = null

        /**
         * Creates the shared instance on the first call. Every later call returns that same object
         * until clearModel sets it back to null, after which a fresh empty model is made.
         */
        fun newInstance(): TripPlanCheckerModel {
            if (model == null) {
                model = TripPlanCheckerModel()
            }
            return model!!
        }
    }

    /**
     * Only clears the companion reference, so callers still holding the old instance keep its
     * data, and context is unused.
     */
    fun clearModel(context: Context?) {
        model = null
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Unparsable saved state restores as null
        x490101LookupMDepartment = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("x490101LookupMDepartment"),
                X490101LookupMDepartmentDao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }

        // The TypeToken carries the generic element type so Gson builds TripPlanCheckerResponse
        // objects. A failure here replaces the default empty list with null.
        tripPlanCheckerResponse = try {
            GsonBuilder().create().fromJson(
                savedInstanceState?.getString("tripPlanCheckerResponse"),
                object : TypeToken<ArrayList<X490101TripPlanCheckerDao.Response.TripPlanCheckerResponse>>() {}.type
            )
        } catch (e: Exception) {
            null
        }

    }

    fun onSaveInstanceState(outState: Bundle?) {
        outState?.putString(
            "x490101LookupMDepartment",
            gsonCreate().toJson((x490101LookupMDepartment))
        )
        outState?.putString(
            "tripPlanCheckerResponse",
            gsonCreate().toJson((tripPlanCheckerResponse))
        )
    }
}
