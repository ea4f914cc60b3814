/*
 * Shows a status badge: a text label on a Material card whose text, background color and
 * visibility come from a Status.Type. XML attributes are read once in initialize. Later changes go
 * through setStatusId or setByNo, which resolve a type and hand it to setByType. Only setByType
 * updates mStatusId, the text and the card color together. A clickable badge gets a pressed-state
 * background and reports single clicks on the card to the registered OnXClickListener. Text, text
 * color, status id and clickable flag are kept across state saving through SavedState.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.widget.TextViewCompat
import kotlinx.android.synthetic.main.widget_x_status.view.*
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.createColorStateListPressed
import brivitia.common.utility.getFontsStyle
import brivitia.common.utility.getTypedArrayResourceColorTheme
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getColor
import brivitia.common.widget.status.getText

class XStatus : XBaseView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The layout must be inflated first, because initialize writes to textView_Text and
        // materialCardView_Body from it.
        inflate(context, R.layout.widget_x_status, this)
        initialize(context, attrs)
    }

    /**
     * Holds the id of the type last applied by setByType. It stays -1 only if no non-null type has
     * been applied yet.
     */
    private var mStatusId: Int? = -1
    private var mTextColor: Int = -1
    private var mClickable: Boolean = false

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XStatus)

        val textT = typedArray.getString(R.styleable.XStatus_text)
        setText(textT ?: "")
        setTextColor(
            typedArray.getTypedArrayResourceColorTheme(
                context,
                R.styleable.XStatus_android_textColor, R.color.color12
            )
        )
        // Read before setStatusId, which picks the pressed-state background from it.
        mClickable = typedArray.getBoolean(R.styleable.XStatus_android_clickable, false)
        // The default is NONE, which keeps the badge hidden until a real status is set.
        setStatusId(typedArray.getInt(R.styleable.XStatus_statusId, Status.Type.NONE.id))
        var fontEnum = typedArray.getInteger(R.styleable.XStatus_fonts, -1)
        TextViewCompat.setTextAppearance(textView_Text, getFontsStyle(fontEnum))

        // An explicit size is rounded to whole pixels, while the default is the font16 dimension
        // truncated to Int. Either value is applied in raw pixels, so no further sp scaling
        // happens.
        var fontSizePixel = typedArray.getDimensionPixelSize(
            R.styleable.XStatus_textSize,
                resources.getDimension(R.dimen.font16).toInt()
        )
        textView_Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizePixel.toFloat())

        materialCardView_Body.radius = typedArray.getDimension(
            R.styleable.XStatus_cornerRadius,
            resources.getDimension(R.dimen.space0)
        )
        // Compat padding is turned on only for rounded cards. With a zero radius the card sits
        // flush with its content.
        materialCardView_Body.useCompatPadding = materialCardView_Body.radius > 0

        val focusable = typedArray.getBoolean(R.styleable.XStatus_android_focusable, false)
        materialCardView_Body.isClickable = mClickable
        materialCardView_Body.isFocusable = focusable

        typedArray.recycle()

        setTextColor()

        if (mClickable) {
            // Clicks on the card are reported with this badge view
            materialCardView_Body?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onXClickListener?.onClick(this@XStatus)
                }
            })
        }
    }

    /**
     * Null until a caller registers one. The safe call drops any click made before then.
     */
    private var onXClickListener: OnXClickListener? = null

    fun getStatusId(): Int? {
        return mStatusId
    }

    fun getText(): String {
        return textView_Text?.text.toString()
    }

    fun getTextColor(): Int {
        return mTextColor
    }

    /**
     * Any state other than SavedState goes to the base class unchanged. Otherwise the base part is
     * restored first, then the text, the text color and the status. setStatusId re-runs setByType,
     * which also resets the background and visibility.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        val ss = state

        super.onRestoreInstanceState(ss.superState_)

        setText(ss.text)
        setTextColor(ss.textColor)
        setStatusId(ss.statusId)
        mClickable = ss.clickable
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()

        val ss = SavedState(superState)

        ss.text = getText()
        ss.textColor = getTextColor()
        // A null status id is stored as -1, because the parcel field is a plain Int.
        ss.statusId = getStatusId() ?: -1
        ss.clickable = mClickable

        return ss
    }

    /**
     * Resolves the status number through Status.fromNo and then applies it the same way
     * setStatusId does.
     */
    fun setByNo(statusNo: String?) {
        setByType(Status.fromNo(statusNo))
    }

    /**
     * For a non-null type, this sets the label, the card background and mStatusId. Visibility is
     * then decided: null or NONE gives GONE, and any other type gives VISIBLE. For example, NONE
     * still updates the text, color and id before hiding, while null changes only the visibility.
     */
    fun setByType(statusType: Status.Type?) {
        statusType?.run {
            setText(statusType.getText(context))
            // Clickable statuses get a background with a pressed state
            if (mClickable) {
                materialCardView_Body?.setCardBackgroundColor(context?.run {
                    createColorStateListPressed(
                        defaultColor = statusType.getColor(),
                        colorPressed = ColorsTheme.COLOR6.getColor()
                    )
                })
            } else {
                materialCardView_Body?.setCardBackgroundColor(statusType.getColor())
            }
            mStatusId = statusType.id
        }
        visibility = if (statusType == Status.Type.NONE || statusType == null) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Wraps the lambda in an OnXClickListener, replacing any listener set earlier.
     */
    fun setOnXClickListener(onXClickListener: (View) -> Unit) {
        this.onXClickListener = object : OnXClickListener {
            override fun onClick(view: View) {
                onXClickListener(view)
            }
        }
    }

    fun setOnXClickListener(onXClickListener: OnXClickListener) {
        this.onXClickListener = onXClickListener
    }

    fun setStatusId(statusId: Int?) {
        setByType(Status.fromId(statusId))
    }

    fun setText(text: String?) {
        if (textView_Text != null) {
            textView_Text.setText(text)
        }
    }

    /**
     * Stores the color so that getTextColor and the saved state report it, then applies it to the
     * label.
     */
    fun setTextColor(value: Int) {
        mTextColor = value
        setTextColor()
    }

    private fun setTextColor() {
        textView_Text.setTextColor(getTextColor())
    }

    /**
     * Fields are written and read in one fixed order: text, text color, status id, then the
     * clickable flag as a byte. Any non-zero byte reads back as true. Changing the order on one
     * side only would shift every later field.
     */
    private class SavedState : XBaseSavedState {
        internal var text: String = ""
        internal var textColor: Int = 0
        internal var statusId: Int = 0
        internal var clickable: Boolean = false

        constructor(superState: Parcelable) : super(superState)

        private constructor(parcel: Parcel) : super(parcel) {
            text = parcel.readString() ?: ""
            textColor = parcel.readInt()
            statusId = parcel.readInt()
            clickable = parcel.readByte().toInt() != 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(text)
            out.writeInt(textColor)
            out.writeInt(statusId)
            out.writeByte((if (clickable) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(parcel: Parcel): SavedState {
                        return SavedState(parcel)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    interface OnXClickListener {
        fun onClick(view: View)
    }
}
