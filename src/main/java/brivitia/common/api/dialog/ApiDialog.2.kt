package brivitia.common.api.dialog

import android.content.Context
import androidx.fragment.app.FragmentManager
import brivitia.common.R
import brivitia.common.utility.checkInternet

fun Context.showApiDialogConnectionLost(
        fragmentManager: FragmentManager,
        tag: String? = null
) {
    // Chooses the server message when checkInternet reports a connection, otherwise the
    // no-internet message, so the text reflects the likely cause.
    val message = getString(if (checkInternet()) R.string.cannot_connect_server else R.string.error_cannot_connect_internet)

    val fragment = ApiDialog2Fragment.newInstance(
            buttonLeftText = getString(R.string.cancel),
            buttonRightText = getString(R.string.try_again),
            imageTop = R.drawable.network_fail,
            header = "",
            massage = message)

    fragment.isCancelable = false
    val fragmentTransaction = fragmentManager.beginTransaction()
    fragmentTransaction.add(fragment, tag)
    // Runs at once and is allowed after state is saved, so the dialog can still be added late.
    fragmentTransaction.commitNowAllowingStateLoss()
}
