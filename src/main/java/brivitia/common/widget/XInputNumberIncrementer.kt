/*
 * Builds a numeric stepper input: an EditText inside a MaterialCardView, with minus and plus image
 * buttons beside it, configured from XML attributes in initialize and changeable later through
 * properties. The color properties only store their value while isLoad is false, and initialize
 * then paints them all at once through setColorAndReadOnly; after that, each color setter repaints
 * right away. Plus and minus taps go through setOnClickPlusMinus, which steps the parsed text (or
 * hint) and writes a formatted result. Each text change then reaches setUIMaxMinValue through a
 * TextWatcher, which dims the button icons at the limits and clamps out-of-range input. Keyboard
 * mode 1 replaces typing with a keypad dialog whose OK button writes back into the EditText, and
 * SavedState carries the text and most of the configuration across instance-state saves.
 */
package brivitia.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.TextViewCompat

import com.google.android.material.card.MaterialCardView

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import brivitia.common.R
import brivitia.common.theme.createStateListPressedDrawableTheme
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.theme.getDrawableResourceTheme
import brivitia.common.utility.Fonts
import brivitia.common.utility.getColorX
import brivitia.common.utility.getFontsResource
import brivitia.common.utility.getFontsStyle
import brivitia.common.utility.getTypedArrayResourceColorTheme
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.pxToSp
import brivitia.common.utility.setEditTextCursorColor

/**
 * Every accessor looks up its child view with findViewById on each call instead of caching it, so
 * the inflated layout has to provide each id used here for the non-null lookups to succeed.
 */
