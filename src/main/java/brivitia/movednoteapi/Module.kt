/*
 * Enum giving each module a fixed integer id through its constructor.
 */
package brivitia.movednoteapi

enum class Module(val id:Int) {
    MOVED_NOTE(47101)
}
