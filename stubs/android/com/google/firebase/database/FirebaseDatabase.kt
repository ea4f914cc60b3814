// Stand-in for firebase-database's FirebaseDatabase (com.google.firebase:firebase-database is not
// served by any registry here). Only the members the app calls. There is no Realtime Database
// server: references hold no data, listeners are registered but never receive a value, and writes
// go nowhere (their Task completes at once).
package com.google.firebase.database

import com.google.firebase.FirebaseApp

class FirebaseDatabase private constructor(val app: FirebaseApp) {

    fun getReference(path: String): DatabaseReference = DatabaseReference(path)

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseDatabase = synchronized(instances) {
            instances.getOrPut(app.name) { FirebaseDatabase(app) }
        }
    }
}
