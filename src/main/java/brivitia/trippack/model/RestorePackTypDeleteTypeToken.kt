/*
 * A Gson type token for deserializing a typed list of pack-type delete requests.
 */
package brivitia.trippack.model

import com.google.gson.reflect.TypeToken
import brivitia.trippackapi.dao.CommandDao

class RestorePackTypDeleteTypeToken : TypeToken<ArrayList<CommandDao.Request.TTripPackPackTypDelete>>()
