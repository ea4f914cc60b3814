package brivitia.shipmentapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import brivitia.common.model.BaseCmdGrp

class CmdGrp3Model {

    /**
     * Response has a no-argument constructor, so every field starts as null. A field stays null
     * when its key is missing from the JSON.
     */
    class Response() : BaseCmdGrp() {
        @SerializedName("TShipProdLot")
        private var tShipProdLot: TShipProdLot? = null

        @SerializedName("TShipProd")
        private var tShipProd: TShipProd? = null

        @SerializedName("TShipPackTypProd")
        private var tShipPackTypProd: TShipPackTypProd? = null


        class TShip {
            @SerializedName("Ship_Id")
            private var shipId: Int? = null

            @SerializedName("Ship_Ref_Id")
            private var shipRefId: Int? = null

            @SerializedName("L_Usr_Id")
            private var lUsrId: Int? = null

            @SerializedName("L_Date")
            private var lDate: String? = null


            /**
             * Gson fills this from a JSON array. It is null when the key is absent and an empty
             * list when the array is empty.
             */
            @SerializedName("TShipProd")
            private var tShipProd: List<TShipProd>? = null

            class TShipPackTyp {
                @SerializedName("Xsys_Id")
                private var xsysId: Int? = null

                @SerializedName("Ship_Id")
                private var shipId: Int? = null


                @SerializedName("Item_No")
                private var itemNo: Double? = null

                @SerializedName("L_Usr_Id")
                private var lUsrId: Int? = null

                @SerializedName("L_Date")
                private var lDate: String? = null


                @SerializedName("Ship_Pack_Item")
                private var shipPackItem: Int? = null


                @SerializedName("TShipPackTypProd")
                private var tShipPackTypProd: ArrayList<TShipPackTypProd>? = null

                /**
                 * equals and hashCode below replace the versions the data class would generate.
                 * Both cover all twenty properties, so a new property must be added to both and to
                 * writeToParcel.
                 */
                data class TShipPackTypProd(
                    @SerializedName("Assort_Id")
                    var assortId: Int? = null,
                    @SerializedName("Assort_Id_XShow")
                    var assortIdXShow: String? = null,
                    @SerializedName("Assort_Qty")
                    var assortQty: Double? = null,
                    @SerializedName("Item_No")
                    var itemNo: Double? = null,
                    @SerializedName("L_Date")
                    var lDate: String? = null,
                    @SerializedName("L_Usr_Id")
                    var lUsrId: Int? = null,
                    @SerializedName("Prod_Id")
                    var prodId: Int? = null,
                    @SerializedName("Prod_Barcode")
                    var prodBarcode: String? = null,
                    @SerializedName("Prod_Id_XShow")
                    var prodIdXShow: String? = null,
                    @SerializedName("Prod_Lot_Id")
                    var prodLotId: Int? = null,
                    @SerializedName("Prod_Lot_Id_XShow")
                    var prodLotIdXShow: String? = null,
                    @SerializedName("Prod_Name")
                    var prodName: String? = null,
                    @SerializedName("Ship_Id")
                    var shipId: Int? = null,
                    @SerializedName("Ship_Pack_Det_Item")
                    var shipPackDetItem: Int? = null,
                    @SerializedName("Ship_Pack_Item")
                    var shipPackItem: Int? = null,
                    @SerializedName("Ship_Qty")
                    var shipQty: Double? = null,
                    @SerializedName("TShipPackTypProd")
                    var tShipPackTypProd: String? = null,
                    @SerializedName("Uom_Id")
                    var uomId: Int? = null,
                    @SerializedName("Uom_Id_XShow")
                    var uomIdXShow: String? = null,
                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null

                ) : Parcelable {
                    // Doubles are compared with equals(), not with IEEE 754 ==
                    override fun equals(other: Any?): Boolean {
                        if (this === other) return true
                        // A data class is final, so this type check keeps equals symmetric.
                        if (other !is TShipPackTypProd) return false

                        if (assortId != other.assortId) return false
                        if (assortIdXShow != other.assortIdXShow) return false
                        // Because the comparison uses equals(), NaN matches NaN and 0.0 does not
                        // match -0.0. This agrees with Double.hashCode below, which hashes 0.0 and
                        // -0.0 differently.
                        if ((assortQty as Any?) != other.assortQty) return false
                        if ((itemNo as Any?) != other.itemNo) return false
                        if (lDate != other.lDate) return false
                        if (lUsrId != other.lUsrId) return false
                        if (prodId != other.prodId) return false
                        if (prodBarcode != other.prodBarcode) return false
                        if (prodIdXShow != other.prodIdXShow) return false
                        if (prodLotId != other.prodLotId) return false
                        if (prodLotIdXShow != other.prodLotIdXShow) return false
                        if (prodName != other.prodName) return false
                        if (shipId != other.shipId) return false
                        if (shipPackDetItem != other.shipPackDetItem) return false
                        if (shipPackItem != other.shipPackItem) return false
                        if ((shipQty as Any?) != other.shipQty) return false
                        if (tShipPackTypProd != other.tShipPackTypProd) return false
                        if (uomId != other.uomId) return false
                        if (uomIdXShow != other.uomIdXShow) return false
                        if (xsysId != other.xsysId) return false

                        return true
                    }

                    // This uses the same fields in the same order as equals. A null counts as 0,
                    // and an Int adds its own value. Overflow wraps without error. For example,
                    // assortId = 2 and assortIdXShow = null give 31 * 2 + 0 = 62 after the second
                    // step.
                    override fun hashCode(): Int {
                        var result = assortId ?: 0
                        result = 31 * result + (assortIdXShow?.hashCode() ?: 0)
                        result = 31 * result + (assortQty?.hashCode() ?: 0)
                        result = 31 * result + (itemNo?.hashCode() ?: 0)
                        result = 31 * result + (lDate?.hashCode() ?: 0)
                        result = 31 * result + (lUsrId ?: 0)
                        result = 31 * result + (prodId ?: 0)
                        result = 31 * result + (prodBarcode?.hashCode() ?: 0)
                        result = 31 * result + (prodIdXShow?.hashCode() ?: 0)
                        result = 31 * result + (prodLotId ?: 0)
                        result = 31 * result + (prodLotIdXShow?.hashCode() ?: 0)
                        result = 31 * result + (prodName?.hashCode() ?: 0)
                        result = 31 * result + (shipId ?: 0)
                        result = 31 * result + (shipPackDetItem ?: 0)
                        result = 31 * result + (shipPackItem ?: 0)
                        result = 31 * result + (shipQty?.hashCode() ?: 0)
                        result = 31 * result + (tShipPackTypProd?.hashCode() ?: 0)
                        result = 31 * result + (uomId ?: 0)
                        result = 31 * result + (uomIdXShow?.hashCode() ?: 0)
                        result = 31 * result + (xsysId ?: 0)
                        return result
                    }

                    // The key leaves out quantities, item numbers, dates, user id and display
                    // texts. Two lines that differ only in those fields map to the same key. The
                    // generated equals treats two nulls as equal, so lines with no id on a field
                    // still match on that field.
                    data class KeyTShipPackTypProd(
                        val prodId: Int?,
                        val prodLotId: Int?,
                        val assortId: Int?,
                        val uomId: Int?,
                        val prodBarcode: String?,
                    )

                    // Key of a product line: product, lot, assortment, unit and barcode
                    fun toKeyTShipPackTypProd(): KeyTShipPackTypProd = KeyTShipPackTypProd(
                        prodId, prodLotId, assortId, uomId, prodBarcode
                    )


                    // Nothing written here is a file descriptor, so no content flags are reported.
                    override fun describeContents(): Int = 0

                    // The field order and the write method for each field form the parcel layout.
                    // A reader must take the values back in exactly this order, using readValue
                    // and readString to match. writeValue records a type tag, so a null Int or
                    // Double comes back as null, which writeInt or writeDouble cannot carry.
                    override fun writeToParcel(dest: Parcel, flags: Int) {
                        dest.writeValue(assortId)
                        dest.writeString(assortIdXShow)
                        dest.writeValue(assortQty)
                        dest.writeValue(itemNo)
                        dest.writeString(lDate)
                        dest.writeValue(lUsrId)
                        dest.writeValue(prodId)
                        dest.writeString(prodBarcode)
                        dest.writeString(prodIdXShow)
                        dest.writeValue(prodLotId)
                        dest.writeString(prodLotIdXShow)
                        dest.writeString(prodName)
                        dest.writeValue(shipId)
                        dest.writeValue(shipPackDetItem)
                        dest.writeValue(shipPackItem)
                        dest.writeValue(shipQty)
                        dest.writeString(tShipPackTypProd)
                        dest.writeValue(uomId)
                        dest.writeString(uomIdXShow)
                        dest.writeValue(xsysId)
                    }

                    companion object
                }
            }

