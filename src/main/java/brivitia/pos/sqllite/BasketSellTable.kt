/*
 * Stores and reads basket line items for a sale in one SQLite table through the DBHelper base
 * class, mapping each row to the nested ENTRIES model. Writes go through add, addArray or update.
 * Add and update first derive the pre-discount, discount, net and VAT-able amounts from quantity,
 * price and discount, while addArray stores entries as given. Every read passes its cursor through
 * setData, which maps columns by position. Most methods accept an optional open database so they
 * can join a caller's transaction, and they close it afterwards only when no transaction is active
 * on it. ENTRIES also serves as a Gson model and a Parcelable, and its companion object holds the
 * table and column names.
 */
package brivitia.pos.sqllite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import brivitia.pos.sqllite.BasketSellTable.ENTRIES.CREATOR.TableName

/**
 * Methods that take dbTran use it instead of opening readableDatabase, so several calls can run
 * inside one transaction the caller manages. deleteAll, add, addArray and update always open
 * writableDatabase themselves and close it at the end; add closes it only once its own transaction
 * has ended.
 */
class BasketSellTable (context: Context) : DBHelper(context){
    var context: Context = context
    /**
     * Removes the row whose _id equals id, bound as a text argument, and returns how many rows
     * were deleted, 0 when none match.
     */
    fun delete(id:Int,dbTran: SQLiteDatabase ?=null): Int {
        var deletedRows= 0
        val whereArgs= ArrayList<String>()
        whereArgs.add(id.toString())
        // When no dbTran is given, a fresh handle comes from the helper, and the check below
        // closes it before returning.
        val db = dbTran ?: readableDatabase
        deletedRows = db.delete(TableName,"${ENTRIES.Id} = ?",whereArgs.toTypedArray())
        // Skipping the close while a transaction is active keeps a caller's dbTran usable for
        // later steps; outside a transaction the database is closed even when it was passed in.
        if (!db.inTransaction()) db.takeIf{it.isOpen}?.close()
        return deletedRows
    }

    /**
     * Removes every row with this barcode, so all lines for the same product go in one call; the
     * return value is how many were removed.
     */
    fun delete(prod_Barcode: String,dbTran: SQLiteDatabase ?=null): Int {
        var deletedRows= 0
        val whereArgs= ArrayList<String>()
        whereArgs.add(prod_Barcode)
        val db = dbTran ?: readableDatabase
        deletedRows = db.delete(TableName,"${ENTRIES.Prod_Barcode} = ?",whereArgs.toTypedArray())
        if (!db.inTransaction()) db.takeIf{it.isOpen}?.close()
        return deletedRows
    }

    /**
     * Passing null as the where clause deletes all rows; the count removed is returned and the
     * database is closed unconditionally.
     */
    fun deleteAll():Int{
        val db = this.writableDatabase
        val deletedRows= db.delete(TableName,null,null)
        db.takeIf{it.isOpen}?.close()
        return deletedRows
    }

