/*
 * Tells whether a ReceiveRcvProd has any tRcvProdLot entry; a null model gives false.
 */
package brivitia.receive.singleton

import brivitia.receive.singleton.ReceiveSingleton.ReceiveRcvProd

private val ProdHasLots: (model: ReceiveRcvProd?) -> Boolean =
    fun(model: ReceiveRcvProd?): Boolean {
        return !model?.tRcvProdLot.isNullOrEmpty()
    }
