/*
 * Stores payment records for a sale in the local SQLite table named PaidTable and reads them back.
 * ENTRIES is both the row model and, through its companion object, the source of the table and
 * column names. add writes one ENTRIES as a row inside a transaction. delete and deleteAll remove
 * rows, and toList turns every row back into ENTRIES objects. Each method closes the database
 * handle it opened, except when toList is given a caller's database.
 */
package brivitia.pos.sqllite

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.google.gson.annotations.SerializedName

class PaidTable (context: Context) : DBHelper(context) {

    /**
     * One payment row. The SerializedName keys are the JSON names Gson uses for each field, while
     * the database columns use the companion constants. Nullable fields default to "", -1 or 0.0,
     * and toList turns the "" and -1 sentinels back into null.
     */
    class ENTRIES {
        @SerializedName("Id")
        var id: String = ""
        @SerializedName("Paid_Amount")
        var paidAmount:Double = 0.0
        @SerializedName("Paid_Name")
        var paidName: String = ""
        @SerializedName("PaidType_Id")
        var paidTypeId:Int = 0
        /**
         * Because the default here is "" and not null, an ENTRIES saved without setting authCode
         * is stored as "" and read back by toList as null.
         */
        @SerializedName("Auth_Code")
        var authCode: String? = ""
        @SerializedName("Bank_Id")
        var bankId:Int? = -1
        @SerializedName("billPaymentRef2")
        var billPaymentRef2: String? = ""
        @SerializedName("CC_Amt")
        var cCAmt: Double? = 0.0
        @SerializedName("CC_Bank_Basket_Id")
        var cCBankBasketId:Int? = -1
        @SerializedName("CC_No")
        var cCNo: String? = ""
        @SerializedName("CC_Rv_Amt")
        var cCRvAmt: Double? = 0.0
        @SerializedName("CC_Transaction_Id")
        var cCTransactionId: String? = ""
        @SerializedName("CC_Typ_Idx")
        var cCTypIdx: Int? = -1
        @SerializedName("Card_Issuer")
        var cardIssuer: String? = ""
        @SerializedName("Edc_Bank_Id")
        var edcBankId:Int? = -1
        @SerializedName("Edc_Batch_No")
        var edcBatchNo: String? = ""
        @SerializedName("Edc_Date_Trans")
        var edcDateTrans: String? = ""
        @SerializedName("Edc_Time_Trans")
        var edcTimeTrans: String? = ""
        @SerializedName("Item_No")
        var itemNo: Double? = 0.0
        @SerializedName("Manual_Close_QR_Flag")
        var manualCloseQRFlag: String? = ""
        @SerializedName("Merchant_Id")
        var merchantId: String? = ""
        @SerializedName("Pay_Typ_Idx")
        var payTypIdx:Int? = -1
        @SerializedName("Qr_Typ_Idx")
        var qrTypIdx:Int? = -1
        @SerializedName("Remark")
        var remark: String? = ""
        @SerializedName("Retrieval_Ref_No")
        var retrievalRefNo: String? = ""
        @SerializedName("Shop_Inv_CC_Item")
        var shopInvCCItem:Int? = -1
        @SerializedName("Shop_Inv_Id")
        var shopInvId:Int? = -1
        @SerializedName("Terminal_No")
        var terminalNo: String? = ""
        @SerializedName("Trace_No")
        var traceNo: String? = ""
        @SerializedName("TransactionId")
        var transactionId: String? = ""
        @SerializedName("Cash_Amt")
        var cashAmt: Double? = 0.0
        @SerializedName("Chng_Amt")
        var chngAmt: Double? = 0.0
        @SerializedName("Pay_Adj_Amt")
        var payAdjAmt: Double? = 0.0
        @SerializedName("QR_Code")
        var qRCode: String? = ""
        @SerializedName("QR_Amt")
        var qRAmt: Double? = 0.0

        /**
         * Column names for the table. Each constant shares its name with a property, so
         * ENTRIES.paidAmount refers to the column name "paidAmount", while data.paidAmount on an
         * instance refers to the value.
         */
        companion object {
            const val TableName = "PaidTable"
            const val paidAmount = "paidAmount"
            const val paidName = "paidName"
            const val paidTypeId = "paidTypeId"
            const val authCode = "authCode"
            const val bankId = "bankId"
            const val billPaymentRef2 = "billPaymentRef2"
            const val cCAmt = "cCAmt"
            const val cCBankBasketId = "cCBankBasketId"
            const val cCNo = "cCNo"
            const val cCRvAmt = "cCRvAmt"
            const val cCTransactionId = "cCTransactionId"
            const val cCTypIdx = "cCTypIdx"
            const val cardIssuer = "cardIssuer"
            const val edcBankId = "edcBankId"
            const val edcBatchNo = "edcBatchNo"
            const val edcDateTrans = "edcDateTrans"
            const val edcTimeTrans = "edcTimeTrans"
            const val itemNo = "itemNo"
            const val manualCloseQRFlag = "manualCloseQRFlag"
            const val merchantId = "merchantId"
            const val payTypIdx = "payTypIdx"
            const val qrTypIdx = "qrTypIdx"
            const val remark = "remark"
            const val retrievalRefNo = "retrievalRefNo"
            const val shopInvCCItem = "shopInvCCItem"
            const val shopInvId = "shopInvId"
            const val terminalNo = "terminalNo"
            const val traceNo = "traceNo"
            const val transactionId = "transactionId"
            const val cashAmt = "cashAmt"
            const val chngAmt = "chngAmt"
            const val payAdjAmt = "payAdjAmt"
            const val qRCode = "qRCode"
            const val qRAmt = "qRAmt"
            /**
             * The key column is "_id", which differs from the property name id. delete matches
             * against this column, and toList reads it as column 0.
             */
            const val Id = "_id"
        }
    }