    /**
     * Turns every row of the cursor into an ENTRIES by reading columns 0 to 34 by position, so
     * queries must select all columns in the table's own order. A null or empty cursor yields an
     * empty list. It never closes the cursor; each caller does that in its finally block.
     */
    private fun setData(cursor : Cursor?):ArrayList<ENTRIES>{
        val models= ArrayList<ENTRIES>()
        cursor?.moveToFirst()
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        while (!(cursor == null || cursor.isAfterLast)) {
            val data= ENTRIES()
            // a stored -1 stands for "no value" in the nullable id columns
            data.id= cursor.getInt(0)
            data.xsys_Id= cursor.getInt(1)
            // isNull is checked first so a SQL NULL also maps to null, instead of to whatever
            // getInt returns for it.
            data.vat_Typ_Idx= if (cursor.isNull(2) || cursor.getInt(2) == -1) null else cursor.getInt(2)
            data.serv_Charge_Flag= cursor.getString(3)
            data.uom_Id= cursor.getInt(4)
            data.uom_Code= cursor.getString(5)
            data.prod_Lot_Id= if (cursor.isNull(6) || cursor.getInt(6) == -1) null else cursor.getInt(6)
            data.prod_Grp_Id= if (cursor.isNull(7) || cursor.getInt(7) == -1) null else cursor.getInt(7)
            data.prod_Sgrp_Id= if (cursor.isNull(8) || cursor.getInt(8) == -1) null else cursor.getInt(8)
            data.shop_Recommend_Typ_Idx= if (cursor.isNull(9) || cursor.getInt(9) == -1) null else cursor.getInt(9)
            data.prod_Ord_Typ_Idx= if (cursor.isNull(10) || cursor.getInt(10) == -1) null else cursor.getInt(10)
            data.wgt_Base_Flag= cursor.getString(11)
            data.prod_Remark_Grp_Id= if (cursor.isNull(12) || cursor.getInt(12) == -1) null else cursor.getInt(12)
            data.left_Ord_Qty= cursor.getDouble(13)
            data.remark= cursor.getString(14)
            data.manual_Bom_Flag= cursor.getString(15)
            data.min_Price= cursor.getDouble(16)
            data.show_Promo_Desc= cursor.getString(17)
            data.select_Sub_Combo_Flag= cursor.getString(18)
            data.shop_Manual_Bom_Qty= cursor.getDouble(19)
            data.expected_Shop_Ord_Min= cursor.getDouble(20)
            data.prod_Id= cursor.getInt(21)
            data.billId= cursor.getInt(22)
            data.prod_Name= cursor.getString(23)
            data.shop_Inv_Qty= cursor.getDouble(24)
            data.sale_Price= cursor.getDouble(25)
            data.disc_Pct= cursor.getDouble(26)
            data.disc_Amt= cursor.getDouble(27)
            data.prod_Barcode= cursor.getString(28)
            data.serv_Charge_Able_Amt= cursor.getDouble(29)
            data.vat_Able_Amt= cursor.getDouble(30)
            data.non_Vat_Able_Amt= cursor.getDouble(31)
            data.shop_Inv_Before_Disc_Amt= cursor.getDouble(32)
            data.shop_Inv_Amt= cursor.getDouble(33)
            data.shop_Inv_xsys_Id= if (cursor.isNull(34) || cursor.getInt(34) == -1) null else cursor.getInt(34)
            // label_Price and cus_Prod_Name have no column written by this class, so each loaded
            // entry copies them from sale_Price and prod_Name.
            data.label_Price = data.sale_Price
            data.cus_Prod_Name = data.prod_Name
            models.add(data)
            cursor.moveToNext()
        }
        return models
    }

    /**
     * orderBy is pasted into the ORDER BY clause after _id, so it should be "ASC" or "DESC". The
     * finally block closes the database only when no transaction is open on it, whether or not it
     * came from dbTran.
     */
    fun toList(dbTran: SQLiteDatabase ?=null,orderBy:String = "ASC"):ArrayList<ENTRIES> {
        val db = dbTran ?: readableDatabase
        var cursor : Cursor? = null
        try {
            // Null columns select every column, which setData's positional reads need.
            cursor = db.query(TableName,
                    null,
                    null,
                    null, null, null, "${ENTRIES.Id} $orderBy")
            return setData(cursor)
        } finally {
            cursor?.takeIf{!it.isClosed}?.close()
            if (!db.inTransaction()) db.takeIf{it.isOpen}?.close()
        }
    }

