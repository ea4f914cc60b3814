/*
 * Hides the soft keyboard from an activity, a context or a view, and tests editor action ids and
 * key events for Done, Search, Enter and Back. The plain-named and receiver forms below forward to
 * the same code. Null receivers or arguments do nothing or return false.
 */
package brivitia.common.utility

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

fun Activity?.hideKeyboard() {
    this?.let { act ->
        val inputManager = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token of the focused view is what dismisses the keyboard; with no focus, the
        // activity's window decor view supplies it.
        val currentFocus = act.currentFocus
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
        } else {
            inputManager.hideSoftInputFromWindow(act.window.decorView.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
        }
    }
}

fun Context?.hideKeyboard() {
    this?.let { act ->
        if (act is Activity) {
            act.hideKeyboard()
        }
    }
}

/**
 * Uses the view's own window token and its context's input method service; a null view or a
 * missing service does nothing.
 */
fun View?.hideKeyboard() {
    (this?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(this?.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
}

fun actionIMEDone(actionId: Int?): Boolean {
    // A null action id counts as no match and returns false.
    if (actionId != null) {
        return when (actionId) {
            EditorInfo.IME_ACTION_DONE -> true
            else -> false
        }
    } else {
        return false
    }
}

fun actionIMESearch(actionId: Int?): Boolean {
    if (actionId != null) {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> true
            else -> false
        }
    } else {
        return false
    }
}

/**
 * Only the press of Enter counts, so the matching key-up event returns false and one keystroke
 * triggers once.
 */
fun keyEnterDown(event: KeyEvent?) = event?.let { it.keyCode == KeyEvent.KEYCODE_ENTER && it.action == KeyEvent.ACTION_DOWN } ?: false
@Suppress("unused")
fun keyBackDown(event: KeyEvent?) = event?.let { it.keyCode == KeyEvent.KEYCODE_BACK && it.action == KeyEvent.ACTION_DOWN } ?: false

// Plain form hideKeyboard(x) used by many callers; forwards to the extensions above.
@JvmName("hideKeyboardOf") fun hideKeyboard(activity: Activity?) = activity.hideKeyboard()
@JvmName("hideKeyboardOf") fun hideKeyboard(context: Context?) = context.hideKeyboard()
@JvmName("hideKeyboardOf") fun hideKeyboard(view: View?) = view.hideKeyboard()

// Extension forms event.keyEnterDown(), actionId.actionIMESearch(), actionId.actionIMEDone() used by many callers.
@JvmName("keyEnterDownOf") fun KeyEvent?.keyEnterDown(): Boolean = keyEnterDown(this)
@JvmName("actionIMESearchOf") fun Int?.actionIMESearch(): Boolean = actionIMESearch(this)
@JvmName("actionIMEDoneOf") fun Int?.actionIMEDone(): Boolean = actionIMEDone(this)
