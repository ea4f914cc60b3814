/*
 * Numeric module ids; BaseApi is given one per API class, such as PURCHASE in MyCouponApi.
 */
package brivitia.settingapi

enum class Module(val id: Int) {
    SETTING(432101),
    PURCHASE(29101)
}
