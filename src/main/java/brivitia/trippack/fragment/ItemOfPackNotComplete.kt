/*
 * Maps a pack-type lookup response to its tripPlanCusBarcode as text, and yields empty text when
 * the response or its barcode is null.
 */
package brivitia.trippack.fragment

import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

internal object ItemOfPackNotComplete : (X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?) -> CharSequence {
    override fun invoke(e: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?): CharSequence =
        e?.tripPlanCusBarcode.orEmpty()
}
