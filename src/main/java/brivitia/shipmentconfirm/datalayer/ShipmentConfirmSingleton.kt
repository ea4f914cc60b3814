/*
 * Keeps one shared ShipmentConfirmSingleton that holds the current shipment page and a list of
 * saved pages, and defines Parcelable models for short-shipped lines grouped by product or by
 * reference document, plus a scanned item. The page methods act on the shared instance:
 * addCurrentPageToTemp saves the current page under its index, popPage brings back the most
 * recently saved page, setCurrentPageData picks a saved page by index, and clearAll resets
 * everything. Pages live only in memory, while the three models can travel in a Parcel.
 */
package brivitia.shipmentconfirm.datalayer

import android.os.Parcel
import android.os.Parcelable

import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.lookup.LookupShipRefIdModel

class ShipmentConfirmSingleton private constructor(){
    /**
     * Saved pages in save order; the last element is what popPage returns next.
     */
    private var pageData : ArrayList<ShipmentPage> = arrayListOf()
    /**
     * Becomes null after popPage on an empty list or setCurrentPageData with an unknown index;
     * addCurrentPageToTemp and popPage then do nothing until clearAll or a successful
     * setCurrentPageData.
     */
    var currentData: ShipmentPage? = ShipmentPage()
    companion object{
        // The lazy delegate reads Holder.INSTANCE once on first access and keeps that object from
        // then on.
        val instance: ShipmentConfirmSingleton by lazy { Holder.INSTANCE }
        @JvmName("getInstanceOf")
        fun getInstance(): ShipmentConfirmSingleton = instance
    }
    object Holder {
        var INSTANCE: ShipmentConfirmSingleton = ShipmentConfirmSingleton()
    }

    // Stores the current page, replacing any stored page with the same index
    fun addCurrentPageToTemp(){
        if(instance.currentData != null){
            // ShipmentPage does not override equals, so the match is by index and the removal
            // below is by identity. A null index matches a saved page whose index is also null.
            val existingItem = instance.pageData.firstOrNull { it.index == instance.currentData!!.index }
            if(existingItem != null){
                instance.pageData.remove (existingItem)
            }
            // Appending after the removal moves a re-saved page to the end. For example, with
            // saved pages [p1, p2] and a current page whose index is "1", the list becomes [p2,
            // current].
            instance.pageData.add(currentData!!)
        }
    }
    fun clearAll(){
        // Replaces the list rather than clearing it, so a list reference taken earlier keeps its
        // old contents.
        instance.pageData =  ArrayList<ShipmentPage>()
        instance.currentData = ShipmentPage()
    }
    // Restores the last stored page as the current one and removes it from the stored pages
    fun popPage(){
        if(instance.currentData != null){
            instance.currentData = ShipmentPage()
            // For example, with saved pages [A, B], currentData becomes B and the list becomes
            // [A]. With no saved pages, currentData becomes null.
            instance.currentData = instance.pageData.lastOrNull()
            if(instance.currentData != null){
                instance.pageData.remove (instance.currentData!!)
            }
        }
    }

    fun setCurrentPageData(_index : String){
        // The chosen page stays in pageData, so currentData and the saved entry are the same
        // object, and edits made through currentData show up in the saved copy.
        instance.currentData = instance.pageData.firstOrNull { it.index == _index }
    }

    /**
     * Groups short-ship lines under a single product.
     */
    class GroupProductModel() : Parcelable {
        var prodId: Int? = null
        var prodIdXShow: String? = ""
        var prodBarcode: String? = null
        var shotShip: ArrayList<CmdGrp3Model.Response.TShipCfm.TShipCfmShort?> = arrayListOf()

