/*
 * A dropdown view that shows the chosen value inside a card and, when tapped, opens a
 * DropDownDialogFragment listing its items. The constructor inflates the layout and then runs
 * initialize, which reads the XML attributes into the properties. The colour setters only restyle
 * once isLoad is set, and setColorAndReadOnly applies text, hint, background, clickability and
 * padding in one pass. A selection comes either from the dialog's item listener or from
 * selectedById; both store the item, copy its text into the text view and show its cached image on
 * the left. Items, selection, styling and the dialog tag go into a parcelable SavedState, so a
 * recreated view can reattach its listener to a dialog still shown under the same tag.
 */
package brivitia.common.widget

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import brivitia.common.R
import brivitia.common.adapter.DropDownItem
import brivitia.common.fragment.DropDownDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.ImageCacheUtil
import brivitia.common.utility.createColorStateListPressed
import brivitia.common.utility.getColorX
import brivitia.common.utility.getTypedArrayResourceColorTheme
import brivitia.common.utility.toPaddingPixel
import java.util.UUID

class XDropdown : XBaseView {
    /**
     * Chains to the three-argument constructor with null attributes, so every default from
     * initialize applies.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout must be inflated into this view before initialize, because initialize and every
     * setter look up child views by id.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ConstraintLayout.inflate(context, R.layout.widget_x_drop_down, this)

        initialize(context, attrs)
    }

    /**
     * Asked before the dialog opens. When it is null, the click always opens the dialog.
     */
    private var onXDropdownClickListener: OnXDropdownClickListener? = null
    private var onXDropdownValueChangedListener: OnXDropdownValueChangedListener? = null
    /**
     * The current selection, which is the only source of value. The dialog listener and
     * selectedById set it, and clearSelectedItems sets it back to null.
     */
    private var mDropDownItem: DropDownItem? = null
    private var mReadonly = false
    /**
     * Can become null through the dropDownItems setter or a restore. addItem and addItems create a
     * new list in that case, and the click handler treats null as empty.
     */
    private var mDropDownItems: ArrayList<DropDownItem>? = ArrayList()
    /**
     * False while initialize reads the attributes, so the colour setters do not restyle with
     * half-loaded values. The readOnly and border setters ignore it.
     */
    private var isLoad = false
    /**
     * Cache key of the left image taken from ImageCacheUtil. It is null when no cached image has
     * been recorded, and it is what the saved state carries for that image.
     */
    private var mImageLeftInsideId: String? = null
    /**
     * Random for each instance, so several dropdowns in one activity each find their own dialog in
     * the fragment manager. It is saved and restored so that a recreated view looks up the dialog
     * under the tag it was shown with.
     */
    private var tagDropDownDialog: String = UUID.randomUUID().toString()
    /**
     * Reapplies styling on every set, even before isLoad. During initialize that first call runs
     * before the read-only colours are read, so they still hold -1; the call made after isLoad
     * becomes true restyles everything.
     */
    var readOnly: Boolean
        get() = mReadonly
        set(value) {
            mReadonly = value
            setColorAndReadOnly()
        }

