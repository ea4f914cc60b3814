/*
 * Maps an issue line to its lots' display ids, skipping lots without one; gives null when the line
 * has no lot list.
 */
package brivitia.issue

import brivitia.issue.datalayer.IssueSingleton

internal object IssueProdLotIdsShow : (IssueSingleton.IssueIsuProd) -> List<String>? {
    override fun invoke(isuProd: IssueSingleton.IssueIsuProd): List<String>? = isuProd.tIsuProdLot?.mapNotNull { iuCsIsuProdLot -> iuCsIsuProdLot.prodLotIdXShow }

}