    /**
     * Inserts one line only when shop_Inv_Qty is above zero; a zero or negative quantity writes
     * nothing and the method returns normally. Before inserting, it overwrites the amount fields
     * on the passed object, so the caller sees the derived values afterwards.
     */
    fun add(data: ENTRIES){
        val db=this.writableDatabase
        db.beginTransaction()
        try {
            if (data.shop_Inv_Qty > 0) {
                data.shop_Inv_Before_Disc_Amt = data.shop_Inv_Qty * data.sale_Price
                // A positive percentage recomputes the discount amount; otherwise the caller's
                // disc_Amt is kept as a fixed amount. Example: qty 2, price 50, disc_Pct 10 gives
                // a before-discount amount of 100, a discount of 10 and a net of 90.
                data.disc_Amt = if (data.disc_Pct > 0.00) {
                    data.shop_Inv_Before_Disc_Amt * data.disc_Pct / 100
                } else {
                    data.disc_Amt
                }
                data.shop_Inv_Amt = data.shop_Inv_Before_Disc_Amt - data.disc_Amt
                // The service-charge base is reset to zero on every insert, whatever the entry
                // held.
                data.serv_Charge_Able_Amt = 0.0
                // Only one of vat_Able_Amt and non_Vat_Able_Amt is set from the net amount, and
                // the other keeps whatever the object already held. With vat_Typ_Idx 3 and a net
                // of 90, vat_Able_Amt becomes 90; any other value, including null, puts 90 in
                // non_Vat_Able_Amt.
                if (data.vat_Typ_Idx == 3) {
                    data.vat_Able_Amt = data.shop_Inv_Amt
                } else {
                    data.non_Vat_Able_Amt = data.shop_Inv_Amt
                }
                // _id is not put, so SQLite assigns it; data.id is ignored here and is not updated
                // from the insert's result.
                val stock = ContentValues().apply {
                    put(ENTRIES.Xsys_Id, data.xsys_Id)
                    put(ENTRIES.Vat_Typ_Idx, data.vat_Typ_Idx)
                    put(ENTRIES.Serv_Charge_Flag, data.serv_Charge_Flag)
                    put(ENTRIES.Uom_Id, data.uom_Id)
                    put(ENTRIES.Uom_Code, data.uom_Code)
                    put(ENTRIES.Prod_Lot_Id, data.prod_Lot_Id)
                    put(ENTRIES.Prod_Grp_Id, data.prod_Grp_Id)
                    put(ENTRIES.Prod_Sgrp_Id, data.prod_Sgrp_Id)
                    put(ENTRIES.Shop_Recommend_Typ_Idx, data.shop_Recommend_Typ_Idx)
                    put(ENTRIES.Prod_Ord_Typ_Idx, data.prod_Ord_Typ_Idx)
                    put(ENTRIES.Wgt_Base_Flag, data.wgt_Base_Flag)
                    put(ENTRIES.Prod_Remark_Grp_Id, data.prod_Remark_Grp_Id)
                    put(ENTRIES.Left_Ord_Qty, data.left_Ord_Qty)
                    put(ENTRIES.Remark, data.remark)
                    put(ENTRIES.Manual_Bom_Flag, data.manual_Bom_Flag)
                    put(ENTRIES.Min_Price, data.min_Price)
                    put(ENTRIES.Show_Promo_Desc, data.show_Promo_Desc)
                    put(ENTRIES.Select_Sub_Combo_Flag, data.select_Sub_Combo_Flag)
                    put(ENTRIES.Shop_Manual_Bom_Qty, data.shop_Manual_Bom_Qty)
                    put(ENTRIES.Expected_Shop_Ord_Min, data.expected_Shop_Ord_Min)
                    put(ENTRIES.Prod_Id, data.prod_Id)
                    put(ENTRIES.BillId, data.billId)
                    put(ENTRIES.Prod_Name, data.prod_Name)
                    put(ENTRIES.Shop_Inv_Qty, data.shop_Inv_Qty)
                    put(ENTRIES.Sale_Price, data.sale_Price)
                    put(ENTRIES.Disc_Pct, data.disc_Pct)
                    put(ENTRIES.Disc_Amt, data.disc_Amt)
                    put(ENTRIES.Prod_Barcode, data.prod_Barcode)
                    put(ENTRIES.Serv_Charge_Able_Amt, data.serv_Charge_Able_Amt)
                    put(ENTRIES.Vat_Able_Amt, data.vat_Able_Amt)
                    put(ENTRIES.Non_Vat_Able_Amt, data.non_Vat_Able_Amt)
                    put(ENTRIES.Shop_Inv_Before_Disc_Amt, data.shop_Inv_Before_Disc_Amt)
                    put(ENTRIES.Shop_Inv_Amt, data.shop_Inv_Amt)
                    put(ENTRIES.Shop_Inv_xsys_Id, data.shop_Inv_xsys_Id)
                }
                db.insert(TableName, null, stock)
            }
            // The transaction is committed even when the quantity check skipped the insert.
            db.setTransactionSuccessful()
            db.endTransaction()
        }finally {
            // Once endTransaction has run, no transaction is active and the database is closed
            // here.
            if (!db.inTransaction()) db.takeIf{it.isOpen}?.close()
        }
    }
    /**
     * Inserts each entry exactly as given. Unlike add, it derives no amounts, skips no
     * zero-quantity entries and uses no transaction, so each insert commits on its own, and an
     * exception partway through leaves the earlier rows stored.
     */
    fun addArray(data: ArrayList<ENTRIES>){
        val db=this.writableDatabase
        try {
            // The loop variable shadows the list parameter, so inside the loop data means the
            // current entry.
            for (data in data){
                val stock= ContentValues().apply {
                    put(ENTRIES.Xsys_Id, data.xsys_Id)
                    put(ENTRIES.Vat_Typ_Idx, data.vat_Typ_Idx)
                    put(ENTRIES.Serv_Charge_Flag, data.serv_Charge_Flag)
                    put(ENTRIES.Uom_Id, data.uom_Id)
                    put(ENTRIES.Uom_Code, data.uom_Code)
                    put(ENTRIES.Prod_Lot_Id, data.prod_Lot_Id)
                    put(ENTRIES.Prod_Grp_Id, data.prod_Grp_Id)
                    put(ENTRIES.Prod_Sgrp_Id, data.prod_Sgrp_Id)
                    put(ENTRIES.Shop_Recommend_Typ_Idx, data.shop_Recommend_Typ_Idx)
                    put(ENTRIES.Prod_Ord_Typ_Idx, data.prod_Ord_Typ_Idx)
                    put(ENTRIES.Wgt_Base_Flag, data.wgt_Base_Flag)
                    put(ENTRIES.Prod_Remark_Grp_Id, data.prod_Remark_Grp_Id)
                    put(ENTRIES.Left_Ord_Qty, data.left_Ord_Qty)
                    put(ENTRIES.Remark, data.remark)
                    put(ENTRIES.Manual_Bom_Flag, data.manual_Bom_Flag)
                    put(ENTRIES.Min_Price, data.min_Price)
                    put(ENTRIES.Show_Promo_Desc, data.show_Promo_Desc)
                    put(ENTRIES.Select_Sub_Combo_Flag, data.select_Sub_Combo_Flag)
                    put(ENTRIES.Shop_Manual_Bom_Qty, data.shop_Manual_Bom_Qty)
                    put(ENTRIES.Expected_Shop_Ord_Min, data.expected_Shop_Ord_Min)
                    put(ENTRIES.Prod_Id, data.prod_Id)
                    put(ENTRIES.BillId, data.billId)
                    put(ENTRIES.Prod_Name, data.prod_Name)
                    put(ENTRIES.Shop_Inv_Qty, data.shop_Inv_Qty)
                    put(ENTRIES.Sale_Price, data.sale_Price)
                    put(ENTRIES.Disc_Pct, data.disc_Pct)
                    put(ENTRIES.Disc_Amt, data.disc_Amt)
                    put(ENTRIES.Prod_Barcode, data.prod_Barcode)
                    put(ENTRIES.Serv_Charge_Able_Amt, data.serv_Charge_Able_Amt)
                    put(ENTRIES.Vat_Able_Amt, data.vat_Able_Amt)
                    put(ENTRIES.Non_Vat_Able_Amt, data.non_Vat_Able_Amt)
                    put(ENTRIES.Shop_Inv_Before_Disc_Amt, data.shop_Inv_Before_Disc_Amt)
                    put(ENTRIES.Shop_Inv_Amt, data.shop_Inv_Amt)
                    put(ENTRIES.Shop_Inv_xsys_Id, data.shop_Inv_xsys_Id)
                }
                db.insert(TableName, null, stock)
            }
        }finally {
            // Because this is in finally, the database closes even when an insert throws.
            db.takeIf{it.isOpen}?.close()
        }
    }
    /**
     * Rewrites every stored column of the row whose _id equals data.id after deriving the amounts
     * as add does, but with no quantity check. Example: qty 3, price 20, disc_Pct 0, disc_Amt 5
     * gives a before-discount amount of 60, keeps the discount at 5 and a net of 55. With qty 0
     * and the same fixed discount, the net becomes -5. An id that matches nothing leaves the table
     * unchanged.
     */
    fun update(data: ENTRIES) {
        val db = this.writableDatabase
        val whereArgs= ArrayList<String>()
        whereArgs.add(data.id.toString())
        data.shop_Inv_Before_Disc_Amt = data.shop_Inv_Qty * data.sale_Price
        data.disc_Amt = if (data.disc_Pct > 0.00) {
            data.shop_Inv_Before_Disc_Amt * data.disc_Pct / 100
        } else {
            data.disc_Amt
        }
        data.shop_Inv_Amt = data.shop_Inv_Before_Disc_Amt - data.disc_Amt
        data.serv_Charge_Able_Amt = 0.0
        // As in add, only the VAT-able or the non-VAT-able amount is refreshed, so the other keeps
        // its earlier value, for example after vat_Typ_Idx changes.
        if (data.vat_Typ_Idx == 3) {
            data.vat_Able_Amt = data.shop_Inv_Amt
        } else {
            data.non_Vat_Able_Amt = data.shop_Inv_Amt
        }
        try {
            val stock= ContentValues().apply {
                put(ENTRIES.Xsys_Id, data.xsys_Id)
                put(ENTRIES.Vat_Typ_Idx, data.vat_Typ_Idx)
                put(ENTRIES.Serv_Charge_Flag, data.serv_Charge_Flag)
                put(ENTRIES.Uom_Id, data.uom_Id)
                put(ENTRIES.Uom_Code, data.uom_Code)
                put(ENTRIES.Prod_Lot_Id, data.prod_Lot_Id)
                put(ENTRIES.Prod_Grp_Id, data.prod_Grp_Id)
                put(ENTRIES.Prod_Sgrp_Id, data.prod_Sgrp_Id)
                put(ENTRIES.Shop_Recommend_Typ_Idx, data.shop_Recommend_Typ_Idx)
                put(ENTRIES.Prod_Ord_Typ_Idx, data.prod_Ord_Typ_Idx)
                put(ENTRIES.Wgt_Base_Flag, data.wgt_Base_Flag)
                put(ENTRIES.Prod_Remark_Grp_Id, data.prod_Remark_Grp_Id)
                put(ENTRIES.Left_Ord_Qty, data.left_Ord_Qty)
                put(ENTRIES.Remark, data.remark)
                put(ENTRIES.Manual_Bom_Flag, data.manual_Bom_Flag)
                put(ENTRIES.Min_Price, data.min_Price)
                put(ENTRIES.Show_Promo_Desc, data.show_Promo_Desc)
                put(ENTRIES.Select_Sub_Combo_Flag, data.select_Sub_Combo_Flag)
                put(ENTRIES.Shop_Manual_Bom_Qty, data.shop_Manual_Bom_Qty)
                put(ENTRIES.Expected_Shop_Ord_Min, data.expected_Shop_Ord_Min)
                put(ENTRIES.Prod_Id, data.prod_Id)
                put(ENTRIES.BillId, data.billId)
                put(ENTRIES.Prod_Name, data.prod_Name)
                put(ENTRIES.Shop_Inv_Qty, data.shop_Inv_Qty)
                put(ENTRIES.Sale_Price, data.sale_Price)
                put(ENTRIES.Disc_Pct, data.disc_Pct)
                put(ENTRIES.Disc_Amt, data.disc_Amt)
                put(ENTRIES.Prod_Barcode, data.prod_Barcode)
                put(ENTRIES.Serv_Charge_Able_Amt, data.serv_Charge_Able_Amt)
                put(ENTRIES.Vat_Able_Amt, data.vat_Able_Amt)
                put(ENTRIES.Non_Vat_Able_Amt, data.non_Vat_Able_Amt)
                put(ENTRIES.Shop_Inv_Before_Disc_Amt, data.shop_Inv_Before_Disc_Amt)
                put(ENTRIES.Shop_Inv_Amt, data.shop_Inv_Amt)
                put(ENTRIES.Shop_Inv_xsys_Id, data.shop_Inv_xsys_Id)
            }
            // The number of updated rows that update returns is not passed back to the caller.
            db.update(TableName, stock, "${ENTRIES.Id} = ? ", whereArgs.toTypedArray())
        }finally {
            db.takeIf{it.isOpen}?.close()
        }
    }

