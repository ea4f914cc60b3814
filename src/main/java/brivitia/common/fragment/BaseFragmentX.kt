/*
 * Base fragment for screens hosted by a BaseActivity: it inflates the subclass layout, sets the
 * toolbar and sends lifecycle events to abstract hooks. Saved state does not travel in the Bundle:
 * onSaveInstanceState copies every entry into a private preferences file and empties the Bundle,
 * and onCreate rebuilds a Bundle from that file for restoreInstanceState. Results pass between
 * stacked fragments through targetFragment.onActivityResult, which records the codes so that
 * onViewCreated calls onViewReCreated instead of getArgument and initial. onResume then resets
 * both codes, so a result only affects the view creation that comes just before it.
 */
package brivitia.common.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.activity.XActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.CustomTypefaceSpan
import brivitia.common.utility.Fonts
import brivitia.common.utility.getFontsByEnum
import brivitia.common.utility.putDouble
import brivitia.common.utility.putInt
import brivitia.common.utility.putLong
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHomeAsUpIndicator

/**
 * Subclasses supply the layout, the toolbar title and the hooks initial, onViewReCreated,
 * setWidgetEvent, saveInstanceState and restoreInstanceState, and they receive back presses and
 * dialog callbacks.
 */
abstract class BaseFragmentX : Fragment(), BaseActivity.BackPressedListener, ApiDialog.OnApiAlertListener,
    AlertDialog.Listener.OnButtonClick, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Set in onAttach, so reading it before attach throws.
     */
    lateinit var mActivity: BaseActivity
    var sharedPref: SharedPreferences? = null
    /**
     * Every subclass uses this one file, so restoreInstanceState gets keys written by any fragment
     * built on this base.
     */
    private val PREFS_NAME = "PREFS_BASE_FRAGMENTX"
    /**
     * Used as a value meaning that no request code has been received.
     */
    val DEFAULT_VALUE_REQUEST_CODE = -99
    var mActivityRequestCode = DEFAULT_VALUE_REQUEST_CODE
    /**
     * RESULT_FIRST_USER means that no result has been received, and onViewCreated tests for it to
     * detect a first creation.
     */
    var mActivityResult = Activity.RESULT_FIRST_USER

    /**
     * Initial Fragment Properties and variable
     */
    open fun getArgument() {}

    @LayoutRes
    abstract fun getInflateLayout(): Int

    abstract fun destroyFragment()

    abstract fun restoreInstanceState(savedInstanceState: Bundle)
    abstract fun saveInstanceState(savedInstanceState: Bundle?)

    abstract fun getTitleToolbar(): String?
    open fun getSubTitleToolbar(): String? {
        return null
    }
    open fun getDrawableHomeAsUpIndicator(): Int? {
        return null
    }

    fun setToolbarTitle(title: String?, subTitle: String? = null) {
        setDefaultToolbar(mActivity as AppCompatActivity, title, subTitle)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = context as BaseActivity
        sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super so that the options menu callback is enabled from the start.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // The Bundle is cleared on save, so these come from the preferences file.
            mActivityResult = sharedPref?.getInt("activityResult", Activity.RESULT_FIRST_USER) ?: Activity.RESULT_FIRST_USER
            mActivityRequestCode = sharedPref?.getInt("mActivityRequestCode", DEFAULT_VALUE_REQUEST_CODE) ?: DEFAULT_VALUE_REQUEST_CODE

            // Doubles come back as Strings, because onSaveInstanceState writes them with
            // putString; for example 3.14159 is returned as "3.14".
            val outState = Bundle()
            sharedPref?.all?.let {
                for ((key, value) in it) {
                    when (value) {
                        is String -> outState.putString(key, value as? String)
                        is Int -> outState.putInt(key, value as? Int)
                        is Long -> outState.putLong(key, value as? Long)
                        is Float -> outState.putFloat(key, value as? Float ?: 0f)
                        is Double -> outState.putDouble(key, value as? Double)
                        is Boolean -> outState.putBoolean(key, value as? Boolean ?: false)
                    }
                }
            }
            restoreInstanceState(outState)

            // Clear savedInstanceState
            savedInstanceState.clear()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the Bundle is non-null, even after being cleared in onCreate, or a result was
        // recorded before this view was created again, for example after a fragment above popped,
        // only onViewReCreated runs. setWidgetEvent runs in both cases.
        if (savedInstanceState == null && mActivityResult == Activity.RESULT_FIRST_USER) {
            getArgument()
            initial()
        } else {
            onViewReCreated()
        }
        setWidgetEvent()

        if (getTitleToolbar() != null) {
            setDefaultToolbar(mActivity as AppCompatActivity, getTitleToolbar(), getSubTitleToolbar())
        }

        if (getDrawableHomeAsUpIndicator() != null) {
            setHomeAsUpIndicator(mActivity as AppCompatActivity, getDrawableHomeAsUpIndicator())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getInflateLayout(), container, false)

    override fun onDestroy() {
        super.onDestroy()
        destroyFragment()
    }

    override fun onResume() {
        super.onResume()
        // Both codes go back to their defaults here, so the next onViewCreated takes the
        // first-time branch unless a new result arrives.
        resetActivityResult()
        resetActivityRequestCode()
    }


    /**
     * Initial Fragment Values
     */
    abstract fun initial()
    abstract fun onViewReCreated()
    abstract fun setWidgetEvent()



    /** Recycler View adapter and properties setup */
    fun addRecyclerViewAdapter(adapter: RecyclerView.Adapter<*>?) {
        // RecyclerView.Adapter throws if this is changed while observers are registered, so call
        // it before the adapter is attached; the adapter also needs a stable getItemId.
        adapter?.setHasStableIds(true)
    }
    fun addRecyclerViewProperties(recyclerView: RecyclerView?) {
        recyclerView?.setHasFixedSize(true)
        recyclerView?.setItemViewCacheSize(20)
        // Each list gets its own new pool instead of sharing recycled views with other lists.
        recyclerView?.setRecycledViewPool(RecyclerView.RecycledViewPool())
        recyclerView?.isNestedScrollingEnabled = false
        // Any scroll listeners added before this call are removed, so add listeners afterwards.
        recyclerView?.clearOnScrollListeners()
    }


    /** Pop Stack Fragment */
    open fun popStackFragment(
        resultCode: Int,
        data: Intent? = null,
        forceFinish: Boolean = false
    ): Boolean {
        // With forceFinish the result goes to the host activity, which then closes. Otherwise the
        // result goes to the target fragment before the pop, so that fragment has recorded it by
        // the time its view is created again.
        if (forceFinish) {
            mActivity.setResult(resultCode, data)
            mActivity.finish()
        } else {
            targetFragment?.onActivityResult(targetRequestCode, resultCode, data)
            mActivity.supportFragmentManager.popBackStack()
        }
        // Always reports the event as handled.
        return true
    }

    /** OnActivityResult*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_FINISH_ALL is passed to this fragment's own target and pops again, so it moves
        // down the whole chain of target fragments.
        if (resultCode == XActivity.RESULT_FINISH_ALL) {
            popStackFragment(resultCode)
        }
        mActivityResult = resultCode
        mActivityRequestCode = requestCode
    }

    /** Reset Activity Request Code*/
    fun resetActivityRequestCode() {
        mActivityRequestCode = DEFAULT_VALUE_REQUEST_CODE
    }

    /** Reset OnActivityResult*/
    fun resetActivityResult() {
        mActivityResult = Activity.RESULT_FIRST_USER
    }

    /** Back Pressed Listener*/
    override fun onBackPressed(): Boolean {
        // A back press counts as a cancel for the target fragment, and returning true tells the
        // activity the press was consumed.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, null)
        mActivity.supportFragmentManager.popBackStack()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only submenu items get the PROMPT_REGULAR font and the COLOR4 theme color; top-level
        // items keep their style. Items exist here only if the subclass inflated the menu before
        // calling super.
        for (index in 0 until menu.size()) {
            if (menu.getItem(index).subMenu != null) {
                for (subIndex in 0 until menu.getItem(index).subMenu!!.size()) {
                    val subMenuItem: MenuItem = menu.getItem(index).subMenu!!.getItem(subIndex)
                    val subMenuTitle = subMenuItem.title
                    val styledSubMenuTitle = SpannableString(subMenuTitle)
                    val font = Fonts.PROMPT_REGULAR.getFontsByEnum(context)
                    styledSubMenuTitle.setSpan(CustomTypefaceSpan("", font), 0, styledSubMenuTitle.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    styledSubMenuTitle.setSpan(ForegroundColorSpan(getColor(ColorsTheme.COLOR4)), 0, styledSubMenuTitle.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    subMenuItem.title = styledSubMenuTitle
                }
            }
        }

        MenuCompat.setGroupDividerEnabled(menu, true)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same keys that onCreate reads from preferences.
        outState.putInt("activityResult", mActivityResult)
        outState.putInt("mActivityRequestCode", mActivityRequestCode)
        saveInstanceState(outState)

        val editor = sharedPref?.edit()

        // The copy includes keys from super and from saveInstanceState. Types not listed here,
        // such as Parcelables or arrays, are skipped and not kept.
        for (key in outState.keySet()) {

            when (outState.get(key)) {

                is String -> editor?.putString(key, outState.getString(key))
                is Int -> editor?.putInt(key, outState.getInt(key))
                is Long -> editor?.putLong(key, outState.getLong(key))
                is Float -> editor?.putFloat(key, outState.getFloat(key))
                // Doubles are stored as strings rounded to two decimals
                is Double -> editor?.putString(key, "" + try {
                    val number: Number = outState.getDouble(key)
                    val df = DecimalFormat("#.##")
                    // HALF_UP with "#.##" keeps at most two decimals and drops trailing zeros, so
                    // 2.0 becomes "2" and 1.234 becomes "1.23".
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(number)
                } catch (e: Exception) {
                    ""
                })
                is Boolean -> editor?.putBoolean(key, outState.getBoolean(key))
                // A key now holding null is removed, so an older value is not restored.
                null -> editor?.remove(key)

                else -> continue
            }

            // Runs once for each stored key; skipped keys reach continue before this line.
            editor?.apply()
        }

        // Clear OutState
        outState.clear()
    }

}
