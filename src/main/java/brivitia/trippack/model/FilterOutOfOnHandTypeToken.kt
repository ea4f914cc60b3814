/*
 * A Gson TypeToken that captures the list of onhand pack-type rows, so deserialized elements keep
 * their type.
 */
package brivitia.trippack.model

import com.google.gson.reflect.TypeToken
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

class FilterOutOfOnHandTypeToken :
    TypeToken<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse>>()
