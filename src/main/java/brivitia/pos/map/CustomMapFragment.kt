/*
 * Lays a transparent full-size FrameLayout over the map fragment's view so that touches pass
 * through it first. The wrapper tells the one registered listener about presses and releases, then
 * goes on with normal dispatch. A later setListener call replaces the earlier listener, and until
 * one is set, touches are not reported.
 */
package brivitia.pos.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.gms.maps.SupportMapFragment

class CustomMapFragment : SupportMapFragment() {

    private var mListener: OnTouchListener? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, parent, savedInstanceState)
        val mContentView = TouchableWrapper(activity!!)

        mContentView.setBackgroundColor(resources.getColor(android.R.color.transparent))
        (view as ViewGroup).addView(mContentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        return view
    }

    fun setListener(listener: OnTouchListener) {
        mListener = listener
    }

    interface OnTouchListener {
        fun onTouch()
    }

    inner class TouchableWrapper(context: Context) : FrameLayout(context) {

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            // Both ACTION_DOWN and ACTION_UP call onTouch, so a single tap gives two calls; moves
            // and cancels give none.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mListener?.onTouch()
                }

                MotionEvent.ACTION_UP -> {
                    mListener?.onTouch()
                }
            }
            // Returning the normal dispatch result instead of true means the listener only
            // observes the event and never consumes it.
            return super.dispatchTouchEvent(event)
        }
    }
}
