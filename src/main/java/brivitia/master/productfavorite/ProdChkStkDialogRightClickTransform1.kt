package brivitia.master.productfavorite

import com.google.gson.reflect.TypeToken

import brivitia.masterapi.prodchkstktyp.CommandModel

/**
 * Subclassing TypeToken keeps the generic type, so Gson can deserialize MProdChkStkTyp.
 */
class ProdChkStkDialogRightClickTransform1 :
    TypeToken<CommandModel.Request.MProdChkStkTyp>()
