/*
 * A button widget that inflates a card-based layout and styles it from XML attributes. It can show
 * a main label, a second label and an image. Construction reads the attributes once, with the
 * isLoad flag held false, then draws a single time. After that, any change to a styling property
 * redraws through setColorAndReadOnly. The styling is either pressed, focused and default colour
 * state lists, or flat read-only colours with the card disabled. Clicks on the inner card go to an
 * optional OnXClickListener. SavedState writes every styling field to a Parcel and reads it back
 * when the view is restored.
 */
package brivitia.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.getTypedArrayResourceColorTheme
import brivitia.common.utility.toPaddingPixel

class XButton: XBaseView {
    constructor(context: Context):this(context, null)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        // The layout must be inflated into this view before initialize runs, because every later
        // findViewById lookup expects its child views to exist.
        inflate(context, R.layout.widget_x_button, this)

        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        // The typed array is recycled only after all reads are done, near the end of this method.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XButton)
        // Keeping isLoad false lets the many setters below store their values without redrawing
        // with half-read colours.
        isLoad = false
        xStyle = typedArray.getInteger(R.styleable.XButton_xStyle, 0)
        // The text setter writes straight into the label view; a missing attribute becomes an
        // empty string, which later makes the label INVISIBLE.
        text = typedArray.getString(R.styleable.XButton_text) ?: ""
        text1 = typedArray.getString(R.styleable.XButton_text1) ?: ""

        // The readOnly setter does not check isLoad, so this assignment draws once at once, using
        // whatever colours and padding are set at this point.
        readOnly = typedArray.getBoolean(R.styleable.XButton_readonly, false)
        // When the attribute is absent, the padding falls back to whatever toPaddingPixel returns
        // for 12.
        paddingText =  typedArray.getDimensionPixelSize(R.styleable.XButton_paddingText, context.toPaddingPixel(12))
        findViewById<CardView>(R.id.cardViewBorder).cardElevation = typedArray.getDimension(R.styleable.XButton_cardElevation, 0F)

