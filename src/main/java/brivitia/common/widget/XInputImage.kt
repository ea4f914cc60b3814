/*
 * A custom view that lets the user supply one image, either through two buttons whose clicks go to
 * caller-set listeners or by loading a URL with Picasso. While an image is set, a card showing it
 * replaces both buttons, and the remove icon clears it and brings the buttons back. The bitmap
 * lives in ImageCacheUtil under a random UUID key, and only that key goes into the saved instance
 * state, so after a restore the image reappears only if the cache still holds it. Header texts,
 * button labels and icons, colors and the read-only flag come from XML attributes and are saved
 * and restored with the view.
 */
package brivitia.common.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.UUID

import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.ImageCacheUtil
import brivitia.common.utility.createStateListPressedDrawable
import brivitia.common.utility.getColorX
import brivitia.common.utility.getTypedArrayResourceColorTheme

class XInputImage : XBaseView {
    interface OnXButton0ClickListener {
        fun onClick(view: View)
    }

    interface OnXButton1ClickListener {
        fun onClick(view: View)
    }

    interface OnXButtonRemoveClickListener {
        fun onClick(view: View)
    }

    /**
     * Each stays null until a setter below stores one; the click handlers check for null, so a
     * click with no listener does nothing.
     */
    private var onXButton0ClickListener: OnXButton0ClickListener? = null
    private var onXButton1ClickListener: OnXButton1ClickListener? = null
    private var onXButtonRemoveClickListener: OnXButtonRemoveClickListener? = null
    /**
     * Kept false while initialize runs, so the textColor and readonlyTextColor setters skip
     * repainting until both colors have been read; the readOnly setter does not check it.
     */
    private var isLoad = false
    /**
     * Key of the current bitmap in ImageCacheUtil, or null when no image is shown.
     */
    private var mBitmapId: String? = null
    private var mReadonly = false
    private var mTextColor = -1
    private var mReadonlyTextColor = -1
    /**
     * -1 means no icon, and setImageSrc0/setImageSrc1 then leave the image view untouched.
     */
    private var mButtonImageSrc0 = -1
    private var mButtonImageSrc1 = -1

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The layout must be inflated before initialize, because initialize and every property setter
     * look up the inflated children with findViewById.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_x_input_image, this)
        initialize(context, attrs)
    }
    /**
     * Builds a rounded dashed border: 2 px stroke, 10 px dashes with 5 px gaps, radius 10. The
     * pressed state also fills with color7. Each color falls back from the theme value to
     * getColorX and then to 0. Each call returns new instances, so the two buttons do not share
     * drawable state.
     */
    private fun getBackGroundDrawable(): Drawable {
        val unPressedDrawable = GradientDrawable()
        unPressedDrawable.shape = GradientDrawable.RECTANGLE
        unPressedDrawable.cornerRadius = 10f
        unPressedDrawable.setStroke(2,
            getColorResourceTheme(context, R.color.color8) ?:getColorX(context,R.color.color8) ?:0, 10f, 5f)
        val pressedDrawable = GradientDrawable()
        pressedDrawable.shape = GradientDrawable.RECTANGLE
        pressedDrawable.cornerRadius = 10f
        pressedDrawable.setStroke(2,
            getColorResourceTheme(context, R.color.color8) ?:getColorX(context,R.color.color8) ?: 0, 10f, 5f)
        pressedDrawable.setColor(getColorResourceTheme(context, R.color.color7) ?:getColorX(context,R.color.color7) ?:0)
        return context.createStateListPressedDrawable(unPressedDrawable, pressedDrawable )
    }
    private fun initialize(context: Context, attributeSet: AttributeSet?) {
        // The TypedArray must be recycled once all reads are done; that happens after the last
        // attribute is read.
        val styledAttr = context.obtainStyledAttributes(attributeSet, R.styleable.XInputImage)
        isLoad = false
        headerText = styledAttr.getString(R.styleable.XInputImage_headerText) ?: ""
        headerRightText = styledAttr.getString(R.styleable.XInputImage_headerRightText) ?: ""
        // Without XML text, the two buttons fall back to the gallery and photograph string
        // resources.
        buttonText0 = styledAttr.getString(R.styleable.XInputImage_buttonText0) ?: this.resources.getString(R.string.gallery)
        buttonText1 = styledAttr.getString(R.styleable.XInputImage_buttonText1) ?: this.resources.getString(R.string.photograph)
        readOnly = styledAttr.getBoolean(R.styleable.XInputImage_readonly, false)
        textColor = styledAttr.getTypedArrayResourceColorTheme(context, R.styleable.XInputImage_textColor, R.color.color8)
        readonlyTextColor = styledAttr.getTypedArrayResourceColorTheme(
            context,
            R.styleable.XInputImage_readonlyTextColor,
            R.color.color5
        )
        requireText = styledAttr.getString(R.styleable.XInputImage_requireText) ?: ""
        // getResourceId returns the given default when the attribute is absent, so from XML the
        // icons default to gallery and camera_medium rather than -1.
        buttonImageSrc0 = styledAttr.getResourceId(R.styleable.XInputImage_buttonImageSrc0, R.drawable.gallery)
        buttonImageSrc1 = styledAttr.getResourceId(R.styleable.XInputImage_buttonImageSrc1, R.drawable.camera_medium)
        setImageSrc0()
        setImageSrc1()
        findViewById<ConstraintLayout>(R.id.constraint_Button_0).background = getBackGroundDrawable()
        findViewById<ConstraintLayout>(R.id.constraint_Button_1).background = getBackGroundDrawable()
        isLoad = true
        styledAttr.recycle()
        // Passing no drawable deletes the cached bitmap, clears the key and shows the buttons
        // again. The remove listener then receives this widget, not the tapped icon.
        findViewById<XImageView>(R.id.imageView_Remove).setOnClickListener { view->
            setImageDrawable()
            if (onXButtonRemoveClickListener != null)
                onXButtonRemoveClickListener!!.onClick(view@this)
        }
        // The button layouts forward their clicks to the matching listener, passing the layout
        // itself as the view.
        findViewById<ConstraintLayout>(R.id.constraint_Button_0).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (onXButton0ClickListener != null) {
                    onXButton0ClickListener!!.onClick(v)
                }
            }
        })
        findViewById<ConstraintLayout>(R.id.constraint_Button_1).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (onXButton1ClickListener != null) {
                    onXButton1ClickListener!!.onClick(v)
                }
            }
        })
        // Must run after the click listeners are attached, because View.setOnClickListener makes a
        // view clickable and would undo the read-only state set here.
        setColorAndReadOnly()
    }
    /**
     * Read-only turns both button labels to readonlyTextColor and makes both button layouts
     * unclickable. The remove icon keeps its click handler.
     */
    private fun setColorAndReadOnly(){
        findViewById<XTextView>(R.id.textView_0).setTextColor(if (!readOnly) textColor else readonlyTextColor)
        findViewById<XTextView>(R.id.textView_1).setTextColor(if (!readOnly) textColor else readonlyTextColor)
        findViewById<ConstraintLayout>(R.id.constraint_Button_0).isClickable = !readOnly
        findViewById<ConstraintLayout>(R.id.constraint_Button_1).isClickable = !readOnly
    }
    /**
     * Both overloads show whatever the cache returns, including null, which clears the image view.
     * The boolean tells the caller whether to show the image card or the buttons.
     */
    private fun setImageCacheId(bitmapId: Int? = null): Boolean {
        val bitmap=ImageCacheUtil.getInstance().getImageFromCache(bitmapId?.toString())
        findViewById<XImageView>(R.id.imageView_Image).setImageBitmap(bitmap)
        return bitmap!=null
    }
    private fun setImageCacheId(bitmapId: String? = null): Boolean {
        val bitmap=ImageCacheUtil.getInstance().getImageFromCache(bitmapId)
        findViewById<XImageView>(R.id.imageView_Image).setImageBitmap(bitmap)
        return bitmap!=null
    }
    private fun setImageSrc0(){
        if(buttonImageSrc0!=-1) findViewById<XImageView>(R.id.imageView_0).setImageResourceTheme(buttonImageSrc0)
    }
    private fun setImageSrc1(){
        if(buttonImageSrc1!=-1) findViewById<XImageView>(R.id.imageView_1).setImageResourceTheme(buttonImageSrc1)
    }
    /**
     * The image card and the two buttons are mutually exclusive: with an image only the card
     * shows, without one only the buttons.
     */
    private fun setLayoutVisibility(hasImage:Boolean) {
        findViewById<MaterialCardView>(R.id.materialCardView_Image).visibility=if(hasImage) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.constraint_Button_0).visibility=if(!hasImage) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.constraint_Button_1).visibility=if(hasImage) View.GONE else View.VISIBLE
    }
    /**
     * Setting an icon applies it at once; -1 leaves the current image in place.
     */
    var buttonImageSrc0
        get() = mButtonImageSrc0
        set(value) {
            mButtonImageSrc0 = value
            setImageSrc0()
        }
    var buttonImageSrc1
        get() = mButtonImageSrc1
        set(value) {
            mButtonImageSrc1 = value
            setImageSrc1()
        }
    /**
     * The getter reads back the view's text, so after setting null it returns an empty string
     * rather than null.
     */
    var buttonText0: String?
        get() = findViewById<XTextView>(R.id.textView_0).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_0).text=value
        }
    var buttonText1: String?
        get() = findViewById<XTextView>(R.id.textView_1).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_1).text=value
        }
    var headerRightText: String?
        get() = findViewById<XTextView>(R.id.textView_HeaderRight).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_HeaderRight).text=value
            // The right header is hidden when set to null or empty, so it takes no space.
            findViewById<XTextView>(R.id.textView_HeaderRight).visibility=if(!value.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    var headerText: String?
        get() = findViewById<XTextView>(R.id.textView_Header).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Header).text=value
            // Visibility follows the text in the same way as the right header.
            findViewById<XTextView>(R.id.textView_Header).visibility=if(!value.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    var readOnly
        get() = mReadonly
        set(value) {
            mReadonly = value
            // Repaints without the isLoad guard, so this takes effect even during initialize.
            setColorAndReadOnly()
        }
    var readonlyTextColor
        get() = mReadonlyTextColor
        set(value) {
            mReadonlyTextColor = value
            // Before loading finishes, only the field is stored; initialize repaints once at the
            // end.
            if (isLoad) setColorAndReadOnly()
        }
    var requireText: String?
        get() = findViewById<XTextView>(R.id.textView_Require).text.toString()
        set(value) {
            findViewById<XTextView>(R.id.textView_Require).text=value
            // The require label is hidden when its text is null or empty.
            findViewById<XTextView>(R.id.textView_Require).visibility=if(!value.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    var textColor
        get() = mTextColor
        set(value) {
            mTextColor = value
            if (isLoad) setColorAndReadOnly()
        }
    /**
     * Null or empty URLs are ignored. Picasso loads into a temporary ImageView that is never added
     * to the layout. On success its bitmap is rewrapped and passed to setImageDrawable, which
     * caches it under a new key and shows the card. onError is empty, so a failed load leaves the
     * view unchanged.
     */
    fun loadUrl(url:String?){
        if(url != null && url.length>0){
            val tempImageView = ImageView(context)
            Picasso.get().load(url).into(tempImageView, object : Callback {
                override fun onError(ex: Exception?) {}
                override fun onSuccess() {
                    setImageDrawable(BitmapDrawable(resources, (tempImageView.drawable as BitmapDrawable).bitmap))
                }
            })
        }
    }
    override fun onRestoreInstanceState(state: Parcelable) {
        // State that is not a SavedState is passed straight to the superclass.
        if(state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        val ss:SavedState = state
        super.onRestoreInstanceState(ss.superState_)
        headerText = ss.headerText
        headerRightText = ss.headerRightText
        requireText = ss.requireText
        // readOnly is restored before the colors. Since isLoad is already true, each color setter
        // then repaints with the restored values.
        readOnly = ss.readonly
        readonlyTextColor=ss.readonlyTextColor
        textColor=ss.textColor
        buttonText0=ss.buttonText0
        buttonText1=ss.buttonText1
        buttonImageSrc0=ss.buttonImageSrc0
        buttonImageSrc1=ss.buttonImageSrc1
        mBitmapId=ss.bitmapId
        // If the cache no longer has this key, for example in a fresh process, the image view is
        // cleared and the buttons show, but mBitmapId keeps the saved key.
        setLayoutVisibility(setImageCacheId(mBitmapId))
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // Assumes the superclass always returns a non-null state.
        val ss = SavedState(superState!!)
        ss.headerText = headerText
        ss.headerRightText = headerRightText
        ss.requireText = requireText
        ss.readonly = mReadonly
        ss.textColor=mTextColor
        ss.readonlyTextColor=mReadonlyTextColor
        ss.buttonText0=buttonText0
        ss.buttonText1=buttonText1
        ss.buttonImageSrc0 = mButtonImageSrc0
        ss.buttonImageSrc1 = mButtonImageSrc1
        ss.bitmapId = mBitmapId
        return ss
    }
    /**
     * Fields are read in exactly the order writeToParcel writes them: three strings, a byte, two
     * ints, two strings, two ints, then a string. Changing one side without the other shifts every
     * later value.
     */
    internal class SavedState: XBaseSavedState,Parcelable{
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(input: Parcel): SavedState {
                    return SavedState(input)
                }
                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
        internal var headerText: String? = ""
        internal var headerRightText: String? = ""
        internal var requireText: String? = ""
        internal var buttonText0: String? = ""
        internal var buttonText1: String? = ""
        internal var bitmapId:String?=""
        internal var readonly:Boolean = false
        internal var readonlyTextColor: Int=0
        internal var textColor: Int=0
        internal var buttonImageSrc0: Int=0
        internal var buttonImageSrc1: Int=0

        private constructor(input: Parcel) : super(input){
            // A null string written to the parcel is read back as an empty string.
            headerText = input.readString() ?: ""
            headerRightText = input.readString() ?: ""
            requireText = input.readString() ?: ""
            // The Boolean travels as a byte: 1 for true and 0 for false.
            readonly=input.readByte() != 0.toByte()
            readonlyTextColor=input.readInt()
            textColor=input.readInt()
            buttonText0=input.readString() ?: ""
            buttonText1=input.readString() ?: ""
            buttonImageSrc0=input.readInt()
            buttonImageSrc1=input.readInt()
            bitmapId=input.readString() ?: ""
        }
        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(output: Parcel, flags: Int) {
            super.writeToParcel(output, flags)
            output.writeString(headerText)
            output.writeString(headerRightText)
            output.writeString(requireText)
            output.writeByte(if(readonly) 1 else 0)
            output.writeInt(readonlyTextColor)
            output.writeInt(textColor)
            output.writeString(buttonText0)
            output.writeString(buttonText1)
            output.writeInt(buttonImageSrc0)
            output.writeInt(buttonImageSrc1)
            output.writeString(bitmapId)
        }
    }
    /**
     * The layout is switched first. A non-null drawable must be a BitmapDrawable; it replaces any
     * previously cached bitmap under a fresh UUID key. Null removes the cached bitmap and clears
     * the key. Called with no argument, it acts as the remove action.
     */
    fun setImageDrawable (drawable : Drawable? = null) {
        setLayoutVisibility(drawable!=null)
        if(drawable!=null ){
            mBitmapId?.let { ImageCacheUtil.getInstance().removeImageFromCache(it) }
            mBitmapId=UUID.randomUUID().toString()
            ImageCacheUtil.getInstance().addImageToCache(mBitmapId!!, (drawable as BitmapDrawable).bitmap)
        }
        else{
            if(mBitmapId!=null) {
                ImageCacheUtil.getInstance().removeImageFromCache(mBitmapId!!)
                mBitmapId=null
            }
        }
        findViewById<XImageView>(R.id.imageView_Image).setImageDrawable(drawable)
    }

    /**
     * Wraps the lambda in the listener interface. Each setter replaces any earlier listener, so a
     * button holds only one at a time.
     */
    fun setOnXButton0ClickListener(callback: (View)->Unit) {
        onXButton0ClickListener = object : OnXButton0ClickListener {
            override fun onClick(view: View) {
                callback(view)
            }
        }
    }

    fun setOnXButton0ClickListener(onXClickListener: OnXButton0ClickListener) {
        this.onXButton0ClickListener = onXClickListener
    }

    /**
     * Same wrapping for the second button; the later call wins.
     */
    fun setOnXButton1ClickListener(callback: (View)->Unit) {
        onXButton1ClickListener = object : OnXButton1ClickListener {
            override fun onClick(view: View) {
                callback(view)
            }
        }
    }

    fun setOnXButton1ClickListener(onXButton1ClickListener: OnXButton1ClickListener) {
        this.onXButton1ClickListener = onXButton1ClickListener
    }

    /**
     * The remove callback runs after the image has already been cleared and the buttons shown.
     */
    fun setOnXButtonRemoveClickListener(callback: (View)->Unit) {
        onXButtonRemoveClickListener = object : OnXButtonRemoveClickListener {
            override fun onClick(view: View) {
                callback(view)
            }
        }
    }

    fun setOnXButtonRemoveClickListener(onXButtonRemoveClickListener: OnXButtonRemoveClickListener) {
        this.onXButtonRemoveClickListener = onXButtonRemoveClickListener
    }
}