    /**
     * Inserts one row built from data. data.id is never written, so whatever _id the row gets
     * comes from the table and not from the caller.
     */
    fun add(data:ENTRIES) {
        val db = writableDatabase
        // The insert runs inside a transaction, which must be marked successful before it ends or
        // the insert is not kept.
        db.beginTransaction()

        try {
            val contentValues = ContentValues()

            // Each ENTRIES.x on the left is the column-name constant, and each data.x is the
            // instance value. Nullable values that are null go into the row as SQL NULL.
            contentValues.put(ENTRIES.paidAmount, data.paidAmount)
            contentValues.put(ENTRIES.paidName, data.paidName)
            contentValues.put(ENTRIES.paidTypeId, data.paidTypeId)
            contentValues.put(ENTRIES.authCode, data.authCode)
            contentValues.put(ENTRIES.bankId, data.bankId)
            contentValues.put(ENTRIES.billPaymentRef2, data.billPaymentRef2)
            contentValues.put(ENTRIES.cCAmt, data.cCAmt)
            contentValues.put(ENTRIES.cCBankBasketId, data.cCBankBasketId)
            contentValues.put(ENTRIES.cCNo, data.cCNo)
            contentValues.put(ENTRIES.cCRvAmt, data.cCRvAmt)
            contentValues.put(ENTRIES.cCTransactionId, data.cCTransactionId)
            contentValues.put(ENTRIES.cCTypIdx, data.cCTypIdx)
            contentValues.put(ENTRIES.cardIssuer, data.cardIssuer)
            contentValues.put(ENTRIES.edcBankId, data.edcBankId)
            contentValues.put(ENTRIES.edcBatchNo, data.edcBatchNo)
            contentValues.put(ENTRIES.edcDateTrans, data.edcDateTrans)
            contentValues.put(ENTRIES.edcTimeTrans, data.edcTimeTrans)
            contentValues.put(ENTRIES.itemNo, data.itemNo)
            contentValues.put(ENTRIES.manualCloseQRFlag, data.manualCloseQRFlag)
            contentValues.put(ENTRIES.merchantId, data.merchantId)
            contentValues.put(ENTRIES.payTypIdx, data.payTypIdx)
            contentValues.put(ENTRIES.qrTypIdx, data.qrTypIdx)
            contentValues.put(ENTRIES.remark, data.remark)
            contentValues.put(ENTRIES.retrievalRefNo, data.retrievalRefNo)
            contentValues.put(ENTRIES.shopInvCCItem, data.shopInvCCItem)
            contentValues.put(ENTRIES.shopInvId, data.shopInvId)
            contentValues.put(ENTRIES.terminalNo, data.terminalNo)
            contentValues.put(ENTRIES.traceNo, data.traceNo)
            contentValues.put(ENTRIES.transactionId, data.transactionId)
            contentValues.put(ENTRIES.cashAmt, data.cashAmt)
            contentValues.put(ENTRIES.chngAmt, data.chngAmt)
            contentValues.put(ENTRIES.payAdjAmt, data.payAdjAmt)
            contentValues.put(ENTRIES.qRCode, data.qRCode)
            contentValues.put(ENTRIES.qRAmt, data.qRAmt)

            // The row id that insert returns is ignored, so the caller gets no confirmation of the
            // new _id.
            db.insert(ENTRIES.TableName, null, contentValues)

            db.setTransactionSuccessful()
            db.endTransaction()
        } catch (e: Exception) {
            throw e
        } finally {
            // The database is closed only when no transaction is still open on it, so a connection
            // left mid-transaction is not closed here.
            if (!db.inTransaction()) {
                if (db.isOpen) {
                    db.close()
                }
            }
        }
    }

     /**
      * Removes rows whose _id equals Id and returns how many were deleted. For example,
      * delete("5") returns 1 if a row with _id 5 existed, otherwise 0. It then closes the
      * database.
      */
     fun delete(Id: String): Int {
        val list = ArrayList<String>()
        list.add(Id)
        val db = readableDatabase
        // Id is passed as a bound argument for the "?" placeholder rather than joined into the SQL
        // text.
        val delRow = db.delete(ENTRIES.TableName, ENTRIES.Id + " = ?", list.toTypedArray())
         if (db.isOpen) {
             db.close()
         }
        return  delRow
    }

