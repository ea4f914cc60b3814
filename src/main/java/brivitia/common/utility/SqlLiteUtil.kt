/*
 * Cursor extensions read -1 ints and empty strings as null.
 */
package brivitia.common.utility

import android.database.Cursor

fun <T : Cursor> T.getIntNull(columnIndex: Int) : Int? {
    return if (this.getInt(columnIndex) == -1) null else this.getInt(columnIndex)
}

fun <T : Cursor> T.getStringNull(columnIndex: Int) : String? {
    return if (this.getString(columnIndex) == "") null else this.getString(columnIndex)
}
