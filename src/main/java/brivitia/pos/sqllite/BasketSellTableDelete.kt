/*
 * Stores basket line rows in one SQLite table and reads them back as ENTRIES objects. add inserts
 * a single row inside its own transaction, while first and toList rebuild objects by fixed column
 * position, 0 for _id and 1 to 34 in the same order add writes them. delete and toList take an
 * optional caller-owned database so they can join a caller's transaction, and they close the
 * connection only when they opened it themselves. add and deleteAll open and close their own
 * connection on each call. ENTRIES serves as both the Gson model and the holder of the table and
 * column names that every query uses.
 */
package brivitia.pos.sqllite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.annotations.SerializedName

/**
 * Gets its connections from the inherited readableDatabase and writableDatabase properties and
 * keeps no state of its own, so each method opens, uses and releases a database within the one
 * call.
 */
class BasketSellTableDelete(context: Context) : DBHelper(context) {

    /**
     * Removes every row whose barcode equals the argument and returns the count that
     * SQLiteDatabase.delete reports. For example, two rows with barcode "A1" give 2, and no
     * matching row gives 0. Pass dbTran to run the delete inside a transaction that the caller
     * already holds.
     */
    fun delete(Prod_Barcode : String, dbTran: SQLiteDatabase? = null): Int {

        // The barcode is bound to the ? placeholder rather than spliced into the SQL text, so
        // quotes or other symbols in a barcode cannot change the statement.
        val conditions = ArrayList<String>()
        //  where values
        conditions.add(Prod_Barcode)

        // When a caller supplies a database, that connection is used as is, so the delete takes
        // part in the caller's uncommitted transaction.
        val db = dbTran ?: readableDatabase
        val result = db.delete(BasketSellTableDelete.ENTRIES.TableName,
                "${BasketSellTableDelete.ENTRIES.Prod_Barcode} = ?", conditions.toTypedArray())
        // A caller-supplied connection stays open, because the caller owns it and must end its
        // transaction and close it itself.
        if (dbTran == null) db.close()

        return result
    }

