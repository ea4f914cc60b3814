/*
 * Maps a product-type lookup row to its name, or empty text when the name is null.
 */
package brivitia.pos.salesanalysis.filter

import brivitia.masterapi.lookup.LookupMasterProdTypIdModel

internal object ProdTypeNameText : (LookupMasterProdTypIdModel.Response) -> CharSequence {
  override fun invoke(x: LookupMasterProdTypIdModel.Response) = x.prodTypName.orEmpty()
}
