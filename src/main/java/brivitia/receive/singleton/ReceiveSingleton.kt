/*
 * Holds the in-progress receive screens as a process-wide singleton: a current page plus a stack
 * of saved pages, each carrying receive header data, product rows, pallets and pending deletions.
 * Callers edit currentPageData, push it with addCurrentPageToTemp, and bring a page back either by
 * index through setCurrentPageData, which returns a JSON deep copy, or by popPage, which takes the
 * most recently pushed entry. clearAll and clearBeforeReceive reset this shared state, and the
 * latter keeps only the receive type. ReceiveRcvProd is Parcelable and builds value keys for
 * grouping product rows.
 */
package brivitia.receive.singleton

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.lookup.LookupTRcvPalletTypModel

class ReceiveSingleton private constructor() {
    var mCmdGrp1Default: CmdGrp1Model.Response? = null
    var mCmdGrp3Default: CmdGrp3Model.Response? = null

    private var pageReceive: ArrayList<ReceivePage> = arrayListOf()
    var currentPageData: ReceivePage? = ReceivePage()

    /**
     * Replaces any stored page whose index equals the current one, so at most one entry per index
     * is kept this way. A null index matches another page with a null index. The page is stored by
     * reference, so later edits to currentPageData also change the stored entry.
     */
    fun addCurrentPageToTemp() {
        if (instance.currentPageData != null) {
            instance.pageReceive.remove(instance.pageReceive.firstOrNull { it.index == instance.currentPageData?.index })
            instance.pageReceive.add(currentPageData!!)
        }
    }

    /**
     * Drops every stored page and starts a fresh page with the default receive type.
     */
    fun clearAll() {
        instance.pageReceive = arrayListOf()
        instance.currentPageData = ReceivePage()
    }

    fun clearBeforeReceive() {
        instance.pageReceive = arrayListOf()
        // apply runs before the assignment, so instance.currentPageData inside the block is still
        // the old page. Its receiveType carries over, or becomes null if there was no old page.
        instance.currentPageData = ReceivePage().apply {
            index = null
            rcvProd = arrayListOf()
            rcvProdDelete = arrayListOf()

            rcvPallet = arrayListOf()
            rcvPalletDelete = arrayListOf()

            receive = ReceiveDataForApi()

            palletId = null
            whName = ""
            locationName = ""
            receiveType = instance.currentPageData?.receiveType

            mCmdGrp1 = null
            mCmdGrp3 = null
            controlSession = null
            dataReferent = null

            rcvId = null

            isEdit = false
        }
    }

    /**
     * Nothing happens when there is no current page. Otherwise the last pushed page becomes
     * current and is removed from the stack. An empty stack leaves currentPageData null.
     */
    fun popPage() {
        if (instance.currentPageData != null) {
            instance.currentPageData = ReceivePage()
            instance.currentPageData = instance.pageReceive.lastOrNull()
            if (instance.currentPageData != null) {
                instance.pageReceive.remove(instance.currentPageData)
            }
        }
    }

