/*
 * Saves and loads sale invoice header rows in one SQLite table, using the database that DBHelper
 * provides. ENTRIES serves two purposes: its companion holds the column names, and its fields hold
 * one row, with Gson keys for JSON. addOrUpdate looks up the row by _id and then either updates or
 * inserts it, all inside one transaction. It passes its own database handle to first(Id, dbTran)
 * and update so that they leave it open. Reads turn the stored "" and -1 placeholders back into
 * null, reversing what the writes store.
 */
package brivitia.pos.sqllite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.annotations.SerializedName

class SellTable(context: Context) : DBHelper(context) {
    /**
     * The column names and the Gson keys do not always match. For example, totalAmount is written
     * to the TotalAmount column but uses the key Shop_Inv_Amt in JSON, and percentDiscount is
     * keyed Disc_Pct.
     */
    class ENTRIES {

        companion object {
            const val TableName = "SellTable"
            const val Id = "_id"
            const val PercentDiscount = "PercentDiscount"
            const val DiscountAmount = "Disc_Amt"
            const val TotalAmount = "TotalAmount"
            const val ShopInvId = "ShopInvId"
            const val CS_Xsys_Id = "CS_Xsys_Id"
            const val Shop_Inv_No = "Shop_Inv_No"
            const val Shop_Inv_Date = "Shop_Inv_Date"
            const val billPaymentRef2 = "billPaymentRef2"
            const val QR_Code = "QR_Code"
            const val Qr_Amt = "Qr_Amt"
        }

        @SerializedName("Shop_Inv_Amt")
        var totalAmount: Double = 0.0

        @SerializedName("Disc_Amt")
        var discountAmount: Double = 0.0

        @SerializedName("Disc_Pct")
        var percentDiscount: Double = 0.0

        /**
         * addOrUpdate uses this id to look for an existing row. If no row has it, the insert does
         * not set _id at all, so the table fills that column itself.
         */
        var id: String = "-10"

        /**
         * Writes store this value as it is, so the default -1 is written. Both first overloads
         * turn a stored -1 or NULL back into null.
         */
        @SerializedName("Shop_Inv_Id")
        var shopInvId: Int? = -1

        @SerializedName("CS_Xsys_Id")
        var CS_Xsys_Id: Int? = -1

        @SerializedName("Shop_Inv_No")
        var shop_Inv_No: String = ""


        @SerializedName("billPaymentRef2")
        var billPaymentRef2: String? = ""

        @SerializedName("QR_Code")
        var QR_Code: String? = ""

        @SerializedName("Qr_Amt")
        var qr_Amt: Double? = 0.0

        @SerializedName("Shop_Inv_Date")
        var shop_Inv_Date: String? = ""


    }
    /**
     * Returns how many rows matched _id. It rewrites every column, including _id with its own
     * value. A null billPaymentRef2, QR_Code or shop_Inv_Date is stored as "", and a null qr_Amt
     * is stored as 0.0.
     */
    private fun update(data: ENTRIES, dbTran: SQLiteDatabase? = null): Int {
        val db: SQLiteDatabase? = (dbTran)?:this.writableDatabase

        val whereCondition = ENTRIES.Id + " = ? "
        val whereArgs: MutableList<String?> = mutableListOf<String?>()

        whereArgs.add(data.id)

        val updValues = ContentValues()

        updValues.put(ENTRIES.Id, data.id)
        updValues.put(ENTRIES.PercentDiscount, data.percentDiscount)
        updValues.put(ENTRIES.DiscountAmount, data.discountAmount)
        updValues.put(ENTRIES.ShopInvId, data.shopInvId)
        updValues.put(ENTRIES.TotalAmount, data.totalAmount)
        updValues.put(ENTRIES.CS_Xsys_Id, data.CS_Xsys_Id)
        updValues.put(ENTRIES.Shop_Inv_No, data.shop_Inv_No)
        updValues.put(ENTRIES.billPaymentRef2, data.billPaymentRef2 ?: "")
        updValues.put(ENTRIES.QR_Code, data.QR_Code ?: "")
        updValues.put(ENTRIES.Qr_Amt, data.qr_Amt ?: 0.toDouble())
        updValues.put(ENTRIES.Shop_Inv_Date, data.shop_Inv_Date ?: "")

        val res: Int = db!!.update(
            ENTRIES.TableName,
            updValues,
            whereCondition,
            whereArgs.toTypedArray()
        )

        // The database stays open while a transaction is running on it
        if (!db.inTransaction() && db.isOpen) db.close()
        return res
    }

    /**
     * beginTransaction nests inside any transaction the caller already opened on dbTran. For
     * example, an id of "-10" with no matching row leads to an insert, while an id of "5" that is
     * found leads to an update of that row.
     */
    fun addOrUpdate(data: ENTRIES, dbTran: SQLiteDatabase? = null) {
        val db: SQLiteDatabase? = (dbTran)?:this.writableDatabase
        db!!.beginTransaction()
        try {
            // db is passed in here so that this lookup sees the open transaction and does not
            // close the database while the transaction is still running.
            val f = first(data.id, dbTran = db)
            if (f != null) {
                data.id = f.id
                update(data, db)
            } else {
                val addValues = ContentValues()
                addValues.put(ENTRIES.PercentDiscount, data.percentDiscount)
                addValues.put(ENTRIES.DiscountAmount, data.discountAmount)
                addValues.put(ENTRIES.ShopInvId, data.shopInvId)
                addValues.put(ENTRIES.TotalAmount, data.totalAmount)
                addValues.put(ENTRIES.CS_Xsys_Id, data.CS_Xsys_Id)
                addValues.put(ENTRIES.Shop_Inv_No, data.shop_Inv_No)
                addValues.put(ENTRIES.billPaymentRef2, data.billPaymentRef2 ?: "")
                addValues.put(ENTRIES.QR_Code, data.QR_Code ?: "")
                addValues.put(ENTRIES.Qr_Amt, data.qr_Amt ?: 0.toDouble())
                addValues.put(ENTRIES.Shop_Inv_Date, data.shop_Inv_Date ?: "")
                db.insert(ENTRIES.TableName, null, addValues)
            }
            // If an exception skips this call, endTransaction rolls back the insert or update.
            db.setTransactionSuccessful()

        } finally {
            db.endTransaction()
            // When the caller's outer transaction is still open after the inner one ends,
            // inTransaction stays true, so the caller's database stays open.
            if ((!db.inTransaction())) {
                if (db.isOpen) {
                    db.close()
                }
            }
        }
    }

