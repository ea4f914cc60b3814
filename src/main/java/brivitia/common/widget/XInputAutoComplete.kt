/*
 * Builds a compound input from an AppCompatAutoCompleteTextView inside a MaterialCardView, with
 * optional header, right header, require text and a right image, all configured from XML
 * attributes. The constructor inflates the layout, and then initialize reads the styled
 * attributes, applies colors and length filters, and attaches listeners to the inner views. The
 * inner text view's text, key and editor action events are forwarded to single optional listener
 * fields, and its focus changes drive the card stroke and the suggestion list. Color setters
 * repaint through setColorAndReadOnly only once isLoad is true. The values held in SavedState are
 * written on save and pushed back through the same setters on restore.
 */
package brivitia.common.widget

import android.content.Context
import android.graphics.Color
import android.os.Handler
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
import android.view.inputmethod.InputMethodManager
import android.widget.Filterable
import android.widget.ListAdapter
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

import com.google.android.material.card.MaterialCardView

import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.createStateListPressedDrawableTheme
import brivitia.common.theme.getDrawableResourceTheme
import brivitia.common.utility.getTypedArrayResourceColorTheme
import brivitia.common.utility.setEditTextCursorColor
import brivitia.common.utility.toPaddingPixel

class XInputAutoComplete : XBaseView {
    /**
     * Stays false while initialize assigns the color properties, so their setters skip repainting.
     * initialize then sets it to true and calls setColorAndReadOnly once for all colors.
     */
    private var isLoad = false

    /**
     * Number of digits allowed after the decimal point for decimal input, also added to maxLength
     * in the length filter. Assigning it alone does not rebuild the filters; setMaxLength must run
     * again, as initialize does.
     */
    var decimalMaxLength : Int = 0

    /**
     * Each assignment replaces the inner text view's filter array through setMaxLength, so for the
     * decimal case inputType must already be set.
     */
    var maxLength : Int = 0
        set(value) {
            field = value
            setMaxLength()
        }

    /**
     * Applied at once without checking isLoad, so during initialize it first repaints with the
     * Color.WHITE defaults. The setColorAndReadOnly call made after isLoad is set overwrites that.
     */
    var readOnly : Boolean = false
        set(value) {
            field = value
            setColorAndReadOnly()
        }

    /**
     * Single optional callbacks. The inner view listeners attached in initialize forward to these,
     * and each setter replaces the previous one.
     */
    private var onXEditorActionListener: OnXEditorActionListener? = null

    private var onXImageRightClickListener: OnXImageRightClickListener? = null

    private var onXKeyListener: OnXKeyListener? = null

    /**
     * When true, gaining focus opens the suggestion list after a short delay through showDropDown.
     */
    var showDropDownOnFocus : Boolean = false

    private var xTextChangedListener: XTextChangedListener? = null

    /**
     * Read-only palette. Like the normal colors below, a change repaints only once isLoad is true;
     * before that it waits for the single repaint at the end of attribute loading.
     */
    var readonlyTextColor : Int = Color.WHITE
        set(value) {
            field = value
            if(isLoad){
                setColorAndReadOnly()
            }
        }

    var readonlyTextColorHint : Int = Color.WHITE
        set(value) {
            field = value
            if(isLoad){
                setColorAndReadOnly()
            }
        }

    var readonlyInputBackgroundColor : Int = Color.WHITE
        set(value) {
            field = value
            if(isLoad){
                setColorAndReadOnly()
            }
        }

    /**
     * Normal palette, used while readOnly is false.
     */
    var textColor : Int = Color.WHITE
        set(value) {
            field = value
            if(isLoad){
                setColorAndReadOnly()
            }
        }

    var textColorHint : Int = Color.WHITE
        set(value) {
            field = value
            if(isLoad){
                setColorAndReadOnly()
            }
        }

    var inputBackgroundColor : Int = Color.WHITE
        set(value) {
            field = value
            if(isLoad){
                setColorAndReadOnly()
            }
        }

    /**
     * Unlike the color setters, this applies the stroke directly without waiting for isLoad. The
     * focus listener later swaps between this value and borderOnFocus.
     */
    var border : Int = Color.WHITE
        set(value) {
            field = value
            val cardView = findViewById<MaterialCardView>(R.id.cardView)
            cardView.setStrokeColor(value)
        }

    /**
     * Stroke color used only while the inner text view has focus. The focus listener reads it on
     * each focus change.
     */
    var borderOnFocus : Int = Color.WHITE

