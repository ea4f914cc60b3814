/*
 * Assigns each module a numeric id; the SALES_ANALYSIS report has none.
 */
package brivitia.posapi

enum class Module(val id: Int?) {
    SHOP_MASTER(0),
    SHOP_INVOICE(262101),
    SHOP_INVOICE_DAY(314101),

    //Report
    SALES_ANALYSIS(null)
}
