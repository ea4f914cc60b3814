/*
 * Gives the single module constant COUNTCOMPARE its numeric id.
 */
package brivitia.countcompareapi

enum class Module(val id: Int) {
    COUNTCOMPARE(12101)
}
