/*
 * Gives each tab of a TabLayout a custom view once the layout is bound to a ViewPager, with the
 * view's layout chosen by an integer style read from XML. setupWithViewPager lets the base class
 * build the tabs first. When the adapter is a ViewPagerAdapter, addViews then swaps each tab's
 * view for an inflated layout filled from the page titles. The indicator color is reset
 * afterwards, and the style survives saves through a nested SavedState.
 */
package brivitia.common.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import brivitia.common.R
import brivitia.common.adapter.ViewPagerAdapter
import brivitia.common.theme.createColorStateListSelectedTheme
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.Fonts
import brivitia.common.utility.getColorX

class XTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TabLayout(context, attrs, defStyleAttr) {

    /**
     * Picks the tab layout: 0, 1 and 2 each have their own layout, and any other value falls
     * through to the fourth, date-style layout. It stays 0 when the attribute is absent.
     */
    private var xStyle = 0

    init{
        initialize(context, attrs)
    }

    private fun addOnTabSelectedListener(){
        addOnTabSelectedListener(object : OnTabSelectedListener{
            override fun onTabReselected(tab: Tab?) {
                /* Empty */
            }

            override fun onTabSelected(tab: Tab?) {
                /* Empty */
            }

            override fun onTabUnselected(tab: Tab?) {
                /* Empty */
            }
        })
    }

    /**
     * Runs after the base class has made one tab per adapter page, so each tab index matches its
     * page position, and null tabs are skipped. Views are inflated without a parent, so the layout
     * root's layout parameters are not applied.
     */
    private fun addViews(adapter: ViewPagerAdapter){
        for (i in 0 until this.tabCount){
            val tab = this.getTabAt(i)
            tab?.let{
                val view: View

                when(xStyle){
                    0 -> {
                        // Here the inflated root itself is the XTextView, which is what
                        // setTitlesAtTabs depends on when it casts customView.
                        view = (LayoutInflater.from(context).inflate(R.layout.view_text_view_tab, null) as XTextView).apply{
                            text = adapter.getPageTitle(i)
                            setTextColor(context.createColorStateListSelectedTheme(R.color.color1, R.color.color6))
                        }
                    }
                    1 -> {
                        view = (LayoutInflater.from(context).inflate(R.layout.widget_x_tab_style_2, null) as LinearLayoutCompat).apply{
                            val ivSelected = this.findViewById<XImageView>(R.id.ivSelected)
                            val tvTitle = this.findViewById<XTextView>(R.id.tvTitle)

                            val fonts: Fonts

                            // Only tab 0 starts with the marker visible and the bold font, and
                            // every other tab gets it hidden with the medium font. This is set
                            // once, when the view is built.
                            if (i == 0){
                                ivSelected.visibility = View.VISIBLE
                                fonts = Fonts.PROMPT_BOLD
                            }
                            else{
                                ivSelected.visibility = View.GONE
                                fonts = Fonts.PROMPT_MEDIUM
                            }

                            tvTitle.setFonts(fonts.id)
                            tvTitle.text = adapter.getPageTitle(i)
                            tvTitle.setTextColor(context.createColorStateListSelectedTheme(R.color.color14, R.color.color24))
                        }
                    }
                    2 -> {
                        view = (LayoutInflater.from(context).inflate(R.layout.widget_x_tab_style_3, null) as LinearLayoutCompat).apply{
                            val tvGroup = this.findViewById<XTextView>(R.id.tvGroup)
                            tvGroup.text = adapter.getPageTitle(i)
                        }
                    }
                    else -> {
                        view = (LayoutInflater.from(context).inflate(R.layout.widget_x_tab_style_4, null) as ConstraintLayout).apply{
                            val tvDate = this.findViewById<XTextView>(R.id.tvDate)
                            val tvDateNo = this.findViewById<XTextView>(R.id.tvDateNo)

                            val text = adapter.getPageTitle(i)
                            // For example, the title "Day,aa-bb-12cd" gives "Day" for tvDate, and
                            // its second part splits on dashes into three pieces, so tvDateNo
                            // shows "12", the first two characters of the third piece. With no
                            // comma, or fewer than three dash pieces, tvDateNo keeps its layout
                            // text.
                            val textSplit = text?.split(",")
                            textSplit?.let{ texts ->
                                tvDate.text = texts[0]

                                if (texts.size > 1){
                                    val dateSplit = texts[1].split("-")
                                    if (dateSplit.size > 2){
                                        val date = dateSplit[2]
                                        val dateNo = date.substring(0, 2)
                                        tvDateNo.text = dateNo
                                    }
                                }
                            }
                        }
                    }
                }

                tab.customView = view
            }
        }
    }

    private fun initialize(context: Context, attrs: AttributeSet?){
        addOnTabSelectedListener()

        // Reads xStyle from the XButton styleable, falling back to 0, and recycles the array
        // afterwards.
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.XButton)
        xStyle = typedArray?.getInteger(R.styleable.XButton_xStyle, 0) ?: 0
        typedArray?.recycle()
    }

    /**
     * Any state that is not this SavedState goes straight to the base class. Otherwise the wrapped
     * base state is restored first and xStyle after it.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        val ss: SavedState = state

        super.onRestoreInstanceState(ss.superState_)
        xStyle = ss.xStyle
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()!!).apply {
            xStyle = this@XTabLayout.xStyle
        }
    }

    /**
     * Takes a color resource id and prefers the themed color, falling back to getColorX. A later
     * setupWithViewPager call overwrites it with color3.
     */
    fun setTabIndicatorColor(indicator: Int){
        setSelectedTabIndicatorColor(getColorResourceTheme(context, indicator) ?: getColorX(context, indicator))
    }

    /**
     * Does nothing when there is no tab at the position, the tab has no custom view, or that view
     * is not an XTextView. Of the layouts built in addViews, only style 0 passes this cast.
     */
    fun setTitlesAtTabs(position: Int, title: String){
        getTabAt(position)?.let{ tab ->
            tab.customView?.let{ view ->
                (view as? XTextView)?.apply {
                    text = title
                }
            }
        }
    }

    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        // The base call comes first so the tabs exist before addViews replaces their views.
        // Adapters that are not a ViewPagerAdapter keep the base tab views.
        super.setupWithViewPager(viewPager, autoRefresh)

        viewPager?.let{ vp ->
            vp.adapter?.let { adapter ->
                if (adapter is ViewPagerAdapter){
                    addViews(adapter)
                }
            }
        }

        setSelectedTabIndicatorColor(getColorResourceTheme(context, R.color.color3) ?: getColorX(context, R.color.color3))
    }

    /**
     * Writes xStyle after the base fields, and the parcel constructor must read them back in that
     * same order.
     */
    private class SavedState : XBaseSavedState {
        internal var xStyle = 0

        private constructor(parcel: Parcel) : super(parcel) {
            xStyle = parcel.readInt()
        }

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(xStyle)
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
}
