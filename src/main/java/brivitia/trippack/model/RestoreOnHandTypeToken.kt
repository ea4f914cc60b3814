/*
 * Captures the same onhand row list type as FilterOutOfOnHandTypeToken, so Gson can rebuild typed
 * elements.
 */
package brivitia.trippack.model

import com.google.gson.reflect.TypeToken
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

class RestoreOnHandTypeToken :
    TypeToken<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse>>()
