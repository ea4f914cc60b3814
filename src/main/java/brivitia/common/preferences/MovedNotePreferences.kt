/*
 * Empty subclass of BasePreferences that adds no fields of its own.
 */
package brivitia.common.preferences

class MovedNotePreferences : BasePreferences() {
}
