/*
 * Builds themed colors and drawables for views by checking a runtime theme held in XTheme.theme
 * before falling back to bundled resources. Colors are looked up by a ColorsTheme entry, a color
 * resource name or a legacy id, and each lookup parses the theme's string with Color.parseColor.
 * Drawables are first looked for as a PNG named after the resource entry in the app's theme
 * folder. The state-list builders combine both lookups into ColorStateList and StateListDrawable
 * objects. The file also holds a storage permission check and plain top-level wrappers around
 * several extension functions.
 */
package brivitia.common.theme

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import brivitia.common.R
import brivitia.common.app.XTheme
import brivitia.common.utility.getColorX
import brivitia.common.utility.getDrawableX
import brivitia.common.utility.getResourceEntryName

/**
 * Returns true only when both external storage permissions are already granted; otherwise it
 * starts the system permission request and returns false without waiting for the user's answer.
 */
fun Activity.checkReadFilePermission(): Boolean {
    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both checks
    // pass. One denial gives -1 and two give -2, and both of those fall to the else branch.
    return if (
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        + ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED
    ) {
        true
    } else {
        // The request runs asynchronously, and its outcome reaches the activity's
        // permission-result callback with request code 99.
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 99
        )
        // A false result means the request is only pending, so callers should check again once the
        // result arrives.
        false
    }
}

/**
 * Returns defaultColor while the view is enabled and colorPressed otherwise. Each color is taken
 * from the theme by resource name, then from getColorX, and then falls back to white.
 */
fun Context?.createColorStateListEnabledTheme(
    defaultColor: Int,
    colorPressed: Int,
): ColorStateList {
    // ColorStateList takes the first state set that matches, and the empty set matches every
    // state, so it must stay last to act as the fallback.
    val states = arrayOf(
        intArrayOf(android.R.attr.state_enabled),
        IntArray(0)
    )
    // The order here must match the states array: index 0 goes with state_enabled and index 1 with
    // the catch-all.
    val colors = intArrayOf(
        this.getColorResourceTheme(defaultColor) ?: this?.getColorX(defaultColor)?: Color.WHITE,
        this.getColorResourceTheme(colorPressed) ?: this?.getColorX(colorPressed)?: Color.WHITE
    )
    return ColorStateList(states, colors)
}

/**
 * Returns colorPressed while pressed; focused and all other states get defaultColor. Pressed is
 * listed first, so a view that is both pressed and focused shows colorPressed.
 */
fun Context?.createColorStateListPressedTheme(
    defaultColor: Int,
    colorPressed: Int,
): ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_pressed),
        intArrayOf(android.R.attr.state_focused),
        IntArray(0)
    )
    // The default color is resolved twice because both the focused entry and the catch-all entry
    // use it.
    val colors = intArrayOf(
        this.getColorResourceTheme(colorPressed) ?: this?.getColorX(colorPressed)?: Color.WHITE,
        this.getColorResourceTheme(defaultColor) ?: this?.getColorX(defaultColor)?: Color.WHITE,
        this.getColorResourceTheme(defaultColor) ?: this?.getColorX(defaultColor)?: Color.WHITE
    )
    return ColorStateList(states, colors)
}

/**
 * A selected view gets defaultColor and any other view gets colorPressed, which is the reverse of
 * what the parameter names suggest.
 */
fun Context?.createColorStateListSelectedTheme(
    defaultColor: Int,
    colorPressed: Int,
): ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_selected),
        IntArray(0)
    )
    val colors = intArrayOf(
        this.getColorResourceTheme(defaultColor) ?: this?.getColorX(defaultColor)?: Color.WHITE,
        this.getColorResourceTheme(colorPressed) ?: this?.getColorX(colorPressed)?: Color.WHITE
    )
    return ColorStateList(states, colors)
}

/**
 * Shows drawableRes while enabled and defaultDrawableRes otherwise. Both are resolved through
 * getDrawableResourceTheme, so either one may be a theme-folder image.
 */
