// Stand-in for firebase-database's DatabaseReference (library not served here; see FirebaseDatabase.kt).
// A path in the database's in-memory tree: a listener gets the value, and each later one set there, in
// order on the main thread, as the library delivers them.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(private val database: FirebaseDatabase, val path: String) {

    fun child(pathString: String): DatabaseReference = DatabaseReference(database, "$path/$pathString")

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listeners.getOrPut(path) { ArrayList() }.add(listener)
        deliver(listener, database.values[path])
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.listeners[path]?.remove(listener)
    }

    fun setValue(value: Any?): Task<Void?> {
        database.values[path] = value
        database.listeners[path]?.toList()?.forEach { deliver(it, value) }
        return Tasks.forResult(null)
    }

    private fun deliver(listener: ValueEventListener, value: Any?) {
        Handler(Looper.getMainLooper()).post {
            if (database.listeners[path]?.contains(listener) == true) listener.onDataChange(DataSnapshot(value))
        }
    }
}
