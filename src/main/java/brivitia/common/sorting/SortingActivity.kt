/*
 * Bundle keys for saving the sorting screen's two lists across recreation.
 */
package brivitia.common.sorting

internal const val SS_SORTING_SEQUENCE_DISPLAYS = "SS_SORTING_SEQUENCE_DISPLAYS"

internal const val SS_SORTING_DATA = "SS_SORTING_DATA"
