/*
 * Describes the request and response for one command-group exchange. The response is filled from
 * JSON by Gson, which matches each property to its @SerializedName key, and it is Parcelable so it
 * can travel in an Intent or Bundle. A Response holds two nullable lists: it writes the branch
 * list and then the company list, and each element writes its own fields one by one. Every Parcel
 * constructor reads back in exactly the order its writeToParcel wrote. The write order, the read
 * order and the order of the properties in each primary constructor must therefore be kept the
 * same.
 */
package brivitia.registerapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCmdGrp3

/**
 * CmdGrp3Model has no members of its own and only groups Request and Response under one name.
 */
class CmdGrp3Model {
    /**
     * Request adds nothing to BaseCmdGrp3, so all of its content comes from the base type.
     */
    class Request : BaseCmdGrp3()

    /**
     * Both lists default to null, so a JSON body without the "MBranch" or "MCompany" key leaves
     * that property null, not empty, and callers must check for null before they iterate.
     */
    class Response(

        @SerializedName("MBranch")
        var mBranch : ArrayList<MBranch>? = null,

        @SerializedName("MCompany")
        var mCompany: ArrayList<MCompany>? = null

    ) : BaseCmdGrp3(), Parcelable {
        /**
         * Reads the two lists in the order writeToParcel wrote them. When writeTypedList was given
         * null, createTypedArrayList returns null, so a null list comes back as null and not as an
         * empty list. Each element is rebuilt by that element type's CREATOR.
         */
        constructor(source: Parcel) : this(
            source.createTypedArrayList(MBranch.CREATOR) as java.util.ArrayList<MBranch>?,
            source.createTypedArrayList(MCompany.CREATOR) as java.util.ArrayList<MCompany>?
        )

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents() = 0

        /**
         * The branch list must be written before the company list to match the constructor above.
         * If only one side were swapped, the branch CREATOR would read company bytes.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeTypedList(mBranch)
            writeTypedList(mCompany)
        }

        /**
         * Every property is nullable and defaults to null. Gson can then set only the keys that
         * are present, and Kotlin generates a no-argument constructor. Because this is a data
         * class, equals, hashCode and copy cover all 38 properties. Latitude and longtitude are
         * kept as strings, not numbers.
         */
        data class MBranch (
            @SerializedName("Addr")
            var addr: String? = null,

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

            @SerializedName("Ship_Place_Id")
            var shipPlaceId: Int? = null,

            @SerializedName("Ship_Place_Typ_Id")
            var shipPlaceTypId: Int? = null,

            @SerializedName("Ship_Place_Id_XShow")
            var shipPlaceIdXShow: String? = null,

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

            @SerializedName("Moo_No")
            var mooNo: String? = null,

            @SerializedName("Province_Id")
            var provinceId: Int? = null,

            @SerializedName("Province_Id_XShow")
            var provinceIdXShow: String? = null,

            @SerializedName("Room_No")
            var roomNo: String? = null,

            @SerializedName("SDistrict_Id")
            var sDistrictId: Int? = null,

            @SerializedName("SDistrict_Id_XShow")
            var sDistrictIdXShow: String? = null,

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
            override fun describeContents() = 0

            // Strings go through writeString, which accepts null. Int? fields go through
            // writeValue, which writes a type tag before the value. For example, branchId = 5
            // writes the integer tag and then 5, while branchId = null writes only the null tag.
            // In both cases readValue at the same position returns a value that fits the Int?
            // cast.
            override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(addr)
                writeString(branchCode)
                writeValue(branchId)
                writeString(branchName)
                writeString(buildingName)
                writeString(cDate)
                writeValue(cObjId)
                writeValue(cUsrId)
                writeValue(comId)
                writeValue(countryId)
                writeString(countryIdXShow)
                writeValue(depId)
                writeValue(districtId)
                writeString(districtIdXShow)
                writeString(email)
                writeString(fax)
                writeString(floorNo)
                writeValue(shipPlaceId)
                writeValue(shipPlaceTypId)
                writeString(shipPlaceIdXShow)
                writeString(headOfficeFlag)
                writeString(houseNo)
                writeString(lDate)
                writeValue(lUsrId)
                writeString(latitude)
                writeString(longtitude)
                writeString(mainBranchFlag)
                writeString(mooNo)
                writeValue(provinceId)
                writeString(provinceIdXShow)
                writeString(roomNo)
                writeValue(sDistrictId)
                writeString(sDistrictIdXShow)
                writeString(soiName)
                writeString(streetName)
                writeString(tel)
                writeString(villageName)
                writeString(zipCode)
            }

            // The arguments go to the primary constructor by position, so this list must follow
            // both the write order above and the order in which the properties are declared.
            // Adding a property means changing all three places together. If the positions drift
            // apart, a String might reach an Int? cast and throw ClassCastException, or two fields
            // of the same type might quietly swap values.
            constructor(source: Parcel) : this(
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            // @JvmField exposes CREATOR as a static field, which is where the Parcelable machinery
            // looks for it. Response uses it through createTypedArrayList to rebuild each branch.
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<MBranch> = object : Parcelable.Creator<MBranch> {
                    override fun createFromParcel(source: Parcel): MBranch = MBranch(source)
                    // Returns an array of the requested size filled with nulls, which the caller
                    // then fills in.
                    override fun newArray(size: Int): Array<MBranch?> = arrayOfNulls(size)
                }
            }


        }

