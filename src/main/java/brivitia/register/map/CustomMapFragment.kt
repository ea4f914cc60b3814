/*
 * Wraps the map fragment's view in a transparent FrameLayout that reports touch presses and
 * releases to one registered listener, then passes each event on to the map. onCreateView builds
 * the wrapper, and setListener stores the callback that the wrapper reads on each event.
 */
package brivitia.register.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

class CustomMapFragment : SupportMapFragment() {
    /**
     * Map返回View
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The wrapper holds the map and fills the fragment, so it sees every touch before the
        // map does.
        val mapView = super.onCreateView(inflater, parent, savedInstanceState)
        // The non-null assertion requires the fragment to be attached to an activity when its view
        // is created.
        val frameLayout = TouchableWrapper(activity!!)
        frameLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))
        frameLayout.addView(mapView!!, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        return frameLayout
    }

    /**
     * 地图Touch监听
     */
    private var mListener: OnTouchListener? = null

    /**
     * Map Touch注入
     */
    fun setListener(listener: OnTouchListener) {
        // Only one listener is held; a later call replaces the earlier one.
        mListener = listener
    }

    /**
     * 地图Touch监听接口
     */
    interface OnTouchListener {
        fun onTouch()
    }

    /**
     * Map手势监听
     */
    inner class TouchableWrapper(context: Context) : FrameLayout(context) {

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            // Only down and up actions notify, so one tap calls onTouch twice, while moves and
            // cancels never do.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (mListener != null) mListener!!.onTouch()
                }
                MotionEvent.ACTION_UP -> {
                    if (mListener != null) mListener!!.onTouch()
                }
            }
            // The event is always passed on, so the map still pans and zooms normally.
            return super.dispatchTouchEvent(event)
        }
    }
}
