/*
 * A Gson type token for deserializing a typed list of pack-type detail delete requests.
 */
package brivitia.trippack.model

import com.google.gson.reflect.TypeToken
import brivitia.trippackapi.dao.CommandDao

class RestorePackTypDetDeleteTypeToken : TypeToken<ArrayList<CommandDao.Request.TTripPackPackTypDetDelete>>()