    /**
     * Writes one new row from data. data.id is never put, so the _id value comes from the table
     * rather than from the object. The row id that insert returns is discarded, and insert reports
     * a failure as -1 instead of throwing, so the caller is not told whether a row was written.
     */
    fun add(data: BasketSellTableDelete.ENTRIES) {
        val db = writableDatabase
        // The insert runs inside an explicit transaction on a fresh writable connection. No caller
        // connection is accepted here, unlike delete and toList.
        db.beginTransaction()
        try {
            // Every value is keyed by its ENTRIES column constant, so changing a constant renames
            // the column that this insert targets.
            val values = ContentValues()
            values.put(BasketSellTableDelete.ENTRIES.Xsys_Id, data.Xsys_Id)
            values.put(BasketSellTableDelete.ENTRIES.Vat_Typ_Idx, data.Vat_Typ_Idx)
            values.put(BasketSellTableDelete.ENTRIES.Serv_Charge_Flag, data.Serv_Charge_Flag)
            values.put(BasketSellTableDelete.ENTRIES.Uom_Id, data.Uom_Id)
            values.put(BasketSellTableDelete.ENTRIES.Uom_Code, data.Uom_Code)
            values.put(BasketSellTableDelete.ENTRIES.Prod_Lot_Id, data.Prod_Lot_Id)
            values.put(BasketSellTableDelete.ENTRIES.Prod_Grp_Id, data.Prod_Grp_Id)
            values.put(BasketSellTableDelete.ENTRIES.Prod_Sgrp_Id, data.Prod_Sgrp_Id)
            values.put(BasketSellTableDelete.ENTRIES.Shop_Recommend_Typ_Idx, data.Shop_Recommend_Typ_Idx)
            values.put(BasketSellTableDelete.ENTRIES.Prod_Ord_Typ_Idx, data.Prod_Ord_Typ_Idx)
            values.put(BasketSellTableDelete.ENTRIES.Wgt_Base_Flag, data.Wgt_Base_Flag)
            values.put(BasketSellTableDelete.ENTRIES.Prod_Remark_Grp_Id, data.Prod_Remark_Grp_Id)
            values.put(BasketSellTableDelete.ENTRIES.Left_Ord_Qty, data.Left_Ord_Qty)
            values.put(BasketSellTableDelete.ENTRIES.Remark, data.Remark)
            values.put(BasketSellTableDelete.ENTRIES.Manual_Bom_Flag, data.Manual_Bom_Flag)
            values.put(BasketSellTableDelete.ENTRIES.Min_Price, data.Min_Price)
            values.put(BasketSellTableDelete.ENTRIES.Show_Promo_Desc, data.Show_Promo_Desc)
            values.put(BasketSellTableDelete.ENTRIES.Select_Sub_Combo_Flag, data.Select_Sub_Combo_Flag)
            values.put(BasketSellTableDelete.ENTRIES.Shop_Manual_Bom_Qty, data.Shop_Manual_Bom_Qty)
            values.put(BasketSellTableDelete.ENTRIES.Expected_Shop_Ord_Min, data.Expected_Shop_Ord_Min)
            values.put(BasketSellTableDelete.ENTRIES.Prod_Id, data.Prod_Id)
            values.put(BasketSellTableDelete.ENTRIES.BillId, data.BillId)
            values.put(BasketSellTableDelete.ENTRIES.Prod_Name, data.Prod_Name)

            // The columns from here to Shop_Inv_xsys_Id occupy positions 24 to 34, which first and
            // toList read by index, so the table's column order has to match this sequence.
            values.put(BasketSellTableDelete.ENTRIES.Shop_Inv_Qty, data.Shop_Inv_Qty)
            values.put(BasketSellTableDelete.ENTRIES.Sale_Price, data.Sale_Price)
            values.put(BasketSellTableDelete.ENTRIES.Disc_Pct, data.Disc_Pct)
            values.put(BasketSellTableDelete.ENTRIES.Disc_Amt, data.Disc_Amt)
            values.put(BasketSellTableDelete.ENTRIES.Prod_Barcode, data.Prod_Barcode)
            values.put(BasketSellTableDelete.ENTRIES.Serv_Charge_Able_Amt, data.Serv_Charge_Able_Amt)
            values.put(BasketSellTableDelete.ENTRIES.Vat_Able_Amt, data.Vat_Able_Amt)
            values.put(BasketSellTableDelete.ENTRIES.Non_Vat_Able_Amt, data.Non_Vat_Able_Amt)
            values.put(BasketSellTableDelete.ENTRIES.Shop_Inv_Before_Disc_Amt, data.Shop_Inv_Before_Disc_Amt)
            values.put(BasketSellTableDelete.ENTRIES.Shop_Inv_Amt, data.Shop_Inv_Amt)
            values.put(BasketSellTableDelete.ENTRIES.Shop_Inv_xsys_Id, data.Shop_Inv_xsys_Id)
            db.insert(BasketSellTableDelete.ENTRIES.TableName, null, values)
            // Marking the transaction successful before endTransaction is what commits the insert.
            // Without this call, endTransaction would roll the row back.
            db.setTransactionSuccessful()
            db.endTransaction()

        } finally {
            // The finally block closes the connection whether the body finished or threw. The
            // isOpen check avoids closing an already closed database.
            if (db.isOpen)
                db.close()
        }
    }

