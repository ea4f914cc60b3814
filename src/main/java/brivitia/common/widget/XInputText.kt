package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.createStateListPressedDrawableTheme
import brivitia.common.utility.getTypedArrayResourceColorTheme
import brivitia.common.utility.setEditTextCursorColor
import brivitia.common.utility.toPaddingPixel

/**
 * The app's labelled input field: header, require mark and right header above a text input in a
 * card, with optional images to the right inside and outside the card.
 *
 * readOnly greys the field out and blocks it. clickOnly keeps the look of an input but turns a tap
 * into a click (a lookup or a picker, see XInputTextReadOnlyClickListener); with keyboardMode 1 the
 * tap opens an on-screen keypad instead.
 *
 * Callers use both the property and the getX/setX form of text, hint, headerText, requireText and
 * readOnly, so both exist; the property accessors carry other JVM names to keep them apart.
 */
open class XInputText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : XBaseView(context, attrs, defStyleAttr) {

    interface XTextChangedListener {
        fun afterTextChanged(s: Editable?)
        fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
        fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    }

    interface OnXEditorActionListener {
        fun onEditorAction(v: View?, actionId: Int?, event: KeyEvent?): Boolean
    }

    interface OnXKeyListener {
        fun onKey(v: View?, keyCode: Int?, event: KeyEvent?): Boolean
    }

    interface OnXClickOnlyClickListener {
        fun onClick(view: View)
    }

    interface OnXImageRightClickListener {
        fun onClick(view: View)
    }

    interface OnXImageRightInsideClickListener {
        fun onClick(view: View)
    }

    interface OnXButtonRightInsideClickListener {
        fun onClick(view: View)
    }

    private var xTextChangedListener: XTextChangedListener? = null
    private var onXEditorActionListener: OnXEditorActionListener? = null
    private var onXKeyListener: OnXKeyListener? = null
    private var onXImageRightClickListener: OnXImageRightClickListener? = null
    private var onXImageRightInsideClickListener: OnXImageRightInsideClickListener? = null
    private var onXButtonRightInsideClickListener: OnXButtonRightInsideClickListener? = null

    private var mOnXClickOnlyClickListener: OnXClickOnlyClickListener? = null

    /**
     * Called on a tap while clickOnly is set and keyboardMode is not 1.
     */
    val onXClickOnlyClickListener: OnXClickOnlyClickListener?
        get() = mOnXClickOnlyClickListener

    /**
     * While false the colour and read-only changes are only stored; initialize paints once at the
     * end.
     */
    private var isLoad = false

    private var readonlyTextColor = -1
    private var readonlyTextColorHint = -1
    private var readonlyInputBackgroundColor = -1
    private var textColor = -1
    private var textColorHint = -1
    private var inputBackgroundColor = -1
    private var border = -1
    private var borderOnFocus = -1
    private var cursorColor = -1

    private var mImageRightSrc = -1
    private var mImageRightInsideSrc = -1
    private var mImageRightInsideSrcOnPressed = -1
    private var mButtonRightInsideSrc = -1

    private val editText: EditText
        get() = findViewById(R.id.editText_Text)

    //region text
    fun getText(): String? = editText.text.toString()

    /**
     * The cursor goes to the end of the new text.
     */
    fun setText(text: String?) {
        editText.setText(text)
        editText.setSelection(editText.length())
    }

    var text: String?
        @JvmName("text") get() = getText()
        @JvmName("text") set(value) = setText(value)

    /**
     * The current text, never null; the keypad dialog starts from it.
     */
    val value: String
        get() = editText.text.toString()

    fun setHint(hint: String?) {
        editText.hint = hint
    }

    var hint: String?
        @JvmName("hint") get() = editText.hint?.toString()
        @JvmName("hint") set(value) = setHint(value)

    var inputType: Int
        get() = editText.inputType
        set(value) {
            editText.inputType = value
        }

    var filters: Array<InputFilter>
        get() = editText.filters
        set(value) {
            editText.filters = value
        }

    /**
     * Every assignment rebuilds the input filters, so filters set before are dropped.
     */
    var maxLength: Int = 1000
        set(value) {
            field = value
            setMaxLength()
        }

