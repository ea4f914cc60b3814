/*
 * Null-safe helpers for Intent extras. The put forms fill a new Intent when the receiver is null
 * and skip null values. The get forms return null unless the key is present, so a default of
 * false, 0 or 0.0 never stands in for a missing extra.
 */
package brivitia.common.utility

import android.content.Intent
import android.os.Parcelable

/**
 * PUT
 */
fun Intent?.putBoolean(key: String, value: Boolean?): Intent {
    // Returns the given Intent or the new one, so calls can chain from a null start.
    val intent = this ?: Intent()
    if (value != null)
        intent.putExtra(key, value)
    return intent
}

fun Intent?.putInt(key: String, value: Int?): Intent {
    val intent = this ?: Intent()
    if (value != null)
        intent.putExtra(key, value)
    return intent
}

/**
 * GET
 */
fun Intent?.getBooleanOrNull(key: String): Boolean? =
        this?.takeIf { it.hasExtra(key) }?.getBooleanExtra(key, false)

fun Intent?.getDoubleOrNull(key: String): Double? =
        this?.takeIf { it.hasExtra(key) }?.getDoubleExtra(key, 0.0)

fun Intent?.getIntOrNull(key: String): Int? =
        this?.takeIf { it.hasExtra(key) }?.getIntExtra(key, 0)

fun <T : Parcelable> Intent?.getParcelableOrNull(key: String): T? =
        try {
            this?.takeIf { it.hasExtra(key) }?.getParcelableExtra<T>(key)
        } catch (e: Exception) {
            null
        }

// Plain forms with the intent first, used by several callers.
@JvmName("putIntOf") fun putInt(intent: Intent?, key: String, value: Int?): Intent = intent.putInt(key, value)
@JvmName("getIntOrNullOf") fun getIntOrNull(intent: Intent?, key: String): Int? = intent.getIntOrNull(key)
