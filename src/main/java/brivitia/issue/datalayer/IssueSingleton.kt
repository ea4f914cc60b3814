/*
 * Holds the issue screens' state in one process-wide object: the page being edited, a list of
 * saved pages told apart by a string index, and default responses for two command groups.
 * addCurrentPageToTemp stores the current page, setCurrentPageData finds a stored page by index,
 * popPage takes the last stored one, and the clear methods reset. Pages and their lines are shared
 * by reference, so edits through currentPageData show in any stored copy. IssueIsuProd pairs a
 * product line with its lot lines, travels through a Parcel, and projects itself into small key
 * data classes.
 */
package brivitia.issue.datalayer

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.ControlSessionModel
import brivitia.issue.IssueActivity
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.lookup.LookupTIsuPalletTypModel
import brivitia.masterapi.lookup.VLookupOnhandAllModel

/**
 * The private constructor leaves Holder as the only place an instance is built.
 */
class IssueSingleton private constructor() {
    /**
     * Insertion order matters: popPage takes the last element.
     */
    private var pageIssue = ArrayList<IssuePage>()
    var currentPageData: IssuePage? = IssuePage()
    var mCmdGrp1Default: CmdGrp1Model.Response? = null
    var mCmdGrp3Default: CmdGrp3Model.Response? = null

    companion object {
        /**
         * lazy reads Holder.INSTANCE once, so reassigning that var after the first access does not
         * change what instance returns.
         */
        val instance: IssueSingleton by lazy { Holder.INSTANCE }

        @JvmName("getInstanceOf")
        fun getInstance(): IssueSingleton = instance
    }

    object Holder {
        var INSTANCE = IssueSingleton()
    }

    /**
     * No-op when currentPageData is null; otherwise the current page replaces any stored page with
     * an equal index and goes to the end. Example: stored [A("1"), B("2")] with current C("1")
     * gives [B, C].
     */
    fun addCurrentPageToTemp() {
        var old: IssuePage? = null
        if (instance.currentPageData != null) {
            // Replace any stored page that has the same index as the current one.

            for (item in instance.pageIssue) if (item.index == instance.currentPageData?.index) {
                old = item
                break
            }
            if (old != null) instance.pageIssue.remove(old)
            // The same object is stored, not a copy, so later edits to currentPageData also change
            // this entry.
            instance.pageIssue.add(currentPageData!!)
        }
    }

    fun clearAll() {
        instance.pageIssue = ArrayList()
        instance.currentPageData = IssuePage()

    }

    /**
     * Same reset as clearAll; both keep mCmdGrp1Default and mCmdGrp3Default.
     */
    fun clearBeforeIssue() {
        instance.pageIssue = ArrayList()
        instance.currentPageData = IssuePage()

    }

    /**
     * Drops stored pages but keeps the current page.
     */
    fun clearPageTemp() {
        instance.pageIssue = ArrayList()
    }

    /**
     * Makes the last stored page current and removes it from the list. With an empty list the
     * current page becomes null, and later calls do nothing until currentPageData is set again.
     */
    fun popPage() {
        if (instance.currentPageData != null) {
            instance.currentPageData = IssuePage()
            val old = instance.pageIssue.lastOrNull()
            instance.currentPageData = old
            instance.pageIssue.remove(old)
        }
    }

    /**
     * The found page stays in the list as well as becoming current. An unknown index sets
     * currentPageData to null.
     */
    fun setCurrentPageData(_index: String) {
        var old: IssuePage? = null
        for (item in instance.pageIssue) {
            if (item.index == _index) {
                old = item
                break
            }
        }
        instance.currentPageData = old
    }

    /**
     * Does nothing when there is no current page.
     */
    fun setPageIndex(string: String) {
        instance.currentPageData?.index = string
    }

    class IssueDataForApi {
        /**
         * Gson writes the header under the "TIsu" key.
         */
        @SerializedName("TIsu")
        var tIsu: CmdGrp3Model.Response.TIsu? = null
    }

    class GroupProductUnitLocationPallet {
        var prodId: Int? = null
        var uomId: Int? = null
        var locationId: Int? = null
        var palletId: Int? = null

        var prodIdXShow: String? = ""
        var uomIdXShow: String? = ""
        var locationIdXShow: String? = ""
        var palletIdXShow: String? = ""
        /**
         * Holds the product lines gathered under the ids above.
         */
        var isuProd: ArrayList<IssueIsuProd> = ArrayList()
    }

