/*
 * Collects the prodLotIdXShow values of a ReceiveRcvProd's tRcvProdLot entries, skipping null
 * ones; a null model or list gives null.
 */
package brivitia.receive.singleton

import brivitia.receive.singleton.ReceiveSingleton.ReceiveRcvProd

private val ProdLotIdsShow: (model: ReceiveRcvProd?) -> List<String>? =
    fun(model: ReceiveRcvProd?): List<String>? {
        return model?.tRcvProdLot?.mapNotNull {
            it?.prodLotIdXShow
        }
    }
