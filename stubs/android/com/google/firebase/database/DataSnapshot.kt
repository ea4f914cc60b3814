// Stand-in for firebase-database's DataSnapshot (library not served here; see FirebaseDatabase.kt):
// a value read at a path, converted to the asked type when it is one.
package com.google.firebase.database

class DataSnapshot(private val value: Any?) {

    fun <T> getValue(valueType: Class<T>): T? {
        val v = value ?: return null
        @Suppress("UNCHECKED_CAST")
        return if (valueType.isInstance(v) || valueType.kotlin.javaObjectType.isInstance(v)) v as T else null
    }
}