    /**
     * If no page has this index, toJson writes "null", fromJson returns null, and the current page
     * becomes null. A parse failure also gives null.
     */
    fun setCurrentPageData(_index: String) {
        // Deep copy of the stored page through a JSON round trip
        val strJson = gsonCreate().toJson(instance.pageReceive.firstOrNull { it.index == _index })
        instance.currentPageData = try {
            gsonCreate().fromJson(strJson, ReceivePage::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * One receive screen's state. The Delete lists hold rows removed by the user, kept apart from
     * the live rcvProd and rcvPallet lists.
     */
    class ReceivePage {
        var index: String? = null
        var dataReferent: VLookupOnhandAllModel.Response? = null
        var locationName: String = ""
        var whName: String = ""
        var palletId: Int? = null
        var rcvProd: ArrayList<ReceiveRcvProd>? = arrayListOf()
        var rcvProdDelete: ArrayList<ReceiveRcvProd>? = arrayListOf()

        var rcvPallet: ArrayList<CmdGrp3Model.Response.TRcvPallet>? = arrayListOf()
        var rcvPalletDelete: ArrayList<CmdGrp3Model.Response.TRcvPallet> = arrayListOf()

        var receive: ReceiveDataForApi = ReceiveDataForApi()
        var mCmdGrp1: CmdGrp1Model.Response? = null
        var mCmdGrp3: CmdGrp3Model.Response? = null
        var controlSession: ArrayList<ControlSessionModel>? = null
        var dataReceiveType: Array<LookupTRcvPalletTypModel.Response>? = null

        var receiveType: ReceiveLogic.ReceiveType? =
            ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID

        var isEdit = false
        var rcvId: Int? = null
    }

    /**
     * Wraps the receive header under the JSON key "TRcv".
     */
    class ReceiveDataForApi {
        @SerializedName("TRcv")
        var tRcv: CmdGrp3Model.Response.TRcv? = null
    }

    data class ReceiveRcvProd(
        @SerializedName("TRcvProd")
        var tRcvProd: CmdGrp3Model.Response.TRcvProd? = null,

        @SerializedName("TRcvProdLot")
        var tRcvProdLot: ArrayList<CmdGrp3Model.Response.TRcvProdLot>? = arrayListOf()
    ) : Parcelable {
        /**
         * Reads in the same order writeToParcel writes: the product first, then the lot list. The
         * two methods must change together.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(CmdGrp3Model.Response.TRcvProd::class.java.classLoader),
            parcel.createTypedArrayList(CmdGrp3Model.Response.TRcvProdLot.CREATOR)
        )

        /**
         * Missing tRcvProd gives a key with all fields null. Because keys are data classes, two
         * rows with equal product, unit and location fields produce equal keys, which makes them
         * usable for grouping.
         */
        fun toKeyLocation(): KeyLocation {
            return KeyLocation(
                tRcvProd?.prodId,
                tRcvProd?.prodIdXShow,

                tRcvProd?.uomId,
                tRcvProd?.uomIdXShow,

                tRcvProd?.locationId,
                tRcvProd?.locationIdXShow
            )
        }

        /**
         * Same as toKeyLocation without the location, so rows at different locations share one
         * key.
         */
        fun toKeyPallet(): KeyPallet {
            return KeyPallet(
                tRcvProd?.prodId,
                tRcvProd?.prodIdXShow,

                tRcvProd?.uomId,
                tRcvProd?.uomIdXShow
            )
        }

        /**
         * Keyed by product name, barcode and order reference item rather than display ids.
         */
        fun toKeyUomProduct(): KeyUomProduct {
            return KeyUomProduct(
                tRcvProd?.prodId,
                tRcvProd?.prodName,

                tRcvProd?.uomId,
                tRcvProd?.uomIdXShow,

                tRcvProd?.prodBarcode,
                tRcvProd?.rcvOrdRefItem
            )
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(tRcvProd, flags)
            parcel.writeTypedList(tRcvProdLot)
        }

        /**
         * Returns 0 because nothing written to the parcel is a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        data class KeyUomProduct(
            val prodId: Int?,
            val prodName: String?,

            val uomId: Int?,
            val uomIdXShow: String?,

            val prodBarcode: String?,
            val rcvOrdRefItem: Int?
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

        /**
         * Android looks up the creator through the static CREATOR field, which the companion name
         * provides.
         */
        companion object CREATOR : Parcelable.Creator<ReceiveRcvProd> {
            override fun createFromParcel(parcel: Parcel): ReceiveRcvProd {
                return ReceiveRcvProd(parcel)
            }

            override fun newArray(size: Int): Array<ReceiveRcvProd?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Groups rows that share product, unit, location and pallet. Ids default to null while display
     * texts default to "".
     */
    class GroupProductUnitLocationPallet {
        var prodId: Int? = null
        var uomId: Int? = null
        var locationId: Int? = null
        var palletId: Int? = null

        var prodIdXShow: String? = ""
        var uomIdXShow: String? = ""
        var locationIdXShow: String? = ""
        var palletIdXShow: String? = ""

        var rcvProd: ArrayList<ReceiveRcvProd>? = arrayListOf()
    }

    companion object {
        object Holder {
            var INSTANCE = ReceiveSingleton()
        }

        /**
         * The lazy delegate reads Holder.INSTANCE once on first access. Reassigning
         * Holder.INSTANCE afterwards does not change what instance returns.
         */
        val instance: ReceiveSingleton by lazy {
            Holder.INSTANCE
        }

        /**
         * On the JVM the instance property already has a getter named getInstance, so this
         * function is renamed to avoid a signature clash.
         */
        @JvmName("getInstanceOf")
        fun getInstance(): ReceiveSingleton = instance
    }
}
