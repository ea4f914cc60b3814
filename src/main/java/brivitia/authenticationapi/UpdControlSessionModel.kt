/*
 * Request and response types for the control-session update, reusing common base shapes.
 */
package brivitia.authenticationapi

import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCmdGrp3

class UpdControlSessionModel {

    class Request : BaseCmdGrp3()

    class Response : BaseResponseAlert()
}