fun Context?.createStateListEnabledDrawableTheme(
    defaultDrawableRes: Int,
    drawableRes: Int,
    exitFadeDuration: Int? = null
): Drawable {
    val enabledState = intArrayOf(android.R.attr.state_enabled)
    val stateListDrawable = StateListDrawable()
    // A null exitFadeDuration uses 300 milliseconds, the time the outgoing drawable takes to fade
    // when the state changes.
    stateListDrawable.setExitFadeDuration(exitFadeDuration ?: 300)
    // StateListDrawable also matches states in the order they are added, so the empty fallback
    // state is added after the specific one.
    stateListDrawable.addState(enabledState, this.getDrawableResourceTheme(drawableRes))
    stateListDrawable.addState(IntArray(0), this.getDrawableResourceTheme(defaultDrawableRes))
    return stateListDrawable
}

/**
 * Shows drawableRes while pressed and defaultDrawableRes in every other state, with the same fade
 * default of 300 milliseconds.
 */
fun Context?.createStateListPressedDrawableTheme(
    defaultDrawableRes: Int,
    drawableRes: Int,
    exitFadeDuration: Int? = null
): Drawable {
    val pressedState = intArrayOf(android.R.attr.state_pressed)
    val stateListDrawable = StateListDrawable()
    stateListDrawable.setExitFadeDuration(exitFadeDuration ?: 300)
    stateListDrawable.addState(pressedState, this.getDrawableResourceTheme(drawableRes))
    stateListDrawable.addState(IntArray(0), this.getDrawableResourceTheme(defaultDrawableRes))
    return stateListDrawable
}

/**
 * Maps a numeric bank id to a bundled drawable and returns null for a null id or any id outside 1
 * to 21.
 */
@Suppress("DEPRECATION")
fun Context?.getBankImageTheme(bankId: Int?): Drawable? {
    var dr: Drawable? = null
    val id = when (bankId) {
        1 -> R.drawable.bank_bbl
        2 -> R.drawable.bank_kbank
        3 -> R.drawable.bank_krungthai
        4 -> R.drawable.bank_tmb
        5 -> R.drawable.bank_scb
        6 -> R.drawable.bank_standard_chartered
        7 -> R.drawable.bank_cimb
        8 -> R.drawable.bank_uob
        9 -> R.drawable.bank_bay
        10 -> R.drawable.bank_government_savings
        11 -> R.drawable.bank_gh
        12 -> R.drawable.bank_baac
        13 -> R.drawable.bank_exim
        14 -> R.drawable.bank_thanachart
        15 -> R.drawable.bank_ibank
        16 -> R.drawable.bank_tisco
        17 -> R.drawable.bank_kiatnakin
        18 -> R.drawable.bank_icbcthai
        19 -> R.drawable.bank_tcr
        20 -> R.drawable.bank_lh
        21 -> R.drawable.bank_sme
        else -> null
    }
    // The theme-folder image is preferred. getDrawableX is tried only when
    // getDrawableResourceTheme returns null, for example when the context is null or decoding
    // fails.
    id?.let {
        dr = this.getDrawableResourceTheme(it) ?: this?.getDrawableX(it)
    }
    return dr
}

/**
 * Parses the theme string stored for this entry. It returns 0, which is fully transparent, when no
 * theme is loaded, the field is null or the string does not parse. For example, "#FF0000" gives
 * 0xFFFF0000.
 */
