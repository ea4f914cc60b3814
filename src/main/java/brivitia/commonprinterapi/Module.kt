/*
 * Maps each module to its numeric id; only PRINTER is defined.
 */
package brivitia.commonprinterapi

enum class Module(val id: Int) {
    PRINTER(383101)
}
