/*
 * Defines the data model for one command group: an empty Request and a Response that Gson fills
 * from the JSON keys named in @SerializedName and that Android can pass between components as a
 * Parcelable. Response holds one trip plus one pack type, product pack and shipment entry, and a
 * TTrip carries its own lists of those three entry kinds. Response and each nested data class
 * write their fields to a Parcel in a fixed order, and their Parcel constructors read them back in
 * that same order, so both sides must change together. Each type's CREATOR companion lets the
 * platform and the list readers rebuild instances.
 */
package brivitia.tripapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3

/**
 * Groups the request and response types of this command group under one name; the outer class
 * itself holds no state.
 */
class CmdGrp3Model {
    // Request
    class Request : BaseCmdGrp3()
    /**
     * Response can be built empty for Gson or callers to fill in, or rebuilt from a Parcel; in
     * both cases any part that is missing stays null.
     */
    class Response : BaseCmdGrp3, Parcelable {
        /**
         * Single trip header for the JSON key TTrip; it stays null when the key is absent or null.
         */
        @SerializedName("TTrip")
        var tTrip: Response.TTrip? = null

        /**
         * Unlike TTrip's list of the same name, this holds one entry, not a list.
         */
        @SerializedName("TTripPackTyp")
        var tTripPackTyp: TTripPackTyp? = null

        @SerializedName("TTripProdPack")
        var tTripProdPack: TTripProdPack? = null

        /**
         * Typed explicitly as Response.TTripShip, the class declared at this level, not the one
         * nested inside TTrip.
         */
        @SerializedName("TTripShip")
        var tTripShip: Response.TTripShip? = null

        /**
         * Leaves all four parts null.
         */
        constructor() : super()

        /**
         * Reads the base class's data first, then the four parts in the order writeToParcel writes
         * them; reordering either side shifts every later read.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // readParcelable uses the given class loader to find the CREATOR for the class name
            // that writeParcelable stored, and returns null where a null was written.
            tTrip = parcel.readParcelable(TTrip::class.java.classLoader)
            tTripPackTyp = parcel.readParcelable(TTripPackTyp::class.java.classLoader)
            tTripProdPack = parcel.readParcelable(TTripProdPack::class.java.classLoader)
            tTripShip = parcel.readParcelable(TTripShip::class.java.classLoader)
        }

        /**
         * Mirrors the Parcel constructor: super first, then trip, pack type, product pack and
         * shipment.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            // writeParcelable records the class name before the object's data, or a null marker,
            // so a null part round-trips as null.
            parcel.writeParcelable(tTrip, flags)
            parcel.writeParcelable(tTripPackTyp, flags)
            parcel.writeParcelable(tTripProdPack, flags)
            parcel.writeParcelable(tTripShip, flags)
        }

        /**
         * Returning 0 means none of these fields carry file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Trip header with user, confirmation, driver, vehicle and route ids, several of which sit
         * beside an XShow string of the same stem, plus lists of pack types, product packs and
         * shipments. Every parameter defaults to null, so Kotlin also generates a no-argument
         * constructor.
         */
        data class TTrip(
            @SerializedName("C_Date") var cDate: String? = null,
            @SerializedName("C_Obj_Id") var cObjId: Int? = null,
            @SerializedName("C_Usr_Id") var cUsrId: Int? = null,
            @SerializedName("C_Usr_Id_XShow")
            var cUsrIdXShow: String? = null,
            @SerializedName("C_Usr_Name")
            var cUsrName: String? = null,
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Cfm_Usr_Id") var cfmUsrId: Int? = null,
            @SerializedName("Cfm_Usr_Id_XShow")
            var cfmUsrIdXShow: String? = null,
            @SerializedName("Cfm_Usr_Name") var cfmUsrName: String? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("Driver_Id") var driverId: Int? = null,
            @SerializedName("Driver_Mobile") var driverMobile: String? = null,
            @SerializedName("Driver_Id_XShow") var driverIdXShow: String? = null,
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("L_Usr_Id_XShow")
            var lUsrIdXShow: String? = null,
            @SerializedName("L_Usr_Name")
            var lUsrName: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
            @SerializedName("Ship_Route_Id_XShow") var shipRouteIdXShow: String? = null,
            @SerializedName("TTripPackTyp") var tTripPackTyp: ArrayList<TTripPackTyp>? = null,
            @SerializedName("TTripProdPack") var tTripProdPack: ArrayList<TTripProdPack>? = null,
            @SerializedName("TTripShip") var tTripShip: ArrayList<TTripShip>? = null,
            @SerializedName("Trip_Date") var tripDate: String? = null,
            @SerializedName("Trip_Id") var tripId: Int? = null,
            @SerializedName("Trip_No") var tripNo: String? = null,
            @SerializedName("Vehicle_Id") var vehicleId: Int? = null,
            @SerializedName("Vehicle_Id_XShow") var vehicleIdXShow: String? = null,
            @SerializedName("Vehicle_License_No") var vehicleLicenseNo: String? = null,
            @SerializedName("Vehicle_Typ_Idx") var vehicleTypIdx: Int? = null,
            @SerializedName("Vehicle_Typ_Idx_XShow") var vehicleTypIdxXShow: String? = null
        ) : Parcelable {
            // Reads the 32 values in constructor-parameter order, which matches writeToParcel line
            // for line. Nullable Ints go through readValue, whose type tag lets null survive, and
            // the as? cast yields null instead of throwing when the stored value is not an Int.
            // For example, cObjId = 5 and cUsrId = null are written as a tagged 5 and a null tag
            // and come back as 5 and null.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.createTypedArrayList(TTripPackTyp),
                parcel.createTypedArrayList(TTripProdPack),
                parcel.createTypedArrayList(TTripShip),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            )

