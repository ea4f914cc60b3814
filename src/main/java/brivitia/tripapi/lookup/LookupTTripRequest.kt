/*
 * Holds a lookup request made of four optional filter groups on top of the fields inherited from
 * BaseRequestFilter. Gson reads the SerializedName keys to name each field in JSON, and Parcelable
 * support lets the request pass between Android components. Each nested group serializes its own
 * nullable ids, and the outer class writes the groups after the base fields. Reads and writes must
 * keep the same field order at every level, or values land in the wrong fields.
 */
package brivitia.tripapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter

open class LookupTTripRequest : BaseRequestFilter {
    /**
     * Gson uses these annotation keys for the JSON names, so renaming a Kotlin property leaves the
     * JSON format unchanged.
     */
    @SerializedName(value = "TTrip")
    var tTrip: TTrip? = null

    @SerializedName(value = "TTripPackTyp")
    var tTripPackTyp: TTripPackTyp? = null

    @SerializedName(value = "TTripProdPack")
    var tTripProdPack: TTripProdPack? = null

    @SerializedName(value = "TTripShip")
    var tTripShip: TTripShip? = null

    constructor() : super()

    /**
     * Reads in the exact order writeToParcel writes: base fields, then tTrip, tTripPackTyp,
     * tTripProdPack and tTripShip. A group written as null by writeParcelable comes back as null
     * here.
     */
    constructor(parcel: Parcel) : super(parcel) {
        tTrip = parcel.readParcelable(TTrip::class.java.classLoader)
        tTripPackTyp = parcel.readParcelable(TTripPackTyp::class.java.classLoader)
        tTripProdPack = parcel.readParcelable(TTripProdPack::class.java.classLoader)
        tTripShip = parcel.readParcelable(TTripShip::class.java.classLoader)
    }

    /**
     * The base class writes first so its data comes before the four groups, matching the parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(tTrip, flags)
        parcel.writeParcelable(tTripPackTyp, flags)
        parcel.writeParcelable(tTripProdPack, flags)
        parcel.writeParcelable(tTripShip, flags)
    }

    /**
     * Zero means no nested group carries a file descriptor.
     */
    override fun describeContents(): Int = 0

    data class TTrip(
        @SerializedName(value = "C_Usr_Id")
        var cUsrId: Int? = null,

        @SerializedName(value = "Cfm_Usr_Id")
        var cfmUsrId: Int? = null,

        @SerializedName(value = "Driver_Id")
        var driverId: Int? = null,

        @SerializedName(value = "L_Usr_Id")
        var lUsrId: Int? = null,

        @SerializedName(value = "Ship_Route_Id")
        var shipRouteId: Int? = null,

        @SerializedName(value = "Vehicle_Id")
        var vehicleId: Int? = null,

        @SerializedName(value = "Vehicle_Typ_Idx")
        var vehicleTypIdx: Int? = null
    ) : Parcelable {
        /**
         * The seven reads fill the primary constructor parameters in declaration order, matching
         * writeToParcel. The as? Int cast turns a null or non-Int entry into null instead of
         * throwing.
         */
        constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int
        )

        /**
         * writeValue puts a type tag before each value, so a null id round-trips as null rather
         * than becoming 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(cUsrId)
            parcel.writeValue(cfmUsrId)
            parcel.writeValue(driverId)
            parcel.writeValue(lUsrId)
            parcel.writeValue(shipRouteId)
            parcel.writeValue(vehicleId)
            parcel.writeValue(vehicleTypIdx)
        }

        override fun describeContents(): Int = 0

        /**
         * Because the companion is named CREATOR, Kotlin emits a static CREATOR field, which the
         * outer class's readParcelable call needs to rebuild this type.
         */
        companion object CREATOR : Parcelable.Creator<TTrip> {
            override fun createFromParcel(parcel: Parcel): TTrip = TTrip(parcel)

            /**
             * Returns an array of nulls of the requested size; Parcel fills the slots.
             */
            override fun newArray(size: Int): Array<TTrip?> = arrayOfNulls(size)
        }
    }

    data class TTripPackTyp(
        @SerializedName(value = "Pack_Typ_Id")
        var packTypId: Int? = null,

        @SerializedName(value = "Pack_Typ_Uom_Id")
        var packTypUomId: Int? = null
    ) : Parcelable {
        /**
         * Reads packTypId and then packTypUomId, the same order writeToParcel uses.
         */
        constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(packTypId)
            parcel.writeValue(packTypUomId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<TTripPackTyp> {
            override fun createFromParcel(parcel: Parcel): TTripPackTyp = TTripPackTyp(parcel)

            override fun newArray(size: Int): Array<TTripPackTyp?> = arrayOfNulls(size)
        }
    }

    data class TTripProdPack(
        @SerializedName(value = "Prod_Id")
        var prodId: Int? = null,

        @SerializedName(value = "Prod_Lot_Id")
        var prodLotId: Int? = null,

        @SerializedName(value = "Uom_Id")
        var uomId: Int? = null
    ) : Parcelable {
        /**
         * Reads the three ids in the order prodId, prodLotId, uomId, the same order writeToParcel
         * uses.
         */
        constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodId)
            parcel.writeValue(prodLotId)
            parcel.writeValue(uomId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<TTripProdPack> {
            override fun createFromParcel(parcel: Parcel): TTripProdPack = TTripProdPack(parcel)

            override fun newArray(size: Int): Array<TTripProdPack?> = arrayOfNulls(size)
        }
    }

    data class TTripShip(
        @SerializedName(value = "Ship_Id")
        var shipId: Int? = null
    ) : Parcelable {
        /**
         * Has one field only, so order cannot go wrong, but a null shipId still survives through
         * the writeValue tag.
         */
        constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(shipId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<TTripShip> {
            override fun createFromParcel(parcel: Parcel): TTripShip = TTripShip(parcel)

            override fun newArray(size: Int): Array<TTripShip?> = arrayOfNulls(size)
        }
    }

    /**
     * Rebuilds the whole request through the parcel constructor, which restores the base fields
     * before the groups.
     */
    companion object CREATOR : Parcelable.Creator<LookupTTripRequest> {
        override fun createFromParcel(parcel: Parcel): LookupTTripRequest = LookupTTripRequest(parcel)

        override fun newArray(size: Int): Array<LookupTTripRequest?> = arrayOfNulls(size)
    }
}
