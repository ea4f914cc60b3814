/*
 * A custom view that shows a header, a right-hand header text, a required-marker text and a
 * vertical staggered grid of selectable date-type buttons. The buttons come from the shared list
 * mButtonTypes. Callers fill that list with addItem or addItems, then call setOrNotifyAdapter,
 * directly or through clearSelected or setSingleSelected, to build or refresh the
 * ButtonTypeAdapter; adding items alone does not redraw the grid. Tapping a button clears every
 * other selection, toggles the tapped one and reports its new state to OnItemClickListener.
 * SavedState keeps the three texts and the list across save and restore.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.adapter.ButtonTypeAdapter
import brivitia.common.utility.setStaggeredGridVertical
import brivitia.common.widget.buttontype.ButtonTypeModel
import brivitia.common.widget.datetype.DateType
import brivitia.common.widget.datetype.getText

class XDateType : XBaseView {

    /**
     * Fields are written in writeToParcel in the same order the parcel constructor reads them, so
     * reordering either side corrupts restored values.
     */
    private class SavedState : XBaseSavedState {
        internal var headerText = ""
        internal var headerRightText = ""
        internal var requireText = ""
        internal var buttonTypes: ArrayList<ButtonTypeModel>? = arrayListOf()

        private constructor(parcel: Parcel) : super(parcel) {
            headerText = parcel.readString() ?: ""
            headerRightText = parcel.readString() ?: ""
            requireText = parcel.readString() ?: ""
            // A null list written by writeTypedList comes back as null here, which is why
            // buttonTypes and mButtonTypes are nullable.
            buttonTypes = parcel.createTypedArrayList(ButtonTypeModel.CREATOR)
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(headerText)
            out.writeString(headerRightText)
            out.writeString(requireText)
            out.writeTypedList(buttonTypes)
        }

        /**
         * The framework rebuilds SavedState through this creator, found by the name CREATOR.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * The one list that the add, clear and select methods, the adapter click handler and saved
     * state all share; selection lives in each model's isSelected flag.
     */
    private var mButtonTypes: ArrayList<ButtonTypeModel>? = arrayListOf()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflation must come before initialize, because the text setters look up child views by
        // id and would throw without them.
        inflate(context, R.layout.widget_x_date_type, this)
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.XDateType)
        // A missing attribute becomes an empty string, which hides the matching text view through
        // its setter.
        headerText = array.getString(R.styleable.XDateType_headerText) ?: ""
        headerRightText = array.getString(R.styleable.XDateType_headerRightText) ?: ""
        requireText = array.getString(R.styleable.XDateType_requireText) ?: ""
        array.recycle()
    }

    /**
     * Appends one model with the type's id; text defaults to the type's localized text and
     * isSelected to false, and the adapter is not notified.
     */
    fun addItem(type: DateType.Type, text: String? = null, isSelected: Boolean? = null) {
        if (mButtonTypes == null)
            mButtonTypes = arrayListOf()
        mButtonTypes?.apply {
            add(ButtonTypeModel().apply {
                this.id = type.id
                this.text = text ?: type.getText(context)
                this.isSelected = isSelected ?: false
            })
        }
    }

    fun addItems(dateTypes: ArrayList<ButtonTypeModel>? = null) {
        if (mButtonTypes == null)
            mButtonTypes = arrayListOf()
        // Null or empty input only makes sure the list exists.
        if (!dateTypes.isNullOrEmpty())
            mButtonTypes?.addAll(dateTypes)
    }

    fun clearItems() {
        mButtonTypes?.clear()
    }

    /**
     * With no type every item is deselected; with a type all other items are deselected and that
     * type's own flag is left as it was, then the grid is refreshed.
     */
    fun clearSelected(type: DateType.Type? = null) {
        if (type == null)
            mButtonTypes?.filter { it.isSelected }
                ?.forEach { it.isSelected = false }
        else
            mButtonTypes?.filterNot { it.id == type.id }
                ?.filter { it.isSelected }
                ?.forEach { it.isSelected = false }
        setOrNotifyAdapter()
    }

    /**
     * The value lives in the child view itself, and an empty string sets it to GONE so no blank
     * space is left.
     */
    var headerRightText: String
        get() = findViewById<XTextView>(R.id.textView_HeaderRight).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_HeaderRight).apply {
                setText(value)
                visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

    var headerText: String
        get() = findViewById<XTextView>(R.id.textView_Header).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Header).apply {
                setText(value)
                visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

    var requireText: String
        get() = findViewById<XTextView>(R.id.textView_Require).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Require).apply {
                setText(value)
                visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

    /**
     * Returns the first selected model, or null when nothing is selected or the list is null.
     */
    fun getSelected(): ButtonTypeModel? {
        return mButtonTypes?.find { it.isSelected }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        // The parent's part is restored first, then the texts go through their setters so
        // visibility matches, and the restored list replaces mButtonTypes before the grid is
        // rebound.
        super.onRestoreInstanceState(state.superState_)
        headerText = state.headerText
        headerRightText = state.headerRightText
        requireText = state.requireText
        mButtonTypes = state.buttonTypes
        setOrNotifyAdapter()
    }

    override fun onSaveInstanceState(): Parcelable {
        // The texts are read back from the child views, so they reflect whatever the setters last
        // applied.
        val savedState = SavedState(super.onSaveInstanceState())
        savedState.headerText = headerText
        savedState.headerRightText = headerRightText
        savedState.requireText = requireText
        savedState.buttonTypes = mButtonTypes
        return savedState
    }

    /**
     * Wraps the lambda in an OnItemClickListener, replacing any listener set before.
     */
    fun setOnItemClickListener(callback: (View, ButtonTypeModel?, DateType.Type?, Boolean?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ButtonTypeModel?, dateType: DateType.Type?, isSelected: Boolean?) {
                callback(view, data, dateType, isSelected)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The first call sets the grid to item_column_count columns and creates the adapter with the
     * click handler; later calls hand the adapter the current list and redraw everything, which
     * matters after restore has replaced mButtonTypes.
     */
    fun setOrNotifyAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        if (recyclerView.adapter == null) {
            recyclerView.setStaggeredGridVertical(resources.getInteger(R.integer.item_column_count))
            recyclerView.adapter = ButtonTypeAdapter(mButtonTypes).apply {
                setOnItemClickListener { itemView, model: ButtonTypeModel? ->
                    // Set not selected all items except for itself.
                    mButtonTypes?.filterNot { it.id == model?.id }
                        ?.filter { it.isSelected }
                        ?.forEach { it.isSelected = false }

                    // Select/Not Select itself according the current status. (Toggle)
                    val buttonTypeModel = mButtonTypes?.find { model?.id == it.id }
                    // Example: with B selected, tapping A clears B, sets A to true and reports
                    // true; tapping A again finds isActive true, sets it false and reports false.
                    val isActive = buttonTypeModel?.isSelected ?: false
                    buttonTypeModel?.isSelected = !isActive

                    notifyDataSetChanged()

                    onItemClickListener?.onItemClick(itemView, model, DateType.fromId(buttonTypeModel?.id), !isActive)
                }
            }
        }
        else
            recyclerView.adapter?.let { adapter ->
                (adapter as? ButtonTypeAdapter)?.apply {
                    // An adapter of any other type is left untouched.
                    data = mButtonTypes
                    notifyDataSetChanged()
                }
            }
    }

    /**
     * Marks the matching model selected, then deselects every other one; an id not in the list
     * leaves nothing selected.
     */
    fun setSingleSelected(type: DateType.Type?) {
        mButtonTypes?.find { it.id == type?.id }?.isSelected = true
        mButtonTypes?.filterNot { it.id == type?.id }
            ?.filter { it.isSelected }
            ?.forEach { it.isSelected = false }
        setOrNotifyAdapter()
    }

    /**
     * Receives the tapped view, its model, the DateType looked up from the model's id and the
     * item's new selection state.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, data: ButtonTypeModel?, dateType: DateType.Type?, isSelected: Boolean?)
    }
}