    /**
     * Finds rows matching all five values exactly, so a caller can look for an existing line with
     * the same barcode, price, discount and remark. The doubles are bound as their Kotlin text
     * form; for example, 50.0 becomes "50.0".
     */
    fun findData(prodBarcode: String, salePrice: Double, discountPercent: Double, discountAmount:Double, remark:String,dbTran: SQLiteDatabase ?=null):ArrayList<ENTRIES>{
        var db:SQLiteDatabase?=null
        var cursor: Cursor? = null
        try{
            db = dbTran ?: readableDatabase
            val whereArgs= ArrayList<String>()
            whereArgs.add(prodBarcode)
            whereArgs.add(salePrice.toString())
            whereArgs.add(discountPercent.toString())
            whereArgs.add(discountAmount.toString())
            whereArgs.add(remark)
            // SELECT * returns the columns in table order, which setData's positional reads rely
            // on.
            cursor = db?.rawQuery("SELECT * FROM $TableName WHERE ${ENTRIES.Prod_Barcode} = ? AND ${ENTRIES.Sale_Price} = ? AND ${ENTRIES.Disc_Pct} = ? AND ${ENTRIES.Disc_Amt} = ? AND ${ENTRIES.Remark} = ?",whereArgs.toTypedArray())
            return setData(cursor)
        }finally {
            cursor?.takeIf { !it.isClosed }?.close()
            // The cursor always closes, and the database closes only when it is outside a
            // transaction, the same rule toList follows.
            db?.takeIf{ !it.inTransaction() && it.isOpen }?.close()
        }
    }

