/*
 * Wraps fragment transactions in matching pairs: one for an activity's supportFragmentManager and
 * one for a fragment's childFragmentManager. Adding is skipped when a fragment with the tag is
 * already found. Each added fragment goes on the back stack under its own tag, so popping by that
 * tag with POP_BACK_STACK_INCLUSIVE removes it. replaceFragment first pops the stack through
 * popAllStackFragment and then adds, so queued pops run before the new fragment goes in. Commits
 * allow state loss, so they may run after the host's state is saved.
 */
package brivitia.common.utility

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun AppCompatActivity.addFragment(container: Int, fromFragment: Fragment? = null, toFragment: Fragment, tag: String, requestCode: Int) {
    // Skips the whole call when findFragmentByTag already sees a fragment under this tag, whether
    // shown or kept on the back stack.
    if (this.supportFragmentManager.findFragmentByTag(tag) == null) {

        // Links toFragment to fromFragment with requestCode so results can be sent back. A null
        // fromFragment leaves toFragment with no target.
        toFragment.setTargetFragment(fromFragment, requestCode)

        this.supportFragmentManager
                .beginTransaction()
                .replace(container, toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss()
    }
}

fun AppCompatActivity.addFragment(container: Int, fragment: Fragment, tag: String) {
    if (this.supportFragmentManager.findFragmentByTag(tag) == null) {

        this.supportFragmentManager
                .beginTransaction()
                .replace(container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss()
    }
}

fun Fragment.addFragment(container: Int, fromFragment: Fragment? = null, toFragment: Fragment, tag: String, requestCode: Int) {
    if (this.childFragmentManager.findFragmentByTag(tag) == null) {

        toFragment.setTargetFragment(fromFragment, requestCode)

        this.childFragmentManager
            .beginTransaction()
            .replace(container, toFragment, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }
}

fun Fragment.addFragment(container: Int, fragment: Fragment, tag: String) {
    if (this.childFragmentManager.findFragmentByTag(tag) == null) {

        this.childFragmentManager
            .beginTransaction()
            .replace(container, fragment, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }
}

/**
 * Returns null both when no fragment has the tag and when the one found is not a T. The reified T
 * lets the is check run at runtime.
 */
inline fun <reified T : Fragment> FragmentManager.getFragmentByTag(tag: String): T? {
    val f = findFragmentByTag(tag)
    return if (f is T) f else null
}

fun AppCompatActivity.popAllStackFragment(remain: Int = 0) {
    // Walks from the top entry down to index remain and pops each by its name. For example, 4
    // entries with remain 1 pop indices 3, 2 and 1 and keep entry 0.
    for (i in this.supportFragmentManager.backStackEntryCount - 1 downTo remain) {
        val tag = this.supportFragmentManager.getBackStackEntryAt(i).name ?: ""

        popStackFragment(tag)
    }
}

fun Fragment.popAllStackFragment(remain: Int = 0) {
    for (i in this.childFragmentManager.backStackEntryCount - 1 downTo remain) {
        val tag = this.childFragmentManager.getBackStackEntryAt(i).name ?: ""

        popStackFragment(tag)
    }
}

fun AppCompatActivity.popStackFragment(tag: String) {
    // Does nothing on an empty stack. Otherwise, popping by tag inclusively removes the newest
    // entry with that name and every entry above it.
    if (this.supportFragmentManager.backStackEntryCount > 0) {
        this.supportFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}

fun Fragment.popStackFragment(tag: String) {
    if (this.childFragmentManager.backStackEntryCount > 0) {
        this.childFragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}

fun AppCompatActivity.replaceFragment(container: Int, fragment: Fragment, tag: String) {
    if (this.supportFragmentManager.findFragmentByTag(tag) == null) {
        // Clears every back stack entry (remain 0) before adding the new fragment.
        popAllStackFragment()
        addFragment(container, fragment, tag)
    }
}

/**
 * requestCode defaults to 1 and is handed to addFragment for setTargetFragment.
 */
fun Fragment.replaceFragment(container: Int, fromFragment: Fragment? = null, toFragment: Fragment, tag: String, requestCode: Int = 1) {
    if (this.childFragmentManager.findFragmentByTag(tag) == null) {
        popAllStackFragment()
        addFragment(container, fromFragment, toFragment, tag, requestCode)
    }
}

// Plain forms with the activity first, used by most callers.
@JvmName("addFragmentOf") fun addFragment(activity: AppCompatActivity, container: Int, fromFragment: Fragment? = null, toFragment: Fragment, tag: String, requestCode: Int) = activity.addFragment(container, fromFragment, toFragment, tag, requestCode)
@JvmName("addFragmentOf") fun addFragment(activity: AppCompatActivity, container: Int, fragment: Fragment, tag: String) = activity.addFragment(container, fragment, tag)
