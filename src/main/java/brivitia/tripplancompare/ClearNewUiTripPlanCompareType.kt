/*
 * Captures the generic type CmdGrp3Model.Response so Gson can deserialize into it.
 */
package brivitia.tripplancompare

import com.google.gson.reflect.TypeToken

import brivitia.tripplancompareapi.CmdGrp3Model

internal class ClearNewUiTripPlanCompareType : TypeToken<CmdGrp3Model.Response>()
