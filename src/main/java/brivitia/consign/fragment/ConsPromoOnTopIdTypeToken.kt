/*
 * Keeps the full generic list type at runtime for Gson deserialization.
 */
package brivitia.consign.fragment

import com.google.gson.reflect.TypeToken
import brivitia.consignapi.dao.ConsPromoOnTopIdDao

internal class ConsPromoOnTopIdTypeToken : TypeToken<ArrayList<ConsPromoOnTopIdDao.Response?>?>() {}
