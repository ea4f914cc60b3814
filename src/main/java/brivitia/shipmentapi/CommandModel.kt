/*
 * Describes the JSON bodies for a shipment command: a request that carries full shipment records
 * plus separate lists of child rows to delete, and a response that returns identifiers for each
 * shipment. Gson maps each property to the key in its SerializedName annotation, so Kotlin
 * property names can change freely but the keys must stay exact. A Request nests data three levels
 * deep: TShip holds detail, pack type, product and product pack lists; pack types hold pack-type
 * products; and products hold lots. Only TShipPackTypProd is Parcelable, so it alone can pass
 * through an Android Parcel, and it writes and reads its fields in one fixed order.
 */
package brivitia.shipmentapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCommand

/**
 * Serves only as a namespace for Request and Response and has no state of its own, so an instance
 * of it carries nothing.
 */
class CommandModel {
    /**
     * Every list property defaults to null and is a mutable ArrayList, so callers build the
     * request by assigning or appending to these lists before it is serialized.
     */
    class Request : BaseCommand() {
        /**
         * The element type is nullable, so this list accepts null entries as well as shipment
         * records.
         */
        @SerializedName("TShip")
        var tShip: java.util.ArrayList<TShip?>? = null

        /**
         * Each delete list sits beside TShip rather than inside a shipment, so a row to remove is
         * identified only by the Xsys_Id in its entry.
         */
        @SerializedName("TShipDet_Delete")
        var tShipDetDelete: java.util.ArrayList<TShipDetDelete>? = null

        @SerializedName("TShipPackTyp_Delete")
        var tShipPackTypDelete: java.util.ArrayList<TShipPackTypDelete>? = null

        @SerializedName("TShipPackTypProd_Delete")
        var tShipPackTypProdDelete: java.util.ArrayList<TShipPackTypProdDelete>? = null

        @SerializedName("TShipProd_Delete")
        var tShipProdDelete: java.util.ArrayList<TShipProdDelete>? = null

        @SerializedName("TShipProdLot_Delete")
        var tShipProdLotDelete: java.util.ArrayList<TShipProdLotDelete>? = null

        @SerializedName("TShipProdPack_Delete")
        var tShipProdPackDelete: java.util.ArrayList<TShipProdPackDelete>? = null

