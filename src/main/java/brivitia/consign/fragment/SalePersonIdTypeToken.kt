/*
 * Keeps the full generic list type at runtime for Gson deserialization.
 */
package brivitia.consign.fragment

import com.google.gson.reflect.TypeToken
import brivitia.consignapi.dao.SalePersonIdDao

internal class SalePersonIdTypeToken : TypeToken<ArrayList<SalePersonIdDao.Response?>?>() {}
