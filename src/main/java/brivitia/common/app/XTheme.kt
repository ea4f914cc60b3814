/*
 * Holds a nullable theme value and writes a theme into AppPreferences.theme when update is called.
 */
package brivitia.common.app

import brivitia.common.preferences.AppPreferences
import brivitia.common.preferences.ThemePreferences

object XTheme {

    var theme: ThemePreferences? = ThemePreferences()

    /**
     * Update new theme
     */
    fun update(theme: ThemePreferences? = this.theme ?: ThemePreferences()) {
        // With no argument, this passes the held theme, or a new ThemePreferences if it is null;
        // an explicit null is passed through as null.
        AppPreferences.theme = theme
    }
}
