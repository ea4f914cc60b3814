/*
 * Builds a password entry widget by inflating a layout of header labels and a card that holds a
 * TextInputLayout and an EditText, then reads styled attributes into properties whose setters push
 * values into those child views. Colour setters only repaint once isLoad is true, so initialize
 * sets every colour first and then applies them all with one setColorAndReadOnly call before it
 * attaches listeners. Text edits and focus changes run validate and restyle the card stroke
 * through setBoarder, which also reports the result to the validate-error listener. Caller
 * listeners are kept in fields and invoked from wrapper listeners on the EditText, and the public
 * properties are copied into SavedState and restored through their setters.
 */
package brivitia.common.widget

import android.app.Activity
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import brivitia.common.R
import brivitia.common.utility.PatternUtil
import brivitia.common.utility.getFontsStyle
import brivitia.common.utility.getTypedArrayResourceColorTheme
import brivitia.common.utility.setEditTextCursorColor
import brivitia.common.utility.toPaddingPixel

class XInputPassword @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : XBaseView(
    context,
    attrs,
    defStyleAttr
) {
    /**
     * Caller callbacks start as null, and the wrappers installed in initialize call them with ?.,
     * so an unset key or editor-action listener makes the wrapper return false.
     */
    private var onXEditorActionListener: OnXEditorActionListener? = null
    private var onXKeyListener: OnXKeyListener? = null
    private var xTextChangedListener: XTextChangedListener? = null
    private var onXTextValidateError: OnXTextValidateError? = null
    /**
     * Stays false while initialize reads attributes, so each colour setter only stores its value;
     * initialize sets it to true before applying all colours at once.
     */
    private var isLoad = false

    /**
     * Each header label setter also hides its view when given an empty string, so a blank label
     * takes no layout space.
     */
    var headerText: String
        get() = findViewById<XTextView>(R.id.textView_Header).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Header).text = value
            findViewById<XTextView>(R.id.textView_Header).visibility = if (value.isNotEmpty()) VISIBLE else GONE
        }
    var headerRightText: String
        get() = findViewById<XTextView>(R.id.textView_HeaderRight).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_HeaderRight).text = value
            findViewById<XTextView>(R.id.textView_HeaderRight).visibility = if (value.isNotEmpty()) VISIBLE else GONE
        }
    var requireText: String
        get() = findViewById<XTextView>(R.id.textView_Require).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Require).text = value
            findViewById<XTextView>(R.id.textView_Require).visibility = if (value.isNotEmpty()) VISIBLE else GONE
        }

    /**
     * Setting text goes through EditText.setText, so once initialize has attached the TextWatcher
     * it also re-runs validation, updates the stroke and notifies xTextChangedListener.
     */
    var text: String
        @JvmName("text") get() = findViewById<EditText>(R.id.editText_Text).text.toString()
        @JvmName("text") set(value) {
            findViewById<EditText>(R.id.editText_Text).setText(value)
        }

    // Callers use the Java-style forms too; the property accessors carry other JVM names.
    fun getText(): String = text

    fun setText(text: String) {
        this.text = text
    }
    var hint: String
        get() =  findViewById<EditText>(R.id.editText_Text).hint.toString()
        set(value) {
            findViewById<EditText>(R.id.editText_Text).hint = value
        }
    /**
     * Holds 0 until initialize assigns the attribute value, which defaults to 1000.
     */
    private var mMaxLength: Int = 0
    var maxLength: Int
        get() = mMaxLength
        set(value) {
            mMaxLength = value
            setMaxLength()
        }
    private var mReadonly: Boolean = false
    /**
     * Unlike the colour setters, this one repaints even before isLoad is true, because it also
     * switches clickability, focusability and enabled state.
     */
    var readOnly: Boolean
        get() = mReadonly
        set(value) {
            mReadonly = value
            setColorAndReadOnly()
        }
    /**
     * The -1 in this and the following colour fields is replaced during initialize by an attribute
     * colour or a theme colour resource.
     */
    private var mReadonlyTextColor: Int = -1
    var readonlyTextColor: Int
        get() = mReadonlyTextColor
        set(value) {
            mReadonlyTextColor = value
            if (isLoad) {
                setColorAndReadOnly()
            }
        }
    private var mReadonlyTextColorHint: Int = -1
    var readonlyTextColorHint: Int
        get() = mReadonlyTextColorHint
        set(value) {
            mReadonlyTextColorHint = value
            if (isLoad) {
                setColorAndReadOnly()
            }
        }
    private var mReadonlyInputBackgroundColor: Int = -1
    var readonlyInputBackgroundColor: Int
        get() = mReadonlyInputBackgroundColor
        set(value) {
            mReadonlyInputBackgroundColor = value
            if (isLoad) {
                setColorAndReadOnly()
            }
        }
    private var mTextColor: Int = -1
    var textColor: Int
        get() = mTextColor
        set(value) {
            mTextColor = value
            if (isLoad) {
                setColorAndReadOnly()
            }
        }
    private var mTextColorHint: Int = -1
    var textColorHint: Int
        get() = mTextColorHint
        set(value) {
            mTextColorHint = value
            if (isLoad) {
                setColorAndReadOnly()
            }
        }
    private var mInputBackgroundColor: Int = -1
    var inputBackgroundColor: Int
        get() = mInputBackgroundColor
        set(value) {
            mInputBackgroundColor = value
            if (isLoad) {
                setColorAndReadOnly()
            }
        }
    private var mBorder: Int = -1
    /**
     * The stroke colour changes as soon as this is set, but the next setBoarder call may replace
     * it with borderOnFocus or borderOnError.
     */
    var border: Int
        get() = mBorder
        set(value) {
            mBorder = value
            findViewById<MaterialCardView>(R.id.cardView).strokeColor = value
        }
    private var mBorderOnFocus: Int = -1
    /**
     * Only stored; it takes effect the next time setBoarder runs with the EditText focused and no
     * error.
     */
    var borderOnFocus: Int
        get() = mBorderOnFocus
        set(value) { mBorderOnFocus = value }
    private var mBorderOnError: Int = -1
    /**
     * Only stored; setBoarder uses it whenever it is called with isError true.
     */
    var borderOnError: Int
        get() = mBorderOnError
        set(value) { mBorderOnError = value }
    private var mCursorColor: Int = -1
    var cursorColor: Int
        get() = mCursorColor
        set(value) {
            mCursorColor = value
            if (isLoad) {
                setColorAndReadOnly()
            }
        }

    private var mIsValidate: Boolean = false
    /**
     * When false, setBoarder is always called with isError false, so the error stroke and a true
     * error report never happen.
     */
    var isValidate: Boolean
        get() = mIsValidate
        set(value) { mIsValidate = value }

    fun setText(@StringRes resid: Int) {
        findViewById<EditText>(R.id.editText_Text).setText(resid)
    }
    fun setHint(@StringRes resid: Int) {
        findViewById<EditText>(R.id.editText_Text).setHint(resid)
    }
    /**
     * getFontsStyle maps the index to a text appearance style; initialize passes -1 when the fonts
     * attribute is absent.
     */
    fun setFonts(index: Int) {
        TextViewCompat.setTextAppearance(findViewById(R.id.editText_Text), getFontsStyle(index))
    }

    fun setOnXEditorActionListener(onXEditorActionListener: OnXEditorActionListener) {
        this.onXEditorActionListener = onXEditorActionListener
    }
    interface OnXEditorActionListener {
        fun onEditorAction(v: View?, actionId: Int?, event: KeyEvent?): Boolean
    }

    /**
     * Wraps the lambda in an OnXEditorActionListener, so both overloads fill the same field and
     * the wrapper installed in initialize calls either one the same way.
     */
    fun setOnXEditorActionListener(onXEditorActionListener: (v: View?, actionId: Int?, event: KeyEvent?) -> Boolean) {
        this.onXEditorActionListener = object : OnXEditorActionListener {
            override fun onEditorAction(v: View?, actionId: Int?, event: KeyEvent?): Boolean {
                return onXEditorActionListener.invoke(v, actionId, event)
            }
        }
    }

    fun setOnXKeyListener(onXKeyListener: OnXKeyListener) {
        this.onXKeyListener = onXKeyListener
    }
    interface OnXKeyListener {
        fun onKey(v: View?, keyCode: Int?, event: KeyEvent?): Boolean
    }

    /**
     * Lambda form of setOnXKeyListener; its result decides whether the EditText treats the key as
     * consumed.
     */
    fun setOnXKeyListener(onXKeyListener: (v: View?, keyCode: Int?, event: KeyEvent?) -> Boolean) {
        this.onXKeyListener = object : OnXKeyListener {
            override fun onKey(v: View?, keyCode: Int?, event: KeyEvent?): Boolean {
                return onXKeyListener.invoke(v, keyCode, event)
            }
        }
    }

    fun setXTextChangedListener(xTextChangedListener: XTextChangedListener) {
        this.xTextChangedListener = xTextChangedListener
    }
    /**
     * Called from the EditText's own TextWatcher; afterTextChanged is forwarded only after the
     * widget has updated the password toggle and the border.
     */
    interface XTextChangedListener {
        fun afterTextChanged(s: Editable?)
        fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
        fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    }

    fun setXTextValidateError(onXTextValidateError: OnXTextValidateError) {
        this.onXTextValidateError = onXTextValidateError
    }
    interface OnXTextValidateError {
        fun onError(s: Editable?, isError: Boolean)
    }

    /**
     * Lambda form that fills the same field as setXTextValidateError, so whichever was called last
     * is the one notified.
     */
    fun setOnXTextValidateError(onXTextValidateError: (s: Editable?, isError: Boolean) -> Unit) {
        this.onXTextValidateError = object : OnXTextValidateError {
            override fun onError(s: Editable?, isError: Boolean) {
                onXTextValidateError.invoke(s, isError)
            }
        }
    }

    init {
        // Inflating with this as root attaches the children first, which initialize needs because
        // every property setter looks its view up with findViewById.
        ConstraintLayout.inflate(context, R.layout.widget_x_input_password, this)
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XInputPassword)
        isLoad = false

        headerText = typedArray.getString(R.styleable.XInputPassword_headerText) ?: ""
        headerRightText = typedArray.getString(R.styleable.XInputPassword_headerRightText) ?: ""
        requireText = typedArray.getString(R.styleable.XInputPassword_requireText) ?: ""
        // The initial text is set before the TextWatcher and focus listener exist, so it triggers
        // no validation, stroke change or callback.
        text = typedArray.getString(R.styleable.XInputPassword_text) ?: ""
        hint = typedArray.getString(R.styleable.XInputPassword_hint) ?: ""
        maxLength = typedArray.getInt(R.styleable.XInputPassword_maxLength, 1000)
        readOnly = typedArray.getBoolean(R.styleable.XInputPassword_readonly, false)
        // Assigning filters replaces the whole filter array on the EditText, so only this
        // LengthFilter remains.
        setMaxLength()

        // -1 marks the attribute as absent, and then the layout's own imeOptions are kept.
        val imeOptions = typedArray.getInt(R.styleable.XInputPassword_android_imeOptions, -1)
        if (imeOptions != -1) {
            findViewById<EditText>(R.id.editText_Text).imeOptions = imeOptions
        }

        isValidate = typedArray.getBoolean(R.styleable.XInputPassword_isValidate, false)

        // Each colour comes from its attribute or falls back to the named colour resource; while
        // isLoad is false these assignments only store values.
        readonlyTextColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_readonlyTextColor, R.color.color5)
        readonlyTextColorHint = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_readonlyTextColorHint, R.color.color6)
        readonlyInputBackgroundColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_readonlyInputBackgroundColor, R.color.color9)

        textColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_textColor, R.color.color5)
        textColorHint = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_textColorHint, R.color.color7)
        inputBackgroundColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_inputBackgroundColor, R.color.color12)

        border = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_border, R.color.color8)
        borderOnFocus = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_borderOnFocus, R.color.color11)
        borderOnError = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_borderOnError, R.color.color13)

        cursorColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XInputPassword_cursorColor, R.color.color11)

        // -1 means no inputSize was given; the padding block at the end of initialize decides what
        // to do then.
        val padding = typedArray.getDimensionPixelSize(R.styleable.XInputPassword_inputSize, -1)

        setFonts(typedArray.getInteger(R.styleable.XInputPassword_fonts, -1))

        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time; without the attribute the font16 dimension is used.
        val textSize = typedArray.getDimensionPixelSize(R.styleable.XInputPassword_textSize, resources.getDimension(R.dimen.font16).toInt()).toFloat()
        findViewById<EditText>(R.id.editText_Text).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        // isLoad becomes true before the typed array is recycled and the colours are applied, so
        // colour setters called later repaint at once.
        isLoad = true
        typedArray.recycle()
        setColorAndReadOnly()

        findViewById<EditText>(R.id.editText_Text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                xTextChangedListener?.beforeTextChanged(s, start, count, after)
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                xTextChangedListener?.onTextChanged(s, start, before, count)
            }
            override fun afterTextChanged(s: Editable?) {
                val textInputLayout = findViewById<TextInputLayout>(R.id.textInputLayout)
                // The show-password toggle is enabled only while there is text, so an empty field
                // shows no eye icon.
                textInputLayout.isPasswordVisibilityToggleEnabled = findViewById<EditText>(R.id.editText_Text).length() > 0
                // With isValidate true and text the pattern rejects, isError is true and the
                // stroke becomes borderOnError; with isValidate false the error stroke is never
                // shown.
                setBoarder(isValidate && !validate())
                xTextChangedListener?.afterTextChanged(s)
            }
        })
        findViewById<EditText>(R.id.editText_Text).setOnKeyListener(object : OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Returning false when no listener is set leaves the key unconsumed, so the
                // EditText handles it normally.
                return onXKeyListener?.onKey(v, keyCode, event) ?: false
            }
        })
        findViewById<EditText>(R.id.editText_Text).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return onXEditorActionListener?.onEditorAction(v, actionId, event) ?: false
            }
        })
        // A tap anywhere on the card focuses the EditText and asks for the soft keyboard, so the
        // whole card works as the input area.
        findViewById<MaterialCardView>(R.id.cardView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.editText_Text).requestFocus()
                val imm: InputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(findViewById<EditText>(R.id.editText_Text), InputMethodManager.SHOW_IMPLICIT)
            }
        })
        // Clickability is set again here after the click listener is attached; setColorAndReadOnly
        // keeps it in step with readOnly after that.
        findViewById<MaterialCardView>(R.id.cardView).isClickable = !readOnly
        // Re-evaluates the stroke on every focus gain or loss, so without an error it switches
        // between borderOnFocus and border.
        findViewById<EditText>(R.id.editText_Text).onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            setBoarder(isValidate && !validate())
        }
        // Vertical padding: an inputSize value is always used; with no inputSize and at least one
        // header label, 14 goes through toPaddingPixel; with no inputSize and no labels the layout
        // padding is kept.
        if (headerText.isEmpty() && requireText.isEmpty() && headerRightText.isEmpty()) {
            if (padding != -1) {
                findViewById<EditText>(R.id.editText_Text).setPadding(
                    findViewById<EditText>(R.id.editText_Text).paddingStart,
                    padding,
                    findViewById<EditText>(R.id.editText_Text).paddingEnd,
                    padding
                )
            }
        } else {
            if (padding != -1) {
                findViewById<EditText>(R.id.editText_Text).setPadding(
                    findViewById<EditText>(R.id.editText_Text).paddingStart,
                    padding,
                    findViewById<EditText>(R.id.editText_Text).paddingEnd,
                    padding
                )
            } else {
                findViewById<EditText>(R.id.editText_Text).setPadding(
                    findViewById<EditText>(R.id.editText_Text).paddingStart,
                    context.toPaddingPixel(14),
                    findViewById<EditText>(R.id.editText_Text).paddingEnd,
                    context.toPaddingPixel(14)
                )
            }
        }
    }

    /**
     * Stroke priority is error, then unfocused, then focused: isError false with the EditText
     * unfocused gives border, and isError true gives borderOnError whatever the focus is.
     */
    private fun setBoarder(isError: Boolean) {
        findViewById<MaterialCardView>(R.id.cardView).let {
            it.strokeColor = if (isError) {
                borderOnError
            } else if (!findViewById<EditText>(R.id.editText_Text).hasFocus()) {
                border
            } else {
                borderOnFocus
            }
        }
        // The validate-error listener is notified on every call, so it also hears isError false
        // after each edit and focus change.
        onXTextValidateError?.onError(findViewById<EditText>(R.id.editText_Text).text, isError)
    }

    /**
     * Picks the readonly or normal colour set, applies the cursor colour, then disables or enables
     * interaction so a read-only field cannot be focused, edited or tapped.
     */
    private fun setColorAndReadOnly() {
        if (readOnly) {
            findViewById<EditText>(R.id.editText_Text).setTextColor(readonlyTextColor)
            findViewById<EditText>(R.id.editText_Text).setHintTextColor(readonlyTextColorHint)
            findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(readonlyInputBackgroundColor)
        } else {
            findViewById<EditText>(R.id.editText_Text).setTextColor(textColor)
            findViewById<EditText>(R.id.editText_Text).setHintTextColor(textColorHint)
            findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(inputBackgroundColor)
        }

        findViewById<EditText>(R.id.editText_Text)?.setEditTextCursorColor(cursorColor)

        findViewById<MaterialCardView>(R.id.cardView).isClickable = !readOnly
        findViewById<EditText>(R.id.editText_Text).isFocusable = !readOnly
        findViewById<EditText>(R.id.editText_Text).isFocusableInTouchMode = !readOnly
        // Disabling the EditText also stops its text and key listeners from getting input while
        // read-only.
        findViewById<EditText>(R.id.editText_Text).isEnabled = !readOnly
    }

    private fun setMaxLength() {
        // Replaces any filters already on the EditText, so a maxLength set in the layout XML is
        // overridden by this value.
        findViewById<EditText>(R.id.editText_Text).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    /**
     * Passes the current text to PatternUtil with a pattern allowing zero or more characters from
     * the listed set of letters, digits and symbols.
     */
    fun validate(): Boolean {
        return PatternUtil.matcher(text, "[a-zA-Z0-9!@#\$%^*()_+\\-/?\"\\[\\]{}\\=~.]*")
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // A state that was not written by this widget goes straight to the parent class, and the
        // widget's properties keep their values.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        // The parent state is restored first; each property is then set through its public setter,
        // so visibility, filters, colours and stroke are applied to the views again.
        super.onRestoreInstanceState(state.superState)
        headerText = state.headerText
        headerRightText = state.headerRightText
        requireText = state.requireText
        // Restoring text fires the TextWatcher, which runs the validation and border logic again
        // with whatever isValidate holds at that moment, before it is restored below.
        text = state.text
        hint = state.hint
        maxLength = state.maxLength
        readOnly = state.readonly
        readonlyTextColor = state.readonlyTextColor
        readonlyTextColorHint = state.readonlyTextColorHint
        readonlyInputBackgroundColor = state.readonlyInputBackgroundColor
        textColor = state.textColor
        textColorHint = state.textColorHint
        inputBackgroundColor = state.inputBackgroundColor
        border = state.border
        borderOnFocus = state.borderOnFocus
        borderOnError = state.borderOnError
        cursorColor = state.cursorColor
        isValidate = state.isValidate
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState()
        // SavedState wraps the parent's state so onRestoreInstanceState can unwrap it and pass it
        // back to the parent.
        val savedState = SavedState(superState!!)
        savedState.headerText = headerText
        savedState.headerRightText = headerRightText
        savedState.requireText = requireText
        savedState.text = text
        savedState.hint = hint
        // The backing fields are saved directly; the getters return the same values.
        savedState.maxLength = mMaxLength
        savedState.readonly = mReadonly
        savedState.readonlyTextColor = mReadonlyTextColor
        savedState.readonlyTextColorHint = mReadonlyTextColorHint
        savedState.readonlyInputBackgroundColor = mReadonlyInputBackgroundColor
        savedState.textColor = mTextColor
        savedState.textColorHint = mTextColorHint
        savedState.inputBackgroundColor = mInputBackgroundColor
        savedState.border = mBorder
        savedState.borderOnFocus = mBorderOnFocus
        savedState.borderOnError = mBorderOnError
        savedState.cursorColor = mCursorColor
        savedState.isValidate = isValidate
        return savedState
    }

    /**
     * Holds one copy of each public property; the Parcel constructor and writeToParcel must read
     * and write the same fields in the same order.
     */
    private class SavedState : XBaseSavedState {
        internal var headerText = ""
        internal var headerRightText = ""
        internal var requireText = ""
        internal var text = ""
        internal var hint = ""
        /**
         * These 0 and false defaults are only used until the widget copies its own values in
         * onSaveInstanceState.
         */
        internal var maxLength = 0
        internal var readonly = false
        internal var readonlyTextColor = 0
        internal var readonlyTextColorHint = 0
        internal var readonlyInputBackgroundColor = 0
        internal var textColor = 0
        internal var textColorHint = 0
        internal var inputBackgroundColor = 0
        internal var border = 0
        internal var borderOnFocus = 0
        internal var cursorColor = 0
        internal var isValidate = false
        internal var borderOnError = 0

        internal constructor(superState: Parcelable) : super(superState)

        /**
         * Reads fields in the order writeToParcel writes them, including borderOnError last;
         * reordering one side alone would shift every later value.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            headerText = parcel.readString() ?: ""
            headerRightText = parcel.readString() ?: ""
            requireText = parcel.readString() ?: ""
            text = parcel.readString() ?: ""
            hint = parcel.readString() ?: ""
            maxLength = parcel.readInt()
            // Booleans are stored as one byte, 1 for true and 0 for false, and any non-zero byte
            // reads back as true.
            readonly = parcel.readByte() != 0.toByte()
            readonlyTextColor = parcel.readInt()
            readonlyTextColorHint = parcel.readInt()
            readonlyInputBackgroundColor = parcel.readInt()
            textColor = parcel.readInt()
            textColorHint = parcel.readInt()
            inputBackgroundColor = parcel.readInt()
            border = parcel.readInt()
            borderOnFocus = parcel.readInt()
            cursorColor = parcel.readInt()
            isValidate = parcel.readByte() != 0.toByte()
            borderOnError = parcel.readInt()
        }

        /**
         * The parent's data is written first, matching the super(parcel) call in the reading
         * constructor.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(headerText)
            dest.writeString(headerRightText)
            dest.writeString(requireText)
            dest.writeString(text)
            dest.writeString(hint)
            dest.writeInt(maxLength)
            dest.writeByte((if (readonly) 1 else 0).toByte())
            dest.writeInt(readonlyTextColor)
            dest.writeInt(readonlyTextColorHint)
            dest.writeInt(readonlyInputBackgroundColor)
            dest.writeInt(textColor)
            dest.writeInt(textColorHint)
            dest.writeInt(inputBackgroundColor)
            dest.writeInt(border)
            dest.writeInt(borderOnFocus)
            dest.writeInt(cursorColor)
            dest.writeByte((if (isValidate) 1 else 0).toByte())
            dest.writeInt(borderOnError)
        }

        /**
         * The Android framework finds this CREATOR to rebuild SavedState from a Parcel, and
         * newArray returns an array with every slot empty.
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
}