class XInputNumberIncrementer : XBaseView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Only this constructor does real work; the other two delegate here with null attributes and
     * style 0. The layout is inflated before initialize because each step there reads child views
     * by id.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.widget_x_input_number_incrementer, this)
        initialize(context, attrs)
    }

    /**
     * Optional external callbacks set through the setOn... methods below. Each stays null until
     * set, and the internal listeners installed in initialize check for null before forwarding.
     */
    private var onXEditorActionListener: OnXEditorActionListener? = null
    private var onXKeyListener: OnXKeyListener? = null
    private var xTextChangedListener: XTextChangedListener? = null

    /**
     * Mirrors TextView.OnEditorActionListener but with a nullable Int action id; the returned
     * Boolean goes back to the EditText as its handled flag.
     */
    interface OnXEditorActionListener {
        fun onEditorAction(v: View?, actionId: Int?, event: KeyEvent?): Boolean
    }

    /**
     * Receives the EditText's key events; the returned Boolean tells the EditText whether the key
     * was consumed.
     */
    interface OnXKeyListener {
        fun onKey(v: View?, keyCode: Int?, event: KeyEvent?): Boolean
    }

    /**
     * Gets the three TextWatcher calls of the inner EditText. afterTextChanged reaches it before
     * the range check in setUIMaxMinValue, and the clamp there rewrites the text with the watcher
     * detached, so this listener is not called for the clamped value.
     */
    interface XTextChangedListener {
        fun afterTextChanged(s: Editable?)
        fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
        fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    }

    /**
     * Reads and writes the inner EditText directly, and the getter returns its content as a
     * String. Setting it runs the TextWatcher like typing does, so a number outside
     * minValue..maxValue is clamped to the nearest bound.
     */
    var text: String?
        @JvmName("text") get() {
            val widg: EditText = findViewById(R.id.editText_Text)
            return widg.text.toString()
        }
        @JvmName("text") set(text) {
            val widg: EditText = findViewById(R.id.editText_Text)
            widg.setText(text)
        }

    // Callers use the Java-style forms too; the property accessors carry other JVM names.
    fun getText(): String? = text

    fun setText(text: String?) {
        this.text = text
    }

    /**
     * Resource-id variant that bypasses the String property but still triggers the TextWatcher
     * like any setText.
     */
    fun setText(resId: Int) {
        val widg: EditText = findViewById(R.id.editText_Text)
        widg.setText(resId)
    }

    /**
     * Backed by the EditText hint, which also serves as the fallback number for stepping and for
     * setUIMaxMinValue when the text does not parse.
     */
    var hint: String?
        get() {
            val widg: EditText = findViewById(R.id.editText_Text)
            return widg.hint.toString()
        }
        set(hint) {
            val widg: EditText = findViewById(R.id.editText_Text)
            widg.hint = hint
        }

    fun setHint(resId: Int) {
        val widg: EditText = findViewById(R.id.editText_Text)
        widg.setHint(resId)
    }

    /**
     * Writing this does not rebuild the input filters. setMaxLength chooses filters by comparing
     * this value, so set inputType before maxLength if the filter choice should follow it.
     */
    var inputType: Int
        get() {
            val widg: EditText = findViewById(R.id.editText_Text)
            return widg.inputType
        }
        set(inputType) {
            val widg: EditText = findViewById(R.id.editText_Text)
            widg.inputType = inputType
        }

    /**
     * Backing field for maxLength; the working default of 10 comes from initialize, not from this
     * initializer.
     */
    private var mMaxLength: Int = 0

    /**
     * Each write rebuilds the EditText filter array through setMaxLength, which replaces any
     * filters set on the EditText elsewhere.
     */
    var maxLength: Int
        get() = mMaxLength
        set(maxLength) {
            mMaxLength = maxLength
            setMaxLength()
        }

    private var mReadonly = false

    /**
     * Unlike the color setters, this applies at once even during initialize, while the color
     * fields may still hold -1. The later setColorAndReadOnly call in initialize repaints with the
     * loaded colors.
     */
    var readOnly: Boolean
        get() = mReadonly
        set(readonly) {
            mReadonly = readonly
            setColorAndReadOnly()
        }

    private var mClickOnly = false

    /**
     * Blocks typing and disables the EditText but, unlike readOnly, leaves the plus and minus
     * buttons enabled, so the value can still be stepped.
     */
    var clickOnly: Boolean
        get() = mClickOnly
        set(readonly) {
            mClickOnly = readonly
            setColorAndReadOnly()
        }

    private var mDecimalMaxLength: Int = 0

    /**
     * Only stored. The DecimalDigitsInputFilter built in setMaxLength takes this value at build
     * time, so a new value takes effect on the next maxLength write. Stepped output uses the fixed
     * #.## pattern whatever this holds.
     */
    var decimalMaxLength: Int
        get() = mDecimalMaxLength
        set(decimalMaxLength) {
            mDecimalMaxLength = decimalMaxLength
        }

    /**
     * The color fields hold -1 until initialize loads them from attributes. Each color setter
     * below repaints only once isLoad is true, so during initialize they just store.
     */
    private var mReadonlyTextColor: Int = -1

    var readonlyTextColor: Int
        get() = mReadonlyTextColor
        set(readonlyTextColor) {
            mReadonlyTextColor = readonlyTextColor
            if (isLoad) setColorAndReadOnly()
        }

    private var mReadonlyTextColorHint: Int = -1

    var readonlyTextColorHint: Int
        get() = mReadonlyTextColorHint
        set(readonlyTextColorHint) {
            mReadonlyTextColorHint = readonlyTextColorHint
            if (isLoad) setColorAndReadOnly()
        }

    private var mReadonlyInputBackgroundColor: Int = -1

    var readonlyInputBackgroundColor: Int
        get() = mReadonlyInputBackgroundColor
        set(readonlyInputBackgroundColor) {
            mReadonlyInputBackgroundColor = readonlyInputBackgroundColor
            if (isLoad) setColorAndReadOnly()
        }

    private var mTextColor: Int = -1

    var textColor: Int
        get() = mTextColor
        set(textColor) {
            mTextColor = textColor
            if (isLoad) setColorAndReadOnly()
        }

    private var mTextColorHint: Int = -1

    var textColorHint: Int
        get() = mTextColorHint
        set(textColorHint) {
            mTextColorHint = textColorHint
            if (isLoad) setColorAndReadOnly()
        }

    private var mInputBackgroundColor: Int = -1

    var inputBackgroundColor: Int
        get() = mInputBackgroundColor
        set(inputBackgroundColor) {
            mInputBackgroundColor = inputBackgroundColor
            if (isLoad) setColorAndReadOnly()
        }

    /**
     * Unlike the other colors, the border setter pushes the stroke color to the card at once, even
     * while isLoad is false.
     */
    private var mBorder: Int = -1

    var border: Int
        get() = mBorder
        set(border) {
            mBorder = border
            val widg: MaterialCardView = findViewById(R.id.cardView)
            widg.setStrokeColor(border)
        }

    private var mBorderOnFocus: Int = -1

    /**
     * Only stored; the focus listener reads it each time the EditText gains focus, and border is
     * used again when focus is lost.
     */
    var borderOnFocus: Int
        get() = mBorderOnFocus
        set(borderOnFocus) {
            mBorderOnFocus = borderOnFocus
        }

    private var mCursorColor = -1

    var cursorColor: Int
        get() = mCursorColor
        set(cursorColor) {
            mCursorColor = cursorColor
            if (isLoad) setColorAndReadOnly()
        }

    /**
     * Amount added or subtracted per button tap, converted to Double at the click. A whole number
     * here also hides the decimal key in the keypad dialog. initialize defaults it to 1.
     */
    var increment: Float = 0f

    /**
     * Inclusive upper bound checked by setOnClickPlusMinus and setUIMaxMinValue; initialize
     * defaults it to 1000000000000.
     */
    var maxValue: Float = 0f

    /**
     * Inclusive lower bound used by the same two methods; initialize defaults it to
     * -1000000000000.
     */
    var minValue: Float = 0f

    /**
     * Minimum width in pixels for main_layout; -1 keeps the layout's own width. It is applied only
     * in initialize.
     */
    var inputWidth: Int = -1

    /**
     * Text size in pixels read from the XInputText attribute set; 0 keeps the size from the
     * layout.
     */
    private var inputSize: Float = 0F

    private var mModeDialog: Int = 0

    /**
     * 1 turns on the keypad dialog and makes the EditText not focusable in touch mode. Only
     * initialize and setColorAndReadOnly read it, so a later write neither adds the dialog click
     * listener nor changes focus until setColorAndReadOnly runs again.
     */
    var modeDialog: Int
        get() = mModeDialog
        set(modeDialog) {
            mModeDialog = modeDialog
        }

    /**
     * Style code read from the XButton attribute set. 1 picks the transparent plus and minus
     * drawables, and any other value picks the gray ones.
     */
    private var xStyle: Int = 0

    /**
     * False while initialize reads attributes, so the color setters only store. Set to true
     * afterwards, so each later color write repaints at once.
     */
    private var isLoad = false

    /**
     * Applies the attributes in a fixed order: properties first, then layout tweaks, then one
     * setMaxLength and one setColorAndReadOnly with all values loaded. Only after isLoad turns
     * true are the listeners attached. Because the TextWatcher is added last, the initial text
     * from XML is not checked against the range here.
     */
    private fun initialize(context: Context, attrs: AttributeSet?) {
        isLoad = false
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XInputNumberIncrementer)
        // Text or hint attributes that are absent become empty strings.
        text = typedArray.getString(R.styleable.XInputNumberIncrementer_text) ?: ""
        hint = typedArray.getString(R.styleable.XInputNumberIncrementer_hint) ?: ""
        // Defaults to a signed decimal number keyboard; setMaxLength tests for exactly this
        // combination when choosing the decimal filter.
        inputType = typedArray.getInt(
                R.styleable.XInputNumberIncrementer_android_inputType,
                InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER
        )
        // This write builds filters while decimalMaxLength is still 0. The setMaxLength call after
        // all attributes are read replaces them using the loaded value.
        maxLength = typedArray.getInt(R.styleable.XInputNumberIncrementer_maxLength, 10)
        readOnly = typedArray.getBoolean(R.styleable.XInputNumberIncrementer_readonly, false)
        clickOnly = typedArray.getBoolean(R.styleable.XInputNumberIncrementer_clickOnly, false)
        decimalMaxLength = typedArray.getInt(R.styleable.XInputNumberIncrementer_decimalMaxLength, 2)

        // The default 4 is in pixels, since getDimensionPixelSize returns its default unchanged.
        // The value becomes the top and bottom padding of the EditText.
        val marginText = typedArray.getDimensionPixelSize(R.styleable.XInputNumberIncrementer_marginText, 4)
        inputWidth = typedArray.getDimensionPixelSize(R.styleable.XInputNumberIncrementer_inputWidth, -1)

        // -1 marks the attribute as absent, which keeps the EditText's own IME options.
        val imeOptions = typedArray.getInt(R.styleable.XInputNumberIncrementer_android_imeOptions, -1)
        if (imeOptions != -1) {
            findViewById<EditText>(R.id.editText_Text).imeOptions = imeOptions
        }

        // While isLoad is false these color writes only store; setColorAndReadOnly paints them
        // later in one pass.
        readonlyTextColor = typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XInputNumberIncrementer_readonlyTextColor,
                R.color.color5
        )
        readonlyTextColorHint = typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XInputNumberIncrementer_readonlyTextColorHint,
                R.color.color6
        )
        readonlyInputBackgroundColor = typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XInputNumberIncrementer_readonlyInputBackgroundColor,
                R.color.color9
        )

        textColor = typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XInputNumberIncrementer_textColor,
                R.color.color5
        )
        textColorHint = typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XInputNumberIncrementer_textColorHint,
                R.color.color7
        )
        inputBackgroundColor = typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XInputNumberIncrementer_inputBackgroundColor,
                R.color.color12
        )
        // border, unlike the other colors, is pushed to the card stroke immediately.
        border = typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XInputNumberIncrementer_border,
                R.color.color8
        )
        borderOnFocus = typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XInputNumberIncrementer_borderOnFocus,
                R.color.color11
        )

        cursorColor = typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XInputNumberIncrementer_cursorColor,
                R.color.color11
        )
        // With the default bounds of plus and minus 1000000000000, nearly any typed value passes
        // without clamping.
        increment = typedArray.getFloat(R.styleable.XInputNumberIncrementer_increment, 1f)
        maxValue = typedArray.getFloat(R.styleable.XInputNumberIncrementer_maxValue, 1000000000000F)
        minValue = typedArray.getFloat(R.styleable.XInputNumberIncrementer_minValue, -1000000000000F)
        // The keyboardMode attribute; 1 selects the keypad dialog set up below.
        modeDialog = typedArray.getInteger(R.styleable.XInputNumberIncrementer_keyboardMode, 0)

        // Hidden buttons use INVISIBLE, so they keep their space and the EditText does not shift.
        val widgMinus: XImageView? = findViewById(R.id.imageView_MinusQty)
        widgMinus?.visibility = if (typedArray.getBoolean(
                        R.styleable.XInputNumberIncrementer_minusButtonVisible,
                        true
                )
        ) View.VISIBLE else View.INVISIBLE
        val widgPlus: XImageView? = findViewById(R.id.imageView_PlusQty)
        widgPlus?.visibility = if (typedArray.getBoolean(
                        R.styleable.XInputNumberIncrementer_plusButtonVisible,
                        true
                )
        ) View.VISIBLE else View.INVISIBLE

        var fonts = typedArray.getInteger(
                R.styleable.XInputNumberIncrementer_fonts,
                getFontsResource(Fonts.PROMPT_MEDIUM.id)
        )

        // Replaces only the top and bottom padding and keeps start and end from the layout.
        if (marginText != -1) {
            val widg: EditText = findViewById(R.id.editText_Text)
            widg.setPadding(
                    widg.paddingStart,
                    marginText,
                    widg.paddingEnd,
                    marginText
            )
        }
        if (inputWidth != -1) {
            val widg: LinearLayoutCompat = findViewById(R.id.main_layout)
            widg.minimumWidth = inputWidth
        }

        // Reads inputSize from the XInputText styleable using the same attrs. The pixel value is
        // converted with pxToSp because the textSize setter takes sp.
        val inputTextTypedArray = context.obtainStyledAttributes(attrs, R.styleable.XInputText)
        inputSize = inputTextTypedArray
                .getDimensionPixelSize(R.styleable.XInputText_inputSize, 0).toFloat()
        inputTextTypedArray.recycle()
        if (inputSize > 0) findViewById<EditText>(R.id.editText_Text).textSize =
            context.pxToSp(inputSize)

        // xStyle is read from the XButton styleable using the same attrs, and this array is
        // recycled right after.
        val buttonTypedArray = context.obtainStyledAttributes(attrs, R.styleable.XButton)
        xStyle = buttonTypedArray
                .getInteger(R.styleable.XButton_xStyle, 0)
        buttonTypedArray.recycle()

        // These are the initial icons; setColorAndReadOnly at the end replaces them with either
        // the plain or the pressed-state drawables.
        if (xStyle == 1) {
            findViewById<XImageView>(R.id.imageView_MinusQty).setImageDrawable(
                    context.getDrawableResourceTheme(
                            R.drawable.minus_transparent
                    )
            )
            findViewById<XImageView>(R.id.imageView_PlusQty).setImageDrawable(
                    context.getDrawableResourceTheme(
                            R.drawable.plus_transparent
                    )
            )
        } else {
            findViewById<XImageView>(R.id.imageView_MinusQty).setImageDrawable(
                    context.getDrawableResourceTheme(
                            R.drawable.minus_gray
                    )
            )
            findViewById<XImageView>(R.id.imageView_PlusQty).setImageDrawable(
                    context.getDrawableResourceTheme(
                            R.drawable.plus_gray
                    )
            )
        }

        // Rebuilds the filters now that decimalMaxLength holds its loaded value.
        setMaxLength()

        // The font appearance goes first so that the colors applied next override any text color
        // the appearance style carries.
        setFonts(fonts)
        // First call with every color loaded; the earlier calls from the readOnly and clickOnly
        // setters ran while the colors were still -1.
        setColorAndReadOnly()

        typedArray.recycle()

        // From here on, the color setters repaint immediately.
        isLoad = true

        // Keyboard mode 1: typing happens in an on-screen keypad dialog instead of the IME.
        if (modeDialog == 1) {
            val widgEditText: EditText = findViewById(R.id.editText_Text)

            // The dialog is built fresh on each tap. Digits entered and then closed with the close
            // button are discarded, and only OK copies them back.
            widgEditText?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val mDialogView =
                        LayoutInflater.from(context).inflate(R.layout.dialog_keyboard, null)
                    // show() returns the dialog that OK and close dismiss; the rounded
                    // GradientDrawable below replaces its window background.
                    val mBuilder = AlertDialog.Builder(context).setView(mDialogView).show()
                    val gradientDrawable = GradientDrawable()
                    // The color falls back from the theme color to the plain resource color, and
                    // finally to transparent.
                    gradientDrawable.setColor(
                        context.getColorResourceTheme(R.color.color9) ?: context.getColorX(
                            R.color.color9
                        ) ?: Color.TRANSPARENT
                    )
                    gradientDrawable.setShape(GradientDrawable.RECTANGLE)
                    gradientDrawable.setCornerRadius(10f)
                    gradientDrawable.setStroke(0, 0)
                    mBuilder?.window?.setBackgroundDrawable(gradientDrawable)

                    // The display starts with the current EditText text and the widget hint. Key
                    // presses edit only this display until OK is pressed.
                    val widgTextShow: XTextView = mDialogView.findViewById(R.id.textShow)
                    widgTextShow.hint = hint
                    widgTextShow.text = findViewById<EditText>(R.id.editText_Text).text.toString()

                    // Whole-number steps do not need a decimal key.
                    if (increment % 1f == 0f) {
                        // INVISIBLE keeps the key's cell in the grid. For example, increment 1
                        // gives 1 % 1 = 0 and hides the key, while 0.5 leaves it shown.
                        val layoutDot: XMaterialCardView = mDialogView.findViewById(R.id.layout_Dot)
                        layoutDot.visibility = View.INVISIBLE
                    }

                    // Each digit key appends the label text of its own text view, so the character
                    // entered is whatever that label shows.
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text1)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT1: XTextView = mDialogView.findViewById(R.id.text1)
                                    keyValue(widgTheTextShow, widgT1.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text2)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT2: XTextView = mDialogView.findViewById(R.id.text2)
                                    keyValue(widgTheTextShow, widgT2.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text3)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT3: XTextView = mDialogView.findViewById(R.id.text3)
                                    keyValue(widgTheTextShow, widgT3.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text4)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT4: XTextView = mDialogView.findViewById(R.id.text4)
                                    keyValue(widgTheTextShow, widgT4.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text5)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT5: XTextView = mDialogView.findViewById(R.id.text5)
                                    keyValue(widgTheTextShow, widgT5.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text6)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT6: XTextView = mDialogView.findViewById(R.id.text6)
                                    keyValue(widgTheTextShow, widgT6.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text7)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT7: XTextView = mDialogView.findViewById(R.id.text7)
                                    keyValue(widgTheTextShow, widgT7.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text8)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT8: XTextView = mDialogView.findViewById(R.id.text8)
                                    keyValue(widgTheTextShow, widgT8.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text9)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT9: XTextView = mDialogView.findViewById(R.id.text9)
                                    keyValue(widgTheTextShow, widgT9.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_text0)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgT0: XTextView = mDialogView.findViewById(R.id.text0)
                                    keyValue(widgTheTextShow, widgT0.text.toString())
                                }
                            })
                    mDialogView.findViewById<XMaterialCardView>(R.id.layout_Dot)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    val widgTDot: XTextView = mDialogView.findViewById(R.id.textDot)
                                    keyValue(widgTheTextShow, widgTDot.text.toString())
                                }
                            })
                    // Delete trims one character; the length check here repeats the guard inside
                    // removeLastChar.
                    mDialogView.findViewById<XImageView>(R.id.textDelete)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val widgTheTextShow: XTextView =
                                        mDialogView.findViewById(R.id.textShow)
                                    if (widgTheTextShow.text.length > 0)
                                        removeLastChar(widgTheTextShow)
                                }
                            })
                    // Copying through setText runs the TextWatcher, so the result is clamped to
                    // the range and the button icons are updated just as for typed input.
                    mDialogView.findViewById<XButton>(R.id.button_Ok)?.setOnXClickListener {
                        val widgTheTextShow: XTextView = mDialogView.findViewById(R.id.textShow)
                        findViewById<EditText>(R.id.editText_Text).setText(widgTheTextShow.text.toString())
                        mBuilder?.dismiss()
                    }
                    // Close dismisses the dialog without writing anything back.
                    mDialogView.findViewById<XImageView>(R.id.imageViewClose)?.setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    mBuilder?.dismiss()
                                }
                            }
                    )
                }
            })
        }

        // Forwards each callback to the external listener, then rechecks the range after every
        // change. The watcher passes itself so setUIMaxMinValue can detach it while rewriting the
        // text.
        findViewById<EditText>(R.id.editText_Text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (xTextChangedListener != null) xTextChangedListener?.afterTextChanged(s)
                setUIMaxMinValue(s, this)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (xTextChangedListener != null) xTextChangedListener?.beforeTextChanged(
                    s,
                    start,
                    count,
                    after
                )
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (xTextChangedListener != null) xTextChangedListener?.onTextChanged(
                    s,
                    start,
                    before,
                    count
                )
            }
        })

        // Returns false when no listener is set, which leaves the key to the EditText's default
        // handling.
        findViewById<EditText>(R.id.editText_Text).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (onXKeyListener != null) {
                    return onXKeyListener!!.onKey(v, keyCode, event)
                }
                return false
            }
        })

        // The keyboard is hidden on every editor action before the external listener runs. With no
        // listener, false lets the EditText apply its default action handling.
        findViewById<EditText>(R.id.editText_Text).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                this@XInputNumberIncrementer.context.hideKeyboard()
                if (onXEditorActionListener != null) {
                    return onXEditorActionListener!!.onEditorAction(v, actionId, event)
                }
                return false
            }
        })

        // Tapping anywhere on the card focuses the EditText and asks the IME to show.
        findViewById<MaterialCardView>(R.id.cardView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        findViewById<EditText>(R.id.editText_Text).requestFocus()
                        val imm =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(
                                findViewById<EditText>(R.id.editText_Text),
                                InputMethodManager.SHOW_IMPLICIT
                        )
                    }
                })

        // Swaps the card stroke between borderOnFocus and border, reading both properties at the
        // moment of each focus change.
        findViewById<EditText>(R.id.editText_Text).onFocusChangeListener =
                object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        val widgCardView: MaterialCardView = findViewById(R.id.cardView)
                        widgCardView?.strokeColor = if (hasFocus) borderOnFocus else border
                    }
                }

        // Minus passes the negated step, and both buttons share setOnClickPlusMinus.
        findViewById<XImageView>(R.id.imageView_MinusQty)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setOnClickPlusMinus(findViewById(R.id.editText_Text), -increment.toDouble())
                    }
                })

        findViewById<XImageView>(R.id.imageView_PlusQty)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setOnClickPlusMinus(findViewById(R.id.editText_Text), increment.toDouble())
                    }
                })
    }

    /**
     * Appends one key label to the dialog display. A dot is refused only when the display already
     * holds one, so "12." plus "." stays "12."; on an empty display the dot is accepted, giving
     * ".". No length limit is checked here.
     */
    fun keyValue(textshow: XTextView?, value: String) {
        // Only one decimal point is allowed.
        if (value == "." && !textshow?.text.isNullOrEmpty()) {
            if (textshow!!.text.indexOf('.') >= 0) {
                return
            }
        }
        if (textshow != null) textshow.text = textshow.text.toString() + value
    }

    /**
     * Drops the final character, so "12.5" becomes "12."; it does nothing for null or empty
     * display text.
     */
    fun removeLastChar(textshow: XTextView?) {
        if (textshow?.text == null || textshow.text.toString().length == 0) return
        val str = textshow.text
        textshow.text = str.subSequence(0, textshow.text.length - 1).toString()
    }

    /**
     * Only swaps the icon. When readonly, it shows the plain srcResId drawable; otherwise it shows
     * a drawable from createStateListPressedDrawableTheme built from the minus (or transparent)
     * image and srcResId. Enabling is set in setColorAndReadOnly, so when setUIMaxMinValue calls
     * this at a limit, the look changes but the button still takes taps.
     */
    private fun setButtonMinusQtyReadOnly(readonly: Boolean) {
        val srcResId = if (xStyle == 1) R.drawable.minus_transparent else R.drawable.minus_gray

        val buttonMinusQty = findViewById<XImageView>(R.id.imageView_MinusQty)
        val drawable: Drawable? = if (readonly)
            context.getDrawableResourceTheme(srcResId)
        else
            context.createStateListPressedDrawableTheme(
                if (xStyle == 1) R.drawable.minus_transparent else R.drawable.minus,
                srcResId
            )
        buttonMinusQty.setImageDrawable(drawable)
    }

    /**
     * Same as the minus variant, for the plus button and the plus drawables.
     */
    private fun setButtonPlusQtyReadOnly(readonly: Boolean) {
        val srcResId = if (xStyle == 1) R.drawable.plus_transparent else R.drawable.plus_gray

        val buttonPlusQty = findViewById<XImageView>(R.id.imageView_PlusQty)
        val drawable: Drawable? = if (readonly)
            context.getDrawableResourceTheme(srcResId)
        else
            context.createStateListPressedDrawableTheme(
                if (xStyle == 1) R.drawable.plus_transparent else R.drawable.plus,
                srcResId
            )
        buttonPlusQty.setImageDrawable(drawable)
    }

    /**
     * Applies the normal or readonly colors, then the icons and cursor color, then the interaction
     * flags. readOnly disables the EditText and both buttons. clickOnly disables only the
     * EditText, so stepping with the buttons still works.
     */
    private fun setColorAndReadOnly() {
        val widgetEditText = findViewById<EditText>(R.id.editText_Text)

        val background = if (!readOnly) {
            widgetEditText.setTextColor(textColor)
            widgetEditText.setHintTextColor(textColorHint)
            inputBackgroundColor
        } else {
            widgetEditText.setTextColor(readonlyTextColor)
            widgetEditText.setHintTextColor(readonlyTextColorHint)
            readonlyInputBackgroundColor
        }

        val layoutInput: MaterialCardView = findViewById(R.id.cardView)
        layoutInput.setCardBackgroundColor(background)

        setButtonMinusQtyReadOnly(readOnly)
        setButtonPlusQtyReadOnly(readOnly)

        findViewById<EditText>(R.id.editText_Text)
                ?.setEditTextCursorColor(cursorColor)

        findViewById<MaterialCardView>(R.id.cardView).isClickable = !readOnly && !clickOnly
        findViewById<EditText>(R.id.editText_Text).isFocusable = !readOnly && !clickOnly
        findViewById<EditText>(R.id.editText_Text).isFocusableInTouchMode = !readOnly && !clickOnly
        findViewById<EditText>(R.id.editText_Text).isEnabled = !readOnly && !clickOnly

        findViewById<XImageView>(R.id.imageView_PlusQty).isClickable = !readOnly
        findViewById<XImageView>(R.id.imageView_PlusQty).isFocusable = !readOnly
        findViewById<XImageView>(R.id.imageView_PlusQty).isEnabled = !readOnly

        findViewById<XImageView>(R.id.imageView_MinusQty).isClickable = !readOnly
        findViewById<XImageView>(R.id.imageView_MinusQty).isFocusable = !readOnly
        findViewById<XImageView>(R.id.imageView_MinusQty).isEnabled = !readOnly

        // This runs after the flags above, so it alone decides isFocusableInTouchMode. In keypad
        // mode it is false, so the first tap fires the click that opens the dialog instead of
        // taking focus for the IME.
        findViewById<EditText>(R.id.editText_Text).isFocusableInTouchMode = modeDialog != 1
    }

    /**
     * Chooses filters by exact inputType match. The default signed decimal number type gets
     * DecimalDigitsInputFilter with decimalMaxLength plus a length cap, and any other type gets
     * only the length cap. The new array replaces the EditText's previous filters.
     */
    private fun setMaxLength() {
        val editText = findViewById<EditText>(R.id.editText_Text)
        if (inputType == (InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_CLASS_NUMBER))
            editText.filters = arrayOf<InputFilter>(
                    DecimalDigitsInputFilter(decimalMaxLength),
                    InputFilter.LengthFilter(maxLength)
            )
        else
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }

    // Steps the current value (or the hint, when the text is not a number) by the given amount.
    private fun setOnClickPlusMinus(editText: EditText, value: Double) {
        // Commas are stripped before parsing, so text such as "1,000" still steps. If the
        // text is empty or not a number, the hint is used. If that also fails, the result is just
        // the step, e.g. empty text and hint with increment 1 gives "1".
        var text = if (editText.text.toString().isEmpty()) null else try {
            editText.text.toString().let {
                if (it.isEmpty()) null else it.replace(",", "").toDouble()
            }
        } catch (e: Exception) {
            null
        }
        if (text == null) text = if (editText.hint.toString().isEmpty()) null else try {
            editText.hint.toString().let {
                if (it.isEmpty()) null else it.replace(",", "").toDouble()
            }
        } catch (e: Exception) {
            null
        }

        var newValue = if (text == null) value else {
            text + value
        }

        // Inside the range, the sum is written with at most two decimals, rounded HALF_UP, using a
        // dot separator whatever the device locale: 2.5 + 1 gives "3.5", and 3 + 1 gives "4". A
        // step of 0.1f becomes 0.100000001490116 as a Double, and the pattern rounds the result
        // back to 0.1. The pattern has no grouping, so "1,000" plus 1 gives "1001". Above
        // maxValue, the maximum is written; below minValue, nothing is written, so "0" with
        // minValue 0 stays "0" after a minus tap.
        if (newValue >= minValue && newValue <= maxValue) {
            editText.setText(
                    "".plus(try {
                        DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }
                                .format(newValue)
                    } catch (e: Exception) {
                        ""
                    })
            )
        } else if (newValue > maxValue) {
            editText.setText(
                    "".plus(try {
                        DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }
                                .format(maxValue)
                    } catch (e: Exception) {
                        ""
                    })
            )
        }

        // Moves the cursor to the end of the text, then hides the keyboard after every tap, even
        // when the text did not change.
        setSelection(editText.text.length)

        hideKeyboard()
    }

    // Updates the button states and clamps the text to the allowed range without re-triggering the watcher.
    private fun setUIMaxMinValue(s: Editable?, textWatcher: TextWatcher) {
        // Parses without stripping commas, unlike setOnClickPlusMinus, so "1,000" falls back to
        // the hint. When neither the text nor the hint parses, nothing changes, not even the
        // icons.
        val value = s.toString().toDoubleOrNull() ?: hint?.toDoubleOrNull()
        if (value != null) {
            // Icons switch to the plain look at or past a limit; for example, value 0 with
            // minValue 0 marks minus. The pressed-state look returns once the value moves back
            // inside.
            setButtonMinusQtyReadOnly(
                    value <= minValue
            )
            setButtonPlusQtyReadOnly(
                    value >= maxValue
            )
            // Detaching the watcher stops the setText calls below from re-entering this method or
            // reaching xTextChangedListener. It is re-added at the end of this branch in every
            // case.
            findViewById<EditText>(R.id.editText_Text).removeTextChangedListener(textWatcher)
            // Out-of-range text is replaced by the nearest bound in #.## form; for example, 1500
            // with maxValue 1000 becomes "1000". The icons above were set from the unclamped
            // value, which gives the same limit state.
            if (value < minValue) {
                findViewById<EditText>(R.id.editText_Text).setText(
                        "".plus(try {
                            DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }
                                    .format(minValue)
                        } catch (e: Exception) {
                            ""
                        })
                )
            }
            if (value > maxValue) {
                findViewById<EditText>(R.id.editText_Text).setText(
                        "".plus(try {
                            DecimalFormat("#.##", DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }
                                    .format(maxValue)
                        } catch (e: Exception) {
                            ""
                        })
                )
            }
            // Selecting the clamped text lets the next keystroke replace it.
            if (value < minValue || value > maxValue) {
                findViewById<EditText>(R.id.editText_Text).selectAll()
            }
            findViewById<EditText>(R.id.editText_Text).addTextChangedListener(textWatcher)
        }
    }

    /**
     * Replaces any earlier editor-action listener; only one is kept.
     */
    fun setOnXEditorActionListener(onXEditorActionListener: OnXEditorActionListener) {
        this.onXEditorActionListener = onXEditorActionListener
    }

    /**
     * Lambda form that wraps the callback in an OnXEditorActionListener and replaces the previous
     * one.
     */
    fun setOnXEditorActionListener(callback: (View?, Int?, KeyEvent?) -> Boolean) {
        this.onXEditorActionListener = object : OnXEditorActionListener {
            override fun onEditorAction(v: View?, actionId: Int?, event: KeyEvent?): Boolean {
                return callback(v, actionId, event)
            }
        }
    }

    /**
     * Replaces any earlier key listener; only one is kept.
     */
    fun setOnXKeyListener(onKeyListener: OnXKeyListener) {
        this.onXKeyListener = onKeyListener
    }

    /**
     * Lambda form that wraps the callback in an OnXKeyListener and replaces the previous one.
     */
    fun setOnXKeyListener(callback: (View?, Int?, KeyEvent?) -> Boolean) {
        this.onXKeyListener = object : OnXKeyListener {
            override fun onKey(v: View?, keyCode: Int?, event: KeyEvent?): Boolean {
                return callback(v, keyCode, event)
            }
        }
    }

    /**
     * Only one external text listener is kept, so a new call replaces the old one.
     */
    fun setXTextChangedListener(xTextChangedListener: XTextChangedListener) {
        this.xTextChangedListener = xTextChangedListener
    }

    /**
     * Moves the cursor within the EditText's Editable; index is expected to lie between 0 and the
     * current text length.
     */
    fun setSelection(index: Int) {
        val widg: EditText = findViewById(R.id.editText_Text)
        Selection.setSelection(widg.text, index)
    }

    /**
     * Plus becomes GONE and gives up its space, while minus becomes INVISIBLE and keeps its space.
     * setColorAndReadOnly changes only icons and flags, so it does not undo this.
     */
    fun setButtonPlusQtyHide() {
        findViewById<XImageView>(R.id.imageView_PlusQty).visibility = View.GONE
        findViewById<XImageView>(R.id.imageView_MinusQty).visibility = View.INVISIBLE
    }

    /**
     * Applies the text appearance style that getFontsStyle returns for the given code. If that
     * style sets a text color, the color stays until setColorAndReadOnly runs again.
     */
    fun setFonts(fontsEnum: Int) {
        TextViewCompat.setTextAppearance(
                findViewById<EditText>(R.id.editText_Text),
                getFontsStyle(fontsEnum)
        )
    }

    /**
     * Parcelable holder for the widget configuration. writeToParcel and the Parcel constructor
     * must keep exactly the same field order and types, because the parcel carries no field names.
     * clickOnly and decimalMaxLength are not among these fields, so after a restore they keep the
     * values initialize gave them.
     */
    class SavedState : XBaseSavedState {
        internal var text: String? = ""
        internal var hint: String? = ""
        internal var inputType: Int = 0
        internal var maxLength: Int = 0
        internal var readonly: Boolean = false
        internal var readonlyTextColor: Int = 0
        internal var readonlyTextColorHint: Int = 0
        internal var readonlyInputBackgroundColor: Int = 0
        internal var textColor: Int = 0
        internal var textColorHint: Int = 0
        internal var inputBackgroundColor: Int = 0
        internal var border: Int = 0
        internal var borderOnFocus: Int = 0
        internal var cursorColor: Int = 0
        internal var increment: Float = 0f
        internal var maxValue: Float = 0f
        internal var minValue: Float = 0f
        internal var inputWidth: Int = 0
        internal var modeDialog: Int = 0
        internal var xStyle: Int = 0
        internal var inputSize: Float = 0f

        /**
         * Reads fields in write order. Null strings become empty, and readonly comes back from a
         * byte where any non-zero value means true.
         */
        private constructor(input: Parcel) : super(input) {
            text = input.readString() ?: ""
            hint = input.readString() ?: ""
            inputType = input.readInt()
            maxLength = input.readInt()
            readonly = input.readByte().toInt() != 0
            readonlyTextColor = input.readInt()
            readonlyTextColorHint = input.readInt()
            readonlyInputBackgroundColor = input.readInt()
            textColor = input.readInt()
            textColorHint = input.readInt()
            inputBackgroundColor = input.readInt()
            border = input.readInt()
            borderOnFocus = input.readInt()
            cursorColor = input.readInt()
            increment = input.readFloat()
            maxValue = input.readFloat()
            minValue = input.readFloat()
            inputWidth = input.readInt()
            modeDialog = input.readInt()
            xStyle = input.readInt()
            inputSize = input.readFloat()
        }

        /**
         * Used by onSaveInstanceState to wrap the base state before the fields are filled in.
         */
        constructor(superState: Parcelable) : super(superState)

        /**
         * The base state is written first so that the base Parcel constructor reads it back before
         * the fields here.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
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
            out.writeFloat(increment)
            out.writeFloat(maxValue)
            out.writeFloat(minValue)
            out.writeInt(inputWidth)
            out.writeInt(modeDialog)
            out.writeInt(xStyle)
            out.writeFloat(inputSize)
        }

        /**
         * Parcelable needs a static CREATOR, and naming the companion object CREATOR exposes it
         * under that name.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel) = SavedState(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
        }
    }

    /**
     * State of any other type goes straight to the base class. Values are applied through the
     * property setters in the order listed: text comes before minValue and maxValue, so the
     * watcher checks it against the range set by initialize. inputType comes before maxLength, so
     * the rebuilt filters follow the restored type. Each color write repaints at once because
     * isLoad is already true. inputWidth, xStyle and inputSize are only stored, and the width,
     * icons and text size are not reapplied.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.getSuperState())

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
        increment = state.increment
        maxValue = state.maxValue
        minValue = state.minValue
        inputWidth = state.inputWidth
        modeDialog = state.modeDialog
        xStyle = state.xStyle
        inputSize = state.inputSize
    }

    /**
     * Wraps the base state and copies in the current property values; the text is read from the
     * EditText at save time.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState: Parcelable? = super.onSaveInstanceState()
        val saveState = SavedState(superState!!)

        saveState.text = text
        saveState.hint = hint
        saveState.inputType = inputType
        saveState.maxLength = maxLength
        saveState.readonly = readOnly
        saveState.readonlyTextColor = readonlyTextColor
        saveState.readonlyTextColorHint = readonlyTextColorHint
        saveState.readonlyInputBackgroundColor = readonlyInputBackgroundColor
        saveState.textColor = textColor
        saveState.textColorHint = textColorHint
        saveState.inputBackgroundColor = inputBackgroundColor
        saveState.border = border
        saveState.borderOnFocus = borderOnFocus
        saveState.cursorColor = cursorColor
        saveState.increment = increment
        saveState.maxValue = maxValue
        saveState.minValue = minValue
        saveState.inputWidth = inputWidth
        saveState.modeDialog = modeDialog
        saveState.xStyle = xStyle
        saveState.inputSize = inputSize

        return saveState
    }
}