    /**
     * Returns every line with this barcode, or an empty list when there are none.
     */
    fun findData(prodBarcode: String,dbTran: SQLiteDatabase ?=null):ArrayList<ENTRIES>{
        var db:SQLiteDatabase?=null
        var cursor: Cursor? = null
        try{
            db = dbTran ?: readableDatabase
            val whereArgs= ArrayList<String>()
            whereArgs.add(prodBarcode)
            cursor = db?.rawQuery("SELECT * FROM $TableName WHERE ${ENTRIES.Prod_Barcode} = ?",whereArgs.toTypedArray())
            return setData(cursor)
        }finally {
            cursor?.takeIf { !it.isClosed }?.close()
            db?.takeIf{ !it.inTransaction() && it.isOpen }?.close()
        }
    }

    /**
     * Returns the row with this _id, or null when no row matches, since firstOrNull of an empty
     * list is null.
     */
    fun first(id: Int,dbTran: SQLiteDatabase ?=null):ENTRIES?{
        var db:SQLiteDatabase?=null
        var cursor : Cursor? = null
        try {
            val whereArgs= ArrayList<String>()
            whereArgs.add(id.toString())
            db = dbTran ?: readableDatabase
            cursor= db?.query(TableName,null,"${ENTRIES.Id} = ?",whereArgs.toTypedArray(),null,null,null)
            return setData(cursor).firstOrNull()
        } finally {
            cursor?.takeIf{!it.isClosed}?.close()
            db?.takeIf{ !it.inTransaction() && it.isOpen }?.close()
        }
    }