    /**
     * A null where clause deletes every row in PaidTable. The value that delete reports is
     * returned, and the database is closed.
     */
    fun deleteAll(): Int {
        val db = writableDatabase
        val delRow = db.delete(ENTRIES.TableName, null, null)
        if (db.isOpen) {
            db.close()
        }
        return  delRow
    }

    /**
     * Reads every row into a list of ENTRIES, in the order the query returns them.
     */
    fun toList(dbTran:SQLiteDatabase? = null): ArrayList<ENTRIES> {

        // When dbTran is given, the read uses that connection, for example one already inside the
        // caller's transaction, and leaves it open. Otherwise the method opens and later closes
        // its own connection.
        val db = dbTran ?: readableDatabase
        val cursor = db.query(ENTRIES.TableName, null, null,
            null, null, null, null)

        // On an empty table, moveToFirst finds no row, isAfterLast is already true, and the loop
        // is skipped, so an empty list is returned.
        cursor?.moveToFirst()

        val DataList = ArrayList<ENTRIES>()
        try {
            while (!cursor!!.isAfterLast) {

                val data = ENTRIES()

                // Columns are read by position and not by name. This assumes _id is column 0 and
                // the other 34 columns follow in the same order that add puts them. If the table's
                // column order changes, these indexes must change too.
                data.id = cursor.getString(0)

                data.paidAmount = cursor.getDouble(1)

                data.paidName = cursor.getString(2)

                data.paidTypeId = cursor.getInt(3)

                // An empty string stored by add becomes null here, which restores the nullable
                // meaning of "" defaults.
                data.authCode = if (cursor.getString(4) == "") null else cursor.getString(4)

                // isNull is checked first. SQL NULL, and the -1 default sentinel, both become
                // null. For example, a stored bankId of -1 comes back as null, and 7 comes back as
                // 7.
                data.bankId = if (cursor.isNull(5) || cursor.getInt(5) == -1) null else cursor.getInt(5)

                data.billPaymentRef2 = if (cursor.getString(6) == "") null else cursor.getString(6)

                // Double columns are copied as they are, with no sentinel mapping, so a stored 0.0
                // stays 0.0 and does not become null.
                data.cCAmt = cursor.getDouble(7)

                data.cCBankBasketId = if (cursor.isNull(8) || cursor.getInt(8) == -1) null else cursor.getInt(8)

                data.cCNo = if (cursor.getString(9) == "") null else cursor.getString(9)

                data.cCRvAmt = cursor.getDouble(10)

                data.cCTransactionId = if (cursor.getString(11) == "") null else cursor.getString(11)

                data.cCTypIdx = if (cursor.isNull(12) || cursor.getInt(12) == -1) null else cursor.getInt(12)

                data.cardIssuer = if (cursor.getString(13) == "") null else cursor.getString(13)

                data.edcBankId = if (cursor.isNull(14) || cursor.getInt(14) == -1) null else cursor.getInt(14)

                data.edcBatchNo = if (cursor.getString(15) == "") null else cursor.getString(15)

                data.edcDateTrans = if (cursor.getString(16) == "") null else cursor.getString(16)

                data.edcTimeTrans = if (cursor.getString(17) == "") null else cursor.getString(17)

                data.itemNo = cursor.getDouble(18)

                data.manualCloseQRFlag = if (cursor.getString(19) == "") null else cursor.getString(19)

                data.merchantId = if (cursor.getString(20) == "") null else cursor.getString(20)

                data.payTypIdx = if (cursor.isNull(21) || cursor.getInt(21) == -1) null else cursor.getInt(21)

                data.qrTypIdx = if (cursor.isNull(22) || cursor.getInt(22) == -1) null else cursor.getInt(22)

                data.remark = if (cursor.getString(23) == "") null else cursor.getString(23)

                data.retrievalRefNo = if (cursor.getString(24) == "") null else cursor.getString(24)

                data.shopInvCCItem = if (cursor.isNull(25) || cursor.getInt(25) == -1) null else cursor.getInt(25)

                data.shopInvId = if (cursor.isNull(26) || cursor.getInt(26) == -1) null else cursor.getInt(26)

                data.terminalNo = if (cursor.getString(27) == "") null else cursor.getString(27)

                data.traceNo = if (cursor.getString(28) == "") null else cursor.getString(28)

                data.transactionId = if (cursor.getString(29) == "") null else cursor.getString(29)

                data.cashAmt = cursor.getDouble(30)

                data.chngAmt = cursor.getDouble(31)

                data.payAdjAmt = cursor.getDouble(32)

                data.qRCode = if (cursor.getString(33) == "") null else cursor.getString(33)

                data.qRAmt = cursor.getDouble(34)

                DataList.add(data)
                // The cursor advances after each row. Once it moves past the last row, isAfterLast
                // ends the loop.
                cursor.moveToNext()
            }

        }
        catch (e: Exception) {
            throw e
        }
        finally {
            // The cursor is always closed, whether the loop finished or threw.
            if (cursor != null && !cursor.isClosed)
            {
                cursor.close()
            }

            // Only a connection that this method opened is closed. A caller-supplied dbTran stays
            // open for the caller to finish.
            if (dbTran == null && db.isOpen) {
                db.close()
            }
        }

        return DataList
    }

}
