/*
 * Adds a footer button to a lookup screen that shows the selected-item count and forwards its
 * clicks to a subclass hook. The caption is set at initial() and set again after every
 * setOrNotifyAdapter(), each time from countSelectedItems.
 */
package brivitia.common.lookup

import android.view.LayoutInflater
import android.view.View
import brivitia.common.R
import brivitia.common.widget.XButton

abstract class BaseLookupMultiSelectedActivity : BaseLookupActivity() {

    override fun getViewFooter(layoutInflater: LayoutInflater): View =
        layoutInflater.inflate(R.layout.layout_base_lookup_multi_selected_footer, null)

    //region Initial
    override fun initial() {
        super.initial()
        setButtonText()
    }
    //endregion

    //region Set Button Selected Items
    private fun setButtonText() = findViewById<XButton>(R.id.button_SelectedItems)?.run {
        // If the footer has no such button, the ?.run block is skipped and no caption is set.
        text = getString(R.string.selected_items_format).format(countSelectedItems.toString())
    }
    //endregion

    //region Set Or Notify Adapter
    override fun setOrNotifyAdapter() {
        super.setOrNotifyAdapter()
        setButtonText()
    }
    //endregion

    //region Set Widget Event
    override fun setWidgetEvent() {
        super.setWidgetEvent()
        findViewById<XButton>(R.id.button_SelectedItems)?.setOnXClickListener {
            // The hook is empty by default, so clicks do nothing unless a subclass overrides it.
            onButtonClickSelectedItems()
        }
    }
    //endregion

    open fun onButtonClickSelectedItems() {}

    /**
     * Subclasses must update this count before the adapter refresh, because that refresh is when
     * the caption is rebuilt.
     */
    abstract val countSelectedItems: Int
}