    /**
     * Returns one row with this barcode, or null. The query has no ORDER BY, so when several rows
     * match, the query does not fix which one comes first.
     */
    fun first(prod_Barcode: String,dbTran: SQLiteDatabase ?=null):ENTRIES?{
        var db:SQLiteDatabase?=null
        var cursor : Cursor? = null
        try {
            val whereArgs= ArrayList<String>()
            whereArgs.add(prod_Barcode)
            db = dbTran ?: readableDatabase
            cursor= db?.query(TableName,null,"${ENTRIES.Prod_Barcode} = ?",whereArgs.toTypedArray(),null,null,null)
            return setData(cursor).firstOrNull()
        } finally {
            cursor?.takeIf{!it.isClosed}?.close()
            db?.takeIf{ !it.inTransaction() && it.isOpen }?.close()
        }
    }

    /**
     * Row model shared by the table code, Gson and Android parcels. Only the fields that add,
     * addArray and update put into ContentValues are stored, while cus_Prod_Name and label_Price
     * travel only in memory, JSON and parcels.
     */
    class ENTRIES() : Parcelable {
        /**
         * The companion object named CREATOR is both the Parcelable creator Android looks up and
         * the holder of the table and column names. The import at the top of the file brings
         * TableName from it into scope.
         */
        companion object CREATOR : Parcelable.Creator<ENTRIES> {

            const val TableName= "BasketSellTable"
            const val Id= "_id"
            const val BillId= "BillId"
            const val Xsys_Id= "Xsys_Id"
            const val Vat_Typ_Idx= "Vat_Typ_Idx"
            const val Serv_Charge_Flag= "Serv_Charge_Flag"
            const val Uom_Id= "Uom_Id"
            const val Uom_Code= "Uom_Code"
            const val Prod_Lot_Id= "Prod_Lot_Id"
            const val Prod_Grp_Id= "Prod_Grp_Id"
            const val Prod_Sgrp_Id= "Prod_Sgrp_Id"
            const val Shop_Recommend_Typ_Idx= "Shop_Recommend_Typ_Idx"
            const val Prod_Ord_Typ_Idx= "Prod_Ord_Typ_Idx"
            const val Wgt_Base_Flag= "Wgt_Base_Flag"
            const val Prod_Remark_Grp_Id= "Prod_Remark_Grp_Id"
            const val Left_Ord_Qty = "Left_Ord_Qty "
            const val Remark= "Remark"
            const val Manual_Bom_Flag= "Manual_Bom_Flag"
            const val Min_Price = "Min_Price "
            const val Show_Promo_Desc= "Show_Promo_Desc"
            const val Select_Sub_Combo_Flag= "Select_Sub_Combo_Flag"
            const val Shop_Manual_Bom_Qty= "Shop_Manual_Bom_Qty"
            const val Expected_Shop_Ord_Min= "Expected_Shop_Ord_Min"
            const val Prod_Id= "Prod_Id"
            const val Prod_Name= "Prod_Name"
            const val Shop_Inv_Qty= "Shop_Inv_Qty"
            const val Sale_Price= "Sale_Price"
            const val Disc_Pct= "Disc_Pct"
            const val Disc_Amt= "Disc_Amt"
            const val Prod_Barcode= "Prod_Barcode"
            const val Serv_Charge_Able_Amt= "Serv_Charge_Able_Amt"
            const val Vat_Able_Amt= "Vat_Able_Amt"
            const val Non_Vat_Able_Amt= "Non_Vat_Able_Amt"
            const val Shop_Inv_Before_Disc_Amt= "Shop_Inv_Before_Disc_Amt"
            const val Shop_Inv_Amt= "Shop_Inv_Amt"
            const val Shop_Inv_xsys_Id = "Shop_Inv_xsys_Id"
            /**
             * No code in this class reads or writes a column under these two names.
             */
            const val Cus_Prod_Name = "Cus_Prod_Name"
            const val Label_Price = "Label_Price"

            override fun createFromParcel(parcel: Parcel): ENTRIES {
                return ENTRIES(parcel)
            }

            override fun newArray(size: Int): Array<ENTRIES?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each SerializedName value equals the matching column name, so Gson's JSON keys and the
         * table's columns use the same names.
         */
        @SerializedName("_id") var id= 0

        @SerializedName("Xsys_Id") var xsys_Id= 0

        /**
         * Nullable id-like fields default to -1. A default-constructed entry therefore stores -1
         * rather than NULL, and setData reads it back as null.
         */
        @SerializedName("Vat_Typ_Idx") var vat_Typ_Idx: Int?= -1

        @SerializedName("Serv_Charge_Flag") var serv_Charge_Flag: String?= ""

        @SerializedName("Uom_Id") var uom_Id= 0

        @SerializedName("Uom_Code") var uom_Code: String?= ""

        @SerializedName("Prod_Lot_Id") var prod_Lot_Id: Int?= -1

        @SerializedName("Prod_Grp_Id") var prod_Grp_Id: Int?= -1

        @SerializedName("Prod_Sgrp_Id") var prod_Sgrp_Id: Int?= -1

        @SerializedName("Shop_Recommend_Typ_Idx") var shop_Recommend_Typ_Idx: Int?= -1

        @SerializedName("Prod_Ord_Typ_Idx") var prod_Ord_Typ_Idx: Int?= -1

        @SerializedName("Wgt_Base_Flag") var wgt_Base_Flag: String?= ""

        @SerializedName("Prod_Remark_Grp_Id") var prod_Remark_Grp_Id: Int?= -1

        @SerializedName("Left_Ord_Qty") var left_Ord_Qty= 0.00

        @SerializedName("Remark") var remark: String?= ""

        @SerializedName("Manual_Bom_Flag") var manual_Bom_Flag: String?= ""

        @SerializedName("Min_Price") var min_Price= 0.00

        @SerializedName("Show_Promo_Desc") var show_Promo_Desc: String?= ""

        @SerializedName("Select_Sub_Combo_Flag") var select_Sub_Combo_Flag: String?= ""

        @SerializedName("Shop_Manual_Bom_Qty") var shop_Manual_Bom_Qty= 0.00

        @SerializedName("Expected_Shop_Ord_Min") var expected_Shop_Ord_Min= 0.00

        @SerializedName("Prod_Id") var prod_Id= 0

        @SerializedName("BillId") var billId= 0

        @SerializedName("Prod_Name") var prod_Name: String?= ""

        @SerializedName("Shop_Inv_Qty") var shop_Inv_Qty= 0.00

        @SerializedName("Sale_Price") var sale_Price= 0.00

        @SerializedName("Disc_Pct") var disc_Pct= 0.00

        @SerializedName("Disc_Amt") var disc_Amt= 0.00

        @SerializedName("Prod_Barcode") var prod_Barcode: String?= ""

        @SerializedName("Serv_Charge_Able_Amt") var serv_Charge_Able_Amt= 0.00

        @SerializedName("Vat_Able_Amt") var vat_Able_Amt= 0.00

        @SerializedName("Non_Vat_Able_Amt") var non_Vat_Able_Amt= 0.00

        @SerializedName("Shop_Inv_Before_Disc_Amt") var shop_Inv_Before_Disc_Amt= 0.00

        @SerializedName("Shop_Inv_Amt") var shop_Inv_Amt= 0.00

        @SerializedName("Shop_Inv_xsys_Id") var shop_Inv_xsys_Id: Int?= -1

        @SerializedName("Cus_Prod_Name") var cus_Prod_Name: String?= ""

        @SerializedName("Label_Price") var label_Price: Double= 0.00

        /**
         * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a
         * field needs the same change in both places, or later values shift into the wrong fields.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readInt()
            xsys_Id = parcel.readInt()
            // readValue returns what writeValue stored, including null, and as? Int turns any
            // other type into null instead of throwing.
            vat_Typ_Idx = parcel.readValue(Int::class.java.classLoader) as? Int
            serv_Charge_Flag = parcel.readString()
            uom_Id = parcel.readInt()
            uom_Code = parcel.readString()
            prod_Lot_Id = parcel.readValue(Int::class.java.classLoader) as? Int
            prod_Grp_Id = parcel.readValue(Int::class.java.classLoader) as? Int
            prod_Sgrp_Id = parcel.readValue(Int::class.java.classLoader) as? Int
            shop_Recommend_Typ_Idx = parcel.readValue(Int::class.java.classLoader) as? Int
            prod_Ord_Typ_Idx = parcel.readValue(Int::class.java.classLoader) as? Int
            wgt_Base_Flag = parcel.readString()
            prod_Remark_Grp_Id = parcel.readValue(Int::class.java.classLoader) as? Int
            left_Ord_Qty = parcel.readDouble()
            remark = parcel.readString()
            manual_Bom_Flag = parcel.readString()
            min_Price = parcel.readDouble()
            show_Promo_Desc = parcel.readString()
            select_Sub_Combo_Flag = parcel.readString()
            shop_Manual_Bom_Qty = parcel.readDouble()
            expected_Shop_Ord_Min = parcel.readDouble()
            prod_Id = parcel.readInt()
            billId = parcel.readInt()
            prod_Name = parcel.readString()
            shop_Inv_Qty = parcel.readDouble()
            sale_Price = parcel.readDouble()
            disc_Pct = parcel.readDouble()
            disc_Amt = parcel.readDouble()
            prod_Barcode = parcel.readString()
            serv_Charge_Able_Amt = parcel.readDouble()
            vat_Able_Amt = parcel.readDouble()
            non_Vat_Able_Amt = parcel.readDouble()
            shop_Inv_Before_Disc_Amt = parcel.readDouble()
            shop_Inv_Amt = parcel.readDouble()
            shop_Inv_xsys_Id = parcel.readValue(Int::class.java.classLoader) as? Int
            cus_Prod_Name = parcel.readString()
            label_Price = parcel.readDouble()
        }

        /**
         * writeValue is used for the nullable Ints so a null survives the parcel distinct from any
         * number; writeString accepts null strings as well.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(xsys_Id)
            parcel.writeValue(vat_Typ_Idx)
            parcel.writeString(serv_Charge_Flag)
            parcel.writeInt(uom_Id)
            parcel.writeString(uom_Code)
            parcel.writeValue(prod_Lot_Id)
            parcel.writeValue(prod_Grp_Id)
            parcel.writeValue(prod_Sgrp_Id)
            parcel.writeValue(shop_Recommend_Typ_Idx)
            parcel.writeValue(prod_Ord_Typ_Idx)
            parcel.writeString(wgt_Base_Flag)
            parcel.writeValue(prod_Remark_Grp_Id)
            parcel.writeDouble(left_Ord_Qty)
            parcel.writeString(remark)
            parcel.writeString(manual_Bom_Flag)
            parcel.writeDouble(min_Price)
            parcel.writeString(show_Promo_Desc)
            parcel.writeString(select_Sub_Combo_Flag)
            parcel.writeDouble(shop_Manual_Bom_Qty)
            parcel.writeDouble(expected_Shop_Ord_Min)
            parcel.writeInt(prod_Id)
            parcel.writeInt(billId)
            parcel.writeString(prod_Name)
            parcel.writeDouble(shop_Inv_Qty)
            parcel.writeDouble(sale_Price)
            parcel.writeDouble(disc_Pct)
            parcel.writeDouble(disc_Amt)
            parcel.writeString(prod_Barcode)
            parcel.writeDouble(serv_Charge_Able_Amt)
            parcel.writeDouble(vat_Able_Amt)
            parcel.writeDouble(non_Vat_Able_Amt)
            parcel.writeDouble(shop_Inv_Before_Disc_Amt)
            parcel.writeDouble(shop_Inv_Amt)
            parcel.writeValue(shop_Inv_xsys_Id)
            parcel.writeString(cus_Prod_Name)
            parcel.writeDouble(label_Price)
        }

        /**
         * Returning 0 declares that the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }
    }
}