            // Writes in the exact order the Parcel constructor reads, and that constructor passes
            // its values by position. A new field therefore needs the same position in the primary
            // constructor, in the reads and here.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(cDate)
                parcel.writeValue(cObjId)
                parcel.writeValue(cUsrId)
                parcel.writeString(cUsrIdXShow)
                parcel.writeString(cUsrName)
                parcel.writeString(cfmTyp)
                parcel.writeValue(cfmUsrId)
                parcel.writeString(cfmUsrIdXShow)
                parcel.writeString(cfmUsrName)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeValue(driverId)
                parcel.writeString(driverMobile)
                parcel.writeString(driverIdXShow)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(lUsrIdXShow)
                parcel.writeString(lUsrName)
                parcel.writeString(remark)
                parcel.writeValue(shipRouteId)
                parcel.writeString(shipRouteIdXShow)
                // writeTypedList writes the size, or -1 for a null list, and then each element
                // through its own writeToParcel. createTypedArrayList reads this back with the
                // element type's CREATOR, so a null list stays null and an empty list stays empty.
                parcel.writeTypedList(tTripPackTyp)
                parcel.writeTypedList(tTripProdPack)
                parcel.writeTypedList(tTripShip)
                parcel.writeString(tripDate)
                parcel.writeValue(tripId)
                parcel.writeString(tripNo)
                parcel.writeValue(vehicleId)
                parcel.writeString(vehicleIdXShow)
                parcel.writeString(vehicleLicenseNo)
                parcel.writeValue(vehicleTypIdx)
                parcel.writeString(vehicleTypIdxXShow)
            }

            override fun describeContents(): Int {
                return 0
            }

            // Named CREATOR so that the companion compiles to the static CREATOR field that Parcel
            // lookups and createTypedArrayList need.
            companion object CREATOR : Parcelable.Creator<TTrip> {
                override fun createFromParcel(parcel: Parcel): TTrip {
                    return TTrip(parcel)
                }

                /**
                 * Returns an array of the requested size with every slot null, for the caller to
                 * fill.
                 */
                override fun newArray(size: Int): Array<TTrip?> {
                    return arrayOfNulls(size)
                }
            }

            // Shipment entry declared inside TTrip; it repeats Response.TTripShip field for field,
            // in the same parcel order. itemNo is a Double, while the other numeric fields are
            // Ints.
            data class TTripShip(
                @SerializedName("Contact_Ship_Addr") var contactShipAddr: String? = null,
                @SerializedName("Contact_Ship_Name") var contactShipName: String? = null,
                @SerializedName("Item_No") var itemNo: Double? = null,
                @SerializedName("L_Date") var lDate: String? = null,
                @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
                @SerializedName("Ship_Id") var shipId: Int? = null,
                @SerializedName("Ship_Id_XShow") var shipIdXShow: String? = null,
                @SerializedName("Trip_Id") var tripId: Int? = null,
                @SerializedName("Xsys_Id") var xsysId: Int? = null
            ) : Parcelable {
                /**
                 * Reads the nine values in write order. itemNo is read with a Double cast, so a
                 * value stored under any other type would come back as null rather than being
                 * converted.
                 */
                constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int
                )

