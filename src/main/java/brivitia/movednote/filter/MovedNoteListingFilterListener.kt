/*
 * Filter-panel callbacks for search, clear and close, each a no-op unless overridden.
 */
package brivitia.movednote.filter

import brivitia.common.model.FilterModel

interface MovedNoteListingFilterListener {


    fun onMovedNoteListingFilterSearchClick(filter: FilterModel?) {}
    fun onMovedNoteListingFilterClearClick() {}
    fun onMovedNoteListingFilterCloseClick() {}
}