    /**
     * A null where clause deletes every row, and the return value is the number of rows removed.
     * This method always opens its own writable database and closes it afterwards.
     */
    fun deleteAll(): Int {
        val whereCondition: String? = null
        val whereArg: MutableList<String>? = null

        val db: SQLiteDatabase = this.writableDatabase

        val result: Int = db.delete(ENTRIES.TableName, whereCondition, whereArg?.toTypedArray())

        if (db.isOpen) db.close()

        return result
    }



    /**
     * Queries all rows with no ordering and overwrites entries on each pass, so it returns the
     * last row in cursor order, not the first. It returns null when the table is empty.
     */
    fun first(): ENTRIES? {
        var db: SQLiteDatabase? = null
        var entries: ENTRIES? = null
        var cursor: Cursor? = null

        try {
            db = this.readableDatabase

            val table: String = ENTRIES.TableName
            val columns: Array<String>? = null
            val selection: String? = null
            val selectionArgs: Array<String>? = null
            val groupBy: String? = null
            val having: String? = null
            val orderBy: String? = null
            cursor = db.query(
                table,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
            )
            // On an empty cursor, isAfterLast is already true after this call, so the loop body
            // never runs.
            cursor?.moveToFirst()

            while (cursor != null && !cursor.isAfterLast) {
                entries = ENTRIES()
                // Columns are read by position, 0 to 10. Because columns is null, the query
                // returns every column in the table's own order, and this mapping depends on that
                // order.
                entries.id = cursor.getString(0)
                entries.percentDiscount = cursor.getDouble(1)
                entries.discountAmount = cursor.getDouble(2)

                // A stored -1 or NULL stands for a missing id
                entries.shopInvId = if (cursor.isNull(3) || cursor.getInt(3) == -1) null else cursor.getInt(3)
                entries.totalAmount = cursor.getDouble(4)
                entries.CS_Xsys_Id =  if (cursor.isNull(5) || cursor.getInt(5) == -1) null else cursor.getInt(5)
                entries.shop_Inv_No = (cursor.getString(6))
                // This reverses the "" that the writes store. A stored "" comes back as null, and
                // any other text comes back unchanged.
                entries.billPaymentRef2 =  if (cursor.getString(7) == "") null else cursor.getString(7)
                entries.QR_Code =  if (cursor.getString(8)== "") null else cursor.getString(8)
                // Unlike the text fields, a stored 0.0 stays 0.0 and is not turned back into null.
                entries.qr_Amt = cursor.getDouble(9)
                entries.shop_Inv_Date =  if (cursor.getString(10)== "") null else cursor.getString(10)

                cursor.moveToNext()
            }

        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
            // This read always gets its own database, so it closes that database whatever the
            // transaction state.
            if (db != null && db.isOpen) db.close()
        }
        return entries
    }

    /**
     * Finds the row whose _id equals Id and returns null if there is none. Like first(), it keeps
     * the last row it reads. If the caller passes dbTran, the query runs inside that caller's
     * transaction.
     */
    fun first(Id: String, dbTran: SQLiteDatabase? = null): ENTRIES? {
        var db: SQLiteDatabase? = dbTran
        var entries: ENTRIES? = null
        val whereArgs: MutableList<String> = mutableListOf<String>()
        whereArgs.add(Id)
        var cursor: Cursor? = null

        try {
            db = (db)?:this.readableDatabase

            val table: String = ENTRIES.TableName
            val columns: Array<String>? = null
            val selection: String = ENTRIES.Id + " = ?"
            val selectionArgs: Array<String> = whereArgs.toTypedArray()
            val groupBy: String? = null
            val having: String? = null
            val orderBy: String? = null
            cursor = db?.query(
                table,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
            )
            cursor?.moveToFirst()

            while (cursor != null && !cursor.isAfterLast) {
                entries = ENTRIES()
                entries.id = cursor.getString(0)
                entries.percentDiscount = cursor.getDouble(1)
                entries.discountAmount = cursor.getDouble(2)

                entries.shopInvId = if (cursor.isNull(3) || cursor.getInt(3) == -1) null else cursor.getInt(3)
                entries.totalAmount = cursor.getDouble(4)
                entries.CS_Xsys_Id =  if (cursor.isNull(5) || cursor.getInt(5) == -1) null else cursor.getInt(5)
                entries.shop_Inv_No = (cursor.getString(6))
                entries.billPaymentRef2 =  if (cursor.getString(7) == "") null else cursor.getString(7)
                entries.QR_Code =  if (cursor.getString(8)== "") null else cursor.getString(8)
                entries.qr_Amt = cursor.getDouble(9)
                entries.shop_Inv_Date =  if (cursor.getString(10)== "") null else cursor.getString(10)

                cursor.moveToNext()
            }

        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
            if (db != null) {
                // If this is a transaction handle from addOrUpdate, inTransaction is true here, so
                // the database is left open for the rest of the transaction.
                if (!db.inTransaction() && db.isOpen) db.close()
            }
        }
        return entries
    }

}
