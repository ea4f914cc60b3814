/*
 * Holds the request and response shapes for one command exchange. Gson annotations map each
 * property to a server JSON key, and Parcelable support lets the objects be passed between Android
 * components. Every Parcelable type here reads its fields from a Parcel in exactly the order its
 * writeToParcel wrote them: base-class fields first, then its own properties, with nested lists
 * rebuilt through their element type's CREATOR. Nullable Int and Double fields go through
 * writeValue/readValue so a null survives the round trip, while Strings use
 * writeString/readString. The request's branch-delete entries are flattened to a list of ids for
 * parceling and rebuilt on read.
 */
package brivitia.registerapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

/**
 * Holds no state and only groups the two nested classes; because they are nested rather than
 * inner, they are created without an outer CommandModel instance.
 */
class CommandModel {

    /**
     * Reply carrying a list of companies; whatever BaseResponseAlert declares is parceled by its
     * own constructor and writeToParcel, which run before this class's list.
     */
    class Response : BaseResponseAlert {

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks
         * up when it rebuilds a Response from a Parcel, for example from an Intent extra or a
         * Bundle.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel) = Response(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Response>(size)
        }

        /**
         * Stays null when the JSON has no MCompany key. A null list is parceled as null and comes
         * back null rather than empty.
         */
        @SerializedName("MCompany")
        var mCompany: ArrayList<MCompany>? = null

        /**
         * No-arg constructor for building the object in code, and the one Gson can use before it
         * fills the fields.
         */
        constructor() : super()

        /**
         * Calling the base parcel constructor first moves the read position past the base fields
         * before the company list is read, matching writeToParcel, which calls super before
         * writeTypedList.
         */
        constructor(parcel: Parcel) : super(parcel) {
            mCompany = parcel.createTypedArrayList(MCompany)
        }