        /**
         * Reads must follow the order of writeToParcel. A null shotShip from the parcel becomes an
         * empty list.
         */
        constructor(parcel: Parcel) : this() {
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodIdXShow = parcel.readString()
            prodBarcode = parcel.readString()
            shotShip = parcel.createTypedArrayList(CmdGrp3Model.Response.TShipCfm.TShipCfmShort.CREATOR) ?: arrayListOf()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodId)
            parcel.writeString(prodIdXShow)
            parcel.writeString(prodBarcode)
            // writeTypedList records a null list as a marker, which createTypedArrayList reads
            // back as null; this is why the constructor falls back to an empty list.
            parcel.writeTypedList(shotShip)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<GroupProductModel> {
            override fun createFromParcel(parcel: Parcel): GroupProductModel {
                return GroupProductModel(parcel)
            }

            override fun newArray(size: Int): Array<GroupProductModel?> {
                return arrayOfNulls(size)
            }
        }
    }
    /**
     * Groups short-ship lines under a single reference document. The Parcel order is shipRefId,
     * shipRefIdXShow, tShipCfmShort, and the constructor must read in that same order.
     */
    class GroupRefDocumentModel() : Parcelable {
        var shipRefId: Int? = null
        var shipRefIdXShow: String? = null
        var tShipCfmShort: ArrayList<CmdGrp3Model.Response.TShipCfm.TShipCfmShort?> = arrayListOf()

        constructor(parcel: Parcel) : this() {
            // Pairing writeValue with readValue keeps a null id as null; a plain writeInt could
            // not carry null.
            shipRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipRefIdXShow = parcel.readString()
            tShipCfmShort = parcel.createTypedArrayList(CmdGrp3Model.Response.TShipCfm.TShipCfmShort.CREATOR) ?: arrayListOf()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(shipRefId)
            parcel.writeString(shipRefIdXShow)
            parcel.writeTypedList(tShipCfmShort)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<GroupRefDocumentModel> {
            override fun createFromParcel(parcel: Parcel): GroupRefDocumentModel {
                return GroupRefDocumentModel(parcel)
            }

            override fun newArray(size: Int): Array<GroupRefDocumentModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Has no Parcelable support, so it can only be kept in the singleton's memory and not passed
     * through a Parcel.
     */
    class ShipmentPage() {
        var isEdit : Boolean = false
        var dataReferenceDetail: Array<LookupShipRefIdModel.Response>? =  null
        var cmdGrp: CmdGrp3Model.Response? =  null
        var index : String? = null
        /**
         * Both delete lists start empty, but since they are nullable, callers must still check for
         * null.
         */
        var tShipCfmShortDelete : ArrayList<CommandModel.Request.TShipCfmShortDelete>? = arrayListOf()
        var tShipCfmShortLotDelete : ArrayList<CommandModel.Request.TShipCfmShortLotDelete>? = arrayListOf()
    }

    /**
     * Holds one scanned item. Its fields are written and read in declaration order, so adding a
     * field means changing writeToParcel and the Parcel constructor at the same position.
     */
    class ItemScanModel() : Parcelable{
        var seq : Int? = null
        var prodId : Int? = null
        var uomId : Int? = null
        var prodBarcode : String? = null
        var shipRefId : Int? = null
        var shipRefItem : Int? = null
        var prodLotId : Int? = null
        var prodLotIdXShow : String? = null
        var rtnRemarkTypId : Int? = null
        var rtnRemarkTypIdXShow : String? = null
        var prodName : String? = null
        var uomIdXShow : String? = null
        var shipNetSalePrice : Double? = null
        var shortShipQty : Double? = null

        constructor(parcel: Parcel) : this() {
            seq = parcel.readValue(Int::class.java.classLoader) as? Int
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodBarcode = parcel.readString()
            shipRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotIdXShow = parcel.readString()
            rtnRemarkTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            rtnRemarkTypIdXShow = parcel.readString()
            prodName = parcel.readString()
            uomIdXShow = parcel.readString()
            // The Double values go through readValue and writeValue for the same reason as the Int
            // fields, so a missing price or quantity stays null rather than turning into 0.0.
            shipNetSalePrice = parcel.readValue(Double::class.java.classLoader) as? Double
            shortShipQty = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(seq)
            parcel.writeValue(prodId)
            parcel.writeValue(uomId)
            parcel.writeString(prodBarcode)
            parcel.writeValue(shipRefId)
            parcel.writeValue(shipRefItem)
            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotIdXShow)
            parcel.writeValue(rtnRemarkTypId)
            parcel.writeString(rtnRemarkTypIdXShow)
            parcel.writeString(prodName)
            parcel.writeString(uomIdXShow)
            parcel.writeValue(shipNetSalePrice)
            parcel.writeValue(shortShipQty)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ItemScanModel> {
            override fun createFromParcel(parcel: Parcel): ItemScanModel {
                return ItemScanModel(parcel)
            }

            override fun newArray(size: Int): Array<ItemScanModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
