/*
 * Holds thirty color strings and an initial flag as a plain mutable class; unlike the sibling
 * settings it carries no @SerializedName keys.
 */
package brivitia.common.preferences

class ThemePreferences {
    /**
     * Each slot is nullable yet starts non-null, so callers must still handle a null assigned
     * later.
     */
    var color1: String? = ""
    var color2: String? = ""
    var color3: String? = ""
    var color4: String? = ""
    var color5: String? = ""
    var color6: String? = ""
    var color7: String? = ""
    var color8: String? = ""
    var color9: String? = ""
    var color10: String? = ""
    var color11: String? = ""
    var color12: String? = ""
    var color13: String? = ""
    var color14: String? = ""
    var color15: String? = ""
    var color16: String? = ""
    var color17: String? = ""
    var color18: String? = ""
    var color19: String? = ""
    var color20: String? = ""
    var color21: String? = ""
    var color22: String? = ""
    var color23: String? = ""
    var color24: String? = ""
    var color25: String? = ""
    var color26: String? = ""
    var color27: String? = ""
    var color28: String? = ""
    var color29: String? = ""
    var color30: String? = ""
    /**
     * Starts true on each new instance.
     */
    var isInitial: Boolean = true
}
