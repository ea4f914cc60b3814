/*
 * Single-method callback that hands the implementer a FilterModel, which may be null.
 */
package brivitia.common.fragment

import brivitia.common.model.FilterModel

interface FilterFragmentListener {
    fun onResumeFilter(filter: FilterModel?)
}
