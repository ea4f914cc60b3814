/*
 * Binds ApiAlertListener to a fragment, showing dialogs through its child fragment manager; the
 * fragment must be attached.
 */
package brivitia.common.api

import androidx.fragment.app.Fragment

@Suppress("MemberVisibilityCanBePrivate", "unused")
abstract class ApiAlertFragmentListener<T> (
    val fragment: Fragment,
    val tag: String
) : ApiAlertListener<T>(fragment.requireContext(), fragment.childFragmentManager, tag)