    data class IssueIsuProd(
        @SerializedName("TIsuProd") var tIsuProd: CmdGrp3Model.Response.TIsuProd? = null,
        @SerializedName("TIsuProdLot") var tIsuProdLot: ArrayList<CmdGrp3Model.Response.TIsuProdLot>? = ArrayList()
    ) : Parcelable {
        /**
         * Reads in the same order writeToParcel writes: the product first, then the lot list.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(CmdGrp3Model.Response.TIsuProd::class.java.classLoader),
            parcel.createTypedArrayList(CmdGrp3Model.Response.TIsuProdLot.CREATOR)
        )

        /**
         * Data-class keys compare only the copied fields, so lines with the same product and unit
         * give equal keys even when their lots differ.
         */
        fun toKeyUomProduct(): KeyUomProduct {
            return KeyUomProduct(
                prodId = tIsuProd?.prodId,
                prodName = tIsuProd?.prodName,
                uomId = tIsuProd?.uomId,
                uomIdXShow = tIsuProd?.uomIdXShow,
                prodBarcode = tIsuProd?.prodBarcode
            )

        }

        fun toKeyLocation(): KeyLocation {
            return KeyLocation(
                prodId = tIsuProd?.prodId,
                prodIdXShow = tIsuProd?.prodIdXShow,
                uomId = tIsuProd?.uomId,
                uomIdXShow = tIsuProd?.uomIdXShow,
                locationId = tIsuProd?.locationId,
                locationIdXShow = tIsuProd?.locationIdXShow
            )
        }

        /**
         * Carries only product and unit fields.
         */
        fun toKeyPallet(): KeyPallet {
            return KeyPallet(
                prodId = tIsuProd?.prodId,
                prodIdXShow = tIsuProd?.prodIdXShow,
                uomId = tIsuProd?.uomId,
                uomIdXShow = tIsuProd?.uomIdXShow
            )
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(tIsuProd, flags)
            parcel.writeTypedList(tIsuProdLot)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so Android finds the static creator field that Parcelable
         * requires.
         */
        companion object CREATOR : Parcelable.Creator<IssueIsuProd> {
            override fun createFromParcel(parcel: Parcel): IssueIsuProd {
                return IssueIsuProd(parcel)
            }

            override fun newArray(size: Int): Array<IssueIsuProd?> {
                return arrayOfNulls(size)
            }
        }

        data class KeyUomProduct(
            val prodId: Int?,
            val prodName: String?,
            val uomId: Int?,
            val uomIdXShow: String?,
            val prodBarcode: String?,
        )

        data class KeyLocation(
            val prodId: Int?,
            val prodIdXShow: String?,
            val uomId: Int?,
            val uomIdXShow: String?,
            val locationId: Int?,
            val locationIdXShow: String?
        )
        data class KeyPallet(
            val prodId: Int?,
            val prodIdXShow: String?,
            val uomId: Int?,
            val uomIdXShow: String?
        )
    }

    class IssuePage {
        var index: String? = null
        var mCmdGrp1: CmdGrp1Model.Response? = null
        var mCmdGrp3: CmdGrp3Model.Response? = null
        var isEdit: Boolean = false
        var dataReferent: VLookupOnhandAllModel.Response? = null
        /**
         * Filled from the pallet-type lookup responses.
         */
        var dataIssueType: Array<LookupTIsuPalletTypModel.Response>? = null
        var whName: String = ""
        var locationName: String = ""
        var controlSession: ArrayList<ControlSessionModel>? = null
        var isuId: Int? = null
        var palletId: Int? = null
        var isuProd: java.util.ArrayList<IssueIsuProd> = java.util.ArrayList()
        var isuProdDelete: java.util.ArrayList<IssueIsuProd> = java.util.ArrayList()
        var isuPallet: java.util.ArrayList<CmdGrp3Model.Response.TIsuPallet> = java.util.ArrayList()
        var isuPalletDelete: java.util.ArrayList<CmdGrp3Model.Response.TIsuPallet> =
            java.util.ArrayList()
        var issue: IssueDataForApi = IssueDataForApi()

        /**
         * A new page starts as a regular issue unless a caller changes it.
         */
        var issueType: IssueActivity.IssueType? = IssueActivity.IssueType.ISSUE_REGULAR_ID

    }
}
