/*
 * Gson type token for a nullable ArrayList of pack-type on-hand lookup responses.
 */
package brivitia.trippack.fragment

import com.google.gson.reflect.TypeToken
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

class RestorePackTypTypeToken : TypeToken<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse>?>()
