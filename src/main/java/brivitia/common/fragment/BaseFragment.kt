/*
 * Provides a base for fragments that keep a list of ControlSessionModel across state saves and
 * pass a finish-all result code up the activity chain. State is restored in onCreate, before the
 * view exists. initial() then runs in onViewCreated on first creation only, and setWidgetEvent
 * follows on every creation. Any activity result equal to XActivity.RESULT_FINISH_ALL makes the
 * host activity set that same result and finish, so the signal reaches whatever started it. The
 * titles of submenu items in the options menu are restyled with a font and a theme colour.
 */
package brivitia.common.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import androidx.core.view.MenuCompat
import androidx.fragment.app.Fragment

import brivitia.common.activity.XActivity
import brivitia.common.model.ControlSessionModel
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.CustomTypefaceSpan
import brivitia.common.utility.Fonts
import brivitia.common.utility.getFontsByEnum

/**
 * Bundle key for controlSession.
 */
private const val SS_CONTROL_SESSION = "SS_CONTROL_SESSION"

abstract class BaseFragment : Fragment() {

    /**
     * Stays null unless set from outside or restored, and it is saved as it is, null included.
     */
    var controlSession: ArrayList<ControlSessionModel>? = null

    open fun initial() {}

    // -99999 is the result code that asks every activity in the chain to finish
    open fun finishAll(data: Intent? = null) {
        this.activity?.setResult(XActivity.RESULT_FINISH_ALL, data)
        this.activity?.finish()
    }

    open fun onRestoreInstanceState(ss: Bundle?) {}

    private fun onRestoreState(ss: Bundle?) {
        if (ss != null) {
            // Gives null when the key is missing or was saved as null.
            controlSession = if (ss[SS_CONTROL_SESSION] != null) ss.getParcelableArrayList(SS_CONTROL_SESSION) else null
            onRestoreInstanceState(ss)
        }
    }

    open fun setWidgetEvent() {}

    /**
     * Every result goes to onFinishAll whatever the requestCode, so an override must call super to
     * keep the finish chain working.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onFinishAll(resultCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this call onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)

        onRestoreState(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Only items that already exist are restyled, so a subclass must inflate its menu before
        // calling super. Top-level items keep plain titles, and only submenu entries get the font
        // and colour.
        for (i in 0 until menu.size()) {
            if (menu.getItem(i).subMenu != null) {
                for (j in 0 until menu.getItem(i).subMenu.size()) {
                    val menuItem = menu.getItem(i).subMenu.getItem(j)
                    val sss = SpannableString(menuItem.title)

                    val font = Fonts.PROMPT_REGULAR.getFontsByEnum(this.context)
                    // The span covers the whole title. Because it is EXCLUSIVE_INCLUSIVE, text
                    // added later at the end would take the style too.
                    sss.setSpan(CustomTypefaceSpan("", font), 0, sss.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                    val accentColor = getColor(ColorsTheme.COLOR4)

                    sss.setSpan(ForegroundColorSpan(accentColor), 0, sss.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

                    menuItem.title = sss
                }
            }
        }

        // Draws dividers between the menu groups.
        MenuCompat.setGroupDividerEnabled(menu, true)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Any other result code is ignored. If the fragment is detached, activity is null and nothing
     * happens.
     */
    open fun onFinishAll(resultCode: Int, data: Intent? = null) {
        if (resultCode == XActivity.RESULT_FINISH_ALL) {
            this.activity?.setResult(XActivity.RESULT_FINISH_ALL, data)
            this.activity?.finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_CONTROL_SESSION, controlSession)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            initial()
        }
        // Runs on every view creation, after initial() on first creation. This is the reverse of
        // BaseFilterFragment, where the events are wired before initial().
        setWidgetEvent()
    }

}