    /**
     * setColorAndReadOnly applies this cursor color in both the normal and the read-only state.
     */
    var cursorColor : Int = Color.WHITE
        set(value) {
            field = value
            if(isLoad){
                setColorAndReadOnly()
            }
        }

    /**
     * Drawable resource id for the right image, with -1 meaning none, in which case setImageRight
     * hides the image.
     */
    var imageRightSrc : Int = -1
        set(value) {
            field = value
            setImageRight()
        }

    /**
     * Pressed-state drawable id, with -1 meaning none. It is used only when imageRightSrc is also
     * set.
     */
    var imageRightSrcOnPressed : Int = -1
        set(value) {
            field = value
            setImageRight()
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The child layout is inflated before initialize runs, because every property used there looks
     * up its child view by id.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        inflate(context, R.layout.widget_x_input_auto_complete, this)
        initialize(context, attrs)
    }

    /**
     * Reads the XML attributes in a fixed order and assigns them through the public setters, then
     * attaches listeners. The typed array is recycled partway through, so every attribute read
     * must come before that call.
     */
    private fun initialize(context: Context, attrs: AttributeSet?){
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XInputAutoComplete)
        isLoad = false
        headerText = typedArray.getString(R.styleable.XInputAutoComplete_headerText) ?: ""
        headerRightText = typedArray.getString(R.styleable.XInputAutoComplete_headerRightText) ?: ""
        requireText = typedArray.getString(R.styleable.XInputAutoComplete_requireText) ?: ""
        text = typedArray.getString(R.styleable.XInputAutoComplete_text) ?: ""
        hint = typedArray.getString(R.styleable.XInputAutoComplete_hint) ?: ""
        inputType = typedArray.getInt(R.styleable.XInputAutoComplete_android_inputType, InputType.TYPE_CLASS_TEXT)
        // Defaults to 1000 characters. This setter already builds filters, but decimalMaxLength is
        // still 0 at this point, so setMaxLength is called again once that value has been read.
        maxLength = typedArray.getInt(R.styleable.XInputAutoComplete_maxLength, 1000)
        readOnly = typedArray.getBoolean(R.styleable.XInputAutoComplete_readonly, false)
        decimalMaxLength = typedArray.getInt(R.styleable.XInputAutoComplete_decimalMaxLength, 2)
        // With the defaults and a decimal input type, this yields a LengthFilter of 1000 + 2 =
        // 1002 plus a DecimalDigitsInputFilter given 2.
        setMaxLength()
        // A value of -1 marks an absent attribute, so in that case the inner view keeps its own
        // imeOptions.
        val imeOptions = typedArray.getInt(R.styleable.XInputAutoComplete_android_imeOptions, -1)
        if(imeOptions != -1){
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).imeOptions = imeOptions
        }
        readonlyTextColor = typedArray.getTypedArrayResourceColorTheme(context,
            R.styleable.XInputAutoComplete_readonlyTextColor,
            R.color.color5
        )
        readonlyTextColorHint = typedArray.getTypedArrayResourceColorTheme(context,
            R.styleable.XInputAutoComplete_readonlyTextColorHint,
            R.color.color6
        )
        readonlyInputBackgroundColor = typedArray.getTypedArrayResourceColorTheme(context,
            R.styleable.XInputAutoComplete_readonlyInputBackgroundColor,
            R.color.color9
        )
        textColor = typedArray.getTypedArrayResourceColorTheme(context,
            R.styleable.XInputAutoComplete_textColor,
            R.color.color5
        )
        textColorHint = typedArray.getTypedArrayResourceColorTheme(context,
            R.styleable.XInputAutoComplete_textColorHint,
            R.color.color7
        )
        inputBackgroundColor = typedArray.getTypedArrayResourceColorTheme(context,
            R.styleable.XInputAutoComplete_inputBackgroundColor,
            R.color.color12
        )
        border = typedArray.getTypedArrayResourceColorTheme(context,
            R.styleable.XInputAutoComplete_border,
            R.color.color8
        )
        borderOnFocus = typedArray.getTypedArrayResourceColorTheme(context,
            R.styleable.XInputAutoComplete_borderOnFocus,
            R.color.color11
        )
        cursorColor = typedArray.getTypedArrayResourceColorTheme(context,
            R.styleable.XInputAutoComplete_cursorColor,
            R.color.color11
        )
        // The inputSize attribute is read as a pixel size and used below only as vertical padding
        // for the inner text view; -1 means unset.
        val imageRightPadding = typedArray.getDimensionPixelSize(R.styleable.XInputAutoComplete_inputSize, -1)
        imageRightSrc = typedArray.getResourceId(R.styleable.XInputAutoComplete_imageRightSrc, -1)
        imageRightSrcOnPressed = typedArray.getResourceId(R.styleable.XInputAutoComplete_imageRightSrcOnPressed, -1)
        // Puts the start drawable on the inner text view at its intrinsic size and sets the other
        // three compound drawable slots to null.
        val drawableStart = typedArray.getResourceId(R.styleable.XInputAutoComplete_android_drawableStart, -1)
        if(drawableStart != -1){
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setCompoundDrawablesWithIntrinsicBounds(
                context.getDrawableResourceTheme(drawableStart), null, null, null)
        }
        // Defaults to 0. AutoCompleteTextView raises a threshold of 0 or less to 1, so suggestions
        // start after one typed character.
        completionThreshold = typedArray.getInt(R.styleable.XInputAutoComplete_android_completionThreshold, 0)
        // Defaults to true when the attribute is absent, unlike the field's own false initial
        // value.
        showDropDownOnFocus = typedArray.getBoolean(R.styleable.XInputAutoComplete_showDropDownOnFocus, true)
        isLoad = true
        typedArray.recycle()
        // Applies all colors and the read-only flags in one pass, now that every color holds its
        // final value.
        setColorAndReadOnly()
        // Forwards each TextWatcher callback to xTextChangedListener when one is set. The watcher
        // stays attached, so a listener set later is picked up without registering again.
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                if(xTextChangedListener != null){
                    xTextChangedListener?.afterTextChanged(s)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if(xTextChangedListener != null){
                    xTextChangedListener?.beforeTextChanged(s, start, count, after)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(xTextChangedListener != null){
                    xTextChangedListener?.onTextChanged(s, start, before, count)
                }
            }
        })
        // Returning false, when no listener is set or when the listener returns false, leaves the
        // key event to the inner view's default handling.
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setOnKeyListener { v, keyCode, event ->
            return@setOnKeyListener if(onXKeyListener != null){
                onXKeyListener?.onKey(v, keyCode, event) ?: false
            } else{
                false
            }
        }
        // Same pattern for IME actions: returning false lets the inner view perform its default
        // handling for actionId.
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                return if(onXEditorActionListener != null){
                    onXEditorActionListener?.onEditorAction(v, actionId, event) ?: false
                } else{
                    false
                }
            }
        })
        // Tapping anywhere on the card focuses the inner text view and asks the input method
        // manager to show the soft keyboard implicitly.
        findViewById<MaterialCardView>(R.id.cardView).setOnClickListener {
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text), InputMethodManager.SHOW_IMPLICIT)
        }
        // Set after setOnClickListener because registering a click listener makes a view
        // clickable. This line puts back the rule that a read-only card ignores taps.
        findViewById<MaterialCardView>(R.id.cardView).isClickable = !readOnly
        // Vertical padding: inputSize when set, otherwise 14 only when a header, require or right header text is shown
        val isEmptyHeader = headerText.isNullOrEmpty()
        val isEmptyRequire = requireText.isNullOrEmpty()
        val isEmptyHeaderRight = headerRightText.isNullOrEmpty()
        if(!isEmptyHeader || !isEmptyRequire || !isEmptyHeaderRight){
            // Example: with headerText shown and no inputSize, top and bottom padding become
            // toPaddingPixel(14); with an inputSize of 20 px, both become 20. Start and end
            // padding keep their current values.
            if(imageRightPadding == -1){
                findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setPadding(findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text)
                    .paddingStart, context.toPaddingPixel(14), findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).paddingEnd, context.toPaddingPixel(14))
            } else{
                findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setPadding(findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text)
                    .paddingStart, imageRightPadding, findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).paddingEnd, imageRightPadding)
            }
        } else{
            // With no header texts and no inputSize, the padding from the layout is left
            // unchanged.
            if(imageRightPadding != -1){
                findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setPadding(findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text)
                    .paddingStart, imageRightPadding, findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).paddingEnd, imageRightPadding)
            }
        }
        // The image setters have already called this, but calling it here once more leaves the
        // image in the state given by both ids as finally read.
        setImageRight()
        // The right image forwards single clicks to onXImageRightClickListener only when one is
        // set.
        findViewById<XImageView>(R.id.imageView_Right).setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                if(onXImageRightClickListener != null){
                    onXImageRightClickListener?.onClick(v)
                }
            }
        })
        // Each focus change picks the current border or borderOnFocus value, so a new border color
        // takes effect on the next focus change. Gaining focus also opens suggestions when
        // showDropDownOnFocus is true.
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setOnFocusChangeListener { _, hasFocus ->
            findViewById<MaterialCardView>(R.id.cardView).setStrokeColor(
                if(hasFocus){
                    borderOnFocus
                } else {
                    border
                }
            )
            if(hasFocus && showDropDownOnFocus){
                showDropDown()
            }
        }
    }

    /**
     * Chooses each color from the normal or the read-only set according to readOnly. When
     * read-only, it disables the inner view, removes its focusability and makes the card
     * unclickable, so neither typing nor tapping the card can start editing.
     */
    private fun setColorAndReadOnly(){
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setTextColor(if(!readOnly){ textColor } else{ readonlyTextColor })
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setHintTextColor(if(!readOnly){ textColorHint } else{ readonlyTextColorHint })
        findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(if(!readOnly){ inputBackgroundColor } else{ readonlyInputBackgroundColor })
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text)?.run { setEditTextCursorColor(cursorColor) }
        findViewById<MaterialCardView>(R.id.cardView).isClickable = !readOnly
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).isFocusable = !readOnly
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).isFocusableInTouchMode = !readOnly
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).isEnabled = !readOnly
    }

    /**
     * Three cases: with both ids set, a state-list drawable switches to imageRightSrcOnPressed
     * while pressed; with only imageRightSrc set, that drawable is shown; with imageRightSrc at
     * -1, the image is hidden with GONE and the pressed id is ignored.
     */
    private fun setImageRight(){
        if(imageRightSrc != -1){
            if(imageRightSrcOnPressed != -1){
                findViewById<XImageView>(R.id.imageView_Right).setImageDrawable(context.createStateListPressedDrawableTheme(imageRightSrc, imageRightSrcOnPressed))
            } else{
                findViewById<XImageView>(R.id.imageView_Right).setImageResourceTheme(imageRightSrc)
            }
            findViewById<XImageView>(R.id.imageView_Right).visibility = VISIBLE
        } else{
            findViewById<XImageView>(R.id.imageView_Right).visibility = GONE
        }
    }

    /**
     * Replaces the whole filter array, so any filters set elsewhere on the inner view are dropped.
     * The decimal branch needs inputType to equal exactly TYPE_CLASS_NUMBER or
     * TYPE_NUMBER_FLAG_DECIMAL; adding another flag such as signed selects the plain length
     * filter. Example: maxLength 8 and decimalMaxLength 2 allow 10 characters in total.
     */
    private fun setMaxLength(){
        if(inputType == InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL){
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).filters = arrayOf(
                DecimalDigitsInputFilter(decimalMaxLength),
                InputFilter.LengthFilter(maxLength + decimalMaxLength)
            )
        } else{
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).filters = arrayOf(
                InputFilter.LengthFilter(maxLength)
            )
        }
    }

    /**
     * Has no backing field and delegates to the inner view's threshold, the number of typed
     * characters needed before suggestions are filtered and shown.
     */
    private var completionThreshold
        get() = findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).threshold
        set(value) {
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).threshold = value
        }

    /**
     * Click callback for the right image.
     */
    interface OnXImageRightClickListener{
        fun onClick(view: View)
    }

    /**
     * Receives the inner view's IME action; returning true consumes it.
     */
    interface OnXEditorActionListener{
        fun onEditorAction(v: View?, actionId: Int?, event: KeyEvent?): Boolean
    }

    /**
     * Receives key events from the inner view; returning true consumes them.
     */
    interface OnXKeyListener{
        fun onKey(v: View, keyCode: Int?, event: KeyEvent?): Boolean
    }

    /**
     * Sets the hint from a string resource without going through the hint property. The hint
     * getter afterwards returns the resolved string.
     */
    fun setHint(@StringRes int : Int) {
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setHint(int)
    }

    /**
     * Wraps the lambda in an OnXEditorActionListener and stores it through the interface overload.
     * The image-click and key lambda overloads below follow the same pattern.
     */
    fun setOnXEditorActionListener(callback: (v: View?, actionId: Int?, event: KeyEvent?) -> Boolean) {
        return setOnXEditorActionListener(object :
            OnXEditorActionListener {
            override fun onEditorAction(v: View?, actionId: Int?, event: KeyEvent?): Boolean {
                return callback.invoke(v, actionId, event)
            }
        })
    }

    fun setOnXEditorActionListener(onXEditorActionListener : OnXEditorActionListener) {
        this.onXEditorActionListener = onXEditorActionListener
    }

    fun setOnXImageRightClickListener(callback: (view: View) -> Unit) {
        return setOnXImageRightClickListener(object : OnXImageRightClickListener {
            override fun onClick(view: View) {
                callback.invoke(view)
            }
        })
    }

    fun setOnXImageRightClickListener(onXClickListener : OnXImageRightClickListener) {
        this.onXImageRightClickListener = onXClickListener
    }

    fun setOnXKeyListener(callback: (v: View, keyCode: Int?, event: KeyEvent?) -> Boolean) {
        return setOnXKeyListener(object : OnXKeyListener {
            override fun onKey(v: View, keyCode: Int?, event: KeyEvent?): Boolean {
                return callback.invoke(v, keyCode, event)
            }
        })
    }

    fun setOnXKeyListener(onXKeyListener : OnXKeyListener) {
        this.onXKeyListener = onXKeyListener
    }

    /**
     * Sets the text from a string resource. Unlike the text property, it does not move the cursor
     * to the end.
     */
    fun setText(@StringRes int : Int) {
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setText(int)
    }

    /**
     * Places a collapsed cursor at index in the inner view's current text.
     */
    fun setSelection(index: Int) {
        Selection.setSelection(findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).text, index)
    }

    /**
     * Replaces any earlier text listener. The watcher added in initialize forwards to whichever
     * listener is current.
     */
    fun setXTextChangedListener(xTextChangedListener: XTextChangedListener){
        this.xTextChangedListener = xTextChangedListener
    }

    /**
     * Backed by a child text view, which an empty value hides with GONE. initialize's padding rule
     * checks whether any of the three header texts is non-empty.
     */
    var headerRightText : String
        get() = findViewById<XTextView>(R.id.textView_HeaderRight).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_HeaderRight).text = value
            findViewById<XTextView>(R.id.textView_HeaderRight).visibility = if(value.isNullOrEmpty()){
                GONE
            } else{
                VISIBLE
            }
        }

    var headerText : String
        get() = findViewById<XTextView>(R.id.textView_Header).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Header).text = value
            findViewById<XTextView>(R.id.textView_Header).visibility = if(value.isNullOrEmpty()){
                GONE
            } else{
                VISIBLE
            }
        }

    /**
     * Reads the hint back as a string from the inner view.
     */
    var hint : String
        get() = findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).hint.toString()
        set(value) {
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).hint = value
        }

    /**
     * Writes straight to the inner view. setMaxLength reads it, but setting inputType after
     * maxLength does not rebuild the filters.
     */
    var inputType : Int
        get() = findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).inputType
        set(value) {
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).inputType = value
        }

    /**
     * Same show-or-hide rule as the header texts.
     */
    var requireText : String
        get() = findViewById<XTextView>(R.id.textView_Require).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Require).text = value
            findViewById<XTextView>(R.id.textView_Require).visibility = if(value.isNullOrEmpty()){
                GONE
            } else{
                VISIBLE
            }
        }

    /**
     * Setting text also moves the cursor to the end: for "abc" the cursor lands at 3. The new
     * value passes through the inner view's current input filters.
     */
    var text : String
        get() = findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).text.toString()
        set(value) {
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setText(value)
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setSelection(findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text)?.length() ?: 0)
        }

    interface XTextChangedListener{
        fun afterTextChanged(s: Editable?)
        fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
        fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    }

    /**
     * The adapter currently attached to the inner view, or null when none has been set.
     */
    val adapter: ListAdapter?
        get() {
            val adapter =  findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).adapter
            return if(adapter == null){
                null
            } else {
                adapter
            }
        }

    /**
     * The type bound requires an adapter that is both a ListAdapter and Filterable, as the inner
     * view's own setAdapter does.
     */
    fun <T: ListAdapter> setAdapter(adapter : T) where T: Filterable {
        findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).setAdapter(adapter)
    }

    /**
     * Opens the suggestion list 300 ms later through a Handler on the calling thread's looper. A
     * caller on the main thread therefore returns before the list appears.
     */
    fun showDropDown(){
        Handler().postDelayed({
            findViewById<AppCompatAutoCompleteTextView>(R.id.editText_Text).showDropDown()
        }, 300)
    }

    /**
     * States not produced by this class go to the superclass unchanged. Otherwise inputType is
     * restored before maxLength, so the rebuilt filters match the restored type. readOnly is
     * restored before the colors, whose setters then repaint because isLoad is already true.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState_)
        headerText = state.headerText
        headerRightText = state.headerRightText
        requireText = state.requireText
        text = state.text
        hint = state.hint
        inputType = state.inputType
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
        cursorColor = state.cursorColor
        imageRightSrc = state.imageRightSrc
        imageRightSrcOnPressed = state.imageRightSrcOnPressed
        completionThreshold = state.completionThreshold
        showDropDownOnFocus = state.showDropDownOnFocus
    }

    /**
     * Collects the current values, several of them read back from the child views, into a
     * SavedState that wraps the superclass state.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        return SavedState(superState).also {
            it.headerText = headerText
            it.headerRightText = headerRightText
            it.requireText = requireText
            it.text = text
            it.hint = hint
            it.inputType = inputType
            it.maxLength = maxLength
            it.readonly = readOnly
            it.readonlyTextColor = readonlyTextColor
            it.readonlyTextColorHint = readonlyTextColorHint
            it.readonlyInputBackgroundColor = readonlyInputBackgroundColor
            it.textColor = textColor
            it.textColorHint = textColorHint
            it.inputBackgroundColor = inputBackgroundColor
            it.border = border
            it.borderOnFocus = borderOnFocus
            it.cursorColor = cursorColor
            it.imageRightSrc = imageRightSrc
            it.imageRightSrcOnPressed = imageRightSrcOnPressed
            it.completionThreshold = completionThreshold
            it.showDropDownOnFocus = showDropDownOnFocus
        }
    }

    /**
     * Parcelable holder for the widget's values, layered on XBaseSavedState.
     */
    private class SavedState : XBaseSavedState {
        internal var headerText = ""
        internal var headerRightText = ""
        internal var requireText = ""
        internal var text = ""
        internal var hint = ""
        internal var inputType = 0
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
        internal var imageRightSrc = 0
        internal var imageRightSrcOnPressed = 0
        internal var completionThreshold = 0
        internal var showDropDownOnFocus = false

        constructor(superState: Parcelable?) : super(superState)
        /**
         * Reads fields in exactly the order writeToParcel writes them. Any change to one side must
         * be mirrored on the other, or values shift into the wrong fields. A null string falls
         * back to empty.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            headerText = `in`.readString() ?: ""
            headerRightText = `in`.readString() ?: ""
            requireText = `in`.readString() ?: ""
            text = `in`.readString() ?: ""
            hint = `in`.readString() ?: ""
            inputType = `in`.readInt()
            maxLength = `in`.readInt()
            readonly = `in`.readByte().toInt() != 0
            readonlyTextColor = `in`.readInt()
            readonlyTextColorHint = `in`.readInt()
            readonlyInputBackgroundColor = `in`.readInt()
            textColor = `in`.readInt()
            textColorHint = `in`.readInt()
            inputBackgroundColor = `in`.readInt()
            border = `in`.readInt()
            borderOnFocus = `in`.readInt()
            cursorColor = `in`.readInt()
            imageRightSrc = `in`.readInt()
            imageRightSrcOnPressed = `in`.readInt()
            completionThreshold = `in`.readInt()
            showDropDownOnFocus = `in`.readByte().toInt() != 0
        }

        /**
         * Booleans are written as a single byte, 1 for true and 0 for false, matching the != 0
         * checks when reading.
         */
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
            out.writeInt(readonlyTextColor)
            out.writeInt(readonlyTextColorHint)
            out.writeInt(readonlyInputBackgroundColor)
            out.writeInt(textColor)
            out.writeInt(textColorHint)
            out.writeInt(inputBackgroundColor)
            out.writeInt(border)
            out.writeInt(borderOnFocus)
            out.writeInt(cursorColor)
            out.writeInt(imageRightSrc)
            out.writeInt(imageRightSrcOnPressed)
            out.writeInt(completionThreshold)
            out.writeByte((if (showDropDownOnFocus) 1 else 0).toByte())
        }

        /**
         * The CREATOR companion lets the platform rebuild a SavedState from a Parcel through the
         * private constructor.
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