                /**
                 * Must match the Parcel constructor above: the two contact strings, itemNo and
                 * lDate, then the ids, with shipIdXShow between shipId and tripId.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(contactShipAddr)
                    parcel.writeString(contactShipName)
                    parcel.writeValue(itemNo)
                    parcel.writeString(lDate)
                    parcel.writeValue(lUsrId)
                    parcel.writeValue(shipId)
                    parcel.writeString(shipIdXShow)
                    parcel.writeValue(tripId)
                    parcel.writeValue(xsysId)
                }

                override fun describeContents(): Int {
                    return 0
                }

                /**
                 * Static CREATOR for this nested class, which TTrip's createTypedArrayList call
                 * uses to rebuild its shipment list.
                 */
                companion object CREATOR : Parcelable.Creator<TTripShip> {
                    override fun createFromParcel(parcel: Parcel): TTripShip {
                        return TTripShip(parcel)
                    }

                    override fun newArray(size: Int): Array<TTripShip?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Pack type line with a barcode, a Double quantity and a unit id. It serves both as
         * Response's single tTripPackTyp and as the element type of TTrip's list.
         */
        data class TTripPackTyp(
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("Pack_Typ_Barcode") var packTypBarcode: String? = null,
            @SerializedName("Pack_Typ_Id") var packTypId: Int? = null,
            @SerializedName("Pack_Typ_Id_XShow") var packTypIdXShow: String? = null,
            @SerializedName("Pack_Typ_Qty") var packTypQty: Double? = null,
            @SerializedName("Pack_Typ_Uom_Id") var packTypUomId: Int? = null,
            @SerializedName("Pack_Typ_Uom_Id_XShow") var packTypUomIdXShow: String? = null,
            @SerializedName("Trip_Id") var tripId: Int? = null,
            @SerializedName("Xsys_Id") var xsysId: Int? = null,
            @SerializedName("Trip_Pack_Typ_Item") var tripPackTypItem: Int? = null
        ) : Parcelable {
            /**
             * Reads the eleven values in the order writeToParcel writes them. packTypQty is the
             * only Double, and each as? cast yields null instead of throwing when the stored type
             * differs.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            /**
             * tripPackTypItem comes last both here and in the Parcel constructor, so a new field
             * can be appended after it only if the constructor also reads it after that field.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(packTypBarcode)
                parcel.writeValue(packTypId)
                parcel.writeString(packTypIdXShow)
                parcel.writeValue(packTypQty)
                parcel.writeValue(packTypUomId)
                parcel.writeString(packTypUomIdXShow)
                parcel.writeValue(tripId)
                parcel.writeValue(xsysId)
                parcel.writeValue(tripPackTypItem)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Static CREATOR used by readParcelable for Response.tTripPackTyp and by
             * createTypedArrayList for TTrip's pack type list.
             */
            companion object CREATOR : Parcelable.Creator<TTripPackTyp> {
                override fun createFromParcel(parcel: Parcel): TTripPackTyp {
                    return TTripPackTyp(parcel)
                }

                override fun newArray(size: Int): Array<TTripPackTyp?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Product pack line whose product, lot and unit ids are each paired with an XShow string,
         * plus a name, a barcode and a Double quantity. Like TTripPackTyp, it serves as a single
         * entry in Response and as the list element type in TTrip.
         */
        data class TTripProdPack(
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Id_XShow") var prodIdXShow: String? = null,
            @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
            @SerializedName("Prod_Lot_Id_XShow") var prodLotIdXShow: String? = null,
            @SerializedName("Prod_Name") var prodName: String? = null,
            @SerializedName("Prod_Pack_Qty") var prodPackQty: Double? = null,
            @SerializedName("Trip_Id") var tripId: Int? = null,
            @SerializedName("Trip_Prod_Pack_Item") var tripProdPackItem: Int? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null,
            @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null,
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        ) : Parcelable {
            /**
             * Reads the fourteen values in write order, with prodLotId and prodLotIdXShow between
             * prodIdXShow and prodName as in writeToParcel.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            /**
             * Uses the same fourteen fields in the same order as the Parcel constructor; putting a
             * String where an Int was written, or the reverse, would shift or corrupt every later
             * read.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(prodBarcode)
                parcel.writeValue(prodId)
                parcel.writeString(prodIdXShow)
                parcel.writeValue(prodLotId)
                parcel.writeString(prodLotIdXShow)
                parcel.writeString(prodName)
                parcel.writeValue(prodPackQty)
                parcel.writeValue(tripId)
                parcel.writeValue(tripProdPackItem)
                parcel.writeValue(uomId)
                parcel.writeString(uomIdXShow)
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Static CREATOR for Response.tTripProdPack and for TTrip's product pack list.
             */
            companion object CREATOR : Parcelable.Creator<TTripProdPack> {
                override fun createFromParcel(parcel: Parcel): TTripProdPack {
                    return TTripProdPack(parcel)
                }

                override fun newArray(size: Int): Array<TTripProdPack?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Shipment entry held directly by Response; its fields and parcel order match TTrip's
         * nested TTripShip.
         */
        data class TTripShip(
            @SerializedName("Contact_Ship_Addr") var contactShipAddr: String? = null,
            @SerializedName("Contact_Ship_Name") var contactShipName: String? = null,
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("Ship_Id") var shipId: Int? = null,
            @SerializedName("Ship_Id_XShow") var shipIdXShow: String? = null,
            @SerializedName("Trip_Id") var tripId: Int? = null,
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        ) : Parcelable {
            /**
             * Reads the same nine values, in the same order, as the Parcel constructor of TTrip's
             * nested TTripShip.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            /**
             * Writes in the order the Parcel constructor reads; null strings and null boxed
             * numbers both come back as null.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(contactShipAddr)
                parcel.writeString(contactShipName)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(shipId)
                parcel.writeString(shipIdXShow)
                parcel.writeValue(tripId)
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Static CREATOR used when Response's Parcel constructor rebuilds tTripShip through
             * readParcelable.
             */
            companion object CREATOR : Parcelable.Creator<TTripShip> {
                override fun createFromParcel(parcel: Parcel): TTripShip {
                    return TTripShip(parcel)
                }

                override fun newArray(size: Int): Array<TTripShip?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Static CREATOR through which the platform rebuilds a Response. It delegates to the
         * Parcel constructor, which also reads the base class's part first.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
