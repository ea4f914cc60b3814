/*
 * A single enum constant, RECEIVE, carrying the numeric module id 43101.
 */
package brivitia.receiveapi

enum class Module(val id: Int) {
    RECEIVE(43101)
}