            /**
             * Lot records arrive as a list under TShipProdLot. The TShipProd key inside a product
             * is read as a plain string, not as nested objects.
             */
            class TShipProd(
                @SerializedName("Assort_Id")
                private var assortId: Int? = null,

                @SerializedName("Assort_Id_XShow")
                private var assortIdXShow: String? = null,

                @SerializedName("Assort_Qty")
                private var assortQty: Double? = null,

                @SerializedName("Item_No")
                private var itemNo: Double? = null,

                @SerializedName("L_Date")
                private var lDate: String? = null,

                @SerializedName("L_Usr_Id")
                private var lUsrId: Int? = null,

                @SerializedName("Lot_Typ_Idx")
                private var lotTypIdx: Int? = null,

                @SerializedName("Lot_Typ_Idx_XShow")
                private var lotTypIdxXShow: String? = null,

                @SerializedName("Prod_Barcode")
                private var prodBarcode: String? = null,

                @SerializedName("Prod_Id")
                private var prodId: Int? = null,

                @SerializedName("Prod_Id_XShow")
                private var prodIdXShow: String? = null,

                @SerializedName("Prod_Name")
                private var prodName: String? = null,

                @SerializedName("Ship_Id")
                private var shipId: Int? = null,

                @SerializedName("Ship_Item")
                private var shipItem: Int? = null,

                @SerializedName("Ship_Qty")
                private var shipQty: Double? = null,

                @SerializedName("Ship_Ref_Id")
                private var shipRefId: Int? = null,

                @SerializedName("Ship_Ref_Item")
                private var shipRefItem: Int? = null,

                @SerializedName("TShipProd")
                private var tShipProd: String? = null,

                @SerializedName("TShipProdLot")
                private var tShipProdLot: List<TShipProdLot>? = null,

                @SerializedName("Uom_Id")
                private var uomId: Int? = null,

                @SerializedName("Uom_Id_XShow")
                private var uomIdXShow: String? = null,

                @SerializedName("Xsys_Id")
                private var xsysId: Int? = null,
            )

        }


    }

}
