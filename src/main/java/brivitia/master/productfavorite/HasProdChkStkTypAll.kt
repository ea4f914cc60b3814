/*
 * Tests whether a check-stock type listing row has prodChkStkTypId equal to -999, and returns
 * false for any other value.
 */
package brivitia.master.productfavorite

import brivitia.masterapi.prodchkstktyp.ListingModel

internal object HasProdChkStkTypAll : (ListingModel.Response.UspMProdChkStkTyp) -> Boolean {
    override fun invoke(x: ListingModel.Response.UspMProdChkStkTyp): Boolean {
        return x.prodChkStkTypId == -999
    }
}
