package brivitia.register

import android.view.View
import brivitia.common.activity.XActivity

internal class NextClickAction(private val activity: RegisterAddressActivity) : (View) -> Unit {
    override fun invoke(view: View) = activity.progress {
        /**
         * Apply press next and validate all require information.
         * If its not correct then stop it else apply call api
         * command and finish all.
         */
        if (activity.validateRequireFieldOnNext()) activity.command {
            activity.controlDismissProgress()
            // Result code -99999 is set before finishAll so the caller receives it.
            activity.setResult(XActivity.RESULT_FINISH_ALL)
            activity.finishAll()
        }
    }
}
