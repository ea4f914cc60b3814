/*
 * Lists modules by numeric id; ISSUE, with id 45101, is the only entry.
 */
package brivitia.issueapi

enum class Module(val id: Int) {
    ISSUE(45101);
}
