/*
 * Shows a swipeable image carousel with one dot indicator per page. Assigning `imageUrls` hands
 * the list to the adapter and rebuilds the dots, and the ViewPager2 then creates one page per URL.
 * A page-change callback set up in `initialize` marks the dot at the selected position active and
 * every other dot non-active, so the dots and the adapter data must stay in the same order.
 */
package brivitia.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import brivitia.common.R
import brivitia.common.utility.loadUrl

class XImageSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : XBaseView(context, attrs, defStyleAttr) {

    private var mAdapter: XImageSlider.ImageSliderAdapter? = null
    /**
     * Dots in adapter order: index i is the indicator for page i. Cleared and refilled by
     * `notifyDataSetChanged`.
     */
    private var mImageViews: ArrayList<ImageView>? = ArrayList()

    init {
        View.inflate(context, R.layout.widget_x_image_slider, this)
        initialize(context, attrs)
    }

    /**
     * The setter runs only when the whole list is assigned. Changing the current list in place
     * rebuilds nothing until `notifyDataSetChanged` is called.
     */
    var imageUrls: ArrayList<String> = ArrayList<String>()
        set(value) {
            field = value
            mAdapter?.data = value
            notifyDataSetChanged()
        }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XImageSlider)
        typedArray.recycle()

        val urls: ArrayList<String> = ArrayList<String>()
        // The adapter starts with an empty list, so there are no pages and no dots until
        // `imageUrls` is assigned.
        mAdapter = ImageSliderAdapter(urls)

        this.findViewById<ViewPager2>(R.id.viewPager_ImageSlider)!!.adapter = mAdapter
        this.findViewById<ViewPager2>(R.id.viewPager_ImageSlider)!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // `getOrNull` means a position with no matching dot activates nothing instead of
                // throwing.
                setImageActive(this@XImageSlider.mImageViews?.getOrNull(position))
                // Example: with three dots and position 1, dot 1 becomes active and dots 0 and 2
                // are set non-active.
                this@XImageSlider.mImageViews?.filterIndexed { index, _ -> index != position }?.forEach { imageView ->
                    this@XImageSlider.setImageNonActive(imageView)
                }
            }
        })
    }


    private fun setImageActive(imageView: ImageView?) {
        imageView?.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.active_dot))
    }

    private fun setImageNonActive(imageView: ImageView?) {
        imageView?.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.non_active_dot))
    }

    /**
     * Rebuilds the indicator row from the adapter data: it removes the old dots, adds one
     * non-active dot per URL, activates the first and then refreshes the pages. With empty data no
     * dots are added and `firstOrNull` gives null, so nothing is activated.
     */
    fun notifyDataSetChanged() {
        this.findViewById<LinearLayout>(R.id.linearLayout_ImageSliderIndicator)?.removeAllViews()
        this.mImageViews?.clear()
        mAdapter?.data?.forEachIndexed { _, _ ->
            val imageView = ImageView(this.context)
            imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.non_active_dot))
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // The margins are in pixels, so each dot gets 1px on each side.
            params.setMargins(1, 0, 1, 0)

            this.findViewById<LinearLayout>(R.id.linearLayout_ImageSliderIndicator)?.addView(imageView, params)
            this.mImageViews?.add(imageView)
        }
        setImageActive(this.mImageViews?.firstOrNull())
        this.mAdapter?.notifyDataSetChanged()
    }

    class ImageSliderAdapter(var data: ArrayList<String>?) : RecyclerView.Adapter<ImageSliderAdapter.ViewHolder>() {
        class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
            val imageView: XImageView? = v.findViewById(R.id.imageView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image_slider, parent, false), parent.context)

        /**
         * A null list counts as zero pages.
         */
        override fun getItemCount(): Int = this.data?.size ?: 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Only a URL present at this position is loaded, through the `loadUrl` extension with
            // a null third argument.
            data?.getOrNull(position)?.let { url ->
                holder.imageView?.loadUrl(holder.context, url, null)
            }
        }
    }
}
