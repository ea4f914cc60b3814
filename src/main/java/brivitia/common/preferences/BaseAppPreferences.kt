/*
 * Holds the SharedPreferences instance that subclasses read and write. init() must run first,
 * because preferences is lateinit. The edit helpers open one Editor, let the caller stage changes,
 * then call apply().
 */
package brivitia.common.preferences

import android.content.Context
import android.content.SharedPreferences

abstract class BaseAppPreferences {
    /**
     * Kotlin names this property's JVM getter getPreferences. The function getPreferences below
     * therefore carries a different JvmName to avoid a clash.
     */
    lateinit var preferences: SharedPreferences

    protected fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        this.edit().apply { operation(this) }.apply()
    }

    // AppPreferences is written with getPreferences() and edit(prefs) { }; both forward here.
    @JvmName("getPreferencesOf") fun getPreferences(): SharedPreferences = preferences

    @JvmName("editWith") protected fun edit(preferences: SharedPreferences, operation: (SharedPreferences.Editor) -> Unit) = preferences.edit(operation)

    fun init(context: Context, name: String, mode: Int? = null) {
        preferences = context.getSharedPreferences(name, mode ?: Context.MODE_PRIVATE)
    }

}
