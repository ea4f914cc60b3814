/*
 * Defines the JSON bodies of one shop-setting command and its reply, with Gson field names taken
 * from each @SerializedName, and lets every model pass through an Android Parcel. Request carries
 * shops to save, each with nested branch and platform-shop-type lists, plus a list of
 * platform-shop-type ids to delete. Response carries back the code and id of each shop. Each
 * Parcelable class writes its fields in writeToParcel and reads them back in its Parcel
 * constructor in the same order. Nested lists are rebuilt through the CREATOR of their element
 * type, so the order and the CREATOR used must stay in step between the two methods.
 */
package brivitia.settingapi.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

/**
 * Serves only as a namespace: it holds no state, and each nested class is used on its own.
 */
class CommandDao {

    /**
     * Outgoing command body. Both lists default to null, and the MShop list may also hold null
     * entries.
     */
    data class Request(
        @SerializedName("MShop")
        var mShop: ArrayList<MShop?>? = null,

        @SerializedName("MShopPlatformShopTyp_Delete")
        var mShopPlatformShopTypDelete: ArrayList<MShopPlatformShopTypDelete>? = null
    ) : BaseCommand(), Parcelable {
        /**
         * Rebuilds a Request from a parcel, reading shops first and deletions second, as
         * writeToParcel wrote them. A list written as null comes back as null, not as an empty
         * list.
         */
        constructor(source: Parcel) : this(
            source.createTypedArrayList(MShop.CREATOR),
            source.createTypedArrayList(MShopPlatformShopTypDelete.CREATOR)
        )

        /**
         * writeTypedList writes a marker for a null list and for each null element, so a null
         * mShop, or a null shop inside it, survives the round trip.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeTypedList(mShop)
            dest.writeTypedList(mShopPlatformShopTypDelete)
        }

        /**
         * Returns 0 because none of the models here carry file descriptors.
         */
        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Request> = object : Parcelable.Creator<Request> {
                override fun createFromParcel(source: Parcel): Request = Request(source)
                // Used when the framework rebuilds an array of Requests. For example, newArray(3)
                // gives three null slots for createFromParcel to fill.
                override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
            }
        }

        /**
         * One shop to save, with its branches and platform-shop-type links nested inside it. Every
         * field is nullable and defaults to null.
         */
        data class MShop(
            @SerializedName("Active_Typ")
            var activeTyp: String? = null,

            @SerializedName("Apv_Flag")
            var apvFlag: String? = null,

            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,

            @SerializedName("Cash_Basket_Id")
            var cashBasketId: Int? = null,

            @SerializedName("Com_Id")
            var comId: Int? = null,

            @SerializedName("Def_Ar_Inv_Dep_Id")
            var defArInvDepId: Int? = null,

            @SerializedName("Dep_Id")
            var depId: Int? = null,

            @SerializedName("Head_Office_Flag")
            var headOfficeFlag: String? = null,

            @SerializedName("MBranch")
            var mBranch: ArrayList<MBranch>? = null,

            @SerializedName("MShopPlatformShopTyp")
            var mShopPlatformShopTyp: ArrayList<MShopPlatformShopTyp>? = null,

            @SerializedName("Remark")
            var remark: String? = null,

            @SerializedName("Rv_Cus_Id")
            var rvCusId: Int? = null,

            @SerializedName("Shop_Code")
            var shopCode: String? = null,

            @SerializedName("Shop_Dep_Id")
            var shopDepId: Int? = null,

            @SerializedName("Shop_Id")
            var shopId: Int? = null,

            @SerializedName("Shop_Name")
            var shopName: String? = null,

            @SerializedName("Shop_Name_En")
            var shopNameEn: String? = null,

            @SerializedName("Wh_Id")
            var whId: Int? = null
        ) : Parcelable {
            // Reads the eighteen fields in exactly the order writeToParcel wrote them. Nullable
            // Ints go through readValue, which reads the type tag that writeValue stored, so a
            // null cashBasketId and a comId of 7 come back as null and 7. Many neighbouring fields
            // are Int?, so swapping two reads, such as comId and depId, would not throw but would
            // silently exchange their values.
            constructor(source: Parcel) : this(
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.createTypedArrayList(MBranch.CREATOR),
                source.createTypedArrayList(MShopPlatformShopTyp.CREATOR),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?
            )

            // Writes the fields in declaration order. It uses writeValue for Int? rather than
            // writeInt, because writeInt cannot represent null.
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(activeTyp)
                dest.writeString(apvFlag)
                dest.writeValue(cObjId)
                dest.writeValue(cashBasketId)
                dest.writeValue(comId)
                dest.writeValue(defArInvDepId)
                dest.writeValue(depId)
                dest.writeString(headOfficeFlag)
                // Nested lists are written inline. Each branch and each platform-shop-type entry
                // is parceled by its own writeToParcel at this point in the stream, so the
                // constructor must read them at the same position.
                dest.writeTypedList(mBranch)
                dest.writeTypedList(mShopPlatformShopTyp)
                dest.writeString(remark)
                dest.writeValue(rvCusId)
                dest.writeString(shopCode)
                dest.writeValue(shopDepId)
                dest.writeValue(shopId)
                dest.writeString(shopName)
                dest.writeString(shopNameEn)
                dest.writeValue(whId)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<MShop> = object : Parcelable.Creator<MShop> {
                    // Delegates to the secondary constructor, so all reading logic lives there.
                    override fun createFromParcel(source: Parcel): MShop = MShop(source)
                    override fun newArray(size: Int): Array<MShop?> = arrayOfNulls(size)
                }
            }