    /**
     * Holds -1 until initialize reads the attribute, whose theme default replaces it.
     */
    private var mTextColorHint: Int = -1
    var textColorHint: Int
        get() = mTextColorHint
        set(value) {
            mTextColorHint = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var mTextColor: Int = -1
    var textColor: Int
        get() = mTextColor
        set(value) {
            mTextColor = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var mReadonlyTextColor: Int = -1
    var readonlyTextColor: Int
        get() = mReadonlyTextColor
        set(value) {
            mReadonlyTextColor = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var mReadonlyTextColorHint: Int = -1
    var readonlyTextColorHint: Int
        get() = mReadonlyTextColorHint
        set(value) {
            mReadonlyTextColorHint = value
            if (isLoad)
                setColorAndReadOnly()
        }

    private var mDropDownBackgroundColor: Int = -1
    var dropDownBackgroundColor: Int
        get() = mDropDownBackgroundColor
        set(value) {
            mDropDownBackgroundColor = value
            if (isLoad)
                setColorAndReadOnly()
        }
    private var mReadonlyDropDownBackgroundColor: Int = -1
    var readonlyDropDownBackgroundColor: Int
        get() = mReadonlyDropDownBackgroundColor
        set(value) {
            mReadonlyDropDownBackgroundColor = value
            if (isLoad)
                setColorAndReadOnly()
        }

    private var mBorder: Int = -1
    /**
     * Applied straight to the card's stroke colour, with no isLoad check.
     */
    var border: Int
        get() = mBorder
        set(value) {
            mBorder = value
            val layout = findViewById<MaterialCardView>(R.id.cardView)
            layout.strokeColor = value
        }

    private var mImageRightInsideSrc: Int = -1
    var imageRightInsideSrc: Int
        get() = mImageRightInsideSrc
        set(value) {
            mImageRightInsideSrc = value
            setImageRightInside()
        }
    /**
     * A source of -1 hides the right image. initialize defaults this attribute to arrow_down, so
     * the image shows unless -1 is set.
     */
    private fun setImageRightInside() {
        val imageView = findViewById<XImageView>(R.id.imageView_RightInside)
        if (mImageRightInsideSrc != -1) {
            imageView.setImageResourceTheme(mImageRightInsideSrc)
            imageView.visibility = View.VISIBLE
        }
        else
            imageView.visibility = View.GONE
    }

    private var mImageLeftInsideSrc: Int = -1
    var imageLeftInsideSrc: Int
        get() = mImageLeftInsideSrc
        set(value) {
            mImageLeftInsideSrc = value
            setImageLeftInside()
        }
    /**
     * Same rule as the right image, but initialize defaults this one to -1, so the left image
     * stays hidden unless the attribute is given.
     */
    private fun setImageLeftInside() {
        val imageView = findViewById<XImageView>(R.id.imageView_LeftInside)
        if (mImageLeftInsideSrc != -1) {
            imageView.setImageResourceTheme(mImageLeftInsideSrc)
            imageView.visibility = View.VISIBLE
        }
        else
            imageView.visibility = View.GONE
    }
    /**
     * Shows the cached bitmap for the id and returns true only when the cache gives one back. When
     * the lookup yields null, the image is cleared and hidden, and mImageLeftInsideId keeps its
     * earlier value because it is only replaced on a hit.
     */
    fun setImageLeftInsideCacheId(imageCacheId: String? = null): Boolean {
        val bitmap = ImageCacheUtil.getInstance().getImageFromCache(imageCacheId)

        if (bitmap != null)
            mImageLeftInsideId = imageCacheId

        findViewById<XImageView>(R.id.imageView_LeftInside).setImageBitmap(bitmap)

        setLayoutVisibility(bitmap != null)

        return bitmap != null
    }
    /**
     * A non-null drawable is cast to BitmapDrawable, so any other drawable type throws
     * ClassCastException. Its bitmap is cached under a new random id after the previous entry is
     * removed, which lets the saved state bring the image back.
     */
    fun setImageLeftInsideDrawable(drawable: Drawable? = null) {
        if (drawable != null) {
            mImageLeftInsideId?.let { ImageCacheUtil.getInstance().removeImageFromCache(it) }
            mImageLeftInsideId = UUID.randomUUID().toString()
            ImageCacheUtil.getInstance().addImageToCache(mImageLeftInsideId!!, (drawable as BitmapDrawable).bitmap)
        }
        else if(mImageLeftInsideId != null) {
            ImageCacheUtil.getInstance().removeImageFromCache(mImageLeftInsideId!!)
            mImageLeftInsideId = null
        }

        findViewById<XImageView>(R.id.imageView_LeftInside).setImageDrawable(drawable)

        setLayoutVisibility(drawable != null)
    }

    /**
     * Vertical padding in pixels for the top and bottom of the text view, applied by
     * setColorAndReadOnly. -1 means the header-based default is used instead.
     */
    private var mInputSize: Int = -1
    var inputSize: Int
        get() = mInputSize
        set(value) {
            mInputSize = value
            if (isLoad)
                setColorAndReadOnly()
        }

    /**
     * An empty header hides its view. Together with headerRightText and requireText, it decides
     * whether the default padding of 14 is applied.
     */
    var headerText: String
        get() = findViewById<XTextView>(R.id.textView_Header).text.toString()
        set(text) {
            val textView = findViewById<XTextView>(R.id.textView_Header)
            textView.text = text
            textView.visibility = if (text.isEmpty())
                View.GONE
            else
                View.VISIBLE
        }
    var headerRightText: String
        get() = findViewById<XTextView>(R.id.textView_HeaderRight).text.toString()
        set(text) {
            val textView = findViewById<XTextView>(R.id.textView_HeaderRight)
            textView.text = text
            textView.visibility = if (text.isEmpty())
                View.GONE
            else
                View.VISIBLE
        }
    var requireText: String
        get() = findViewById<XTextView>(R.id.textView_Require).text.toString()
        set(text) {
            val textView = findViewById<XTextView>(R.id.textView_Require)
            textView.text = text
            textView.visibility = if (text.isEmpty())
                View.GONE
            else
                View.VISIBLE
        }
    /**
     * The getter goes through toString, so it never returns null. Setting null shows no text.
     */
    var text: String?
        get() = findViewById<XTextView>(R.id.textView_Text).text.toString()
        set(text) {
            findViewById<XTextView>(R.id.textView_Text).text = text
        }
    var hint: String
        get() = findViewById<XTextView>(R.id.textView_Text).hint.toString()
        set(hint) {
            findViewById<XTextView>(R.id.textView_Text).hint = hint
        }
    /**
     * Stores the given list itself, without a copy, so later addItem calls add to the caller's
     * list.
     */
    var dropDownItems: ArrayList<DropDownItem>?
        get() = mDropDownItems
        set(items) {
            mDropDownItems = items
        }
    /**
     * Title for the dialog. When it is null or empty, headerText is used instead.
     */
    var headerDialogText: String? = null

    /**
     * The id of the selected item. It is null when nothing is selected, and also when the selected
     * item's id is null.
     */
    val value: Int?
        @JvmName("value") get() {
            if (mDropDownItem != null)
                return mDropDownItem!!.id

            return null
        }

    // Callers use the Java-style form too; the property getter carries another JVM name.
    fun getValue(): Int? = value

    /**
     * Texts are set before any colour, so the header check in setColorAndReadOnly sees them.
     * isLoad stays false until every colour is read, and the full styling is then applied once.
     */
    private fun initialize(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XDropdown)

        isLoad = false

        headerText = typedArray.getString(R.styleable.XDropdown_headerText) ?: ""
        headerRightText = typedArray.getString(R.styleable.XDropdown_headerRightText) ?: ""
        requireText = typedArray.getString(R.styleable.XDropdown_requireText) ?: ""
        text = typedArray.getString(R.styleable.XDropdown_text) ?: ""
        hint = typedArray.getString(R.styleable.XDropdown_hint) ?: ""
        textColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XDropdown_textColor, R.color.color5)
        textColorHint = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XDropdown_textColorHint, R.color.color7)
        readOnly = typedArray.getBoolean(R.styleable.XDropdown_readonly, false)
        readonlyTextColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XDropdown_readonlyTextColor, R.color.color5)
        readonlyTextColorHint = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XDropdown_readonlyTextColorHint, R.color.color6)
        dropDownBackgroundColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XDropdown_dropdownBackgroundColor, R.color.color12)
        readonlyDropDownBackgroundColor = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XDropdown_readonlyDropDownBackgroundColor, R.color.color9)
        border = typedArray.getTypedArrayResourceColorTheme(context, R.styleable.XDropdown_border, R.color.color8)
        // Read here but applied only after setColorAndReadOnly, so at construction it overrides
        // the padding that call set.
        val paddingText = typedArray.getDimensionPixelSize(R.styleable.XDropdown_marginText, -1)

        imageRightInsideSrc = typedArray.getResourceId(R.styleable.XDropdown_imageRightInsideSrc, R.drawable.arrow_down)
        imageLeftInsideSrc = typedArray.getResourceId(R.styleable.XDropdown_imageLeftInsideSrc, -1)

        headerDialogText = typedArray.getString(R.styleable.XDropdown_headerDialogText) ?: ""
        inputSize = typedArray.getDimensionPixelSize(R.styleable.XDropdown_inputSize, -1)

        isLoad = true
        typedArray.recycle()

        setColorAndReadOnly()

        // A tap opens the dialog only if no click listener is set or the listener returns true,
        // and only if at least one item exists. The dialog receives the title, the items and the
        // current value.
        findViewById<MaterialCardView>(R.id.cardView).setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                try {
                    if (onXDropdownClickListener == null || onXDropdownClickListener!!.onClick(v)){
                        // Elvis binds tighter than the comparison, so this reads as (size ?: 0) >
                        // 0, and a null list counts as empty.
                        if(mDropDownItems?.size ?: 0 > 0){
                            val fragment = DropDownDialogFragment.newInstance(if(headerDialogText.isNullOrEmpty()) headerText else headerDialogText, mDropDownItems, value)
                            // Needs an AppCompatActivity context, possibly wrapped. Otherwise the
                            // cast throws and the catch below drops the click.
                            fragment.show((findActivity() ?: context as AppCompatActivity).supportFragmentManager, tagDropDownDialog)

                            // The listener is attached to this fragment instance directly. After
                            // recreation, onRestoreInstanceState reattaches it through the tag.
                            setDropDownDialogListener(fragment)
                        }
                    }
                }
                catch (e: Exception){ }
            }
        })
        findViewById<MaterialCardView>(R.id.cardView).isClickable = !readOnly

        // True when all three header texts are empty. In that case no default padding is applied.
        val check = if (headerText.isEmpty() && requireText.isEmpty() && headerRightText.isEmpty()) true else false

        // An explicit marginText wins. Otherwise, when a header text exists, 14 is used, and with
        // no header the layout's padding stays. Any later setColorAndReadOnly call, such as a
        // readOnly change, reapplies inputSize or 14 over marginText.
        if(paddingText != -1) {
            findViewById<XTextView>(R.id.textView_Text).setPadding(findViewById<XTextView>(R.id.textView_Text).paddingStart, paddingText, findViewById<XTextView>(R.id.textView_Text).paddingEnd, paddingText)
        }
        else if (!check){
            findViewById<XTextView>(R.id.textView_Text).setPadding(findViewById<XTextView>(R.id.textView_Text).paddingStart,
                context.toPaddingPixel(14),
                findViewById<XTextView>(R.id.textView_Text).paddingEnd,
                context.toPaddingPixel(14))
        }
    }

    /**
     * Unwraps the ContextWrapper chain until it reaches an AppCompatActivity. It returns null when
     * the chain ends at a context that is not a wrapper.
     */
    private fun findActivity(): AppCompatActivity? {
        var ctx: Context? = context
        while (ctx is ContextWrapper) {
            if (ctx is AppCompatActivity) return ctx
            ctx = ctx.baseContext
        }
        return null
    }

    /**
     * Returns null when there is no activity, when no fragment has this tag, or when the fragment
     * with the tag is of another type.
     */
    private fun getDropDownFragment(): DropDownDialogFragment? {
        var fragment: DropDownDialogFragment? = null
        val activity = findActivity()
        if (activity != null) {
            val fragmentManager = activity.supportFragmentManager
            fragment = fragmentManager.findFragmentByTag(tagDropDownDialog) as? DropDownDialogFragment
        }

        return fragment
    }

    /**
     * Picks the normal or read-only colours and builds the card background from the chosen colour
     * and color8 through createColorStateListPressed. Read-only also makes the card unclickable.
     * For padding, inputSize wins over the default of 14.
     */
    private fun setColorAndReadOnly(){
        findViewById<XTextView>(R.id.textView_Text).setTextColor(if (!readOnly) textColor else readonlyTextColor)
        findViewById<XTextView>(R.id.textView_Text).setHintTextColor(if (!readOnly) textColorHint else readonlyTextColorHint)
        findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(
            context.createColorStateListPressed(if (!readOnly) dropDownBackgroundColor else readonlyDropDownBackgroundColor, context.getColorX(R.color.color8)))
        findViewById<MaterialCardView>(R.id.cardView).isClickable = !readOnly

        val check = if (headerText.isEmpty() && requireText.isEmpty() && headerRightText.isEmpty()) true else false

        if(inputSize != -1) {
            findViewById<XTextView>(R.id.textView_Text).setPadding(
                findViewById<XTextView>(R.id.textView_Text).paddingStart,
                inputSize,
                findViewById<XTextView>(R.id.textView_Text).paddingEnd,
                inputSize)
        }
        else if (!check){
            findViewById<XTextView>(R.id.textView_Text).setPadding(findViewById<XTextView>(R.id.textView_Text).paddingStart,
                context.toPaddingPixel(14),
                findViewById<XTextView>(R.id.textView_Text).paddingEnd,
                context.toPaddingPixel(14))
        }
    }

    /**
     * A null fragment is ignored. On a selection, the item becomes the current value, its text and
     * cached image are shown, and the listener is notified. A null item leaves the text empty and
     * the selection null.
     */
    private fun setDropDownDialogListener(fragment: DropDownDialogFragment?) {
        if(fragment != null)
            fragment.setOnDropDownDialogItemSelectedClickListener { _, _, data ->
                mDropDownItem = data
                text = data?.text
                setImageLeftInsideCacheId(data?.imageCacheId)
                onXDropdownValueChangedListener?.valueChanged(data)
            }
    }

    /**
     * Only touches the left image.
     */
    private fun setLayoutVisibility(boolean: Boolean) {
        findViewById<XImageView>(R.id.imageView_LeftInside).visibility = if (boolean) View.VISIBLE else View.GONE
    }

    /**
     * Items are appended without any check for duplicates. When ids repeat, selectedById takes the
     * first match.
     */
    fun addItem(id: Int? = null, text: String? = null, imageCacheId: String? = null){
        if(mDropDownItems == null) mDropDownItems = ArrayList()

        mDropDownItems?.add(DropDownItem().apply {
            this.id = id
            this.text = text
            this.imageCacheId = imageCacheId
        })
    }
    /**
     * Each item is copied into a new DropDownItem with only id, text and imageCacheId, so the list
     * does not share objects with the caller. A null list adds nothing.
     */
    fun addItems(items: ArrayList<DropDownItem>? = null) {
        if (mDropDownItems == null) mDropDownItems = ArrayList()

        items?.forEach { item ->
            mDropDownItems?.add(DropDownItem().apply {
                this.id = item.id
                this.text = item.text
                this.imageCacheId = item.imageCacheId
            })
        }
    }
    /**
     * Clears the selection first and then the items. The left image is left as it is.
     */
    fun clear(){
        clearSelectedItems()
        clearItems()
    }
    fun clearItems(){
        // Replaces the list instead of emptying it, so a list handed in through dropDownItems is
        // not changed.
        mDropDownItems = ArrayList()
    }
    fun clearSelectedItems(){
        text = ""
        mDropDownItem = null
    }
    /**
     * Takes the first item whose id equals the given one, so a null id matches the first item with
     * a null id. With no match, the selection, text and image stay as they were and null is
     * returned.
     */
    fun selectedById(id: Int?): DropDownItem? {
        val result = mDropDownItems?.firstOrNull { item -> item.id == id }

        if (result != null) {
            mDropDownItem = result
            text = result.text
            setImageLeftInsideCacheId(result.imageCacheId)
        }

        return result
    }
    /**
     * The listener is told only when an item matched. With no match, nothing changes and nothing
     * is sent.
     */
    fun selectedByIdAndValueChanged(id: Int?) {
        val result = selectedById(id)

        if (result != null) {
            onXDropdownValueChangedListener?.valueChanged(result)
        }
    }

    fun setOnXDropdownClickListener(callback: (View) -> Boolean) {
        onXDropdownClickListener = object : OnXDropdownClickListener {
            override fun onClick(view: View): Boolean = callback(view)
        }
    }
    fun setOnXDropdownClickListener(onXClickListener: OnXDropdownClickListener) {
        onXDropdownClickListener = onXClickListener
    }
    interface OnXDropdownClickListener {
        /**
         * The default returns true, so an implementation that does not override it lets the dialog
         * open.
         */
        fun onClick(view: View): Boolean = true
    }

    fun setOnXDropdownValueChangedListener(callback: (DropDownItem?) -> Unit) {
        onXDropdownValueChangedListener = object : OnXDropdownValueChangedListener {
            override fun valueChanged(data: DropDownItem?) = callback(data)
        }
    }
    fun setOnXDropdownValueChangedListener(onXDropdownValueChangedListener: OnXDropdownValueChangedListener) {
        this.onXDropdownValueChangedListener = onXDropdownValueChangedListener
    }
    interface OnXDropdownValueChangedListener {
        /**
         * Receives the selected item. When the dialog reports a null item, data is null.
         */
        fun valueChanged(data: DropDownItem?)
    }

    /**
     * Stores the item list reference and the current selection together with all styling. The
     * dialog tag is stored as well, so the restored view looks up the same fragment.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()

        val savedState = SavedState(superState)
        savedState.headerText = headerText
        savedState.headerRightText = headerRightText
        savedState.requireText = requireText
        savedState.text = text
        savedState.hint = hint
        savedState.textColor = textColor
        savedState.textColorHint = textColorHint
        savedState.readOnly = readOnly
        savedState.readonlyTextColor = readonlyTextColor
        savedState.readonlyTextColorHint = readonlyTextColorHint
        savedState.dropDownBackgroundColor = dropDownBackgroundColor
        savedState.readonlyDropDownBackgroundColor = readonlyDropDownBackgroundColor
        savedState.border = border
        savedState.imageLeftInsideSrc = imageLeftInsideSrc
        savedState.imageRightInsideSrc = imageRightInsideSrc
        savedState.imageLeftInsideId = mImageLeftInsideId

        savedState.dropDownItem = mDropDownItem
        savedState.dropDownItems = dropDownItems

        savedState.headerDialogText = headerDialogText
        savedState.tagDropDownDialog = tagDropDownDialog

        savedState.inputSize = inputSize

        return savedState
    }

    /**
     * Every setter runs with isLoad already true, so each colour assignment restyles at once.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        val savedState = state
        super.onRestoreInstanceState(savedState.superState_)

        headerText = savedState.headerText
        headerRightText = savedState.headerRightText
        requireText = savedState.requireText
        text = savedState.text
        hint = savedState.hint
        textColor = savedState.textColor
        textColorHint = savedState.textColorHint
        readOnly = savedState.readOnly
        readonlyTextColor = savedState.readonlyTextColor
        readonlyTextColorHint = savedState.readonlyTextColorHint
        dropDownBackgroundColor = savedState.dropDownBackgroundColor
        readonlyDropDownBackgroundColor = savedState.readonlyDropDownBackgroundColor
        border = savedState.border
        // This shows the resource image. A stored cache id below then replaces it or hides it.
        imageLeftInsideSrc = savedState.imageLeftInsideSrc
        imageRightInsideSrc = savedState.imageRightInsideSrc
        mImageLeftInsideId = savedState.imageLeftInsideId
        // With a stored id, the image comes back only if its bitmap is still in ImageCacheUtil.
        // Otherwise it is hidden.
        if (!mImageLeftInsideId.isNullOrEmpty()) setImageLeftInsideCacheId(mImageLeftInsideId)

        mDropDownItem = savedState.dropDownItem
        dropDownItems = savedState.dropDownItems

        headerDialogText = savedState.headerDialogText
        // Must be restored before the fragment lookup below, because that lookup uses this tag.
        tagDropDownDialog = savedState.tagDropDownDialog
        // A missing activity or dialog simply yields no listener, and any exception during the
        // lookup is dropped.
        try{ setDropDownDialogListener(getDropDownFragment()) }catch (e: Exception){}

        // Restored last, and its setter then applies the final padding.
        inputSize = savedState.inputSize
    }

    /**
     * The constructor that reads from a Parcel must read the fields in exactly the order
     * writeToParcel writes them, or every later field is misread.
     */
    internal class SavedState : XBaseSavedState {
        internal var headerText: String = ""
        internal var headerRightText: String = ""
        internal var requireText: String = ""
        internal var text: String? = ""
        internal var hint: String = ""
        /**
         * After a restore, a null id comes back as an empty string, which onRestoreInstanceState
         * treats the same as null because it checks isNullOrEmpty.
         */
        internal var imageLeftInsideId: String? = ""
        internal var dropDownItem: DropDownItem? = null
        internal var dropDownItems: ArrayList<DropDownItem>? = null
        internal var headerDialogText: String? = ""
        internal var tagDropDownDialog: String = ""
        internal var inputSize: Int = -1
        internal var textColorHint: Int = 0
        internal var textColor: Int = 0
        internal var readonlyTextColorHint: Int = 0
        internal var readonlyTextColor: Int = 0
        internal var readOnly: Boolean = false
        internal var dropDownBackgroundColor: Int = 0
        internal var readonlyDropDownBackgroundColor: Int = 0
        internal var border: Int = 0
        internal var imageLeftInsideSrc: Int = 0
        internal var imageRightInsideSrc: Int = 0

        constructor(superState: Parcelable) : super(superState)

        /**
         * Strings read as null become empty strings, so a null text or headerDialogText comes back
         * as "". The Boolean is read as a byte where nonzero means true.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            headerText = `in`.readString() ?: ""
            headerRightText = `in`.readString() ?: ""
            requireText = `in`.readString() ?: ""
            text = `in`.readString() ?: ""
            hint = `in`.readString() ?: ""
            textColor = `in`.readInt()
            textColorHint = `in`.readInt()
            readOnly = `in`.readByte().toInt() != 0
            readonlyTextColor = `in`.readInt()
            readonlyTextColorHint = `in`.readInt()
            dropDownBackgroundColor = `in`.readInt()
            readonlyDropDownBackgroundColor = `in`.readInt()
            border = `in`.readInt()
            imageLeftInsideSrc = `in`.readInt()
            imageRightInsideSrc = `in`.readInt()
            imageLeftInsideId = `in`.readString() ?: ""
            // The class loader of DropDownItem is passed so the parcelable can be rebuilt.
            // createTypedArrayList with CREATOR matches the writeTypedList call in writeToParcel.
            dropDownItem = `in`.readParcelable(DropDownItem::class.java.classLoader)
            dropDownItems = `in`.createTypedArrayList(DropDownItem.CREATOR)

            headerDialogText = `in`.readString() ?: ""
            tagDropDownDialog = `in`.readString() ?: ""

            inputSize = `in`.readInt()
        }

        /**
         * Writes the parent state first, then the fields in the order the Parcel constructor reads
         * them. readOnly is written as a byte, 1 or 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)

            out.writeString(headerText)
            out.writeString(headerRightText)
            out.writeString(requireText)
            out.writeString(text)
            out.writeString(hint)
            out.writeInt(textColor)
            out.writeInt(textColorHint)
            out.writeByte((if (readOnly) 1 else 0).toByte())
            out.writeInt(readonlyTextColor)
            out.writeInt(readonlyTextColorHint)
            out.writeInt(dropDownBackgroundColor)
            out.writeInt(readonlyDropDownBackgroundColor)
            out.writeInt(border)
            out.writeInt(imageLeftInsideSrc)
            out.writeInt(imageRightInsideSrc)
            out.writeString(imageLeftInsideId)
            out.writeParcelable(dropDownItem, flags)
            out.writeTypedList(dropDownItems)

            out.writeString(headerDialogText)
            out.writeString(tagDropDownDialog)

            out.writeInt(inputSize)
        }

        /**
         * Naming the companion CREATOR gives SavedState the static CREATOR field that Parcelable
         * lookup expects. newArray returns a null-filled array of the requested size.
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
