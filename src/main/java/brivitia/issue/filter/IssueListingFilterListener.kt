/*
 * Declares callbacks for searching with a filter, closing, and clearing an issue-listing filter;
 * each defaults to doing nothing.
 */
package brivitia.issue.filter

import brivitia.common.model.FilterModel

interface IssueListingFilterListener {

    fun onIssueListingFilterSearchClick(filter: FilterModel) {}

    fun onIssueListingFilterCloseClick() {}

    fun onIssueListingFilterClearClick() {}
}
