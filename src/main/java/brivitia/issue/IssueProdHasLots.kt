/*
 * Predicate that is true when an issue line carries at least one lot; a null or empty list gives
 * false.
 */
package brivitia.issue

import brivitia.issue.datalayer.IssueSingleton

internal object IssueProdHasLots: (IssueSingleton.IssueIsuProd) -> Boolean {
    override fun invoke(isuProd: IssueSingleton.IssueIsuProd): Boolean = !isuProd.tIsuProdLot.isNullOrEmpty()
}
