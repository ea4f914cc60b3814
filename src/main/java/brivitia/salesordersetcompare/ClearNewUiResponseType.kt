/*
 * Wraps CmdGrp3Model.Response in a Gson TypeToken, capturing its full type at runtime.
 */
package brivitia.salesordersetcompare

import com.google.gson.reflect.TypeToken
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model

private class ClearNewUiResponseType : TypeToken<CmdGrp3Model.Response>()
