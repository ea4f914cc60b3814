/*
 * Null-tolerant Bundle helpers. The getters return null when the bundle is null or the key is
 * absent or mapped to null. The putters skip null values and always return a Bundle, which is a
 * new empty one when the receiver is null.
 */
package brivitia.common.utility

import android.os.Bundle

/**
 *  getDoubleOrNull
 */
fun Bundle?.getDoubleOrNull(key: String): Double? {
	// Checking this[key] first separates an absent key from a stored 0.0, because getDouble
	// returns 0.0 for a missing key.
	return if (this != null && this[key] != null) this.getDouble(key) else null
}

/**
 * [putDouble] Safely
 *
 */
fun Bundle?.putDouble(key: String, value: Double?): Bundle {
	value?.let {
		this?.putDouble(key, value)
	}
	// With a null receiver the value is dropped: a new empty Bundle is returned without it, so
	// callers need to keep the returned Bundle.
	return this ?: Bundle()
}

/**
 *  getIntOrNull
 */
fun Bundle?.getIntOrNull(key: String): Int? {
	return if (this != null && this[key] != null) this.getInt(key) else null
}

/**
 * [putInt] Safely
 *
 */
fun Bundle?.putInt(key: String, value: Int?): Bundle {
	value?.let {
		this?.putInt(key, value)
	}
	return this ?: Bundle()
}

/**
 *  getStringOrNull
 */
fun Bundle?.getStringOrNull(key: String): String? {
	return if (this != null && this[key] != null) this.getString(key) else null
}

/**
 *  getLongOrNull
 */
fun Bundle?.getLongOrNull(key: String): Long? {
	return if (this != null && this[key] != null) this.getLong(key) else null
}

/**
 * [putLong] Safely
 *
 */
fun Bundle?.putLong(key: String, value: Long?): Bundle {
	value?.let {
		this?.putLong(key, value)
	}
	return this ?: Bundle()
}

/**
 *  getStringArrayOrNull
 */
fun Bundle?.getStringArrayOrNull(key: String): Array<String>? {
	return if (this != null && this[key] != null) this.getStringArray(key) else null
}

// Plain forms with the bundle first, used by several callers.
@JvmName("putIntOf") fun putInt(bundle: Bundle?, key: String, value: Int?): Bundle = bundle.putInt(key, value)
@JvmName("getIntOrNullOf") fun getIntOrNull(bundle: Bundle?, key: String): Int? = bundle.getIntOrNull(key)
