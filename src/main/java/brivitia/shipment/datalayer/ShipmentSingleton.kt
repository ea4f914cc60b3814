/*
 * Holds shipment screen state in one shared object: a current page plus a list of stored pages
 * used as a stack. addCurrentPageToTemp pushes the current page, popPage restores the last stored
 * one, setCurrentPageData jumps to a stored page by index, and clearAll resets everything. Every
 * method reads and writes through instance rather than this, so all calls act on the shared
 * object.
 */
package brivitia.shipment.datalayer

import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.shipmentapi.CmdGrp3Model
import brivitia.shipmentapi.CommandModel

class ShipmentSingleton private constructor() {
    object Holder {
        var INSTANCE = ShipmentSingleton()
    }

    private var pageData = ArrayList<ShipmentPage>()
    var currentData: ShipmentPage? = ShipmentPage()

    fun setCurrentPageData(_index: String) {
        // find returns the first stored page with this index, or null. When no page matches,
        // currentData becomes null, and addCurrentPageToTemp and popPage then do nothing until
        // clearAll runs. The matched page also stays in pageData, so edits to it also change the
        // stored entry, since both are the same object.
        instance.currentData = instance.pageData.find{
            v -> v.index == _index
        }

    }

    // Stores the current page, replacing a stored page with the same index
    fun addCurrentPageToTemp() {
        if (instance.currentData != null) {
            // Pages match by index, and a null index matches another page whose index is null.
            // Example: stored [A(1), B(2)] with current B'(2) becomes [A(1), B'(2)].
            val storedPage = instance.pageData.find { page -> page.index == instance.currentData?.index }
            if (storedPage != null) {
                instance.pageData.remove(storedPage)
            }
            // The page is appended last, so the next popPage returns it first.
            instance.pageData.add(currentData!!)
        }
    }

    // Makes the last stored page current again and takes it off the stored pages
    fun popPage() {
        if (instance.currentData != null) {
            instance.currentData = ShipmentPage()
            // If there are no stored pages, currentData becomes null. The page that was current is
            // dropped unless it was stored earlier.
            instance.currentData = instance.pageData.lastOrNull()
            if (instance.currentData != null) {
                // ShipmentPage does not override equals, so remove deletes this exact object.
                // Example: stored [A, B] with current C gives current B and stored [A].
                instance.pageData.remove(instance.currentData!!)
            }
        }
    }

    fun clearAll() {
        instance.pageData = ArrayList<ShipmentPage>()
        // Unlike popPage, this leaves a non-null, empty page current, so the other methods work
        // again.
        instance.currentData = ShipmentPage()
    }

    class ShipmentPage {
        var index: String? = null
        var isEdit = false
        var dataOnHand: VLookupOnhandAllModel.Response? = null
        var cmdGrp: CmdGrp3Model.Response? = null
        /**
         * These delete lists start empty but are nullable, so code that reads them must still
         * handle null.
         */
        var tShipDetDelete: ArrayList<CommandModel.Request.TShipDetDelete>? = ArrayList()
        var tShipProdPackDelete: ArrayList<CommandModel.Request.TShipProdPackDelete>? = ArrayList()
        var tShipPackTypDelete: ArrayList<CommandModel.Request.TShipPackTypDelete>? = ArrayList()
        var tShipPackTypProdDelete: ArrayList<CommandModel.Request.TShipPackTypProdDelete>? = ArrayList()
    }


    companion object {
        /**
         * lazy reads Holder.INSTANCE only on first access, so assigning Holder.INSTANCE afterwards
         * does not change what instance returns.
         */
        val instance: ShipmentSingleton by lazy { Holder.INSTANCE }
        /**
         * The instance property already generates a JVM getter named getInstance, so this function
         * is renamed to avoid a clash. Java callers use getInstanceOf().
         */
        @JvmName("getInstanceOf")
        fun getInstance(): ShipmentSingleton = instance
    }
}
