/*
 * Sets up an activity's toolbar, found as R.id.toolbar, and writes the title and subtitle into the
 * XTextViews R.id.textView_Title and R.id.textView_SubTitle instead of the toolbar's own title.
 * setToolbar colors the bar and the text from theme colors, installs the toolbar as the support
 * action bar and clears the up indicator. setDefaultToolbar calls setToolbar with fixed colors and
 * then restores a back icon through setHomeAsUpIndicator, which acts on supportActionBar.
 * setToolbarTitle and setToolbarTitleTextSize only change the text views of a toolbar already in
 * the layout.
 */
package brivitia.common.utility

import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import brivitia.common.R
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.widget.XTextView

fun AppCompatActivity.setDefaultToolbar(title : String? = "",
                                        subtitle : String? = null,
                                        homeButtonEnabled: Boolean? = true,
                                        displayHomeAsUpEnabled : Boolean? = true) : Toolbar {
    val toolbar = setToolbar(title,
        subtitle,
        R.color.color16,
        R.color.color17,
        homeButtonEnabled,
        displayHomeAsUpEnabled)

    // This must run after setToolbar, because setToolbar sets the indicator to null and would
    // otherwise remove the back icon.
    setHomeAsUpIndicator()

    return toolbar
}

fun AppCompatActivity.setHomeAsUpIndicator(@DrawableRes drawableRes : Int? = null,
                                           @ColorRes colorRes: Int? = null){
    // Without drawableRes, R.drawable.ic_back is used, and it is tinted only when colorRes is
    // given.
    val imageId = drawableRes ?: R.drawable.ic_back

    val drawable = ContextCompat.getDrawable(applicationContext, imageId)
    if (colorRes != null && drawable != null)
        // The tint takes the theme's color for colorRes and falls back to getColorX when the theme
        // lookup returns null.
        drawable.setColorFilter(getColorResourceTheme(applicationContext,
            colorRes
        ) ?: getColorX(this, colorRes),
            PorterDuff.Mode.SRC_ATOP)

    supportActionBar?.setHomeAsUpIndicator(drawable)
}

fun AppCompatActivity.setToolbar(title : String? = "",
                                 subtitle : String? = null,
                                 @ColorRes backgroundColorRes: Int? = null,
                                 @ColorRes textColorRes: Int? = null,
                                 homeButtonEnabled: Boolean? = true,
                                 displayHomeAsUpEnabled : Boolean? = true) : Toolbar {
    // The toolbar is typed non-null, so a layout without R.id.toolbar fails here, while both text
    // views are used null-safely.
    val toolbar: Toolbar = findViewById(R.id.toolbar)
    val textView_Title = findViewById<XTextView>(R.id.textView_Title)
    val textView_SubTitle = findViewById<XTextView>(R.id.textView_SubTitle)

    // A null colorRes, or a color the theme cannot resolve, leaves the toolbar background
    // unchanged.
    if (backgroundColorRes != null) {
        getColorResourceTheme(applicationContext, backgroundColorRes)?.let { backgroundColor ->
            toolbar.setBackgroundColor(backgroundColor)
        }
    }

    textView_Title?.text = title
    textView_SubTitle?.text = subtitle
    // A null or empty subtitle hides the subtitle view, so it takes no space.
    textView_SubTitle?.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE

    // Empties the toolbar's own title, and the text views carry the visible title instead.
    toolbar.title = ""

    if (textColorRes != null) {
        getColorResourceTheme(applicationContext, textColorRes)?.let { textColor ->
            textView_Title?.setTextColor(textColor)
            textView_SubTitle?.setTextColor(textColor)
        }
    }

    setSupportActionBar(toolbar)

    // Null flags fall back to true, which matches the parameter defaults.
    supportActionBar?.setHomeButtonEnabled(homeButtonEnabled ?: true)
    supportActionBar?.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled ?: true)
    // Clears any up indicator, and setDefaultToolbar sets the back icon again after this.
    supportActionBar?.setHomeAsUpIndicator(null)

    return toolbar
}

/**
 * Runs the same title, subtitle and text color steps as setToolbar, but leaves the background, the
 * action bar and the up button untouched.
 */
fun AppCompatActivity.setToolbarTitle(title : String? = "",
                                      subtitle : String? = null,
                                      @ColorRes textColorRes: Int? = null) : Toolbar {
    val toolbar: Toolbar = findViewById(R.id.toolbar)
    val textView_Title = findViewById<XTextView>(R.id.textView_Title)
    val textView_SubTitle = findViewById<XTextView>(R.id.textView_SubTitle)

    textView_Title?.text = title
    textView_SubTitle?.text = subtitle
    textView_SubTitle?.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE

    toolbar.title = ""

    if (textColorRes != null) {
        getColorResourceTheme(applicationContext, textColorRes)?.let { textColor ->
            textView_Title?.setTextColor(textColor)
            textView_SubTitle?.setTextColor(textColor)
        }
    }

    return toolbar
}

fun AppCompatActivity.setToolbarTitleTextSize(title: Float? = null,
                                               subTitle: Float? = null){
    findViewById<XTextView>(R.id.textView_Title)?.let {
        if (title != null)
            // Sizes are taken as raw pixels, not sp, and a null size leaves that view's size
            // unchanged.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, title)
    }

    findViewById<XTextView>(R.id.textView_SubTitle)?.let {
        if (subTitle != null)
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitle)
    }
}

// Plain forms setDefaultToolbar(activity, ...) and setHomeAsUpIndicator(activity, ...) used by many callers.
@JvmName("setDefaultToolbarOf") fun setDefaultToolbar(activity: AppCompatActivity, title: String? = "", subtitle: String? = null, homeButtonEnabled: Boolean? = true,
    displayHomeAsUpEnabled: Boolean? = true): Toolbar = activity.setDefaultToolbar(title, subtitle, homeButtonEnabled, displayHomeAsUpEnabled)
@JvmName("setHomeAsUpIndicatorOf") fun setHomeAsUpIndicator(activity: AppCompatActivity, @DrawableRes drawableRes: Int? = null, @ColorRes colorRes: Int? = null) =
    activity.setHomeAsUpIndicator(drawableRes, colorRes)
