// Stand-in for firebase-database's FirebaseDatabase (com.google.firebase:firebase-database is not
// served by any registry here). Only the members the app calls. There is no Realtime Database
// server: the tree lives in this process, so a value written at a path (by the app, or by a test
// standing in for the back end) reaches the listeners of that path.
package com.google.firebase.database

import com.google.firebase.FirebaseApp

class FirebaseDatabase private constructor(val app: FirebaseApp) {

    internal val values = HashMap<String, Any?>()
    internal val listeners = HashMap<String, MutableList<ValueEventListener>>()

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, path)

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseDatabase = synchronized(instances) {
            instances.getOrPut(app.name) { FirebaseDatabase(app) }
        }
    }
}
