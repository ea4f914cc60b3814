/*
 * A selectable list of button-like items with optional header, right-hand header and "require"
 * labels, which allows at most one selected item at a time. Items live in mButtonTypes and are
 * shown by a ButtonTypeAdapter in a staggered vertical grid that setOrNotifyAdapter creates on
 * first use. addItem, addItems and clearItems change only the list, so the caller must call
 * setOrNotifyAdapter (or a method that calls it) before the grid shows the change. Label texts and
 * items survive recreation through SavedState, and taps reach the caller through
 * OnItemClickListener.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.adapter.ButtonTypeAdapter
import brivitia.common.utility.setStaggeredGridVertical
import brivitia.common.widget.buttontype.ButtonTypeModel

class XButtonType : XBaseView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout is inflated into this view before initialize runs, because every setter finds its
     * child views by id.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ConstraintLayout.inflate(context, R.layout.widget_x_button_type, this)

        initialize(context, attrs)
    }

    /**
     * Restoring state can replace this with a null list. addItem and addItems recreate it, while
     * the other methods then do nothing.
     */
    private var mButtonTypes: ArrayList<ButtonTypeModel>? = ArrayList()

    private var onItemClickListener: OnItemClickListener? = null

    private fun initialize(context: Context, attrs: AttributeSet?) {
        // A missing attribute becomes an empty string, so the matching label starts out hidden.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XButtonType)

        setHeaderText(value = typedArray.getString(R.styleable.XButtonType_headerText).orEmpty())
        setHeaderRightText(value = typedArray.getString(R.styleable.XButtonType_headerRightText).orEmpty())
        setRequireText(value = typedArray.getString(R.styleable.XButtonType_requireText).orEmpty())

        typedArray.recycle()
    }

    /**
     * A null isSelected is stored as false. Nothing prevents a second selected item or a duplicate
     * id.
     */
    fun addItem(id: Int, text: String? = null, isSelected: Boolean? = null) {
        if (mButtonTypes == null)
            mButtonTypes = ArrayList()

        mButtonTypes?.apply {
            add(ButtonTypeModel().apply {
                this.id = id
                this.text = text
                this.isSelected = isSelected ?: false
            })
        }
    }

    fun addItems(buttonTypes: ArrayList<ButtonTypeModel>? = null) {
        if (mButtonTypes == null)
            mButtonTypes = ArrayList()

        // A null or empty argument leaves the list as it is. Otherwise the caller's model objects
        // are added by reference, so later selection changes also alter them.
        if (!buttonTypes.isNullOrEmpty()) {
            mButtonTypes?.addAll(buttonTypes)
        }
    }

    fun clearItems() {
        mButtonTypes?.clear()
    }

    /**
     * A null id deselects every item. Otherwise every item except that id is deselected and its
     * own state is kept. Example: with items 1 and 2 selected, clearSelected(2) leaves only 2
     * selected.
     */
    fun clearSelected(id: Int? = null) {
        if (id == null) {
            mButtonTypes
                ?.filter { it.isSelected }
                ?.forEach { it.isSelected = false }
        } else {
            mButtonTypes
                ?.filter { (id == null || it.id != id) && it.isSelected }
                ?.forEach { it.isSelected = false }
        }
        setOrNotifyAdapter()
    }

    fun getHeaderRightText(): String {
        return findViewById<XTextView>(R.id.textView_HeaderRight).text.toString()
    }

    fun getHeaderText(): String {
        return findViewById<XTextView>(R.id.textView_Header).text.toString()
    }

    fun getRequireText(): String {
        return findViewById<XTextView>(R.id.textView_Require).text.toString()
    }

    /**
     * Returns the first selected item in list order, or null if none is selected or the list is
     * null.
     */
    fun getSelected(): ButtonTypeModel? {
        return mButtonTypes?.firstOrNull { it.isSelected }
    }

    // Callers also read it as a property.
    val selected: ButtonTypeModel?
        @JvmName("selected") get() = getSelected()

    /**
     * The restored list replaces the current list object and is then pushed into the existing
     * adapter, if there is one.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)

            setHeaderText(value = state.headerText)
            setHeaderRightText(value = state.headerRightText)
            setRequireText(value = state.requireText)

            mButtonTypes = state.buttonTypes

            setOrNotifyAdapter()
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Label texts are read back from the views rather than from fields, so any text set directly
     * on those views is saved too.
     */
    override fun onSaveInstanceState(): Parcelable {
        return SavedState(superState = super.onSaveInstanceState()).apply {
            headerText = getHeaderText()
            headerRightText = getHeaderRightText()
            requireText = getRequireText()
            buttonTypes = mButtonTypes
        }
    }

    /**
     * A null or empty value hides the label, and any other value shows it.
     */
    fun setHeaderRightText(value: String?) {
        findViewById<XTextView>(R.id.textView_HeaderRight).text = value

        findViewById<XTextView>(R.id.textView_HeaderRight).visibility = when (value.isNullOrEmpty()) {
            true -> View.GONE
            else -> View.VISIBLE
        }
    }

    fun setHeaderText(value: String?) {
        findViewById<XTextView>(R.id.textView_Header).text = value

        findViewById<XTextView>(R.id.textView_Header).visibility = when (value.isNullOrEmpty()) {
            true -> View.GONE
            else -> View.VISIBLE
        }
    }

    fun setOnItemClickListener(callback: (View, ButtonTypeModel?, Boolean?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ButtonTypeModel?, isSelected: Boolean?) {
                callback(view, data, isSelected)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * The first call sets up the grid and adapter. Later calls hand the adapter the current list
     * object and redraw it.
     */
    fun setOrNotifyAdapter() {
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setStaggeredGridVertical(spanCount = resources.getInteger(R.integer.item_column_count))
            findViewById<RecyclerView>(R.id.recyclerView).adapter = ButtonTypeAdapter(data = mButtonTypes).apply {
                // The handler reads mButtonTypes at click time, so it always sees the list
                // assigned most recently.
                setOnItemClickListener { itemView, data ->
                    // Single selection: deselect every other item, then select the clicked one
                    mButtonTypes
                        ?.filter { (data == null || it.id != data.id) && it.isSelected }
                        ?.forEach { it.isSelected = false }

                    val clicked = mButtonTypes
                        ?.firstOrNull { data != null && it.id == data.id }

                    // Only the other items have been deselected by this point, so this still holds
                    // the clicked item's state from before the tap.
                    val wasSelected = clicked?.isSelected ?: false

                    clicked?.apply { isSelected = true }

                    notifyDataSetChanged()

                    // isSelected is true when the tap selected the item. It is false when the item
                    // was already selected, and that item stays selected.
                    onItemClickListener?.onItemClick(
                        view = itemView,
                        data = data,
                        isSelected = !wasSelected
                    )
                }
            }
        } else {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as? ButtonTypeAdapter)?.apply {
                // Rebinding is needed because restoring state assigns a new list object that the
                // adapter would not otherwise see.
                data = mButtonTypes
                notifyDataSetChanged()
            }
        }
    }

    fun setRequireText(value: String?) {
        findViewById<XTextView>(R.id.textView_Require).text = value

        findViewById<XTextView>(R.id.textView_Require).visibility = when (value.isNullOrEmpty()) {
            true -> View.GONE
            else -> View.VISIBLE
        }
    }

    /**
     * The matching item is selected first and then all others are cleared. A null or unknown id
     * therefore leaves nothing selected. Example: with item 3 selected, setSingleSelected(5)
     * selects 5 and deselects 3.
     */
    fun setSingleSelected(id: Int?) {
        mButtonTypes
            ?.firstOrNull { id != null && it.id == id }
            ?.apply { isSelected = true }

        mButtonTypes
            ?.filter { (id == null || it.id != id) && it.isSelected }
            ?.forEach { it.isSelected = false }

        setOrNotifyAdapter()
    }

    /**
     * Holds the three label texts and the item list across view recreation. It is rebuilt by
     * CREATOR from a parcel.
     */
    internal class SavedState : XBaseSavedState {

        internal var headerText = ""
        internal var headerRightText = ""
        internal var requireText = ""
        internal var buttonTypes: ArrayList<ButtonTypeModel>? = ArrayList()

        private constructor(parcel: Parcel) : super(parcel) {
            headerText = parcel.readString().orEmpty()
            headerRightText = parcel.readString().orEmpty()
            requireText = parcel.readString().orEmpty()
            buttonTypes = parcel.createTypedArrayList(ButtonTypeModel.CREATOR)
        }

        constructor(superState: Parcelable) : super(superState)

        /**
         * The write order (superclass, three strings, typed list) must match the read order in the
         * parcel constructor.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)

            out.writeString(headerText)
            out.writeString(headerRightText)
            out.writeString(requireText)
            out.writeTypedList(buttonTypes)
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel = parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size = size)
            }
        }
    }

    /**
     * isSelected reports whether the tap newly selected the item.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, data: ButtonTypeModel?, isSelected: Boolean?)
    }
}
