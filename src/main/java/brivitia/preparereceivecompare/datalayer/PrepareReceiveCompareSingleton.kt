/*
 * Keeps one shared store of page states: a current page being worked on and a stack of saved
 * pages. Saving pushes the current page, popping restores the most recently saved one, and a saved
 * page can be selected by its index.
 */
package brivitia.preparereceivecompare.datalayer

import brivitia.preparereceivecompareapi.CmdGrp3Model
import brivitia.preparereceivecompareapi.CommandModel
import brivitia.preparereceivecompareapi.lookup.LookupTPrepareRcvComparePrepareRcvIdModel

class PrepareReceiveCompareSingleton {

    // Singleton pattern
    companion object {
        /**
         * Holder.INSTANCE is read lazily once. Because the constructor is private, every method
         * works on this same object through instance.
         */
        val instance: PrepareReceiveCompareSingleton by lazy { Holder.INSTANCE }
        @JvmName("instanceOf") fun getInstance(): PrepareReceiveCompareSingleton = instance
    }
    object Holder { var INSTANCE = PrepareReceiveCompareSingleton() }
    private constructor()

    class PrepareReceiveComparePage {
        var isEdit : Boolean = false
        var index : String? = null
        var cmdGrp: CmdGrp3Model.Response? = null
        var dataPlanCompare: Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response> = arrayOf()
        var tPrepareRcvCompareBarcodeDelete: ArrayList<CommandModel.Request.TPrepareRcvCompareBarcodeDelete> = arrayListOf()
    }

    private var pageData: ArrayList<PrepareReceiveComparePage> = arrayListOf()
    var currentData: PrepareReceiveComparePage? = PrepareReceiveComparePage()

    fun addCurrentPageToTemp() {
        if (instance.currentData != null) {
            // Removes any saved page with the same index before appending, so each index is stored
            // once and a resaved page moves to the end. For example, saved [A, B] with current A
            // becomes [B, A].
            val _remove = instance
                ?.pageData
                ?.firstOrNull { it.index == instance.currentData?.index }
            if (_remove != null) instance.pageData.remove(_remove)
            instance.pageData.add(currentData!!)
        }
    }

    fun clearAll() {
        instance.pageData = arrayListOf()
        instance.currentData = PrepareReceiveComparePage()
    }

    fun popPage() {
        if (instance.currentData != null) {
            instance.currentData = PrepareReceiveComparePage()
            // Takes the last saved page off the stack. With nothing saved, current becomes null,
            // and add and pop then do nothing until clearAll.
            instance.currentData = instance.pageData.lastOrNull()
            instance.pageData.remove(instance.currentData)
        }
    }

    fun setCurrentPageData(_index: String) {
        // Selects a saved page without removing it from the list. Current becomes null when no
        // index matches.
        instance.currentData = instance
            .pageData
            .firstOrNull { it.index == _index }
    }
}
