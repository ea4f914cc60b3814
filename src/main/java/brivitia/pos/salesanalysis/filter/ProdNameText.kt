/*
 * Maps a product lookup row to its name, or empty text when the name is null.
 */
package brivitia.pos.salesanalysis.filter

import brivitia.masterapi.lookup.LookupMasterProdIdModel

internal object ProdNameText : (LookupMasterProdIdModel.Response) -> CharSequence {
  override fun invoke(x: LookupMasterProdIdModel.Response) = x.prodName.orEmpty()
}
