/*
 * Circular image picker showing a camera icon that hands clicks to a caller-supplied listener
 * unless the view is read-only. The image comes either from a URL through Glide or from a drawable
 * given to `setImageDrawable`. Drawable bitmaps are stored in `ImageCacheUtil` under a random UUID
 * key, so saved state carries only that key and restore fetches the bitmap back from the cache.
 * The `isLoad` flag keeps the `showEditCamera` setter from touching views while attributes are
 * still being read in `init`.
 */
package brivitia.common.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import de.hdodenhof.circleimageview.CircleImageView
import java.util.UUID
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.ImageCacheUtil

class XInputImageCircle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : XBaseView(context, attrs, defStyleAttr) {

    /**
     * Only stops camera clicks from reaching the listener. The icon's visibility is controlled by
     * `showEditCamera`.
     */
    var readOnly: Boolean
    /**
     * False while `initialize` assigns properties, so their setters skip `setUI`, which is then
     * called once explicitly.
     */
    private var isLoad: Boolean
    /**
     * Cache key of the bitmap currently shown via `setImageDrawable`. It is null when no
     * drawable-set image exists.
     */
    private var mBitmapId: String? = null

    var showEditCamera: Boolean = true
        set(value) {
            field = value
            if (isLoad) {
                this.setUI()
            }
        }
    private var onXChooseImageClickListener: OnXButton1ClickListener? = null

    init {
        View.inflate(context, R.layout.widget_x_input_image_circle, this)
        readOnly = false
        isLoad = false
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XInputImageCircle)

        // `showEditCamera` is assigned while `isLoad` is false, so its setter does not call
        // `setUI` before `setUI` runs once explicitly below.
        isLoad = false
        readOnly = typedArray.getBoolean(R.styleable.XInputImageCircle_readonly, false)
        showEditCamera = typedArray.getBoolean(R.styleable.XInputImageCircle_showEditCamera, true)
        isLoad = true

        typedArray.recycle()

        this.setUI()

        this.findViewById<XImageView>(R.id.imageView_Camera)!!.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // A click is forwarded only when the view is editable and a listener has been set.
                if (!readOnly) {
                    onXChooseImageClickListener?.onClick(v)
                }
            }
        })
    }

    private fun setUI() {
        val image = if (showEditCamera) this.findViewById<XImageView>(R.id.imageView_Camera) else this.findViewById<XImageView>(R.id.imageView_Camera)
        val visible = if (showEditCamera) {
            VISIBLE
        } else {
            GONE
        }

        // `GONE` rather than `INVISIBLE`, so a hidden camera icon takes no layout space.
        image?.visibility = visible
    }

    /**
     * A null or empty URL leaves the current image untouched. The load uses full ARGB_8888 at
     * original size, caches all variants on disk and shows the `user` drawable while loading.
     * `mBitmapId` is not changed, so a URL image is not brought back by `onRestoreInstanceState`.
     */
    fun loadUrl(context: Context, url: String?) {
        url?.let {
            if (it.isNotEmpty()) {
                Glide.with(context)
                    .load(it)
                    .apply(RequestOptions()
                        .fitCenter()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(Target.SIZE_ORIGINAL))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.user)
                    .into(this.findViewById<CircleImageView>(R.id.imageView_Image)!!)
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState_)

        // The key is restored before the lookup. If the cache no longer holds a bitmap for it, the
        // image view is left as the superclass restored it.
        readOnly = state.readonly
        mBitmapId = state.bitmapId
        ImageCacheUtil.getInstance().getImageFromCache(mBitmapId)?.let { this.findViewById<CircleImageView>(R.id.imageView_Image)?.setImageBitmap(it) }
        // Goes through the setter, and `isLoad` is already true here, so the camera icon
        // visibility is reapplied.
        showEditCamera = state.showEditCamera
    }

    override fun onSaveInstanceState(): Parcelable? {
        return SavedState(super.onSaveInstanceState()!!).apply {
            readonly = readOnly
            // `SavedState.bitmapId` is non-null, so a missing key is stored as an empty string.
            bitmapId = mBitmapId ?: ""
            showEditCamera = this@XInputImageCircle.showEditCamera
        }
    }

    /**
     * Wraps the lambda in an `OnXButton1ClickListener` and replaces any listener set before, as
     * does the other overload.
     */
    fun setOnXChooseImageClickListener(callback: (View) -> Unit) {
        onXChooseImageClickListener = object : OnXButton1ClickListener {
            override fun onClick(view: View) {
                callback(view)
            }
        }
    }

    fun setOnXChooseImageClickListener(onXButton1ClickListener: OnXButton1ClickListener) {
        onXChooseImageClickListener = onXButton1ClickListener
    }


    interface OnXButton1ClickListener {
        fun onClick(view: View)
    }

    internal class SavedState : XBaseSavedState {
        var readonly: Boolean = false
        var bitmapId: String = ""
        var showEditCamera: Boolean = false

        constructor(superState: Parcelable) : super(superState)

        /**
         * Fields must be read in the order `writeToParcel` writes them: a byte for `readonly`, the
         * key string, then a byte for `showEditCamera`.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            readonly = parcel.readByte().toInt() != 0
            bitmapId = parcel.readString() ?: ""
            showEditCamera = parcel.readByte().toInt() != 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte(if (readonly) 1 else 0)
            out.writeString(bitmapId)
            out.writeByte(if (showEditCamera) 1 else 0)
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

    /**
     * A non-null drawable must be a `BitmapDrawable`, or the cast throws. Its bitmap replaces the
     * previous cache entry under a fresh UUID, so each shown bitmap has one entry. A null drawable
     * evicts the entry and clears the key. The view is updated in both cases.
     */
    fun setImageDrawable(drawable: Drawable? = null) {
        if (drawable != null) {
            mBitmapId?.let { ImageCacheUtil.getInstance().removeImageFromCache(it) }
            mBitmapId = UUID.randomUUID().toString()
            ImageCacheUtil.getInstance().addImageToCache(mBitmapId!!, (drawable as BitmapDrawable).bitmap)
        } else if (mBitmapId != null) {
            ImageCacheUtil.getInstance().removeImageFromCache(mBitmapId!!)
            mBitmapId = null
        }
        this.findViewById<CircleImageView>(R.id.imageView_Image)?.setImageDrawable(drawable)
    }
}