            // One branch of a shop, holding its address, contact and location data. Latitude and
            // longtitude are kept as strings, not numbers.
            data class MBranch(
                @SerializedName("Active_Typ")
                var activeTyp: String? = null,

                @SerializedName("Addr")
                var addr: String? = null,

                @SerializedName("Addr_En")
                var addrEn: String? = null,

                @SerializedName("Branch_Code")
                var branchCode: String? = null,

                @SerializedName("Branch_Id")
                var branchId: Int? = null,

                @SerializedName("Branch_Name")
                var branchName: String? = null,

                @SerializedName("Building_Name")
                var buildingName: String? = null,

                @SerializedName("C_Obj_Id")
                var cObjId: Int? = null,

                @SerializedName("Com_Id")
                var comId: Int? = null,

                @SerializedName("Contact_Addr_Item")
                var contactAddrItem: Int? = null,

                @SerializedName("Country_Id")
                var countryId: Int? = null,

                @SerializedName("Dep_Id")
                var depId: Int? = null,

                @SerializedName("District_Id")
                var districtId: Int? = null,

                @SerializedName("Email")
                var email: String? = null,

                @SerializedName("Fax")
                var fax: String? = null,

                @SerializedName("Floor_No")
                var floorNo: String? = null,

                @SerializedName("Head_Office_Flag")
                var headOfficeFlag: String? = null,

                @SerializedName("House_No")
                var houseNo: String? = null,

                @SerializedName("Latitude")
                var latitude: String? = null,

                @SerializedName("Longtitude")
                var longtitude: String? = null,

                @SerializedName("Main_Branch_Flag")
                var mainBranchFlag: String? = null,

                @SerializedName("Mobile")
                var mobile: String? = null,

                @SerializedName("Moo_No")
                var mooNo: String? = null,

                @SerializedName("New_Line_Col_Idx")
                var newLineColIdx: Int? = null,

                @SerializedName("Province_Id")
                var provinceId: Int? = null,

                @SerializedName("Remark")
                var remark: String? = null,

                @SerializedName("Room_No")
                var roomNo: String? = null,

                @SerializedName("SDistrict_Id")
                var sDistrictId: Int? = null,

                @SerializedName("Ship_Place_Id")
                var shipPlaceId: Int? = null,

                @SerializedName("Soi_Name")
                var soiName: String? = null,

                @SerializedName("Street_Name")
                var streetName: String? = null,

                @SerializedName("Tel")
                var tel: String? = null,

                @SerializedName("Village_Name")
                var villageName: String? = null,

                @SerializedName("Zip_Code")
                var zipCode: String? = null
            ) : Parcelable {
                // Reads all thirty-four fields in write order: four strings, one Int, two strings,
                // six Ints, ten strings, two Ints, two strings, two Ints and five strings. If a
                // readString lands on a slot written by writeValue, that value and every field
                // after it are misread.
                constructor(source: Parcel) : this(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
                )

                // Reading and writing must change together. A field added here without a matching
                // read at the same position in the constructor shifts every later field.
                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeString(activeTyp)
                    dest.writeString(addr)
                    dest.writeString(addrEn)
                    dest.writeString(branchCode)
                    dest.writeValue(branchId)
                    dest.writeString(branchName)
                    dest.writeString(buildingName)
                    dest.writeValue(cObjId)
                    dest.writeValue(comId)
                    dest.writeValue(contactAddrItem)
                    dest.writeValue(countryId)
                    dest.writeValue(depId)
                    dest.writeValue(districtId)
                    dest.writeString(email)
                    dest.writeString(fax)
                    dest.writeString(floorNo)
                    dest.writeString(headOfficeFlag)
                    dest.writeString(houseNo)
                    dest.writeString(latitude)
                    dest.writeString(longtitude)
                    dest.writeString(mainBranchFlag)
                    dest.writeString(mobile)
                    dest.writeString(mooNo)
                    // newLineColIdx and provinceId break the run of ten strings. They use
                    // writeValue, so the constructor switches back to readValue at the same point.
                    dest.writeValue(newLineColIdx)
                    dest.writeValue(provinceId)
                    dest.writeString(remark)
                    dest.writeString(roomNo)
                    dest.writeValue(sDistrictId)
                    dest.writeValue(shipPlaceId)
                    dest.writeString(soiName)
                    dest.writeString(streetName)
                    dest.writeString(tel)
                    dest.writeString(villageName)
                    dest.writeString(zipCode)
                }

