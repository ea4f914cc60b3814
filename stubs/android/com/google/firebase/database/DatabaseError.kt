// Stand-in for firebase-database's DatabaseError (library not served here; see FirebaseDatabase.kt).
package com.google.firebase.database

class DatabaseError(val code: Int, val message: String)
