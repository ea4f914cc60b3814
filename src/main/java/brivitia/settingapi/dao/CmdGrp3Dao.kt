/*
 * Defines the data for one command group: an empty request type, and a response holding a branch
 * record, a shop record and a platform shop type record, each filled from JSON by Gson through the
 * @SerializedName keys. Every response class also implements Android Parcelable by hand, so a
 * decoded response can be put in a Bundle or Intent and rebuilt on the other side. Each class
 * writes its properties in declaration order in writeToParcel and reads them back in that same
 * order in its Parcel constructor, and its CREATOR calls that constructor. The shop record nests
 * its own branch and platform type classes and carries lists of them, so its parcel form holds
 * whole child records in the middle of its own slots.
 */
package brivitia.settingapi.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3

/**
 * Declares no properties or methods of its own, so callers reach the two nested types as
 * CmdGrp3Dao.Request and CmdGrp3Dao.Response.
 */
class CmdGrp3Dao {
    /**
     * Has an empty primary constructor and adds nothing to BaseCmdGrp3, so every value a request
     * carries comes from that parent type.
     */
    class Request( ):BaseCmdGrp3()

    /**
     * Top-level result of the command. Each of the three sections is nullable and defaults to
     * null, so Gson leaves a section null when its key is missing from the JSON, and because every
     * parameter has a default Kotlin also generates a no-argument constructor. As a data class,
     * its equals, hashCode, toString and copy use only these three properties and nothing
     * inherited from BaseCmdGrp. In a parcel it takes three Parcelable slots in the order mBranch,
     * mShop, mShopPlatformShopTyp.
     */
    data class Response (
        @SerializedName("MBranch")
        var mBranch: MBranch? = null,
        @SerializedName("MShop")
        var mShop: MShop? = null,
        @SerializedName("MShopPlatformShopTyp")
        var mShopPlatformShopTyp: MShopPlatformShopTyp? = null,
        ):BaseCmdGrp() , Parcelable{
        /**
         * One branch record with 44 nullable properties: 13 Int ids and 31 Strings. Dates, flags,
         * latitude and longtitude are all kept as String, so this class does no parsing or
         * rounding of them. The parcel layout is one slot per property in declaration order.
         * Adding, removing or reordering a property means making the same change in the primary
         * constructor, the Parcel constructor and writeToParcel, because the reader knows only
         * positions, not names.
         */
        data class MBranch (
            @SerializedName("Active_Typ")
            var activeTyp: String? = null,
            @SerializedName("Active_Typ_XShow")
            var activeTypXShow: String? = null,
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
            @SerializedName("C_Date")
            var cDate: String? = null,
            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,
            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Contact_Addr_Item")
            var contactAddrItem: Int? = null,
            @SerializedName("Country_Id")
            var countryId: Int? = null,
            @SerializedName("Country_Id_XShow")
            var countryIdXShow: String? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("District_Id")
            var districtId: Int? = null,
            @SerializedName("District_Id_XShow")
            var districtIdXShow: String? = null,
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
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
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
            @SerializedName("Province_Id_XShow")
            var provinceIdXShow: String? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Room_No")
            var roomNo: String? = null,
            @SerializedName("SDistrict_Id")
            var sDistrictId: Int? = null,
            @SerializedName("SDistrict_Id_XShow")
            var sDistrictIdXShow: String? = null,
            @SerializedName("Ship_Place_Id")
            var shipPlaceId: Int? = null,
            @SerializedName("Ship_Place_Id_XShow")
            var shipPlaceIdXShow: String? = null,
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

        ):Parcelable{
            // Rebuilds a branch by reading the slots in exactly the order writeToParcel wrote
            // them. Each String uses readString, and each Int? uses readValue, which reads back
            // the type tag that writeValue stored and can therefore return null. The `as? Int`
            // cast turns any non-Int value into null instead of throwing. For example, the sixth
            // slot is branchId: if it was written as null, writeValue stored a null tag, readValue
            // returns null, and the cast passes that null through unchanged.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            // Writes all 44 properties in declaration order, and the flags argument is not used.
            // Strings go through writeString, which can encode null. Int? values go through
            // writeValue, which stores a type tag before the number, so a null id stays distinct
            // from an id of 0 after a round trip.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(activeTypXShow)
                parcel.writeString(addr)
                parcel.writeString(addrEn)
                parcel.writeString(branchCode)
                // This is the first Int slot. Using writeValue here must stay paired with
                // readValue at the same position in the Parcel constructor. A plain writeInt would
                // drop the tag and misalign every later read.
                parcel.writeValue(branchId)
                parcel.writeString(branchName)
                parcel.writeString(buildingName)
                parcel.writeString(cDate)
                parcel.writeValue(cObjId)
                parcel.writeValue(cUsrId)
                parcel.writeValue(comId)
                parcel.writeValue(contactAddrItem)
                parcel.writeValue(countryId)
                parcel.writeString(countryIdXShow)
                parcel.writeValue(depId)
                parcel.writeValue(districtId)
                parcel.writeString(districtIdXShow)
                parcel.writeString(email)
                parcel.writeString(fax)
                parcel.writeString(floorNo)
                parcel.writeString(headOfficeFlag)
                parcel.writeString(houseNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                // latitude and longtitude are written as text, so a value such as "13.75" comes
                // back as the same string, with no floating-point conversion.
                parcel.writeString(latitude)
                parcel.writeString(longtitude)
                parcel.writeString(mainBranchFlag)
                parcel.writeString(mobile)
                parcel.writeString(mooNo)
                parcel.writeValue(newLineColIdx)
                parcel.writeValue(provinceId)
                parcel.writeString(provinceIdXShow)
                parcel.writeString(remark)
                parcel.writeString(roomNo)
                parcel.writeValue(sDistrictId)
                parcel.writeString(sDistrictIdXShow)
                parcel.writeValue(shipPlaceId)
                parcel.writeString(shipPlaceIdXShow)
                parcel.writeString(soiName)
                parcel.writeString(streetName)
                parcel.writeString(tel)
                parcel.writeString(villageName)
                // zipCode is the 44th and last slot. A property appended to the class belongs
                // after this line and after the matching final readString in the Parcel
                // constructor.
                parcel.writeString(zipCode)
            }

            // Returns 0 because no property holds a file descriptor, which is the only special
            // content this bitmask reports.
            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<MBranch> = object : Parcelable.Creator<MBranch> {
                    // Delegates to the Parcel constructor, so the read order is defined in one
                    // place only.
                    override fun createFromParcel(parcel: Parcel): MBranch {
                        return MBranch(parcel)
                    }

                    // Returns an array of nulls of the requested size, which the caller then fills
                    // with records.
                    override fun newArray(size: Int): Array<MBranch?> {
                        return arrayOfNulls(size)
                    }
                }
            }

        }

