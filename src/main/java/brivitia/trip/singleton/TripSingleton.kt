/*
 * Holds trip page state in one shared instance, keeping a list of TripPage objects and a pointer
 * to the current one. newPage builds a page with a random UUID id, adds it to the list and makes
 * it current. getPage switches the current page by id. The clear methods remove pages from the
 * list.
 */
package brivitia.trip.singleton

import java.util.UUID

import brivitia.common.model.ControlSessionModel
import brivitia.tripapi.CmdGrp1Model
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.CommandModel
import brivitia.tripapi.lookup.LookupTTripDriverIdModel
import brivitia.tripapi.lookup.LookupTTripShipRouteldModel
import brivitia.tripapi.lookup.LookupTTripVehicleIdModel
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

class TripSingleton private constructor() {
    class TripPage {
        var cmdGrp1: CmdGrp1Model.Response? = null
        var cmdGrp3: CmdGrp3Model.Response? = null
        /**
         * Unlike cmdGrp1 and cmdGrp3, this starts as an empty response rather than null.
         */
        var cmdGrp3Retrieve: CmdGrp3Model.Response? = CmdGrp3Model.Response()

        var controlSession: ArrayList<ControlSessionModel>? = null

        var id: String? = null

        var lookupTTripDriverIdModel: LookupTTripDriverIdModel.Response? = null
        var lookupTTripShipRouteldModel: LookupTTripShipRouteldModel.Response? = null
        var lookupTTripVehicleIdModel: LookupTTripVehicleIdModel.Response? = null
        var lookupVLookupShipProdPackModel: LookupVLookupShipProdPackModel.Response? = LookupVLookupShipProdPackModel.Response()

        /**
         * The three delete lists start empty rather than null.
         */
        var tTripPackTypDelete: ArrayList<CommandModel.Request.TTripPackTypDelete>? = ArrayList()
        var tTripProdPackDelete: ArrayList<CommandModel.Request.TTripProdPackDelete>? = ArrayList()
        var tTripShipDelete: ArrayList<CommandModel.Request.TTripShipDelete>? = ArrayList()
    }

    companion object {
        val instance: TripSingleton by lazy { Holder.INSTANCE }
        @JvmName("getTripSingleton") fun getInstance() = instance
    }

    private var page: TripPage? = null
    private val pages = arrayListOf<TripPage>()

    object Holder {
        val INSTANCE = TripSingleton()
    }

    /**
     * Only the list is emptied: the current page reference stays, so getPage() with no id still
     * returns it.
     */
    fun clear() {
        pages.clear()
    }

    /**
     * Removes the first page whose id matches, and a null id matches a page whose id is null. The
     * current page pointer is left unchanged.
     */
    fun clear(id: String?) {
        val page = pages.find { it.id == id }
        page?.let {
            pages.remove(page)
        }
    }

    /**
     * A null id, or the current page's id, returns the current page. Any other id replaces it with
     * the lookup result, so with current "a", getPage("b") and no "b" in the list sets it to null.
     */
    fun getPage(id: String? = null): TripPage? {
        if (id != null && page?.id != id) {
            page = pages.find { it.id == id }
        }
        return page
    }

    /**
     * Never returns null, despite the nullable type.
     */
    fun newPage(): TripPage? {
        val page = TripPage()
        page.id = UUID.randomUUID().toString()
        pages.add(page)
        this.page = page
        return this.page
    }
}
