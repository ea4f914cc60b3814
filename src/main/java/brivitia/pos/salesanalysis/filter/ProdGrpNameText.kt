/*
 * Maps a product-group lookup row to its name, or empty text when the name is null.
 */
package brivitia.pos.salesanalysis.filter

import brivitia.masterapi.lookup.LookupMasterProdGrpIdModel

internal object ProdGrpNameText : (LookupMasterProdGrpIdModel.Response) -> CharSequence {
  override fun invoke(x: LookupMasterProdGrpIdModel.Response) = x.prodGrpName.orEmpty()
}
