/*
 * Callbacks from the tax invoice filter; each one defaults to doing nothing.
 */
package brivitia.pos.invoice.filter

import brivitia.common.model.FilterModel

interface TaxInvoiceFilterListener {

    fun onTaxInvoiceFilterCloseClick() {

    }

    fun onTaxInvoiceFilterSearchClick(filter: FilterModel?) {

    }

    fun onTaxInvoiceFilterClearClick() {

    }
}