fun ColorsTheme.getColor(): Int {
    var color = 0

    // A null string or a malformed one such as "red1" makes parseColor throw. The catch keeps
    // color at 0 instead of letting the exception propagate.
    try {
        color = Color.parseColor(
            when (this) {
                ColorsTheme.COLOR1 -> XTheme.theme?.color1
                ColorsTheme.COLOR2 -> XTheme.theme?.color2
                ColorsTheme.COLOR3 -> XTheme.theme?.color3
                ColorsTheme.COLOR4 -> XTheme.theme?.color4
                ColorsTheme.COLOR5 -> XTheme.theme?.color5
                ColorsTheme.COLOR6 -> XTheme.theme?.color6
                ColorsTheme.COLOR7 -> XTheme.theme?.color7
                ColorsTheme.COLOR8 -> XTheme.theme?.color8
                ColorsTheme.COLOR9 -> XTheme.theme?.color9
                ColorsTheme.COLOR10 -> XTheme.theme?.color10
                ColorsTheme.COLOR11 -> XTheme.theme?.color11
                ColorsTheme.COLOR12 -> XTheme.theme?.color12
                ColorsTheme.COLOR13 -> XTheme.theme?.color13
                ColorsTheme.COLOR14 -> XTheme.theme?.color14
                ColorsTheme.COLOR15 -> XTheme.theme?.color15
                ColorsTheme.COLOR16 -> XTheme.theme?.color16
                ColorsTheme.COLOR17 -> XTheme.theme?.color17
                ColorsTheme.COLOR18 -> XTheme.theme?.color18
                ColorsTheme.COLOR19 -> XTheme.theme?.color19
                ColorsTheme.COLOR20 -> XTheme.theme?.color20
                ColorsTheme.COLOR21 -> XTheme.theme?.color21
                ColorsTheme.COLOR22 -> XTheme.theme?.color22
                ColorsTheme.COLOR23 -> XTheme.theme?.color23
                ColorsTheme.COLOR24 -> XTheme.theme?.color24
                ColorsTheme.COLOR25 -> XTheme.theme?.color25
                ColorsTheme.COLOR26 -> XTheme.theme?.color26
                ColorsTheme.COLOR27 -> XTheme.theme?.color27
                ColorsTheme.COLOR28 -> XTheme.theme?.color28
                ColorsTheme.COLOR29 -> XTheme.theme?.color29
                ColorsTheme.COLOR30 -> XTheme.theme?.color30
            }
        )
    } catch (e: Exception) {
    }

    return color
}

/**
 * Picks a theme color by the sign of the number: positive gives COLOR18, negative gives COLOR13,
 * and zero or null gives COLOR5. For example, -2.5 becomes COLOR13.
 */
fun Number?.getColorByNumber(): Int {
    val num = this?.toDouble() ?: 0.0
    // NaN fails both comparisons, so it falls to the else branch like zero.
    val colorsTheme = when {
        num > 0 -> {
            ColorsTheme.COLOR18
        }
        num < 0 -> {
            ColorsTheme.COLOR13
        }
        else -> {
            ColorsTheme.COLOR5
        }
    }
    return colorsTheme.getColor()
}

/**
 * Same sign rule as getColorByNumber, except that positive numbers get COLOR10 instead of COLOR18.
 */
fun Number?.getColorByNumberV2(): Int {
    val num = this?.toDouble() ?: 0.0
    val colorsTheme = when {
        num > 0 -> {
            ColorsTheme.COLOR10
        }
        num < 0 -> {
            ColorsTheme.COLOR13
        }
        else -> {
            ColorsTheme.COLOR5
        }
    }
    return colorsTheme.getColor()
}

/**
 * Matches the string against each ColorsTheme resourceName and parses the matching theme color. A
 * name that matches no entry returns null straight from inside the when, before parseColor is
 * reached.
 */