        /**
         * One shop record with 35 properties, including two lists that make its parcel format
         * nested, because each list element is written as a full child record. Inside MShop, the
         * bare names MBranch and MShopPlatformShopTyp refer to the nested classes declared below,
         * not to the Response-level classes that share those names and fields. So the list element
         * types, and the CREATORs used when reading, all belong to MShop. A Response-level MBranch
         * cannot be placed in mBranch without copying its values into the nested type.
         */
        data class MShop (
            @SerializedName("Active_Typ")
            var activeTyp: String? = null,
            @SerializedName("Active_Typ_XShow")
            var activeTypXShow: String? = null,
            @SerializedName("Apv_Flag")
            var apvFlag: String? = null,
            @SerializedName("C_Date")
            var cDate: String? = null,
            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,
            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,
            @SerializedName("C_Usr_Id_XShow")
            var cUsrIdXShow: String? = null,
            @SerializedName("C_Usr_Name")
            var cUsrName: String? = null,
            @SerializedName("Cash_Basket_Id")
            var cashBasketId: Int? = null,
            @SerializedName("Cash_Basket_Id_XShow")
            var cashBasketIdXShow: String? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Def_Ar_Inv_Dep_Id")
            var defArInvDepId: Int? = null,
            @SerializedName("Def_Ar_Inv_Dep_Id_XShow")
            var defArInvDepIdXShow: String? = null,
            @SerializedName("Def_Ar_Inv_Dep_Name")
            var defArInvDepName: String? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("Head_Office_Flag")
            var headOfficeFlag: String? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("L_Usr_Id_XShow")
            var lUsrIdXShow: String? = null,
            @SerializedName("L_Usr_Name")
            var lUsrName: String? = null,
            @SerializedName("MBranch")
            var mBranch: ArrayList<MBranch>? = null,
            @SerializedName("MShopPlatformShopTyp")
            var mShopPlatformShopTyp: ArrayList<MShopPlatformShopTyp>? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Rv_Cus_Id")
            var rvCusId: Int? = null,
            @SerializedName("Rv_Cus_Id_XShow")
            var rvCusIdXShow: String? = null,
            @SerializedName("Rv_Cus_Name")
            var rvCusName: String? = null,
            @SerializedName("Shop_Code")
            var shopCode: String? = null,
            @SerializedName("Shop_Dep_Id")
            var shopDepId: Int? = null,
            @SerializedName("Shop_Dep_Id_XShow")
            var shopDepIdXShow: String? = null,
            @SerializedName("Shop_Dep_Name")
            var shopDepName: String? = null,
            @SerializedName("Shop_Id")
            var shopId: Int? = null,
            @SerializedName("Shop_Name")
            var shopName: String? = null,
            @SerializedName("Shop_Name_En")
            var shopNameEn: String? = null,
            @SerializedName("Wh_Id")
            var whId: Int? = null,
            @SerializedName("Wh_Id_XShow")
            var whIdXShow: String? = null
        ):Parcelable {

            // Repeats Response.MBranch field for field, with the same JSON keys and the same
            // 44-slot parcel layout. As a separate type, it is interchangeable with that class
            // only by copying values. A change to one branch class does not reach the other, so
            // both must be edited together to stay alike.
            data class MBranch (
                @SerializedName("Active_Typ")
                var activeTyp: String? = null,
                @SerializedName("Active_Typ_XShow")
                var activeTypXShow: String? = null,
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
                @SerializedName("C_Date")
                var cDate: String? = null,
                @SerializedName("C_Obj_Id")
                var cObjId: Int? = null,
                @SerializedName("C_Usr_Id")
                var cUsrId: Int? = null,
                @SerializedName("Com_Id")
                var comId: Int? = null,
                @SerializedName("Contact_Addr_Item")
                var contactAddrItem: Int? = null,
                @SerializedName("Country_Id")
                var countryId: Int? = null,
                @SerializedName("Country_Id_XShow")
                var countryIdXShow: String? = null,
                @SerializedName("Dep_Id")
                var depId: Int? = null,
                @SerializedName("District_Id")
                var districtId: Int? = null,
                @SerializedName("District_Id_XShow")
                var districtIdXShow: String? = null,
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
                @SerializedName("L_Date")
                var lDate: String? = null,
                @SerializedName("L_Usr_Id")
                var lUsrId: Int? = null,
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
                @SerializedName("Province_Id_XShow")
                var provinceIdXShow: String? = null,
                @SerializedName("Remark")
                var remark: String? = null,
                @SerializedName("Room_No")
                var roomNo: String? = null,
                @SerializedName("SDistrict_Id")
                var sDistrictId: Int? = null,
                @SerializedName("SDistrict_Id_XShow")
                var sDistrictIdXShow: String? = null,
                @SerializedName("Ship_Place_Id")
                var shipPlaceId: Int? = null,
                @SerializedName("Ship_Place_Id_XShow")
                var shipPlaceIdXShow: String? = null,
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

            ):Parcelable{
                // Uses the same read order as Response.MBranch: slots 1 to 5 are Strings, slot 6
                // is branchId, and so on down to zipCode at slot 44. MShop's list reader calls
                // this constructor once for each present element of mBranch.
                constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                ) {
                }

                // Mirrors the Parcel constructor slot for slot. When MShop writes its mBranch
                // list, this method runs once per non-null element, so a list of three branches
                // puts three consecutive 44-slot blocks into the parcel after the list size.
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(activeTyp)
                    parcel.writeString(activeTypXShow)
                    parcel.writeString(addr)
                    parcel.writeString(addrEn)
                    parcel.writeString(branchCode)
                    parcel.writeValue(branchId)
                    parcel.writeString(branchName)
                    parcel.writeString(buildingName)
                    parcel.writeString(cDate)
                    parcel.writeValue(cObjId)
                    parcel.writeValue(cUsrId)
                    parcel.writeValue(comId)
                    parcel.writeValue(contactAddrItem)
                    parcel.writeValue(countryId)
                    parcel.writeString(countryIdXShow)
                    parcel.writeValue(depId)
                    parcel.writeValue(districtId)
                    parcel.writeString(districtIdXShow)
                    parcel.writeString(email)
                    parcel.writeString(fax)
                    parcel.writeString(floorNo)
                    parcel.writeString(headOfficeFlag)
                    parcel.writeString(houseNo)
                    parcel.writeString(lDate)
                    parcel.writeValue(lUsrId)
                    parcel.writeString(latitude)
                    parcel.writeString(longtitude)
                    parcel.writeString(mainBranchFlag)
                    parcel.writeString(mobile)
                    parcel.writeString(mooNo)
                    parcel.writeValue(newLineColIdx)
                    parcel.writeValue(provinceId)
                    parcel.writeString(provinceIdXShow)
                    parcel.writeString(remark)
                    parcel.writeString(roomNo)
                    parcel.writeValue(sDistrictId)
                    parcel.writeString(sDistrictIdXShow)
                    parcel.writeValue(shipPlaceId)
                    parcel.writeString(shipPlaceIdXShow)
                    parcel.writeString(soiName)
                    parcel.writeString(streetName)
                    parcel.writeString(tel)
                    parcel.writeString(villageName)
                    parcel.writeString(zipCode)
                }