    /**
     * With a null where clause and null arguments, every row in the table is removed. The method
     * always uses its own writable connection and closes it before returning.
     */
    fun deleteAll(): Int {

        val db = writableDatabase
        val result = db.delete(BasketSellTableDelete.ENTRIES.TableName, null, null)
        db.close()
        return result
    }
    /**
     * Returns the matching row that the cursor visits last, because each pass of the loop replaces
     * data with a new object. It returns null when no row has this barcode. For example, three
     * rows with barcode "A1" yield the values of the third one visited.
     */
    fun first(  Prod_Barcode : String ): BasketSellTableDelete.ENTRIES? {
        val conditions = ArrayList<String>()
        //  where values
        conditions.add(Prod_Barcode)

        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        // data starts as null and stays null if the loop never runs, which is how callers can tell
        // that no row matched.
        var data: BasketSellTableDelete.ENTRIES? = null
        try {
            db = readableDatabase
            cursor = db.query(BasketSellTableDelete.ENTRIES.TableName,
                    null,
                    "${BasketSellTableDelete.ENTRIES.Prod_Barcode} = ?",
                    conditions.toTypedArray(),
                    null,
                    null,
                    null)
            // On an empty result, moveToFirst leaves the cursor after the last row, so the while
            // loop body never executes.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                // Columns are read by position rather than by name. The null projection returns
                // the table's columns in their defined order, and this mapping assumes _id is
                // first and the remaining columns follow the order used in add.
                data = BasketSellTableDelete.ENTRIES()
                data.id = cursor.getInt(0)
                data.Xsys_Id = cursor.getInt(1)
                data.Vat_Typ_Idx = cursor.getInt(2)
                // getString yields null for a NULL column, and the String properties are non-null,
                // so these assignments throw on any NULL text value. Integer and real getters
                // return 0 for NULL instead.
                data.Serv_Charge_Flag = cursor.getString(3)
                data.Uom_Id = cursor.getInt(4)
                data.Uom_Code = cursor.getString(5)
                data.Prod_Lot_Id = cursor.getInt(6)
                data.Prod_Grp_Id = cursor.getInt(7)
                data.Prod_Sgrp_Id = cursor.getInt(8)
                data.Shop_Recommend_Typ_Idx = cursor.getInt(9)
                data.Prod_Ord_Typ_Idx = cursor.getInt(10)
                data.Wgt_Base_Flag = cursor.getString(11)
                data.Prod_Remark_Grp_Id = cursor.getInt(12)
                data.Left_Ord_Qty = cursor.getDouble(13)
                data.Remark = cursor.getString(14)
                data.Manual_Bom_Flag = cursor.getString(15)
                data.Min_Price = cursor.getDouble(16)
                data.Show_Promo_Desc = cursor.getString(17)
                data.Select_Sub_Combo_Flag = cursor.getString(18)
                data.Shop_Manual_Bom_Qty = cursor.getDouble(19)
                data.Expected_Shop_Ord_Min = cursor.getDouble(20)
                data.Prod_Id = cursor.getInt(21)
                data.BillId = cursor.getInt(22)
                data.Prod_Name = cursor.getString(23)

                data.Shop_Inv_Qty = cursor.getDouble(24)
                data.Sale_Price = cursor.getDouble(25)
                data.Disc_Pct = cursor.getDouble(26)
                data.Disc_Amt = cursor.getDouble(27)
                data.Prod_Barcode = cursor.getString(28)
                data.Serv_Charge_Able_Amt = cursor.getDouble(29)
                data.Vat_Able_Amt = cursor.getDouble(30)
                data.Non_Vat_Able_Amt = cursor.getDouble(31)
                data.Shop_Inv_Before_Disc_Amt = cursor.getDouble(32)
                data.Shop_Inv_Amt = cursor.getDouble(33)
                data.Shop_Inv_xsys_Id = cursor.getInt(34)
                cursor.moveToNext()
            }
        } finally {
            // The cursor is closed before the database so that its resources are released while
            // the connection is still open.
            if (cursor != null) {
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
            if (db != null) {
                // The connection is left open while any transaction is active on it, so an outer
                // transaction on the same connection is not cut off by this read.
                if (!db.inTransaction() && db.isOpen) {
                    db.close()
                }
            }
        }
       return data
    }