fun String?.getColorResourceNameTheme(): Int? {
    if (this == null) {
        return null
    }

    var result: Int? = null

    // A name that matches an entry can still give null when the theme or its field is missing or
    // unparsable, because the caught exception leaves result unassigned.
    try {
        result = Color.parseColor(
            when (this) {
                ColorsTheme.COLOR1.resourceName -> XTheme.theme?.color1
                ColorsTheme.COLOR2.resourceName -> XTheme.theme?.color2
                ColorsTheme.COLOR3.resourceName -> XTheme.theme?.color3
                ColorsTheme.COLOR4.resourceName -> XTheme.theme?.color4
                ColorsTheme.COLOR5.resourceName -> XTheme.theme?.color5
                ColorsTheme.COLOR6.resourceName -> XTheme.theme?.color6
                ColorsTheme.COLOR7.resourceName -> XTheme.theme?.color7
                ColorsTheme.COLOR8.resourceName -> XTheme.theme?.color8
                ColorsTheme.COLOR9.resourceName -> XTheme.theme?.color9
                ColorsTheme.COLOR10.resourceName -> XTheme.theme?.color10
                ColorsTheme.COLOR11.resourceName -> XTheme.theme?.color11
                ColorsTheme.COLOR12.resourceName -> XTheme.theme?.color12
                ColorsTheme.COLOR13.resourceName -> XTheme.theme?.color13
                ColorsTheme.COLOR14.resourceName -> XTheme.theme?.color14
                ColorsTheme.COLOR15.resourceName -> XTheme.theme?.color15
                ColorsTheme.COLOR16.resourceName -> XTheme.theme?.color16
                ColorsTheme.COLOR17.resourceName -> XTheme.theme?.color17
                ColorsTheme.COLOR18.resourceName -> XTheme.theme?.color18
                ColorsTheme.COLOR19.resourceName -> XTheme.theme?.color19
                ColorsTheme.COLOR20.resourceName -> XTheme.theme?.color20
                ColorsTheme.COLOR21.resourceName -> XTheme.theme?.color21
                ColorsTheme.COLOR22.resourceName -> XTheme.theme?.color22
                ColorsTheme.COLOR23.resourceName -> XTheme.theme?.color23
                ColorsTheme.COLOR24.resourceName -> XTheme.theme?.color24
                ColorsTheme.COLOR25.resourceName -> XTheme.theme?.color25
                ColorsTheme.COLOR26.resourceName -> XTheme.theme?.color26
                ColorsTheme.COLOR27.resourceName -> XTheme.theme?.color27
                ColorsTheme.COLOR28.resourceName -> XTheme.theme?.color28
                ColorsTheme.COLOR29.resourceName -> XTheme.theme?.color29
                ColorsTheme.COLOR30.resourceName -> XTheme.theme?.color30
                else -> return null
            }
        )
    } catch (e: Exception) {
    }

    return result
}

/**
 * Converts the resource id to its entry name with getResourceEntryName and then looks that name up
 * in the theme. Theme colors therefore apply only to resources whose names equal a ColorsTheme
 * resourceName.
 */
fun Context?.getColorResourceTheme(colorRes: Int): Int? {
    return this.getResourceEntryName(colorRes).getColorResourceNameTheme()
}

/**
 * Matches by ColorsTheme.id rather than by resource name. Otherwise it behaves like
 * getColorResourceNameTheme, returning null for no match and for a missing or unparsable theme
 * value.
 */
@Deprecated("change to context.getColorResourceTheme() ")
fun Int?.getColorTheme(): Int? {
    if (this == null) {
        return null
    }

    var result: Int? = null

    try {
        result = Color.parseColor(
            when (this) {
                ColorsTheme.COLOR1.id -> XTheme.theme?.color1
                ColorsTheme.COLOR2.id -> XTheme.theme?.color2
                ColorsTheme.COLOR3.id -> XTheme.theme?.color3
                ColorsTheme.COLOR4.id -> XTheme.theme?.color4
                ColorsTheme.COLOR5.id -> XTheme.theme?.color5
                ColorsTheme.COLOR6.id -> XTheme.theme?.color6
                ColorsTheme.COLOR7.id -> XTheme.theme?.color7
                ColorsTheme.COLOR8.id -> XTheme.theme?.color8
                ColorsTheme.COLOR9.id -> XTheme.theme?.color9
                ColorsTheme.COLOR10.id -> XTheme.theme?.color10
                ColorsTheme.COLOR11.id -> XTheme.theme?.color11
                ColorsTheme.COLOR12.id -> XTheme.theme?.color12
                ColorsTheme.COLOR13.id -> XTheme.theme?.color13
                ColorsTheme.COLOR14.id -> XTheme.theme?.color14
                ColorsTheme.COLOR15.id -> XTheme.theme?.color15
                ColorsTheme.COLOR16.id -> XTheme.theme?.color16
                ColorsTheme.COLOR17.id -> XTheme.theme?.color17
                ColorsTheme.COLOR18.id -> XTheme.theme?.color18
                ColorsTheme.COLOR19.id -> XTheme.theme?.color19
                ColorsTheme.COLOR20.id -> XTheme.theme?.color20
                ColorsTheme.COLOR21.id -> XTheme.theme?.color21
                ColorsTheme.COLOR22.id -> XTheme.theme?.color22
                ColorsTheme.COLOR23.id -> XTheme.theme?.color23
                ColorsTheme.COLOR24.id -> XTheme.theme?.color24
                ColorsTheme.COLOR25.id -> XTheme.theme?.color25
                ColorsTheme.COLOR26.id -> XTheme.theme?.color26
                ColorsTheme.COLOR27.id -> XTheme.theme?.color27
                ColorsTheme.COLOR28.id -> XTheme.theme?.color28
                ColorsTheme.COLOR29.id -> XTheme.theme?.color29
                ColorsTheme.COLOR30.id -> XTheme.theme?.color30
                else -> return null
            }
        )
    } catch (e: Exception) {
    }

    return result
}

