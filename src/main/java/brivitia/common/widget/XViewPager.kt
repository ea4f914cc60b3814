package brivitia.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

class XViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //measure the current fragment's view without a height limit
        //and use its measured height as an exact height spec
        //if the fragment has no view yet, the given height spec is kept

        var heightMeasureSpec = heightMeasureSpec
        var height = 0
        try {
            // try catching, in case there is no adapter or the item is not a Fragment
            val fragment = adapter?.instantiateItem(this, currentItem) as Fragment

            val child = fragment.view

            child?.let{
                it.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                // height holds an EXACTLY measure spec, whose mode bits make it positive even for
                // a zero-height child. So 0 only means nothing was measured.
                height = View.MeasureSpec.makeMeasureSpec(it.measuredHeight, View.MeasureSpec.EXACTLY)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // set the heightMeasureSpec
        heightMeasureSpec = if (height > 0) height else heightMeasureSpec

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