                override fun describeContents(): Int = 0

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<MBranch> = object : Parcelable.Creator<MBranch> {
                        override fun createFromParcel(source: Parcel): MBranch = MBranch(source)
                        override fun newArray(size: Int): Array<MBranch?> = arrayOfNulls(size)
                    }
                }
            }

            // Links a shop to one platform shop type. itemNo is the only Double among these
            // models; every other number is an Int.
            data class MShopPlatformShopTyp(
                @SerializedName("Active_Typ")
                var activeTyp: String? = null,

                @SerializedName("C_Obj_Id")
                var cObjId: Int? = null,

                @SerializedName("Com_Id")
                var comId: Int? = null,

                @SerializedName("Dep_Id")
                var depId: Int? = null,

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("Platform_Shop_Typ_Id")
                var platformShopTypId: Int? = null,

                @SerializedName("Remark")
                var remark: String? = null,

                @SerializedName("Shop_Id")
                var shopId: Int? = null,

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) : Parcelable {
                /**
                 * itemNo is read with the Double class loader and cast to Double?, which matches
                 * the boxed Double that writeValue stored. Casting that value to Int? would throw
                 * ClassCastException.
                 */
                constructor(source: Parcel) : this(
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Double::class.java.classLoader) as Double?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?
                )

                /**
                 * Writes the same nine fields, in the same order, as the constructor above reads
                 * them.
                 */
                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeString(activeTyp)
                    dest.writeValue(cObjId)
                    dest.writeValue(comId)
                    dest.writeValue(depId)
                    dest.writeValue(itemNo)
                    dest.writeValue(platformShopTypId)
                    dest.writeString(remark)
                    dest.writeValue(shopId)
                    dest.writeValue(xsysId)
                }

                override fun describeContents(): Int = 0

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<MShopPlatformShopTyp> =
                        object : Parcelable.Creator<MShopPlatformShopTyp> {
                            override fun createFromParcel(source: Parcel): MShopPlatformShopTyp =
                                MShopPlatformShopTyp(source)

                            override fun newArray(size: Int): Array<MShopPlatformShopTyp?> =
                                arrayOfNulls(size)
                        }
                }
            }
        }

        /**
         * Identifies one platform-shop-type link to remove, by its xsysId alone.
         */
        data class MShopPlatformShopTypDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable {
            /**
             * A null xsysId round-trips as null because writeValue records a null tag.
             */
            constructor(source: Parcel) : this(
                source.readValue(Int::class.java.classLoader) as Int?
            )

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeValue(xsysId)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<MShopPlatformShopTypDelete> =
                    object : Parcelable.Creator<MShopPlatformShopTypDelete> {
                        override fun createFromParcel(source: Parcel): MShopPlatformShopTypDelete =
                            MShopPlatformShopTypDelete(source)

                        override fun newArray(size: Int): Array<MShopPlatformShopTypDelete?> =
                            arrayOfNulls(size)
                    }
            }
        }
    }

    /**
     * Reply to the command. It extends BaseResponseAlert and lists the shops it returns.
     */
    data class Response(
        @SerializedName("MShop")
        var mShop: ArrayList<MShop>? = null
    ) : BaseResponseAlert(), Parcelable {
        /**
         * Here MShop resolves to Response's own nested two-field class, not Request.MShop. The
         * CREATOR used must therefore match what Response.writeToParcel wrote; mixing the two
         * classes would misread the stream.
         */
        constructor(source: Parcel) : this(
            source.createTypedArrayList(MShop.CREATOR)
        )

        /**
         * Writes only the mShop list, so the constructor reads back only that one list.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeTypedList(mShop)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response = Response(source)
                override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
            }
        }

        /**
         * Reduced shop record in the reply, holding just the shop code and id.
         */
        data class MShop(
            @SerializedName("Shop_Code")
            var shopCode: String? = null,

            @SerializedName("Shop_Id")
            var shopId: Int? = null
        ) : Parcelable {
            /**
             * Reads shopCode then shopId, the same order writeToParcel uses.
             */
            constructor(source: Parcel) : this(
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?
            )

            /**
             * A null shopId is written with a null tag by writeValue and is read back as null.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(shopCode)
                dest.writeValue(shopId)
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<MShop> = object : Parcelable.Creator<MShop> {
                    override fun createFromParcel(source: Parcel): MShop = MShop(source)
                    override fun newArray(size: Int): Array<MShop?> = arrayOfNulls(size)
                }
            }
        }
    }
}