// Uses a theme image stored in the app's "theme" folder if present, otherwise the bundled drawable.
fun Context?.getDrawableResourceTheme(drawableRes: Int): Drawable? {
    // A null context leaves name null, the block below is skipped, and the method returns null.
    val name = this?.resources?.getResourceEntryName(drawableRes)
    var dr: Drawable? = null

    try {
        // An id with no resource entry name also yields null, without trying the bundled drawable.
        if (!name.isNullOrEmpty()) {
            // The image file must be named exactly like the resource entry plus ".png". For
            // example, an entry named bank_scb is read from bank_scb.png.
            val file = File("/data/data/${this?.packageName}/theme", "$name.png")
            if (file.exists()) {
                // decodeFile returns null for a file it cannot decode, and then no drawable is
                // made.
                BitmapFactory.decodeFile(file.absolutePath)?.also {
                    dr = BitmapDrawable(this?.resources, it)
                }
            } else {
                // name is non-empty here only when the context is non-null, so this throw is not
                // reached in practice. Any exception from getDrawable is caught below and the
                // result is null.
                dr = ContextCompat.getDrawable(this ?: throw NullPointerException(), drawableRes)
            }
        }
    } catch (e: Exception) {
    }

    return dr
}

// Plain form getColorResourceNameTheme(name) used by several callers.
@JvmName("getColorResourceNameThemeOf") fun getColorResourceNameTheme(name: String?): Int? = name.getColorResourceNameTheme()

// Plain form getColor(ColorsTheme.X) used by most callers.
@JvmName("getColorOf") fun getColor(colorsTheme: ColorsTheme): Int = colorsTheme.getColor()
/**
 * Extension functions compile to static methods with the receiver as the first parameter. The
 * distinct JvmName stops each of these wrappers from clashing with its extension of the same name
 * and parameter types.
 */
@JvmName("getColorResourceThemeOf") fun getColorResourceTheme(context: Context?, colorRes: Int): Int? = context.getColorResourceTheme(colorRes)
// Plain forms with the context first, used by most callers (menu and sell adapters).
@JvmName("createColorStateListPressedThemeOf") fun createColorStateListPressedTheme(context: Context?, defaultColor: Int, colorPressed: Int): ColorStateList = context.createColorStateListPressedTheme(defaultColor, colorPressed)
/**
 * Passes exitFadeDuration through unchanged, so null still means the 300 millisecond default.
 */
@JvmName("createStateListPressedDrawableThemeOf") fun createStateListPressedDrawableTheme(context: Context?, defaultDrawableRes: Int, drawableRes: Int, exitFadeDuration: Int? = null): Drawable = context.createStateListPressedDrawableTheme(defaultDrawableRes, drawableRes, exitFadeDuration)
/**
 * Gives the same sign-based color as number.getColorByNumber(), with null treated as zero.
 */
@JvmName("getColorByNumberOf") fun getColorByNumber(number: Number?): Int = number.getColorByNumber()
