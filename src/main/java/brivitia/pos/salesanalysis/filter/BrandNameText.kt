/*
 * Maps a brand lookup row to its name, or empty text when the name is null.
 */
package brivitia.pos.salesanalysis.filter

import brivitia.masterapi.lookup.LookupMasterBrandIdModel

internal object BrandNameText : (LookupMasterBrandIdModel.Response) -> CharSequence {
  override fun invoke(x: LookupMasterBrandIdModel.Response) = x.brandName.orEmpty()
}
