// Stand-in for firebase-database's DatabaseReference (library not served here; see FirebaseDatabase.kt).
// A path only: no server, so listeners get no data and setValue stores nothing.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(val path: String) {

    private val listeners = ArrayList<ValueEventListener>()

    fun child(pathString: String): DatabaseReference = DatabaseReference("$path/$pathString")

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        listeners.add(listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        listeners.remove(listener)
    }

    fun setValue(value: Any?): Task<Void?> = Tasks.forResult(null)
}
