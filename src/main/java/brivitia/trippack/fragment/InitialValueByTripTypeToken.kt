/*
 * Gson type token for a nullable ArrayList of by-trip on-hand lookup responses.
 */
package brivitia.trippack.fragment

import com.google.gson.reflect.TypeToken
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

class InitialValueByTripTypeToken : TypeToken<ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse>?>()
