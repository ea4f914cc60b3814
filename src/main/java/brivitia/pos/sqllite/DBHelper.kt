/*
 * Creates and versions the local SQLite store for the point of sale: a table of product line rows,
 * a second table with exactly the same columns, one table of sale rows and one of payment rows.
 * SQLiteOpenHelper calls onCreate once, when no database file exists yet, and calls onUpgrade when
 * the stored version is lower than DB_VERSION. The upgrade drops all four tables and rebuilds them
 * through onCreate, so every stored row is lost. No foreign keys link the tables, so any link
 * between sale, line and payment rows is kept only by the code that writes them.
 */
package brivitia.pos.sqllite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Open so it can be subclassed. The name and version are read from the companion when the
 * superclass constructor runs, so they fix which file is opened and which version it is checked
 * against.
 */
open class DBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    companion object {
        /**
         * Raising this, for example from 1 to 2, makes the next open of an existing version-1
         * database call onUpgrade(db, 1, 2), and that call wipes all stored data.
         */
        private var DB_VERSION = 1
        private var DB_NAME = "Brivitia_POS"
    }

    /**
     * Runs only when the database file is first created. None of the statements use IF NOT EXISTS,
     * so calling this while the tables already exist throws. If db is null, every safe call is
     * skipped and nothing happens.
     */
    override fun onCreate(db: SQLiteDatabase?) {


        // Line-item rows. Declaring _id as INTEGER PRIMARY KEY AUTOINCREMENT makes it an alias of
        // the rowid and stops ids of deleted rows from being reused. Under SQLite type rules,
        // columns typed DOUBLE get REAL affinity, and the flag columns are stored as TEXT.
        db?.execSQL(
            "CREATE TABLE BasketSellTable (" +
                    "_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
                    "Xsys_Id INTEGER," +
                    "Vat_Typ_Idx INTEGER," +
                    "Serv_Charge_Flag TEXT," +
                    "Uom_Id INTEGER," +
                    "Uom_Code TEXT," +
                    "Prod_Lot_Id INTEGER," +
                    "Prod_Grp_Id INTEGER," +
                    "Prod_Sgrp_Id INTEGER," +
                    "Shop_Recommend_Typ_Idx INTEGER," +
                    "Prod_Ord_Typ_Idx INTEGER," +
                    "Wgt_Base_Flag TEXT," +
                    "Prod_Remark_Grp_Id INTEGER," +
                    "Left_Ord_Qty  DOUBLE," +
                    "Remark TEXT," +
                    "Manual_Bom_Flag TEXT," +
                    "Min_Price  DOUBLE," +
                    "Show_Promo_Desc TEXT," +
                    "Select_Sub_Combo_Flag TEXT," +
                    "Shop_Manual_Bom_Qty DOUBLE," +
                    "Expected_Shop_Ord_Min DOUBLE," +
                    "Prod_Id INTEGER," +
                    "BillId TEXT," +
                    "Prod_Name TEXT," +
                    "Shop_Inv_Qty DOUBLE," +
                    "Sale_Price DOUBLE," +
                    "Disc_Pct DOUBLE," +
                    "Disc_Amt DOUBLE," +
                    "Prod_Barcode TEXT," +
                    "Serv_Charge_Able_Amt DOUBLE," +
                    "Vat_Able_Amt DOUBLE," +
                    "Non_Vat_Able_Amt DOUBLE," +
                    "Shop_Inv_Before_Disc_Amt DOUBLE," +
                    "Shop_Inv_Amt DOUBLE," +
                    "Shop_Inv_xsys_Id TEXT" +
                    ");"
        )


        // One row per sale, holding the totals, discount, invoice number, QR data and the invoice
        // date. The date is stored as TEXT, so sorting by date depends on the string format that
        // is written.
        db?.execSQL(
            "CREATE TABLE SellTable (" +
                    "_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
                    "PercentDiscount DOUBLE," +
                    "Disc_Amt DOUBLE," +
                    "ShopInvId INTEGER," +
                    "TotalAmount DOUBLE," +
                    "CS_Xsys_Id INTEGER," +
                    "Shop_Inv_No TEXT," +
                    "billPaymentRef2 TEXT," +
                    "QR_Code TEXT," +
                    "Qr_Amt DOUBLE," +
                    "Shop_Inv_Date TEXT" +
                    ");"
        )

        // This column list matches BasketSellTable one for one, so rows can be copied between the
        // two tables using the same column names. Any change to one list needs the same change in
        // the other.
        db?.execSQL(
            "CREATE TABLE BasketSellTableDelete (" +
                    "_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
                    "Xsys_Id INTEGER," +
                    "Vat_Typ_Idx INTEGER," +
                    "Serv_Charge_Flag TEXT," +
                    "Uom_Id INTEGER," +
                    "Uom_Code TEXT," +
                    "Prod_Lot_Id INTEGER," +
                    "Prod_Grp_Id INTEGER," +
                    "Prod_Sgrp_Id INTEGER," +
                    "Shop_Recommend_Typ_Idx INTEGER," +
                    "Prod_Ord_Typ_Idx INTEGER," +
                    "Wgt_Base_Flag TEXT," +
                    "Prod_Remark_Grp_Id INTEGER," +
                    "Left_Ord_Qty  DOUBLE," +
                    "Remark TEXT," +
                    "Manual_Bom_Flag TEXT," +
                    "Min_Price  DOUBLE," +
                    "Show_Promo_Desc TEXT," +
                    "Select_Sub_Combo_Flag TEXT," +
                    "Shop_Manual_Bom_Qty DOUBLE," +
                    "Expected_Shop_Ord_Min DOUBLE," +
                    "Prod_Id INTEGER," +
                    "BillId TEXT," +
                    "Prod_Name TEXT," +
                    "Shop_Inv_Qty DOUBLE," +
                    "Sale_Price DOUBLE," +
                    "Disc_Pct DOUBLE," +
                    "Disc_Amt DOUBLE," +
                    "Prod_Barcode TEXT," +
                    "Serv_Charge_Able_Amt DOUBLE," +
                    "Vat_Able_Amt DOUBLE," +
                    "Non_Vat_Able_Amt DOUBLE," +
                    "Shop_Inv_Before_Disc_Amt DOUBLE," +
                    "Shop_Inv_Amt DOUBLE," +
                    "Shop_Inv_xsys_Id TEXT" +
                    ");"
        )

        // Payment rows, holding amounts, card and EDC terminal details, and QR fields. The
        // shopInvId and billPaymentRef2 columns share names with SellTable columns, but no
        // constraint is declared between them.
        db?.execSQL(
            "CREATE TABLE PaidTable (" +
                    "_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
                    "paidAmount DOUBLE," +
                    "paidName TEXT," +
                    "paidTypeId INTEGER," +
                    "authCode TEXT," +
                    "bankId INTEGER," +
                    "billPaymentRef2 TEXT," +
                    "cCAmt DOUBLE," +
                    "cCBankBasketId INTEGER," +
                    "cCNo TEXT," +
                    "cCRvAmt DOUBLE," +
                    "cCTransactionId TEXT," +
                    "cCTypIdx INTEGER," +
                    "cardIssuer TEXT," +
                    "edcBankId INTEGER," +
                    "edcBatchNo TEXT," +
                    "edcDateTrans TEXT," +
                    "edcTimeTrans TEXT," +
                    "itemNo DOUBLE," +
                    "manualCloseQRFlag TEXT," +
                    "merchantId TEXT," +
                    "payTypIdx INTEGER," +
                    "qrTypIdx INTEGER," +
                    "remark TEXT," +
                    "retrievalRefNo TEXT," +
                    "shopInvCCItem INTEGER," +
                    "shopInvId INTEGER," +
                    "terminalNo TEXT," +
                    "traceNo TEXT," +
                    "transactionId TEXT," +
                    "cashAmt DOUBLE," +
                    "chngAmt DOUBLE," +
                    "payAdjAmt DOUBLE," +
                    "qRCode TEXT," +
                    "qRAmt DOUBLE" +
                    ");"
        )
    }

    /**
     * oldVersion and newVersion are ignored, so every upgrade, from any version, is a full reset.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL("DROP TABLE IF EXISTS BasketSellTable")
        db?.execSQL("DROP TABLE IF EXISTS SellTable")
        db?.execSQL("DROP TABLE IF EXISTS BasketSellTableDelete")
        db?.execSQL("DROP TABLE IF EXISTS PaidTable")
        // This call must come after the drops, because the plain CREATE TABLE statements in
        // onCreate would fail on tables that still exist.
        onCreate(db)
    }

}
