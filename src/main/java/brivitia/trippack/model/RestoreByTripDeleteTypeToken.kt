/*
 * A Gson type token for deserializing a typed list of by-trip delete requests.
 */
package brivitia.trippack.model

import com.google.gson.reflect.TypeToken
import brivitia.trippackapi.dao.CommandDao

class RestoreByTripDeleteTypeToken : TypeToken<ArrayList<CommandDao.Request.TTripPackByTripDelete>>()