        /**
         * Holds one shipment header with its child collections. Every property is nullable with a
         * null default, so TShip() with no arguments is valid and fields can be set one at a time.
         * As a data class, its equality covers the nested lists element by element. tShipProd is a
         * mutable ArrayList of nullable items, while the other child lists are read-only List
         * types.
         */
        data class TShip(

            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,

            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,

            @SerializedName("Com_Id")
            var comId: Int? = null,

            @SerializedName("Contact_Id")
            var contactId: Int? = null,

            @SerializedName("Contact_Name")
            var contactName: String? = null,

            @SerializedName("Contact_Ship_Addr")
            var contactShipAddr: String? = null,

            @SerializedName("Contact_Ship_Addr_Item")
            var contactShipAddrItem: Int? = null,

            @SerializedName("Contact_Ship_Name")
            var contactShipName: String? = null,

            @SerializedName("Contact_Ship_Name_Item")
            var contactShipNameItem: Int? = null,

            @SerializedName("Dep_Id")
            var depId: Int? = null,

            @SerializedName("Manual_Flag")
            var manualFlag: String? = null,

            @SerializedName("Pack_Run_Flag")
            var packRunFlag: String? = null,

            @SerializedName("Ship_Date")
            var shipDate: String? = null,

            @SerializedName("Ship_Id")
            var shipId: Int? = null,

            @SerializedName("Ship_No")
            var shipNo: String? = null,

            @SerializedName("Ship_Ref_Typ_Idx")
            var shipRefTypIdx: Int? = null,

            @SerializedName("TShipDet")
            var tShipDet: List<TShipDet>? = null,

            @SerializedName("TShipPackTyp")
            var tShipPackTyp: List<TShipPackTyp>? = null,

            @SerializedName("TShipProd")
            var tShipProd: java.util.ArrayList<TShipProd?>? = null,

            @SerializedName("TShipProdPack")
            var tShipProdPack: List<TShipProdPack>? = null,

            @SerializedName("Trip_Flag")
            var tripFlag: String? = null,

            @SerializedName("Vehicle_Gross_Wgt")
            var vehicleGrossWgt: Double? = null,

            @SerializedName("Vehicle_Vlm")
            var vehicleVlm: Double? = null
        ) {
            // Ship_Id repeats a key that the enclosing TShip also has, but no code in these
            // classes copies it down. Each child is therefore serialized with whatever value the
            // caller set, or null.
            data class TShipDet(

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("Ship_Det_Item")
                var shipDetItem: Int? = null,

                @SerializedName("Ship_Id")
                var shipId: Int? = null,

                @SerializedName("Ship_Ref_Id")
                var shipRefId: Int? = null,

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            )
            // Owns its own list of TShipPackTypProd rows, so a pack type and the products under it
            // are serialized together as one element.
            data class TShipPackTyp(

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("Manual_Flag")
                var manualFlag: String? = null,

                @SerializedName("Pack_Typ_Barcode")
                var packTypBarcode: String? = null,

                @SerializedName("Pack_Typ_Id")
                var packTypId: Int? = null,

                @SerializedName("Pack_Typ_Qty")
                var packTypQty: Double? = null,

                @SerializedName("Pack_Typ_Uom_Id")
                var packTypUomId: Int? = null,

                @SerializedName("Ship_Id")
                var shipId: Int? = null,

                @SerializedName("Ship_Pack_Item")
                var shipPackItem: Int? = null,

                @SerializedName("TShipPackTypProd")
                var tShipPackTypProd: List<TShipPackTypProd>? = null,

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) {
                /**
                 * The only class here that implements Parcelable, and it is also a Gson model, so
                 * the same instance serves both paths. Adding a property means adding it at the
                 * same position in the primary constructor, the Parcel constructor and
                 * writeToParcel.
                 */
                data class TShipPackTypProd(

                    @SerializedName("Assort_Id")
                    var assortId: Int? = null,

                    @SerializedName("Assort_Qty")
                    var assortQty: Double? = null,

                    @SerializedName("Item_No")
                    var itemNo: Double? = null,

                    @SerializedName("Prod_Id")
                    var prodId: Int? = null,

                    @SerializedName("Prod_Barcode")
                    var prodBarcode: String? = null,

                    @SerializedName("Prod_Lot_Id")
                    var prodLotId: Int? = null,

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

                    @SerializedName("Uom_Id")
                    var uomId: Int? = null,

                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null
                ) : Parcelable {
                    /**
                     * Reads values back in the order writeToParcel wrote them and passes them by
                     * position to the primary constructor. Read order, write order and parameter
                     * order must therefore all match, and readValue gives back null where null was
                     * written. For example, swapping assortQty and itemNo in writeToParcel alone
                     * would put each Double into the other property with no error, since both have
                     * the same type.
                     */
                    constructor(parcel: Parcel) : this(
                            parcel.readValue(Int::class.java.classLoader) as Int?,
                            parcel.readValue(Double::class.java.classLoader) as Double?,
                            parcel.readValue(Double::class.java.classLoader) as Double?,
                            parcel.readValue(Int::class.java.classLoader) as Int?,
                            parcel.readString(),
                            parcel.readValue(Int::class.java.classLoader) as Int?,
                            parcel.readString(),
                            parcel.readValue(Int::class.java.classLoader) as Int?,
                            parcel.readValue(Int::class.java.classLoader) as Int?,
                            parcel.readValue(Int::class.java.classLoader) as Int?,
                            parcel.readValue(Double::class.java.classLoader) as Double?,
                            parcel.readValue(Int::class.java.classLoader) as Int?,
                            parcel.readValue(Int::class.java.classLoader) as Int?) {
                    }

                    /**
                     * Writes all thirteen properties. writeValue tags each value with its type, so
                     * a null Int or Double survives the round trip, and writeString accepts null
                     * strings the same way.
                     */
                    override fun writeToParcel(parcel: Parcel, flags: Int) {
                        parcel.writeValue(assortId)
                        parcel.writeValue(assortQty)
                        parcel.writeValue(itemNo)
                        parcel.writeValue(prodId)
                        parcel.writeString(prodBarcode)
                        parcel.writeValue(prodLotId)
                        parcel.writeString(prodName)
                        parcel.writeValue(shipId)
                        parcel.writeValue(shipPackDetItem)
                        parcel.writeValue(shipPackItem)
                        parcel.writeValue(shipQty)
                        parcel.writeValue(uomId)
                        parcel.writeValue(xsysId)
                    }

                    /**
                     * Returns 0 because no file descriptors are written into the parcel.
                     */
                    override fun describeContents(): Int {
                        return 0
                    }

                    companion object {
                        /**
                         * JvmField exposes CREATOR as a static field on the class, which is where
                         * the Android Parcel framework looks for it when recreating instances.
                         */
                        @JvmField
                        val CREATOR: Parcelable.Creator<TShipPackTypProd> = object : Parcelable.Creator<TShipPackTypProd> {
                            // Delegates to the Parcel constructor, so its field order is the only
                            // place the layout is decoded.
                            override fun createFromParcel(parcel: Parcel): TShipPackTypProd {
                                return TShipPackTypProd(parcel)
                            }

                            // Returns an array of the requested size with every slot null, for the
                            // framework to fill when it unparcels arrays of this type.
                            override fun newArray(size: Int): Array<TShipPackTypProd?> {
                                return arrayOfNulls(size)
                            }
                        }
                    }
                }
            }
            // A product line of the shipment with its own lot list. Like the top-level tShip list,
            // tShipProdLot is a mutable ArrayList that allows null elements.
            data class TShipProd(

                @SerializedName("Assort_Id")
                var assortId: Int? = null,

                @SerializedName("Assort_Qty")
                var assortQty: Double? = null,

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("Lot_Typ_Idx")
                var lotTypIdx: Int? = null,

                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null,

                @SerializedName("Prod_Id")
                var prodId: Int? = null,

                @SerializedName("Prod_Name")
                var prodName: String? = null,

                @SerializedName("Ship_Id")
                var shipId: Int? = null,

                @SerializedName("Ship_Item")
                var shipItem: Int? = null,

                @SerializedName("Ship_Qty")
                var shipQty: Double? = null,

                @SerializedName("Ship_Ref_Item")
                var shipRefItem: Int? = null,

                @SerializedName("TShipProdLot")
                var tShipProdLot: java.util.ArrayList<TShipProdLot?>? = null,

                @SerializedName("Uom_Id")
                var uomId: Int? = null,

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) {
                /**
                 * Ship_Id and Ship_Item repeat keys that also appear on the parent TShipProd.
                 * These classes keep no link between the two, so each holds only what the caller
                 * sets.
                 */
                data class TShipProdLot(

                    @SerializedName("Item_No")
                    var itemNo: Double? = null,

                    @SerializedName("Prod_Barcode")
                    var prodBarcode: String? = null,

                    @SerializedName("Prod_Lot_Id")
                    var prodLotId: Int? = null,

                    @SerializedName("Ship_Id")
                    var shipId: Int? = null,

                    @SerializedName("Ship_Item")
                    var shipItem: Int? = null,

                    @SerializedName("Ship_Qty")
                    var shipQty: Double? = null,

                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null
                )
            }

            // A product pack row that sits directly under TShip, apart from the TShipPackTyp tree.
            // Unlike TShipPackTypProd it is not Parcelable, so it cannot be written to a Parcel as
            // it stands.
            data class TShipProdPack(

                @SerializedName("Assort_Id")
                var assortId: Int? = null,

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null,

                @SerializedName("Prod_Id")
                var prodId: Int? = null,

                @SerializedName("Prod_Lot_Id")
                var prodLotId: Int? = null,

                @SerializedName("Prod_Name")
                var prodName: String? = null,

                @SerializedName("Prod_Pack_Qty")
                var prodPackQty: Double? = null,

                @SerializedName("Ship_Id")
                var shipId: Int? = null,

                @SerializedName("Ship_Prod_Pack_Item")
                var shipProdPackItem: Int? = null,

                @SerializedName("Uom_Id")
                var uomId: Int? = null,

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            )
        }

        /**
         * Each Delete class wraps only an Xsys_Id, so a serialized entry is an object with at most
         * that single key.
         */
        data class TShipDetDelete(

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )
        data class TShipPackTypDelete(

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )
        data class TShipPackTypProdDelete(

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )
        data class TShipProdDelete(

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )
        data class TShipProdLotDelete(

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )
        data class TShipProdPackDelete(

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )

    }

    /**
     * The reply body lists shipments identified by Ship_Id and Ship_No. Because all properties
     * have defaults, Gson can build it even when the TShip key is absent, which leaves tShip null,
     * so callers must handle a null list.
     */
    data class Response(
        @SerializedName("TShip")
        var tShip: List<TShip>? = null

    ) {
        /**
         * Shares its simple name with Request.TShip but is a separate type holding only the two
         * identifiers. Code that uses both must refer to them as Response.TShip and Request.TShip.
         */
        data class TShip(
            @SerializedName("Ship_Id")
            var shipId: Int? = null,

            @SerializedName("Ship_No")
            var shipNo: String? = null
        )
    }
}
