/*
 * Builds ApiAlertListener subclasses from a lambda, so callers need not declare an anonymous
 * class. Each overload wraps its lambda in an object whose alertSuccess only forwards all four
 * arguments, while every other callback keeps the base dialog behaviour. The activity overload
 * shows dialogs through the activity's support fragment manager, and the fragment overload shows
 * them through the fragment's child fragment manager.
 */
package brivitia.common.api

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import brivitia.common.model.BaseCmdGrp3

class ApiAlertEvent {
    companion object {
        fun <T> action (
            activity: AppCompatActivity,
            tag: String,
            alertSuccess: (ServiceResponse, T?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) -> Unit
        ): ApiAlertActivityListener<T> {
            return object : ApiAlertActivityListener<T>(activity, tag) {
                override fun alertSuccess(oResponse: ServiceResponse, data: T?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    alertSuccess.invoke(oResponse, data, responseAlert, cmdGrp3)
                }
            }
        }

        /**
         * The base constructor calls requireContext, so this overload must run while the fragment
         * is attached or it throws.
         */
        fun <T> action (
            fragment: Fragment,
            tag: String,
            alertSuccess: (ServiceResponse, T?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) -> Unit
        ): ApiAlertFragmentListener<T> {
            return object : ApiAlertFragmentListener<T>(fragment, tag) {
                override fun alertSuccess(oResponse: ServiceResponse, data: T?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    alertSuccess.invoke(oResponse, data, responseAlert, cmdGrp3)
                }
            }
        }
    }
}
