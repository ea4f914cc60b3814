/*
 * Maps the prepare-receive-compare module to its numeric id.
 */
package brivitia.preparereceivecompareapi

enum class Module(val id: Int) {
    PREPARE_RECEIVE_COMPARE(488102)
}
