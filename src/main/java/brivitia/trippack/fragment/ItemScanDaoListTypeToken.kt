/*
 * Gives Gson the full generic type needed to parse ArrayList<ItemScanDao> JSON.
 */
package brivitia.trippack.fragment

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import brivitia.trippack.dao.ItemScanDao

class ItemScanDaoListTypeToken : TypeToken<ArrayList<ItemScanDao>>()
