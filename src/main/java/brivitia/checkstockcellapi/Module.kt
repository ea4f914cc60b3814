/*
 * Lists modules by numeric id; CHECK_STOCK_CELL is the sole entry.
 */
package brivitia.checkstockcellapi

/**
 * 检查现货
 */
enum class Module(val id: Int) {
    CHECK_STOCK_CELL(62101)
    ;
}
