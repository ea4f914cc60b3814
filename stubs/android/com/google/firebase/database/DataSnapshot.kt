// Stand-in for firebase-database's DataSnapshot (library not served here; see FirebaseDatabase.kt):
// a value read at a path, handed out when it is of the asked type.
package com.google.firebase.database

class DataSnapshot(private val value: Any?) {

    fun <T> getValue(valueType: Class<T>): T? {
        val v = value ?: return null
        val type = if (valueType.isPrimitive) (v::class.javaPrimitiveType ?: return null) else v.javaClass
        @Suppress("UNCHECKED_CAST")
        return if (valueType.isAssignableFrom(type)) v as T else null
    }
}
