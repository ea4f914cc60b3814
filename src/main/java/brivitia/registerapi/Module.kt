package brivitia.registerapi

/**
 * Module ids handed to BaseApi by RegisterFSPApi and the company API. The tree names no id for
 * either; 0 is the "no particular module" id that MasterApi and ShopMasterApi also use.
 */
enum class Module(val id: Int) {
    REGISTER(0),
    COMPANY(0)
}