        /**
         * Zero means the parcel holds no file descriptors that need special handling.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * This order is the contract for the parcel constructor: base fields, then the company
         * list. A new field needs a write appended here and a read at the same position there.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)

            // writeTypedList stores the size (or -1 for a null list), then a presence marker and
            // MCompany.writeToParcel for each element, so the constructor must read it back with
            // MCompany's CREATOR.
            parcel.writeTypedList(mCompany)
        }

        /**
         * A company entry in the reply, holding a code and a numeric id. Either one is null when
         * the JSON omits it.
         */
        data class MCompany(
            @SerializedName("Com_Code")
            var comCode: String? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null
        ) : Parcelable {
            /**
             * Used by the enclosing Response constructor's createTypedArrayList to rebuild each
             * list element.
             */
            companion object CREATOR : Parcelable.Creator<MCompany> {
                override fun createFromParcel(parcel: Parcel) = MCompany(parcel)
                override fun newArray(size: Int) = arrayOfNulls<MCompany>(size)
            }

            /**
             * Reads comCode and then comId, the same order writeToParcel uses. The safe cast turns
             * a parceled null into a null comId.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            override fun describeContents() = 0

            /**
             * comId uses writeValue rather than writeInt because writeValue records a type tag, so
             * a null Int is written and read back as null.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(comCode)
                parcel.writeValue(comId)
            }
        }

    }

    /**
     * Command holding companies with their branches plus a list of MBranch_Delete entries.
     * BaseCommand's own fields are parceled by its constructor and writeToParcel, ahead of these.
     */
    class Request : BaseCommand {

        /**
         * Exposed as the static CREATOR field so a parceled Request can be rebuilt through its
         * parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel) = Request(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Request>(size)
        }

        /**
         * Elements are nullable. writeTypedList marks a null element and createTypedArrayList
         * restores it as null, so a list like [A, null] keeps its size of two.
         */
        @SerializedName("MCompany")
        var mCompany: ArrayList<MCompany?>? = null

        /**
         * Serialized to JSON as objects with a Branch_Id key. It is parceled only as a plain list
         * of those ids because MBranchDelete is not Parcelable.
         */
        @SerializedName("MBranch_Delete")
        var mBranchDelete: ArrayList<MBranchDelete>? = null

        constructor() : super()

        /**
         * mCompany and then mBranchDelete are read after the base fields, which mirrors writeToParcel.
         */
        constructor(parcel: Parcel) : super(parcel) {
            mCompany = parcel.createTypedArrayList(MCompany)
            // The id list written by writeToParcel comes back as a List; each element is safe-cast
            // to Int and wrapped again. For example [5, null] becomes [MBranchDelete(5),
            // MBranchDelete(null)], and a null written value leaves mBranchDelete null.
            mBranchDelete = (parcel.readValue(Int::class.java.classLoader) as? List<*>)
                ?.mapTo(ArrayList<MBranchDelete>()) { MBranchDelete(it as? Int) }
        }

        override fun describeContents() = 0

        /**
         * Write order must mirror the parcel constructor: base fields, then companies, then the
         * deletion ids.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)

            parcel.writeTypedList(mCompany)
            // Maps each entry to its branchId, so [MBranchDelete(5), MBranchDelete(7)] is written
            // as [5, 7]. A null mBranchDelete writes a null value instead of a list.
            parcel.writeValue(mBranchDelete?.map { it.branchId })
        }

        /**
         * Company record sent with the command, including its own branch list. Every property is
         * nullable and defaults to null.
         */
        data class MCompany(
            @SerializedName("Addr")
            var addr: String? = null,
            @SerializedName("Apv_Flag")
            var apvFlag: String? = null,
            @SerializedName("Business_Grp_Idx")
            var businessGrpIdx: Int? = null,
            @SerializedName("Business_Typ_Idx")
            var businessTypIdx: Int? = null,
            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,
            @SerializedName("Com_Code")
            var comCode: String? = null,
            @SerializedName("Com_Grp_Id")
            var comGrpId: Int? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Com_Name")
            var comName: String? = null,
            @SerializedName("Copy_All_Level_Flag")
            var copyAllLevelFlag: String? = null,
            @SerializedName("Copy_Com_Id")
            var copyComId: Int? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("Email")
            var email: String? = null,
            @SerializedName("Fin_Chart_Count")
            var finChartCount: Double? = null,
            @SerializedName("MBranch")
            var mBranch: ArrayList<MBranch?>? = null,
            @SerializedName("Main_Com_Id")
            var mainComId: Int? = null,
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
            // Looked up by createTypedArrayList when a Request rebuilds its company list.
            companion object CREATOR : Parcelable.Creator<MCompany> {
                override fun createFromParcel(parcel: Parcel) = MCompany(parcel)
                override fun newArray(size: Int) = arrayOfNulls<MCompany>(size)
            }

            // Arguments are read by position in the primary constructor's parameter order, which
            // is also writeToParcel's order. For example, the third read is businessGrpIdx.
            // Swapping two Int reads would not fail; it would put each value in the other field.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.createTypedArrayList(MBranch),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun describeContents() = 0

            // Writes the 21 properties in declaration order: writeValue for Int and Double so
            // nulls survive, writeString for Strings and writeTypedList for the branches. Any new
            // property must be added here and in the parcel constructor at the same position.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(addr)
                parcel.writeString(apvFlag)
                parcel.writeValue(businessGrpIdx)
                parcel.writeValue(businessTypIdx)
                parcel.writeValue(cObjId)
                parcel.writeString(comCode)
                parcel.writeValue(comGrpId)
                parcel.writeValue(comId)
                parcel.writeString(comName)
                parcel.writeString(copyAllLevelFlag)
                parcel.writeValue(copyComId)
                parcel.writeValue(depId)
                parcel.writeString(email)
                parcel.writeValue(finChartCount)
                // The branch list sits in the middle of the stream. Its length prefix and elements
                // must be consumed by createTypedArrayList(MBranch) before mainComId is read.
                parcel.writeTypedList(mBranch)
                parcel.writeValue(mainComId)
                parcel.writeString(presentVatRptFlag)
                parcel.writeString(printAddr)
                parcel.writeString(projCustComCode)
                parcel.writeString(taxNo)
                parcel.writeString(tel)
            }

            // One branch of a company: address parts, contact details, flags and location ids.
            // Latitude and Longtitude are kept as Strings, not numbers.
            data class MBranch(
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
                @SerializedName("C_Obj_Id")
                var cObjId: Int? = null,
                @SerializedName("Com_Id")
                var comId: Int? = null,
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
                @SerializedName("Ship_Place_Id")
                var shipPlaceId: Int? = null,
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
                @SerializedName("Moo_No")
                var mooNo: String? = null,
                @SerializedName("Province_Id")
                var provinceId: Int? = null,
                @SerializedName("Room_No")
                var roomNo: String? = null,
                @SerializedName("SDistrict_Id")
                var sDistrictId: Int? = null,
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
                // Rebuilds each entry of a company's mBranch list when createTypedArrayList is
                // called with it.
                companion object CREATOR : Parcelable.Creator<MBranch> {
                    override fun createFromParcel(parcel: Parcel) = MBranch(parcel)
                    override fun newArray(size: Int) = arrayOfNulls<MBranch>(size)
                }

                // Reads 28 values in writeToParcel's order. For example, after addr, branchCode,
                // branchId, branchName and buildingName come five Ints, cObjId through districtId.
                // A single mismatch shifts every later field.
                constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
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
                    parcel.readString()
                )

                override fun describeContents() = 0

                // This write order is the layout the parcel constructor reads. Int ids go through
                // writeValue, so a missing id stays null instead of becoming 0.
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(addr)
                    parcel.writeString(branchCode)
                    parcel.writeValue(branchId)
                    parcel.writeString(branchName)
                    parcel.writeString(buildingName)
                    parcel.writeValue(cObjId)
                    parcel.writeValue(comId)
                    parcel.writeValue(countryId)
                    parcel.writeValue(depId)
                    parcel.writeValue(districtId)
                    parcel.writeString(email)
                    parcel.writeString(fax)
                    parcel.writeString(floorNo)
                    parcel.writeValue(shipPlaceId)
                    parcel.writeString(headOfficeFlag)
                    parcel.writeString(houseNo)
                    parcel.writeString(latitude)
                    parcel.writeString(longtitude)
                    parcel.writeString(mainBranchFlag)
                    parcel.writeString(mooNo)
                    parcel.writeValue(provinceId)
                    parcel.writeString(roomNo)
                    parcel.writeValue(sDistrictId)
                    parcel.writeString(soiName)
                    parcel.writeString(streetName)
                    parcel.writeString(tel)
                    parcel.writeString(villageName)
                    parcel.writeString(zipCode)
                }
            }
        }

        /**
         * Wraps one branch id so it serializes as an object with a Branch_Id key inside
         * MBranch_Delete. For parceling, the Request parcel constructor rebuilds it from the bare
         * id.
         */
        data class MBranchDelete(
            @SerializedName("Branch_Id")
            var branchId: Int? = null
        )
    }
}
