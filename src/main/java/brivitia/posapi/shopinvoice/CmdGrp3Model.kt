package brivitia.posapi.shopinvoice

import brivitia.common.model.BaseCmdGrp3

/**
 * Namespace for the ShopInv CmdGrp3 call: nobody reads more than the BaseCmdGrp3 fields yet.
 */
class CmdGrp3Model {

    class Request : BaseCmdGrp3()

    class Response : BaseCmdGrp3()
}