    /**
     * Returns every row in the table as a new ENTRIES object, in whatever order SQLite supplies,
     * since no ORDER BY is given. An empty table yields an empty list, never null.
     */
    fun toList( dbTran: SQLiteDatabase? = null):  ArrayList<BasketSellTableDelete.ENTRIES>{
        val list = ArrayList<BasketSellTableDelete.ENTRIES>()
        var db: SQLiteDatabase? = dbTran
        var cursor: Cursor? = null
        try {
            // A caller-supplied connection takes priority over the inherited one. The connection
            // ends up in db either way, so the finally block can tell which one to close.
            db = db ?: readableDatabase
            cursor = db!!.query(BasketSellTableDelete.ENTRIES.TableName,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null)

            // The column-to-field mapping below must stay identical to the one in first. Both
            // depend on the table's physical column order.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val data = BasketSellTableDelete.ENTRIES()
                data.id = cursor.getInt(0)
                data.Xsys_Id = cursor.getInt(1)
                data.Vat_Typ_Idx = cursor.getInt(2)
                data.Serv_Charge_Flag = cursor.getString(3)
                data.Uom_Id = cursor.getInt(4)
                data.Uom_Code = cursor.getString(5)
                data.Prod_Lot_Id = cursor.getInt(6)
                data.Prod_Grp_Id = cursor.getInt(7)
                data.Prod_Sgrp_Id = cursor.getInt(8)
                data.Shop_Recommend_Typ_Idx = cursor.getInt(9)
                data.Prod_Ord_Typ_Idx = cursor.getInt(10)
                data.Wgt_Base_Flag = cursor.getString(11)
                data.Prod_Remark_Grp_Id = cursor.getInt(12)
                data.Left_Ord_Qty = cursor.getDouble(13)
                data.Remark = cursor.getString(14)
                data.Manual_Bom_Flag = cursor.getString(15)
                data.Min_Price = cursor.getDouble(16)
                data.Show_Promo_Desc = cursor.getString(17)
                data.Select_Sub_Combo_Flag = cursor.getString(18)
                data.Shop_Manual_Bom_Qty = cursor.getDouble(19)
                data.Expected_Shop_Ord_Min = cursor.getDouble(20)
                data.Prod_Id = cursor.getInt(21)
                data.BillId = cursor.getInt(22)
                data.Prod_Name = cursor.getString(23)

                data.Shop_Inv_Qty = cursor.getDouble(24)
                data.Sale_Price = cursor.getDouble(25)
                data.Disc_Pct = cursor.getDouble(26)
                data.Disc_Amt = cursor.getDouble(27)
                data.Prod_Barcode = cursor.getString(28)
                data.Serv_Charge_Able_Amt = cursor.getDouble(29)
                data.Vat_Able_Amt = cursor.getDouble(30)
                data.Non_Vat_Able_Amt = cursor.getDouble(31)
                data.Shop_Inv_Before_Disc_Amt = cursor.getDouble(32)
                data.Shop_Inv_Amt = cursor.getDouble(33)
                data.Shop_Inv_xsys_Id = cursor.getInt(34)
                list.add(data)
                cursor.moveToNext()
            }
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
            // The dbTran == null test keeps a caller-supplied connection open. The inTransaction
            // test also spares a connection that the inherited helper returned while a transaction
            // is running on it.
            if (db != null && dbTran == null) {
                if (!db.inTransaction() && db.isOpen) {
                    db.close()
                }
            }

        }
        return list

    }


    class ENTRIES {

        /**
         * id maps to the _id column, which the read methods fill from position 0 and which add
         * never writes.
         */
        @SerializedName(value = ENTRIES.Id)
        var id: Int = 0

        @SerializedName(value = ENTRIES.Xsys_Id)
        var Xsys_Id: Int = 0

        @SerializedName(value = ENTRIES.Vat_Typ_Idx)
        var Vat_Typ_Idx: Int = 0

        /**
         * The flag fields are stored and read as text rather than as booleans, so their contents
         * are whatever strings the writer put in.
         */
        @SerializedName(value = ENTRIES.Serv_Charge_Flag)
        var Serv_Charge_Flag: String = ""

        @SerializedName(value = ENTRIES.Uom_Id)
        var Uom_Id: Int = 0

        @SerializedName(value = ENTRIES.Uom_Code)
        var Uom_Code: String = ""

        @SerializedName(value = ENTRIES.Prod_Lot_Id)
        var Prod_Lot_Id: Int = 0

        @SerializedName(value = ENTRIES.Prod_Grp_Id)
        var Prod_Grp_Id: Int = 0

        @SerializedName(value = ENTRIES.Prod_Sgrp_Id)
        var Prod_Sgrp_Id: Int = 0

        @SerializedName(value = ENTRIES.Shop_Recommend_Typ_Idx)
        var Shop_Recommend_Typ_Idx: Int = 0

        @SerializedName(value = ENTRIES.Prod_Ord_Typ_Idx)
        var Prod_Ord_Typ_Idx: Int = 0

        @SerializedName(value = ENTRIES.Wgt_Base_Flag)
        var Wgt_Base_Flag: String = ""

        @SerializedName(value = ENTRIES.Prod_Remark_Grp_Id)
        var Prod_Remark_Grp_Id: Int = 0

        // JSON key has no trailing space, unlike the column constant
        @SerializedName(value = "Left_Ord_Qty")
        var Left_Ord_Qty: Double = 0.0

        @SerializedName(value = ENTRIES.Remark)
        var Remark: String = ""

        @SerializedName(value = ENTRIES.Manual_Bom_Flag)
        var Manual_Bom_Flag: String = ""

        // JSON key has no trailing space, unlike the column constant
        @SerializedName(value = "Min_Price")
        var Min_Price: Double = 0.0

        @SerializedName(value = ENTRIES.Show_Promo_Desc)
        var Show_Promo_Desc: String = ""

        @SerializedName(value = ENTRIES.Select_Sub_Combo_Flag)
        var Select_Sub_Combo_Flag: String = ""

        @SerializedName(value = ENTRIES.Shop_Manual_Bom_Qty)
        var Shop_Manual_Bom_Qty: Double = 0.0

        @SerializedName(value = ENTRIES.Expected_Shop_Ord_Min)
        var Expected_Shop_Ord_Min: Double = 0.0

        @SerializedName(value = ENTRIES.Prod_Id)
        var Prod_Id: Int = 0

        /**
         * BillId is stored as an ordinary column, and no method here filters on it. Lookups and
         * deletes in this class go by Prod_Barcode only.
         */
        @SerializedName(value = ENTRIES.BillId)
        var BillId: Int = 0

        @SerializedName(value = ENTRIES.Prod_Name)
        var Prod_Name: String = ""

        @SerializedName(value = ENTRIES.Shop_Inv_Qty)
        var Shop_Inv_Qty: Double = 0.0

        @SerializedName(value = ENTRIES.Sale_Price)
        var Sale_Price: Double = 0.0

        @SerializedName(value = ENTRIES.Disc_Pct)
        var Disc_Pct: Double = 0.0

        @SerializedName(value = ENTRIES.Disc_Amt)
        var Disc_Amt: Double = 0.0

        /**
         * Prod_Barcode is the only key that first and delete filter on, and it is matched with
         * exact, case-sensitive string equality.
         */
        @SerializedName(value = ENTRIES.Prod_Barcode)
        var Prod_Barcode: String = ""

        @SerializedName(value = ENTRIES.Serv_Charge_Able_Amt)
        var Serv_Charge_Able_Amt: Double = 0.0


        @SerializedName(value = ENTRIES.Vat_Able_Amt)
        var Vat_Able_Amt: Double = 0.0


        @SerializedName(value = ENTRIES.Non_Vat_Able_Amt)
        var Non_Vat_Able_Amt: Double = 0.0


        @SerializedName(value = ENTRIES.Shop_Inv_Before_Disc_Amt)
        var Shop_Inv_Before_Disc_Amt: Double = 0.0


        @SerializedName(value = ENTRIES.Shop_Inv_Amt)
        var Shop_Inv_Amt: Double = 0.0


        @SerializedName(value = ENTRIES.Shop_Inv_xsys_Id)
        var Shop_Inv_xsys_Id: Int = 0


        /**
         * Holds the table name and column names that all queries and inserts refer to. Renaming
         * one of these changes the SQL those methods build, so it must agree with the table
         * definition.
         */
        companion object {
            const val TableName: String = "BasketSellTableDelete"

            /**
             * "_id" is the column name that Android cursor adapters expect for a row identifier,
             * and the read methods take it from position 0.
             */
            const val Id: String = "_id"

            const val Xsys_Id: String = "Xsys_Id";

            const val Vat_Typ_Idx: String = "Vat_Typ_Idx";

            const val Serv_Charge_Flag: String = "Serv_Charge_Flag";

            const val Uom_Id: String = "Uom_Id";

            const val Uom_Code: String = "Uom_Code";

            const val Prod_Lot_Id: String = "Prod_Lot_Id";

            const val Prod_Grp_Id: String = "Prod_Grp_Id";

            const val Prod_Sgrp_Id: String = "Prod_Sgrp_Id";

            const val Shop_Recommend_Typ_Idx: String = "Shop_Recommend_Typ_Idx";

            const val Prod_Ord_Typ_Idx: String = "Prod_Ord_Typ_Idx";

            const val Wgt_Base_Flag: String = "Wgt_Base_Flag";

            const val Prod_Remark_Grp_Id: String = "Prod_Remark_Grp_Id";

            /**
             * This constant, trailing space included, is the key that add passes to ContentValues,
             * while the JSON field is annotated with the plain name.
             */
            const val Left_Ord_Qty: String = "Left_Ord_Qty ";

            const val Remark: String = "Remark";

            const val Manual_Bom_Flag: String = "Manual_Bom_Flag";

            /**
             * Like Left_Ord_Qty, this constant carries a trailing space that the field's JSON name
             * does not.
             */
            const val Min_Price: String = "Min_Price ";

            const val Show_Promo_Desc: String = "Show_Promo_Desc";

            const val Select_Sub_Combo_Flag: String = "Select_Sub_Combo_Flag";
            const val Shop_Manual_Bom_Qty: String = "Shop_Manual_Bom_Qty";
            const val Expected_Shop_Ord_Min: String = "Expected_Shop_Ord_Min";
            const val Prod_Id: String = "Prod_Id";
            const val BillId: String = "BillId";
            const val Prod_Name: String = "Prod_Name";
            const val Shop_Inv_Qty: String = "Shop_Inv_Qty";
            const val Sale_Price: String = "Sale_Price";
            const val Disc_Pct: String = "Disc_Pct";
            const val Disc_Amt: String = "Disc_Amt";
            /**
             * The where clauses in first and delete are built from this constant, so it must name
             * the barcode column exactly.
             */
            const val Prod_Barcode: String = "Prod_Barcode";
            const val Serv_Charge_Able_Amt: String = "Serv_Charge_Able_Amt";
            const val Vat_Able_Amt: String = "Vat_Able_Amt";
            const val Non_Vat_Able_Amt: String = "Non_Vat_Able_Amt";
            const val Shop_Inv_Before_Disc_Amt: String = "Shop_Inv_Before_Disc_Amt";

            const val Shop_Inv_Amt: String = "Shop_Inv_Amt";
            const val Shop_Inv_xsys_Id: String = "Shop_Inv_xsys_Id";
        }
    }
}