    /**
     * Digits allowed after the decimal point of a decimal number input. Takes effect the next time
     * maxLength is assigned.
     */
    var decimalMaxLength: Int = 2
    //endregion

    //region header
    /**
     * An empty header hides its view, so no blank row is left above the input. The same holds for
     * requireText and headerRightText.
     */
    fun getHeaderText(): String? = findViewById<XTextView>(R.id.textView_Header).text.toString()

    fun setHeaderText(value: String?) {
        findViewById<XTextView>(R.id.textView_Header).apply {
            text = value
            visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
        }
    }

    var headerText: String?
        @JvmName("headerText") get() = getHeaderText()
        @JvmName("headerText") set(value) = setHeaderText(value)

    fun getRequireText(): String? = findViewById<XTextView>(R.id.textView_Require).text.toString()

    fun setRequireText(value: String?) {
        findViewById<XTextView>(R.id.textView_Require).apply {
            text = value
            visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
        }
    }

    var requireText: String?
        @JvmName("requireText") get() = getRequireText()
        @JvmName("requireText") set(value) = setRequireText(value)

    var headerRightText: String?
        get() = findViewById<XTextView>(R.id.textView_HeaderRight).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_HeaderRight).apply {
                text = value
                visibility = if (value.isNullOrEmpty()) GONE else VISIBLE
            }
        }
    //endregion

    //region read only, click only
    private var mReadonly = false

    fun setReadOnly(readOnly: Boolean) {
        mReadonly = readOnly
        if (isLoad) setColorAndReadOnly()
    }

    var readOnly: Boolean
        @JvmName("readOnly") get() = mReadonly
        @JvmName("readOnly") set(value) = setReadOnly(value)

    var isReadOnly: Boolean
        get() = mReadonly
        @JvmName("isReadOnly") set(value) = setReadOnly(value)

    private var mClickOnly = false

    /**
     * A click-only field can't be typed in; a tap goes to onXClickOnlyClickListener or, with
     * keyboardMode 1, to the keypad dialog.
     */
    var clickOnly: Boolean
        get() = mClickOnly
        set(value) {
            mClickOnly = value
            if (isLoad) setColorAndReadOnly()
        }

    /**
     * 1 opens the on-screen keypad dialog on a tap of a click-only field.
     */
    var modeDialog: Int = 0
    //endregion

    //region images
    /**
     * -1 hides the image. The images are only shown while a resource is set.
     */
    fun setImageRightSrc(resId: Int) {
        mImageRightSrc = resId
        setImages()
    }

    fun setImageRightInsideSrc(resId: Int) {
        mImageRightInsideSrc = resId
        setImages()
    }

    fun setImageRightInsideSrcOnPressed(resId: Int) {
        mImageRightInsideSrcOnPressed = resId
        setImages()
    }

    private fun setImages() {
        findViewById<XImageView>(R.id.imageView_Right).apply {
            if (mImageRightSrc != -1) setImageResourceTheme(mImageRightSrc)
            visibility = if (mImageRightSrc != -1) VISIBLE else GONE
        }
        findViewById<XImageView>(R.id.imageView_RightInside).apply {
            if (mImageRightInsideSrc != -1) {
                if (mImageRightInsideSrcOnPressed != -1)
                    setImageDrawable(context.createStateListPressedDrawableTheme(mImageRightInsideSrc, mImageRightInsideSrcOnPressed))
                else
                    setImageResourceTheme(mImageRightInsideSrc)
            }
            visibility = if (mImageRightInsideSrc != -1) VISIBLE else GONE
        }
        // The button shows its image, or the default scan image once a listener is set.
        findViewById<XImageView>(R.id.imageView_ButtonRightInside).apply {
            val src = if (mButtonRightInsideSrc != -1) mButtonRightInsideSrc
                else if (onXButtonRightInsideClickListener != null) R.drawable.x_input_text_scan else -1
            if (src != -1) setImageResourceTheme(src)
            visibility = if (src != -1) VISIBLE else GONE
        }
    }

    fun setCardCornerRadius(radius: Float) {
        findViewById<MaterialCardView>(R.id.cardView).radius = radius
    }
    //endregion

    init {
        inflate(context, R.layout.widget_x_input_text, this)
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XInputText)
        isLoad = false

        headerText = typedArray.getString(R.styleable.XInputText_headerText) ?: ""
        headerRightText = typedArray.getString(R.styleable.XInputText_headerRightText) ?: ""
        requireText = typedArray.getString(R.styleable.XInputText_requireText) ?: ""
        text = typedArray.getString(R.styleable.XInputText_text) ?: ""
        hint = typedArray.getString(R.styleable.XInputText_hint) ?: ""
        inputType = typedArray.getInt(R.styleable.XInputText_android_inputType, InputType.TYPE_CLASS_TEXT)
        // Read before maxLength, whose setter builds the filters from it.
        decimalMaxLength = typedArray.getInt(R.styleable.XInputText_decimalMaxLength, 2)
        maxLength = typedArray.getInt(R.styleable.XInputText_maxLength, 1000)
        readOnly = typedArray.getBoolean(R.styleable.XInputText_readonly, false)
        clickOnly = typedArray.getBoolean(R.styleable.XInputText_clickOnly, false)
        modeDialog = typedArray.getInteger(R.styleable.XInputText_keyboardMode, 0)

        // -1 means the attribute is absent, so the imeOptions of the layout stay.
        val imeOptions = typedArray.getInt(R.styleable.XInputText_android_imeOptions, -1)
        if (imeOptions != -1) {
            editText.imeOptions = imeOptions
        }

        readonlyTextColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputText_readonlyTextColor, R.color.color5)
        readonlyTextColorHint = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputText_readonlyTextColorHint, R.color.color6)
        readonlyInputBackgroundColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputText_readonlyInputBackgroundColor, R.color.color9)
        textColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputText_textColor, R.color.color5)
        textColorHint = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputText_textColorHint, R.color.color7)
        inputBackgroundColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputText_inputBackgroundColor, R.color.color12)
        border = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputText_border, R.color.color8)
        borderOnFocus = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputText_borderOnFocus, R.color.color11)
        cursorColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputText_cursorColor, R.color.color11)

        // -1 means inputSize was not given; see the padding block below.
        val padding = typedArray.getDimensionPixelSize(R.styleable.XInputText_inputSize, -1)

        mImageRightSrc = typedArray.getResourceId(R.styleable.XInputText_imageRightSrc, -1)
        mImageRightInsideSrc = typedArray.getResourceId(R.styleable.XInputText_imageRightInsideSrc, -1)
        mButtonRightInsideSrc = typedArray.getResourceId(R.styleable.XInputText_buttonRightInsideSrc, -1)

        typedArray.recycle()
        isLoad = true
        findViewById<MaterialCardView>(R.id.cardView).strokeColor = border

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                xTextChangedListener?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                xTextChangedListener?.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
                xTextChangedListener?.afterTextChanged(s)
            }
        })
        // With no listener false is returned, so the EditText still handles the key itself.
        editText.setOnKeyListener { v, keyCode, event ->
            onXKeyListener?.onKey(v, keyCode, event) ?: false
        }
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return onXEditorActionListener?.onEditorAction(v, actionId, event) ?: false
            }
        })
        // The stroke follows focus.
        editText.setOnFocusChangeListener { _, hasFocus ->
            findViewById<MaterialCardView>(R.id.cardView).strokeColor = if (hasFocus) borderOnFocus else border
        }
        // A tap on the card, or on the text of a click-only field, focuses the text for typing,
        // or gives the click to the click-only listener or the keypad.
        val clickListener = XInputTextReadOnlyClickListener(this)
        findViewById<MaterialCardView>(R.id.cardView).setOnClickListener(clickListener)
        editText.setOnClickListener(clickListener)

        findViewById<XImageView>(R.id.imageView_Right).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onXImageRightClickListener?.onClick(v)
            }
        })
        // Without its own listener the inside image acts as part of the card.
        findViewById<XImageView>(R.id.imageView_RightInside).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (onXImageRightInsideClickListener != null) onXImageRightInsideClickListener?.onClick(v)
                else if (!readOnly) findViewById<MaterialCardView>(R.id.cardView).performClick()
            }
        })
        findViewById<XImageView>(R.id.imageView_ButtonRightInside).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (!readOnly) onXButtonRightInsideClickListener?.onClick(v)
            }
        })

        // With no header, require or right header text the layout's vertical padding stays unless
        // inputSize is set. With any of them shown and no inputSize, 14 is used for top and bottom.
        val paddingVertical = if (padding != -1) padding
            else if (headerText.isNullOrEmpty() && requireText.isNullOrEmpty() && headerRightText.isNullOrEmpty()) -1
            else context.toPaddingPixel(14)
        if (paddingVertical != -1) {
            editText.setPadding(editText.paddingStart, paddingVertical, editText.paddingEnd, paddingVertical)
        }

        // Last, because setting the click listeners above makes the views clickable.
        setImages()
        setColorAndReadOnly()
    }

    /**
     * Read-only swaps in the readonly colours and blocks focus, typing and clicks. Click-only keeps
     * the normal colours and the clicks, but the text can't take focus.
     */
    private fun setColorAndReadOnly() {
        if (readOnly) {
            editText.setTextColor(readonlyTextColor)
            editText.setHintTextColor(readonlyTextColorHint)
            findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(readonlyInputBackgroundColor)
        } else {
            editText.setTextColor(textColor)
            editText.setHintTextColor(textColorHint)
            findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(inputBackgroundColor)
        }
        editText.setEditTextCursorColor(cursorColor)

        findViewById<MaterialCardView>(R.id.cardView).isClickable = !readOnly
        editText.isEnabled = !readOnly
        editText.isFocusable = !readOnly && !clickOnly
        editText.isFocusableInTouchMode = !readOnly && !clickOnly
        // A click-only text can't take focus, so a tap on it is a click.
        editText.isCursorVisible = !clickOnly
    }

    /**
     * Decimal number inputs also get the decimal digit filter.
     */
    private fun setMaxLength() {
        editText.filters = if (inputType == InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            arrayOf(DecimalDigitsInputFilter(decimalMaxLength), InputFilter.LengthFilter(maxLength))
        else
            arrayOf(InputFilter.LengthFilter(maxLength))
    }

    /**
     * Focuses the text, with the cursor at its end, e.g. to scan the next barcode into it.
     */
    fun requestFocusText() {
        editText.requestFocus()
        editText.setSelection(editText.length())
    }

    /**
     * index must lie between 0 and the text length.
     */
    fun setSelection(index: Int) {
        Selection.setSelection(editText.text, index)
    }

    //region keypad
    /**
     * Appends one keypad key to the keypad display; only one decimal point is taken.
     */
    fun keyValue(textshow: XTextView?, value: String) {
        if (value == "." && textshow?.text?.contains('.') == true) return
        if (textshow != null) textshow.text = textshow.text.toString() + value
    }

    /**
     * Drops the last character of the keypad display. Empty text is left as it is.
     */
    fun removeLastChar(textshow: XTextView?) {
        if (textshow?.text.isNullOrEmpty()) return
        textshow!!.text = textshow.text.subSequence(0, textshow.text.length - 1).toString()
    }
    //endregion

    //region listeners
    fun setXTextChangedListener(xTextChangedListener: XTextChangedListener) {
        this.xTextChangedListener = xTextChangedListener
    }

    fun setOnXEditorActionListener(onXEditorActionListener: OnXEditorActionListener) {
        this.onXEditorActionListener = onXEditorActionListener
    }

    fun setOnXEditorActionListener(callback: (v: View?, actionId: Int?, event: KeyEvent?) -> Boolean) {
        setOnXEditorActionListener(XEditorActionAdapter(callback))
    }

    fun setOnXKeyListener(onXKeyListener: OnXKeyListener) {
        this.onXKeyListener = onXKeyListener
    }

    fun setOnXKeyListener(callback: (v: View?, keyCode: Int?, event: KeyEvent?) -> Boolean) {
        setOnXKeyListener(XInputTextKeyListener(callback))
    }

    fun setOnXClickOnlyClickListener(onXClickOnlyClickListener: OnXClickOnlyClickListener) {
        mOnXClickOnlyClickListener = onXClickOnlyClickListener
    }

    fun setOnXClickOnlyClickListener(action: (view: View) -> Unit) {
        setOnXClickOnlyClickListener(XClickOnlyClickAdapter(action))
    }

    fun setOnXImageRightClickListener(onXImageRightClickListener: OnXImageRightClickListener) {
        this.onXImageRightClickListener = onXImageRightClickListener
    }

    fun setOnXImageRightClickListener(callback: (view: View) -> Unit) {
        setOnXImageRightClickListener(XInputTextRightClickListener(callback))
    }

    fun setOnXImageRightInsideClickListener(onXImageRightInsideClickListener: OnXImageRightInsideClickListener) {
        this.onXImageRightInsideClickListener = onXImageRightInsideClickListener
    }

    fun setOnXImageRightInsideClickListener(callback: (view: View) -> Unit) {
        setOnXImageRightInsideClickListener(XInputTextRightInsideClickListener(callback))
    }

    /**
     * Setting a listener also shows the button, with the default scan image if the layout gave
     * none.
     */
    fun setOnXButtonRightInsideClickListener(onXButtonRightInsideClickListener: OnXButtonRightInsideClickListener) {
        this.onXButtonRightInsideClickListener = onXButtonRightInsideClickListener
        setImages()
    }

    fun setOnXButtonRightInsideClickListener(callback: (view: View) -> Unit) {
        setOnXButtonRightInsideClickListener(XButtonRightInsideClickAdapter(callback))
    }
    //endregion

    //region state
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState_)
        headerText = state.headerText
        headerRightText = state.headerRightText
        requireText = state.requireText
        hint = state.hint
        // inputType comes before maxLength, whose setter picks the filters by it.
        inputType = state.inputType
        maxLength = state.maxLength
        text = state.text
        readOnly = state.readonly
        clickOnly = state.clickOnly
        modeDialog = state.modeDialog
        mImageRightSrc = state.imageRightSrc
        mImageRightInsideSrc = state.imageRightInsideSrc
        mImageRightInsideSrcOnPressed = state.imageRightInsideSrcOnPressed
        setImages()
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()).also {
            it.headerText = headerText ?: ""
            it.headerRightText = headerRightText ?: ""
            it.requireText = requireText ?: ""
            it.text = value
            it.hint = hint ?: ""
            it.inputType = inputType
            it.maxLength = maxLength
            it.readonly = readOnly
            it.clickOnly = clickOnly
            it.modeDialog = modeDialog
            it.imageRightSrc = mImageRightSrc
            it.imageRightInsideSrc = mImageRightInsideSrc
            it.imageRightInsideSrcOnPressed = mImageRightInsideSrcOnPressed
        }
    }

    /**
     * Fields are written and read in the same order.
     */
    private class SavedState : XBaseSavedState {
        var headerText = ""
        var headerRightText = ""
        var requireText = ""
        var text = ""
        var hint = ""
        var inputType = 0
        var maxLength = 0
        var readonly = false
        var clickOnly = false
        var modeDialog = 0
        var imageRightSrc = -1
        var imageRightInsideSrc = -1
        var imageRightInsideSrcOnPressed = -1

        constructor(superState: Parcelable?) : super(superState)

        private constructor(parcel: Parcel) : super(parcel) {
            headerText = parcel.readString() ?: ""
            headerRightText = parcel.readString() ?: ""
            requireText = parcel.readString() ?: ""
            text = parcel.readString() ?: ""
            hint = parcel.readString() ?: ""
            inputType = parcel.readInt()
            maxLength = parcel.readInt()
            readonly = parcel.readByte().toInt() != 0
            clickOnly = parcel.readByte().toInt() != 0
            modeDialog = parcel.readInt()
            imageRightSrc = parcel.readInt()
            imageRightInsideSrc = parcel.readInt()
            imageRightInsideSrcOnPressed = parcel.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(headerText)
            out.writeString(headerRightText)
            out.writeString(requireText)
            out.writeString(text)
            out.writeString(hint)
            out.writeInt(inputType)
            out.writeInt(maxLength)
            out.writeByte((if (readonly) 1 else 0).toByte())
            out.writeByte((if (clickOnly) 1 else 0).toByte())
            out.writeInt(modeDialog)
            out.writeInt(imageRightSrc)
            out.writeInt(imageRightInsideSrc)
            out.writeInt(imageRightInsideSrcOnPressed)
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
    //endregion
}
