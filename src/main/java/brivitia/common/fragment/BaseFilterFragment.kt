/*
 * Provides a base for filter screens: it inflates a shared frame holding a header, a close button
 * and left and right buttons, puts the subclass's own view inside its FrameLayout, and routes the
 * three buttons to the abstract close, clear and search handlers. One FilterModel is kept in
 * `filter`. onResumeFilter replaces it, it is written to the saved-state bundle, and it is read
 * back before the widgets are wired. On first creation initial() runs after the events and the
 * theme are set up. On re-creation the onRestoreInstanceState hook runs instead.
 */
package brivitia.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.FilterModel
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XImageView

/**
 * Bundle key under which `filter` is saved and restored.
 */
private const val SS_FILTER = "SS_FILTER"

abstract class BaseFilterFragment : Fragment(), FilterFragmentListener {

    /**
     * Starts as an empty FilterModel, but it becomes null if onResumeFilter is given null or if
     * the restored bundle holds nothing under the key.
     */
    protected var filter: FilterModel? = FilterModel()
    /**
     * The JvmName keeps this from clashing with the JVM getter generated for the `filter`
     * property, which would also be called getFilter.
     */
    @JvmName("getFilterOf") protected fun getFilter(): FilterModel? = filter

    /**
     * Called only from onViewCreated, where the fragment's view is already set, so the `!!` holds
     * there.
     */
    private fun setUITheme() {
        view!!.findViewById<ConstraintLayout>(R.id.constraint_Header).setBackgroundColor(getColor(ColorsTheme.COLOR1))
        view!!.findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setBackgroundColor(getColor(ColorsTheme.COLOR6))
        view!!.findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setBackgroundColor(getColor(ColorsTheme.COLOR3))
    }

    abstract fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    open fun initial() {}
    abstract fun onClearClick()
    abstract fun onCloseClick()
    abstract fun onSearchClick()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_base_filter, container, false)
        // getFilterView must return a view with no parent, because addView throws for a child that
        // is already attached.
        root.findViewById<FrameLayout>(R.id.frame_RootLayout).addView(getFilterView(inflater, container, savedInstanceState))

        return root
    }

    open fun onRestoreInstanceState(ss: Bundle?) {}

    /**
     * The saved filter replaces the current one outright. The subclass hook runs only when there
     * is saved state.
     */
    private fun onRestoreState(ss: Bundle?) {
        if (ss != null) {
            filter = ss.getParcelable<FilterModel>(SS_FILTER)
            onRestoreInstanceState(ss)
        }
    }

    override fun onResumeFilter(filter: FilterModel?) {
        this.filter = filter
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_FILTER, this.filter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restoring comes first, so the event handlers, the theme and any subclass code see the
        // restored filter.
        onRestoreState(savedInstanceState)
        setWidgetEvent()
        setUITheme()

        // initial() is skipped on re-creation so it cannot overwrite the restored filter.
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * An override that does not call super leaves all three buttons without handlers.
     */
    open fun setWidgetEvent() {
        view!!.findViewById<XImageView>(R.id.imageView_Button_Close).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onCloseClick()
            }
        })
        view!!.findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onClearClick()
            }
        })
        view!!.findViewById<ConstraintLayout>(R.id.constraint_ButtonRight).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onSearchClick()
            }
        })
    }

}