        /**
         * Follows the same pattern as MBranch with 30 nullable properties. finChartCount is the
         * only Double and the rest are String or Int. Gson fills whichever keys are present, and
         * the others stay null.
         */
        data class MCompany (
            @SerializedName("Addr")
            var addr: String? = null,

            @SerializedName("Apv_Flag")
            var apvFlag: String? = null,

            @SerializedName("Business_Grp_Idx")
            var businessGrpIdx: Int? = null,

            @SerializedName("Business_Typ_Idx")
            var businessTypIdx: Int? = null,

            @SerializedName("Business_Typ_Idx_XShow")
            var businessTypIdxXShow: String? = null,

            @SerializedName("C_Date")
            var cDate: String? = null,

            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,

            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,

            @SerializedName("Com_Code")
            var comCode: String? = null,

            @SerializedName("Com_Grp_Id")
            var comGrpId: Int? = null,

            @SerializedName("Com_Grp_Id_XShow")
            var comGrpIdXShow: String? = null,

            @SerializedName("Com_Id")
            var comId: Int? = null,

            @SerializedName("Com_Name")
            var comName: String? = null,

            @SerializedName("Copy_All_Level_Flag")
            var copyAllLevelFlag: String? = null,

            @SerializedName("Copy_Com_Id")
            var copyComId: Int? = null,

            @SerializedName("Copy_Com_Id_XShow")
            var copyComIdXShow: String? = null,

            @SerializedName("Copy_Com_Name")
            var copyComName: String? = null,

            @SerializedName("Dep_Id")
            var depId: Int? = null,

            @SerializedName("Email")
            var email: String? = null,

            @SerializedName("Fin_Chart_Count")
            var finChartCount: Double? = null,

            @SerializedName("L_Date")
            var lDate: String? = null,

            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,

            @SerializedName("Main_Com_Id")
            var mainComId: Int? = null,

            @SerializedName("Main_Com_Id_XShow")
            var mainComIdXShow: String? = null,

            @SerializedName("Main_Com_Name")
            var mainComName: String? = null,

            @SerializedName("Present_Vat_Rpt_Flag")
            var presentVatRptFlag: String? = null,

            @SerializedName("Print_Addr")
            var printAddr: String? = null,

            @SerializedName("Proj_CustCom_Code")
            var projCustComCode: String? = null,

            @SerializedName("Tax_No")
            var taxNo: String? = null,

            @SerializedName("Tel")
            var tel: String? = null
        ) : Parcelable {
            // Returns 0 for the same reason as the other describeContents overrides: no file
            // descriptors are written.
            override fun describeContents() = 0

            // This write order is the contract for the constructor below. finChartCount is the
            // 20th value written, and writeValue tags it as a double, so the 20th read gives back
            // a Double or null.
            override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(addr)
                writeString(apvFlag)
                writeValue(businessGrpIdx)
                writeValue(businessTypIdx)
                writeString(businessTypIdxXShow)
                writeString(cDate)
                writeValue(cObjId)
                writeValue(cUsrId)
                writeString(comCode)
                writeValue(comGrpId)
                writeString(comGrpIdXShow)
                writeValue(comId)
                writeString(comName)
                writeString(copyAllLevelFlag)
                writeValue(copyComId)
                writeString(copyComIdXShow)
                writeString(copyComName)
                writeValue(depId)
                writeString(email)
                writeValue(finChartCount)
                writeString(lDate)
                writeValue(lUsrId)
                writeValue(mainComId)
                writeString(mainComIdXShow)
                writeString(mainComName)
                writeString(presentVatRptFlag)
                writeString(printAddr)
                writeString(projCustComCode)
                writeString(taxNo)
                writeString(tel)
            }

            // These arguments also go to the primary constructor by position and must follow both
            // the writes above and the property order. Position 20 is read with the Double class
            // loader and cast to Double?; every other non-string position is cast to Int?.
            constructor(source: Parcel) : this(
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            // This CREATOR is what the Response constructor passes to createTypedArrayList to
            // rebuild each company entry.
            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<MCompany> = object : Parcelable.Creator<MCompany> {
                    // Builds each company by calling the Parcel constructor, which reads the 30
                    // values in the order they were written.
                    override fun createFromParcel(source: Parcel): MCompany = MCompany(source)
                    override fun newArray(size: Int): Array<MCompany?> = arrayOfNulls(size)
                }
            }
        }

        /**
         * This CREATOR lets a whole Response be rebuilt from a parcel through the constructor that
         * reads the branch list first and then the company list.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                // Reads the same bytes that Response.writeToParcel wrote, so this method and that
                // one must keep the two lists in the same order.
                override fun createFromParcel(source: Parcel): Response = Response(source)
                // Returns an array of nulls of the requested size for the caller to fill.
                override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
            }
        }
    }
}
