/*
 * Keeps one shared store of moved-note pages for the whole process. Each page holds nullable
 * responses, a stock lookup, working data and pending delete lists, and is keyed by a random UUID
 * string. newPage creates a page, adds it to the list and makes it the current page. getPage(id)
 * switches the current page to the stored page with that id, or to null if none matches. clear()
 * and clear(id) remove pages from the list but do not reset the current page, so getPage() can
 * still return a removed page.
 */
package brivitia.movednote.singleton

import java.util.UUID

import brivitia.common.model.ControlSessionModel
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel

class MovedNoteSingleton private constructor() {
    object Holder {
        val INSTANCE = MovedNoteSingleton()
    }

    companion object {
        /**
         * Holder.INSTANCE is built once, when Holder is first used, so instance and getInstance()
         * always return that one object.
         */
        val instance: MovedNoteSingleton by lazy {
            Holder.INSTANCE
        }

        // Callers written in the Java style call getInstance(); it returns the same instance.
        @JvmName("getInstanceOf")
        fun getInstance(): MovedNoteSingleton = instance
    }

    class MovedNotePage() {
        var id: String? = null

        var cmdGrp1: CmdGrp1Model.Response? = null
        var cmdGrp3: CmdGrp3Model.Response? = null
        var controlSession: ArrayList<ControlSessionModel>? = null

        var onHand: VLookupOnhandAllModel.Response? = null //庫存

        var data = MovedNoteCommon.Data()

        var cmdGrp3Retrieve: CmdGrp3Model.Response? = CmdGrp3Model.Response()
        var tWhMvPalletDelete: ArrayList<CommandModel.Request.TWhMvPalletDelete>? = ArrayList()
        var tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>? = ArrayList()
        var tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>? = ArrayList()
        var groupProdItems: ArrayList<MovedNoteModel.GroupProdItem>? = ArrayList()
    }

    //*** page
    private var page: MovedNotePage? //當前page
    private val pages = ArrayList<MovedNotePage>()

    init {
        this.page = null
    }

    fun clear() {
        this.pages.clear()
    }

    fun clear(id: String?) {
        val page = pages.firstOrNull { storedPage -> storedPage.id == id }

        page?.let { storedPage -> pages.remove(storedPage) }
    }

    fun getPage(id: String? = null): MovedNotePage? {
        id?.let {
            // Example: with pages A and B stored and A current, getPage(B's id) makes B current,
            // and an unknown id sets the current page to null.
            if (this.page?.id != it) this.page = pages.firstOrNull { storedPage -> storedPage.id == it }
        }

        return this.page
    }

    fun newPage(): MovedNotePage {
        val page = MovedNotePage()
        page.id = UUID.randomUUID().toString()

        this.pages.add(page)
        this.page = page

        return page
    }
}
