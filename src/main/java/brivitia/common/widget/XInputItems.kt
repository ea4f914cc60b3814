/*
 * Builds a compound input row that inflates widget_x_input_items into itself and fills it from XML
 * attributes: a header, a right header, a require text, a button text, a footer text, and the
 * right button's visibility and image. Taps on two inner layouts go to caller-supplied listeners.
 * Each text setter writes its TextView and hides it when the text is null or empty, and the
 * getters read the shown text back for onSaveInstanceState. The inflate call must run before
 * initialize, because every setter looks up inflated children. The private SavedState parcel
 * carries the five texts and the image id, and restore reapplies them through the same setters.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener

class XInputItems : XBaseView {

    interface OnXButtonRightClickListener {
        fun onClick(v: View)
    }

    interface OnXClickListener {
        fun onClick(v: View)
    }

    private var onXButtonRightClickListener: OnXButtonRightClickListener? = null
    private var onXClickListener: OnXClickListener? = null

    /**
     * -1 marks "no image". The setter stores it, but setButtonRightImage skips it, so assigning -1
     * leaves whatever image is already shown.
     */
    var buttonRightImageSrc: Int = -1
        set(value) {
            field = value
            setButtonRightImage()
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Kotlin runs the field initializers before this body, so both listeners are null and
     * buttonRightImageSrc is -1 when initialize starts.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ConstraintLayout.inflate(context, R.layout.widget_x_input_items, this)
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?): Unit {
        context.obtainStyledAttributes(attrs, R.styleable.XInputItems).apply {
            // A missing attribute gives null from getString. Mapping it to "" makes the setter
            // hide that TextView.
            setHeaderText(getString(R.styleable.XInputItems_headerText) ?: "")
            setHeaderRightText(getString(R.styleable.XInputItems_headerRightText) ?: "")
            setRequireText(getString(R.styleable.XInputItems_requireText) ?: "")
            setButtonText(getString(R.styleable.XInputItems_buttonText) ?: "")
            setFooterRightText(getString(R.styleable.XInputItems_footerRightText) ?: "")
            // Defaults to View.GONE, so the right button stays hidden unless the layout XML asks
            // for it.
            buttonRightVisible = getInteger(R.styleable.XInputItems_buttonRightVisible, View.GONE)
            // Assigning through the property setter applies the image at once, unless the
            // attribute is absent and -1 comes back.
            buttonRightImageSrc = getResourceId(R.styleable.XInputItems_buttonRightImageSrc, -1)
        }.recycle()

        // Both click hooks read the listener fields at tap time, so a listener set after
        // construction still takes effect. If a child is not found, the safe call attaches
        // nothing.
        findViewById<ConstraintLayout>(R.id.constraint_Button)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Listeners receive this view, not the tapped view v.
                onXClickListener?.onClick(this@XInputItems)
            }
        })

        findViewById<XConstraintLayout>(R.id.constraint_ButtonScan)
            ?.setOnClickListener(
                object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onXButtonRightClickListener?.onClick(this@XInputItems)
                    }
                },
            )
    }

    private fun setButtonRightImage(): Unit {
        if (buttonRightImageSrc != -1)
            findViewById<XImageView>(R.id.imageViewButtonRight).setImageResourceTheme(buttonRightImageSrc)
    }

    fun getAdapter(): RecyclerView.Adapter<*>? = findViewById<RecyclerView>(R.id.recyclerView_Items)?.adapter

    /**
     * Has no backing field. Reading returns the card's current visibility, or null when the card
     * is not in the inflated layout.
     */
    var buttonRightVisible: Int?
        get() = findViewById<XMaterialCardView>(R.id.materialCardView_ButtonScan)?.visibility
        set(value) {
            // Only VISIBLE and INVISIBLE are kept; any other value hides the button
            findViewById<XMaterialCardView>(R.id.materialCardView_ButtonScan)?.visibility = when (value) {
                View.VISIBLE -> View.VISIBLE
                View.GONE -> View.GONE
                View.INVISIBLE -> View.INVISIBLE
                // For example, 3 is not a View visibility constant, so it falls to else and gives
                // GONE, the same as null.
                null -> View.GONE
                else -> View.GONE
            }
        }

    /**
     * These getters return the displayed text, so a field hidden because it was set to null reads
     * back as "".
     */
    fun getButtonText(): String = findViewById<XTextView>(R.id.textView_ButtonText).text.toString()

    fun getFooterRightText(): String = findViewById<XTextView>(R.id.textView_FooterRightText).text.toString()

    fun getHeaderRightText(): String = findViewById<XTextView>(R.id.textView_HeaderRight).text.toString()

    fun getHeaderText(): String = findViewById<XTextView>(R.id.textView_Header).text.toString()

    fun getRecyclerView(): RecyclerView? = findViewById<RecyclerView>(R.id.recyclerView_Items)

    // Callers also read it as a property.
    val recyclerView: RecyclerView?
        @JvmName("recyclerView") get() = getRecyclerView()

    fun getRequireText(): String = findViewById<XTextView>(R.id.textView_Require).text.toString()

    /**
     * Any state not built by onSaveInstanceState goes straight to super unchanged.
     */
    override fun onRestoreInstanceState(state: Parcelable): Unit {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        // Texts are reapplied through the setters, so each TextView's visibility is recomputed
        // from its restored text. The image goes through the property setter, which ignores a
        // saved -1.
        super.onRestoreInstanceState(state.superState_)
        setHeaderText(state.headerText)
        setHeaderRightText(state.headerRightText)
        setRequireText(state.requireText)
        setButtonText(state.buttonText)
        setFooterRightText(state.footerRightText)
        buttonRightImageSrc = state.buttonRightImageSrc
    }

    /**
     * Inside apply, SavedState's fields shadow the view's, so this@XInputItems is needed to read
     * the view's own buttonRightImageSrc. Without it, the field would be assigned to itself.
     */
    override fun onSaveInstanceState(): Parcelable = SavedState(super.onSaveInstanceState()).apply {
        headerText = getHeaderText()
        headerRightText = getHeaderRightText()
        requireText = getRequireText()
        buttonText = getButtonText()
        footerRightText = getFooterRightText()
        buttonRightImageSrc = this@XInputItems.buttonRightImageSrc
    }

    /**
     * If the RecyclerView child is absent, nothing is set and getAdapter keeps returning null.
     */
    fun setAdapter(value: RecyclerView.Adapter<*>?): Unit {
        findViewById<RecyclerView>(R.id.recyclerView_Items)?.apply {
            adapter = value
        }
    }

    fun setButtonText(value: String?): Unit {
        findViewById<XTextView>(R.id.textView_ButtonText).text = value
    }

    /**
     * For example, "" sets an empty text and hides the view, while "3 items" shows it.
     */
    fun setFooterRightText(value: String?): Unit {
        findViewById<XTextView>(R.id.textView_FooterRightText).text = value
        findViewById<XTextView>(R.id.textView_FooterRightText).isVisible = !value.isNullOrEmpty()
    }

    fun setHeaderRightText(value: String?): Unit {
        findViewById<XTextView>(R.id.textView_HeaderRight).text = value
        findViewById<XTextView>(R.id.textView_HeaderRight).isVisible = !value.isNullOrEmpty()
    }

    fun setHeaderText(value: String?): Unit {
        findViewById<XTextView>(R.id.textView_Header).text = value
        findViewById<XTextView>(R.id.textView_Header).isVisible = !value.isNullOrEmpty()
    }

    /**
     * Wraps the lambda in an OnXButtonRightClickListener. Each call, with either overload,
     * replaces the previous listener, so only one is kept.
     */
    fun setOnXButtonRightClickListener(value: (v: View) -> Unit): Unit {
        onXButtonRightClickListener = object : OnXButtonRightClickListener {
            override fun onClick(v: View) {
                value.invoke(v)
            }
        }
    }

    fun setOnXButtonRightClickListener(value: OnXButtonRightClickListener): Unit {
        onXButtonRightClickListener = value
    }

    /**
     * Wraps the lambda the same way; the View it receives is this XInputItems, not the tapped
     * layout.
     */
    fun setOnXClickListener(value: (v: View) -> Unit): Unit {
        onXClickListener = object : OnXClickListener {
            override fun onClick(v: View) {
                value.invoke(v)
            }
        }
    }

    fun setOnXClickListener(value: OnXClickListener): Unit {
        onXClickListener = value
    }

    fun setRequireText(value: String?): Unit {
        findViewById<XTextView>(R.id.textView_Require).text = value
        findViewById<XTextView>(R.id.textView_Require).isVisible = !value.isNullOrEmpty()
    }

    /**
     * Holds the five texts and the image id on top of the superclass state. Buttons' visibility
     * and the adapter are not part of it.
     */
    private class SavedState : XBaseSavedState {

        internal var headerText: String
        internal var headerRightText: String
        internal var requireText: String
        internal var buttonText: String
        internal var footerRightText: String
        internal var buttonRightImageSrc: Int

        /**
         * Reads the fields in exactly the order writeToParcel writes them, after the superclass
         * part. Changing either order would shift every restored value.
         */
        private constructor(source: Parcel) : super(source) {
            headerText = ""
            headerRightText = ""
            requireText = ""
            buttonText = ""
            footerRightText = ""
            buttonRightImageSrc = -1

            headerText = source.readString() ?: ""
            headerRightText = source.readString() ?: ""
            requireText = source.readString() ?: ""
            buttonText = source.readString() ?: ""
            footerRightText = source.readString() ?: ""
            buttonRightImageSrc = source.readInt()
        }

        /**
         * Starts from empty texts and -1, which onSaveInstanceState then overwrites with the
         * view's current values.
         */
        constructor(superState: Parcelable) : super(superState) {
            headerText = ""
            headerRightText = ""
            requireText = ""
            buttonText = ""
            footerRightText = ""
            buttonRightImageSrc = -1
        }

        override fun writeToParcel(out: Parcel, flags: Int): Unit {
            super.writeToParcel(out, flags)
            out.writeString(headerText)
            out.writeString(headerRightText)
            out.writeString(requireText)
            out.writeString(buttonText)
            out.writeString(footerRightText)
            out.writeInt(buttonRightImageSrc)
        }

        /**
         * The companion is named CREATOR so the Parcelable machinery can find it as a static
         * field. newArray returns a null-filled array of the requested size.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(source: Parcel): SavedState = SavedState(source)

            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }
    }
}