        // Style 1 and every other value get different default palettes; explicit colour attributes
        // override either set.
        if (xStyle == 1) {
            textColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_textColor, R.color.color3)
            backgroundButtonColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_backgroundColor, R.color.color12)
            borderButtonColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_borderColor, R.color.color7)
            textColorPressed = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_textColorPressed, R.color.color21)
            backgroundButtonColorPressed = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_backgroundColorPressed, R.color.color12)
            borderButtonColorPressed = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_borderColorPressed, R.color.color7)
            readonlyTextColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_readonlyTextColor, R.color.color20)
            readonlyBackgroundButtonColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_readonlyBackgroundColor, R.color.color12)
            readonlyBorderButtonColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_readonlyBorderColor, R.color.color20)
        } else {
            textColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_textColor, R.color.color12)
            backgroundButtonColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_backgroundColor, R.color.color3)
            borderButtonColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_borderColor, R.color.color3)
            textColorPressed = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_textColorPressed, R.color.color12)
            backgroundButtonColorPressed = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_backgroundColorPressed, R.color.color21)
            borderButtonColorPressed = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_borderColorPressed, R.color.color21)
            readonlyTextColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_readonlyTextColor, R.color.color12)
            readonlyBackgroundButtonColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_readonlyBackgroundColor, R.color.color20)
            readonlyBorderButtonColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XButton_readonlyBorderColor, R.color.color20)
        }
        // A value of -1 means the fonts attribute was not given and is passed to setFonts as is.
        mFontsEnum = typedArray.getInteger(R.styleable.XButton_fonts, -1)
        mFontsEnum1 = typedArray.getInteger(R.styleable.XButton_fonts1, -1)
        // getResourceId returns the -1 default when no src is set, which setColorAndReadOnly
        // treats as no image.
        imageId = typedArray.getResourceId(R.styleable.XButton_android_src, -1)


        findViewById<XTextView>(R.id.textViewButton).setFonts(mFontsEnum)
        findViewById<XTextView>(R.id.textViewButton1).setFonts(mFontsEnum1)

        // Zero means no textSize attribute, so both labels keep the size from the layout;
        // otherwise both get the same pixel size.
        val textSize = typedArray.getDimensionPixelSize(R.styleable.XButton_android_textSize, 0).toFloat()
        if (textSize != 0F) {
            findViewById<XTextView>(R.id.textViewButton).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            findViewById<XTextView>(R.id.textViewButton1).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }
        // From here on, every styling setter redraws; this call does the first full draw with all
        // the attributes now read.
        isLoad = true
        setColorAndReadOnly()
        typedArray.recycle()

        // The listener is attached to the inner card, not to this view, and forwards the click
        // only when an OnXClickListener has been set.
        findViewById<CardView>(R.id.cardView).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onXClickListener?.let { l -> l.onClick(v) }
            }
        })
    }

    /**
     * Gates the redraw in most setters; it is false only while initialize reads the attributes.
     */
    private var isLoad = false

    private var xStyle = 0
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }

    /**
     * The font values are read only during initialize; changing them later has no effect on the
     * labels.
     */
    private var mFontsEnum = -1

    private var mFontsEnum1 = -1

    private var imageId = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }

    /**
     * Like the colour fields below, this is a resolved colour int used in setColorAndReadOnly, not
     * a resource id.
     */
    private var textColor = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var textColorPressed = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var readonlyTextColor = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var backgroundButtonColor = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var backgroundButtonColorPressed = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var borderButtonColor = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var borderButtonColorPressed = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var readonlyBackgroundButtonColor = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var readonlyBorderButtonColor = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }

    /**
     * When null, clicks on the card are ignored.
     */
    private var onXClickListener: OnXClickListener? = null

    interface OnXClickListener {
        fun onClick(view: View)
    }

    fun setOnXClickListener(onXClickListener: OnXClickListener) {
        this.onXClickListener = onXClickListener
    }

    /**
     * Wraps the lambda in an OnXClickListener, so it replaces any listener set earlier through
     * either overload.
     */
    fun setOnXClickListener(callback: (view: View) -> Unit) {
        this.onXClickListener = object : OnXClickListener {
            override fun onClick(view: View) {
                callback(view)
            }
        }
    }

    /**
     * Rebuilds the full look from the current fields, so calling it again after any change is
     * harmless and gives the same result.
     */
    private fun setColorAndReadOnly() {
        // An empty second label is GONE and takes no space, while an empty main label below is
        // INVISIBLE and keeps its space in the layout.
        if (text1.isNotEmpty()) {
            findViewById<XTextView>(R.id.textViewButton1).visibility = View.VISIBLE
        } else {
            findViewById<XTextView>(R.id.textViewButton1).visibility = View.GONE
        }
        if (text.isNotEmpty()) {
            findViewById<XTextView>(R.id.textViewButton).visibility = View.VISIBLE
        } else {
            findViewById<XTextView>(R.id.textViewButton).visibility = View.INVISIBLE
        }
        if (imageId != -1) {
            findViewById<XImageView>(R.id.imageView).visibility = View.VISIBLE
            findViewById<XImageView>(R.id.imageView).setImageResourceTheme(imageId)
        } else {
            findViewById<XImageView>(R.id.imageView).visibility = View.INVISIBLE
        }

        // ColorStateList uses the first entry whose states all match. For a view that is both
        // pressed and focused, the pressed colour wins. The empty array matches any state, so it
        // must stay last as the default.
        if (!readOnly) {
            val states = arrayOf(
                    intArrayOf(android.R.attr.state_pressed), // pressed
                    intArrayOf(android.R.attr.state_focused), // focused
                    intArrayOf()
            )// default
            val colors = intArrayOf(
                    textColorPressed, // when selected
                    textColor, // when focus
                    textColor // when normal
            )
            val backgroundColors = intArrayOf(
                    backgroundButtonColorPressed, // when selected
                    backgroundButtonColor, // when focus
                    backgroundButtonColor // when normal
            )
            val borderColors = intArrayOf(
                    borderButtonColorPressed, // when selected
                    borderButtonColor, // when focus
                    borderButtonColor // when normal
            )
            val stateList = ColorStateList(states, colors)
            val stateListBackground = ColorStateList(states, backgroundColors)
            val stateListBorder = ColorStateList(states, borderColors)

            findViewById<XTextView>(R.id.textViewButton).setTextColor(stateList)
            findViewById<XTextView>(R.id.textViewButton1).setTextColor(stateList)
            findViewById<CardView>(R.id.cardView).setCardBackgroundColor(stateListBackground)
            findViewById<CardView>(R.id.cardViewBorder).setCardBackgroundColor(stateListBorder)

        } else {
            findViewById<XTextView>(R.id.textViewButton).setTextColor(readonlyTextColor)
            findViewById<XTextView>(R.id.textViewButton1).setTextColor(readonlyTextColor)
            findViewById<CardView>(R.id.cardView).setCardBackgroundColor(readonlyBackgroundButtonColor)
            findViewById<CardView>(R.id.cardViewBorder).setCardBackgroundColor(readonlyBorderButtonColor)
        }
        // All three flags follow readOnly, so a read-only button ignores touches and focus on its
        // card.
        findViewById<CardView>(R.id.cardView).setClickable(!readOnly)
        findViewById<CardView>(R.id.cardView).setFocusable(!readOnly)
        findViewById<CardView>(R.id.cardView).isEnabled = !readOnly

        val viewText = findViewById<LinearLayout>(R.id.layoutText)
        // Only the top and bottom padding come from paddingText; the start and end padding of the
        // layout are kept.
        viewText.setPadding(viewText.paddingStart, paddingText, viewText.paddingEnd, paddingText)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // A state this class did not write is handed to the parent unchanged.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState_)

        // isLoad is already true here, so each assignment goes through its setter and redraws. The
        // final readOnly assignment draws once more with every restored value in place.
        xStyle = state.xStyle
        imageId = state.imageId
        // The labels are restored through their setters, so the visibility rules for empty text
        // apply again.
        text = state.text
        text1 = state.text1

        textColor = state.textColor
        textColorPressed = state.textColorPressed
        readonlyTextColor = state.readonlyTextColor
        backgroundButtonColor = state.backgroundButtonColor
        backgroundButtonColorPressed = state.backgroundButtonColorPressed
        borderButtonColor = state.borderButtonColor
        borderButtonColorPressed = state.borderButtonColorPressed
        readonlyBackgroundButtonColor = state.readonlyBackgroundButtonColor
        readonlyBorderButtonColor = state.readonlyBorderButtonColor

        readOnly = state.readonly
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The properties are copied in the same order that the SavedState constructor reads them
        // back.
        return SavedState(super.onSaveInstanceState()).apply {
            xStyle = this@XButton.xStyle
            imageId = this@XButton.imageId
            text = this@XButton.text
            text1 = this@XButton.text1

            textColor = this@XButton.textColor
            textColorPressed = this@XButton.textColorPressed
            readonlyTextColor = this@XButton.readonlyTextColor
            backgroundButtonColor = this@XButton.backgroundButtonColor
            backgroundButtonColorPressed = this@XButton.backgroundButtonColorPressed
            borderButtonColor = this@XButton.borderButtonColor
            borderButtonColorPressed = this@XButton.borderButtonColorPressed
            readonlyBackgroundButtonColor = this@XButton.readonlyBackgroundButtonColor
            readonlyBorderButtonColor = this@XButton.readonlyBorderButtonColor

            readonly = this@XButton.readOnly
        }
    }

    /**
     * Holds the widget state across recreation in addition to the parent state.
     */
    private class SavedState : XBaseSavedState {

        internal var xStyle: Int = 0
        internal var imageId: Int = 0
        internal var text: String = ""
        internal var text1: String = ""

        internal var textColor:Int  = 0
        internal var textColorPressed:Int  = 0
        internal var readonlyTextColor:Int  = 0
        internal var backgroundButtonColor:Int  = 0
        internal var backgroundButtonColorPressed:Int  = 0
        internal var borderButtonColor:Int  = 0
        internal var borderButtonColorPressed:Int  = 0
        internal var readonlyBackgroundButtonColor:Int  = 0
        internal var readonlyBorderButtonColor:Int  = 0
        internal var readonly:Boolean  = false

        constructor(superState: Parcelable) : super(superState)

        /**
         * The reads must follow exactly the order and types of writeToParcel, because a Parcel has
         * no field names. Any reordering shifts every later value.
         */
        private constructor(parcel: Parcel): super(parcel) {
            xStyle = parcel.readInt()
            imageId = parcel.readInt()
            // A null string read from the parcel becomes empty, matching the setters' handling of
            // a missing label.
            text = parcel.readString() ?: ""
            text1 = parcel.readString() ?: ""

            textColor = parcel.readInt()
            textColorPressed = parcel.readInt()
            readonlyTextColor = parcel.readInt()
            backgroundButtonColor = parcel.readInt()
            backgroundButtonColorPressed = parcel.readInt()
            borderButtonColor = parcel.readInt()
            borderButtonColorPressed = parcel.readInt()
            readonlyBackgroundButtonColor = parcel.readInt()
            readonlyBorderButtonColor = parcel.readInt()

            // The boolean is stored as a byte, 1 for true and 0 for false, and any non-zero byte
            // reads back as true.
            readonly = parcel.readByte().toInt() != 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(xStyle)
            out.writeInt(imageId)
            out.writeString(text)
            out.writeString(text1)

            out.writeInt(textColor)
            out.writeInt(textColorPressed)
            out.writeInt(readonlyTextColor)
            out.writeInt(backgroundButtonColor)
            out.writeInt(backgroundButtonColorPressed)
            out.writeInt(borderButtonColor)
            out.writeInt(borderButtonColorPressed)
            out.writeInt(readonlyBackgroundButtonColor)
            out.writeInt(readonlyBorderButtonColor)

            out.writeByte((if (readonly) 1 else 0).toByte())
        }

        /**
         * Android finds this companion through the CREATOR name to rebuild SavedState from a
         * Parcel.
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

    /**
     * Public, but only applied on a redraw; it starts at -1 until initialize assigns it.
     */
    var paddingText  = -1
        set(value) {
            field = value
            if (isLoad)
                setColorAndReadOnly()
        }

    /**
     * Setting this always redraws at once, even before isLoad is true, unlike the other setters.
     */
    var readOnly: Boolean = false
        /**
         * Renaming the JVM accessors frees the setReadOnly signature for the explicit function
         * below.
         */
        @JvmName("readOnly") get
        @JvmName("readOnly") set(value) {
            field = value
            setColorAndReadOnly()
        }

    // Callers use the Java-style forms too; the property accessors carry other JVM names.
    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
    }

    /**
     * Only an alias: reading and writing both go through readOnly, so the same redraw happens.
     */
    var isReadOnly: Boolean
        get() = readOnly
        @JvmName("isReadOnly") set(value) {
            readOnly = value
        }

    /**
     * The label view itself holds the text; this property has no backing field. The JvmName on the
     * setter leaves room for the explicit setText.
     */
    var text: String
        get() = findViewById<XTextView>(R.id.textViewButton).text.toString()
        @JvmName("text") set(value) {
            findViewById<XTextView>(R.id.textViewButton).text = value
            if (isLoad)
                setColorAndReadOnly()
        }

    fun setText(text: String) {
        this.text = text
    }

    /**
     * Setting an empty value hides the second label entirely, through the GONE branch of
     * setColorAndReadOnly.
     */
    var text1: String
        get() = findViewById<XTextView>(R.id.textViewButton1).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textViewButton1).text = value
            if (isLoad)
                setColorAndReadOnly()
        }

    /**
     * Calls performClick on the inner card, so the click goes through the same listener path as a
     * touch.
     */
    fun xPerformClick(){
        findViewById<CardView>(R.id.cardView).performClick()
    }
}