                // Returns 0 because no branch field is a file descriptor.
                override fun describeContents(): Int {
                    return 0
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<MBranch> = object : Parcelable.Creator<MBranch> {
                        // Called by createTypedArrayList in MShop's Parcel constructor for each
                        // element marked present.
                        override fun createFromParcel(parcel: Parcel): MBranch {
                            return MBranch(parcel)
                        }

                        // Returns an array of nulls of the requested size.
                        override fun newArray(size: Int): Array<MBranch?> {
                            return arrayOfNulls(size)
                        }
                    }
                }

            }

            // Links a shop to one platform shop type through 15 properties. itemNo is the only
            // Double and travels as a tagged Double through writeValue and readValue. Like the
            // nested branch class, it repeats the Response-level MShopPlatformShopTyp exactly, and
            // its CREATOR is the one MShop uses to rebuild the mShopPlatformShopTyp list. The
            // trailing comma after xsysId is allowed by Kotlin and adds no property.
            data class MShopPlatformShopTyp (
                @SerializedName("Active_Typ")
                var activeTyp: String? = null,
                @SerializedName("Active_Typ_XShow")
                var activeTypXShow: String? = null,
                @SerializedName("C_Date")
                var cDate: String? = null,
                @SerializedName("C_Obj_Id")
                var cObjId: Int? = null,
                @SerializedName("C_Usr_Id")
                var cUsrId: Int? = null,
                @SerializedName("Com_Id")
                var comId: Int? = null,
                @SerializedName("Dep_Id")
                var depId: Int? = null,
                @SerializedName("Item_No")
                var itemNo: Double? = null,
                @SerializedName("L_Date")
                var lDate: String? = null,
                @SerializedName("L_Usr_Id")
                var lUsrId: Int? = null,
                @SerializedName("Platform_Shop_Typ_Id")
                var platformShopTypId: Int? = null,
                @SerializedName("Platform_Shop_Typ_Id_XShow")
                var platformShopTypIdXShow: String? = null,
                @SerializedName("Remark")
                var remark: String? = null,
                @SerializedName("Shop_Id")
                var shopId: Int? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null,

            ):Parcelable{
                /**
                 * Reads the 15 slots in write order. Slot 8 is itemNo, read with readValue and
                 * cast with `as? Double`, so a written 1.0 comes back as 1.0 and a written null
                 * comes back as null. Casting it to Int would give null, because readValue returns
                 * a boxed Double there.
                 */
                constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int
                ) {
                }

                /**
                 * Writes the 15 properties in declaration order: six Strings through writeString
                 * and nine numbers through writeValue, matching the readString and readValue calls
                 * of the Parcel constructor one for one.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(activeTyp)
                    parcel.writeString(activeTypXShow)
                    parcel.writeString(cDate)
                    parcel.writeValue(cObjId)
                    parcel.writeValue(cUsrId)
                    parcel.writeValue(comId)
                    parcel.writeValue(depId)
                    // itemNo is the one Double. writeValue tags it as a Double, which is why the
                    // reader must cast it with `as? Double`.
                    parcel.writeValue(itemNo)
                    parcel.writeString(lDate)
                    parcel.writeValue(lUsrId)
                    parcel.writeValue(platformShopTypId)
                    parcel.writeString(platformShopTypIdXShow)
                    parcel.writeString(remark)
                    parcel.writeValue(shopId)
                    parcel.writeValue(xsysId)
                }

                /**
                 * Returns 0 because none of the properties is a file descriptor.
                 */
                override fun describeContents(): Int {
                    return 0
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<MShopPlatformShopTyp> = object : Parcelable.Creator<MShopPlatformShopTyp> {
                        // Delegates to the Parcel constructor, so the read order is defined only
                        // there.
                        override fun createFromParcel(parcel: Parcel): MShopPlatformShopTyp {
                            return MShopPlatformShopTyp(parcel)
                        }

                        // Returns an array of nulls of the requested size.
                        override fun newArray(size: Int): Array<MShopPlatformShopTyp?> {
                            return arrayOfNulls(size)
                        }
                    }
                }

            }
            // Reads 35 slots in write order. Slots 21 and 22 are the two lists.
            // createTypedArrayList first reads the element count and returns null when a null list
            // was written; otherwise it calls the nested CREATOR for each present element. So a
            // shop written with two branches and an empty platform type list reads back with a
            // list of two and an empty list. remark and every later property are read only after
            // both lists are consumed, so a change in either nested layout shifts those reads too.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.createTypedArrayList(MBranch.CREATOR),
                parcel.createTypedArrayList(MShopPlatformShopTyp.CREATOR),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            ) {
            }

            // Writes the 35 properties in declaration order, with the two lists in the middle
            // rather than at the end. The parcel for one shop is therefore its first 20 scalar
            // slots, then the branch list, then the platform type list, then 13 more scalar slots.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(activeTypXShow)
                parcel.writeString(apvFlag)
                parcel.writeString(cDate)
                parcel.writeValue(cObjId)
                parcel.writeValue(cUsrId)
                parcel.writeString(cUsrIdXShow)
                parcel.writeString(cUsrName)
                parcel.writeValue(cashBasketId)
                parcel.writeString(cashBasketIdXShow)
                parcel.writeValue(comId)
                parcel.writeValue(defArInvDepId)
                parcel.writeString(defArInvDepIdXShow)
                parcel.writeString(defArInvDepName)
                parcel.writeValue(depId)
                parcel.writeString(headOfficeFlag)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(lUsrIdXShow)
                parcel.writeString(lUsrName)
                // writeTypedList stores the list size, or -1 for a null list, and then writes each
                // element through the nested MBranch.writeToParcel. A null element inside the list
                // is written as a single absence marker and reads back as null.
                parcel.writeTypedList(mBranch)
                // Uses the same scheme for the platform type list, with the nested
                // MShopPlatformShopTyp writing each element.
                parcel.writeTypedList(mShopPlatformShopTyp)
                parcel.writeString(remark)
                parcel.writeValue(rvCusId)
                parcel.writeString(rvCusIdXShow)
                parcel.writeString(rvCusName)
                parcel.writeString(shopCode)
                parcel.writeValue(shopDepId)
                parcel.writeString(shopDepIdXShow)
                parcel.writeString(shopDepName)
                parcel.writeValue(shopId)
                parcel.writeString(shopName)
                parcel.writeString(shopNameEn)
                parcel.writeValue(whId)
                parcel.writeString(whIdXShow)
            }

            // Returns 0 because neither the scalar fields nor the list elements carry file
            // descriptors.
            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<MShop> = object : Parcelable.Creator<MShop> {
                    // Delegates to the Parcel constructor, which also reads the two nested lists.
                    override fun createFromParcel(parcel: Parcel): MShop {
                        return MShop(parcel)
                    }

                    // Returns an array of nulls of the requested size.
                    override fun newArray(size: Int): Array<MShop?> {
                        return arrayOfNulls(size)
                    }
                }
            }


        }

        /**
         * Top-level platform shop type section of Response. It has the same 15 properties, JSON
         * keys and parcel layout as the copy nested in MShop. This is the class that Response's
         * own mShopPlatformShopTyp property holds and that Response's Parcel constructor names
         * when reading its third slot.
         */
        data class MShopPlatformShopTyp(
            @SerializedName("Active_Typ")
            var activeTyp: String? = null,
            @SerializedName("Active_Typ_XShow")
            var activeTypXShow: String? = null,
            @SerializedName("C_Date")
            var cDate: String? = null,
            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,
            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("Platform_Shop_Typ_Id")
            var platformShopTypId: Int? = null,
            @SerializedName("Platform_Shop_Typ_Id_XShow")
            var platformShopTypIdXShow: String? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Shop_Id")
            var shopId: Int? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null,

            ):Parcelable{
            /**
             * Reads the 15 slots in the order writeToParcel below writes them. Apart from the
             * enclosing type, it matches the nested copy's constructor slot for slot, with itemNo
             * at slot 8 cast to Double.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int
            ) {
            }

            /**
             * Writes the 15 slots in declaration order. Because Response stores this object with
             * writeParcelable, these slots follow the class name that writeParcelable writes
             * first.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(activeTypXShow)
                parcel.writeString(cDate)
                parcel.writeValue(cObjId)
                parcel.writeValue(cUsrId)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                // itemNo is written as a tagged Double, so the Parcel constructor reads it back
                // with `as? Double`, not `as? Int`.
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(platformShopTypId)
                parcel.writeString(platformShopTypIdXShow)
                parcel.writeString(remark)
                parcel.writeValue(shopId)
                parcel.writeValue(xsysId)
            }

            /**
             * Returns 0 because no property is a file descriptor.
             */
            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<MShopPlatformShopTyp> = object : Parcelable.Creator<MShopPlatformShopTyp> {
                    // Delegates to the Parcel constructor.
                    override fun createFromParcel(parcel: Parcel): MShopPlatformShopTyp {
                        return MShopPlatformShopTyp(parcel)
                    }

                    // Returns an array of nulls of the requested size.
                    override fun newArray(size: Int): Array<MShopPlatformShopTyp?> {
                        return arrayOfNulls(size)
                    }
                }
            }

        }

        /**
         * Reads the three sections with readParcelable. It first reads the class name that
         * writeParcelable wrote, loads that class with the given class loader, finds its CREATOR
         * and calls createFromParcel. A section written as null comes back as null. The class
         * loaders come from the three Response-level types, so MBranch here is Response.MBranch,
         * not MShop's copy. For a response carrying only a shop, the three reads give null, a full
         * MShop with its lists, and null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(MBranch::class.java.classLoader),
            parcel.readParcelable(MShop::class.java.classLoader),
            parcel.readParcelable(MShopPlatformShopTyp::class.java.classLoader)
            ) {

        }

        /**
         * Writes the three sections in the order the Parcel constructor reads them, each preceded
         * by its class name. A null section is written as a null name alone. Only these three
         * properties go into the parcel; nothing held by BaseCmdGrp is written by this method.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
               // The 0 passed as flags means each section's writeToParcel receives 0, not the
               // flags value given to this method.
               parcel.writeParcelable(mBranch, 0)
               parcel.writeParcelable(mShop, 0)
               parcel.writeParcelable(mShopPlatformShopTyp, 0)
        }

        /**
         * Returns 0 because none of the three sections reports a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                // Delegates to the Parcel constructor, which in turn rebuilds each section through
                // its own CREATOR.
                override fun createFromParcel(parcel: Parcel): Response {
                    return Response(parcel)
                }

                // Returns an array of nulls of the requested size.
                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

}
