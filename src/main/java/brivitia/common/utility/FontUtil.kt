/*
 * Maps Fonts ids to font resources, loaded typefaces and text styles. Context.getFontsByEnum turns
 * an id into a font resource and loads it through getFonts. The Fonts extension retries with
 * PROMPT_REGULAR and throws when nothing loads. getFontsResource and getFontsStyle never fail:
 * unknown ids fall back to the regular font or the FontFamily_Regular style.
 */
package brivitia.common.utility

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import brivitia.common.R

fun Context.getFonts(fontRes: Int): Typeface? {
    return ResourcesCompat.getFont(this, fontRes)
}

fun Context.getFontsByEnum(id: Int): Typeface? {
    // Unknown ids give null here instead of a default, unlike getFontsResource.
    val resourcesInt = when (id) {
        Fonts.PROMPT_REGULAR.id -> R.font.prompt
        Fonts.PROMPT_LIGHT.id -> R.font.prompt_light
        Fonts.PROMPT_MEDIUM.id -> R.font.prompt_medium
        Fonts.PROMPT_SEMI_BOLD.id -> R.font.prompt_semi_bold
        Fonts.PROMPT_BOLD.id -> R.font.prompt_bold
        else -> null
    }

    return if (resourcesInt != null) this.getFonts(resourcesInt) else null
}


fun Fonts.getFontsByEnum(context: Context?): Typeface {
    // The PROMPT_REGULAR retry helps only when loading this.id yields null. A null context skips
    // both lookups and ends in NullPointerException.
    return context?.getFontsByEnum(this.id) ?: context?.getFontsByEnum(Fonts.PROMPT_REGULAR.id)
    ?: throw NullPointerException()
}


fun getFontsResource(id: Int): Int {
    return when (id) {
        Fonts.PROMPT_REGULAR.id -> R.font.prompt
        Fonts.PROMPT_LIGHT.id -> R.font.prompt_light
        Fonts.PROMPT_MEDIUM.id -> R.font.prompt_medium
        Fonts.PROMPT_SEMI_BOLD.id -> R.font.prompt_semi_bold
        Fonts.PROMPT_BOLD.id -> R.font.prompt_bold
        else -> R.font.prompt
    }
}

fun getFontsStyle(id: Int): Int {
    return when (id) {
        Fonts.PROMPT_LIGHT.id -> R.style.FontFamily_Light
        Fonts.PROMPT_MEDIUM.id -> R.style.FontFamily_Medium
        Fonts.PROMPT_BOLD.id -> R.style.FontFamily_Bold
        Fonts.PROMPT_SEMI_BOLD.id -> R.style.FontFamily_SemiBold
        else -> R.style.FontFamily_Regular
    }
}
